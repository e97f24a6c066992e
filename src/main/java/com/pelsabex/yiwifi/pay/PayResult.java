package com.pelsabex.yiwifi.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The string an Alipay pay call returns, of the form resultStatus={..};memo={..};result={..},
 * split into its parts. A missing part reads as null.
 */
public class PayResult {
	/**
	 * The lazy match ends a value only at ;key={ or at the end, so braces inside a value survive,
	 * e.g. memo={a}b} gives a}b.
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		Matcher m = PART.matcher(raw);
		// Keys other than these two are skipped, and a repeated key keeps its last value.
		while (m.find()) {
			String key = m.group(1);
			if ("resultStatus".equals(key)) {
				resultStatus = m.group(2);
			} else if ("result".equals(key)) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
