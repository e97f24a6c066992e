/*
 * One parallel probe for NetworkChecker.checkMultiple. It builds a random probe URL, fetches it
 * with the probe User-Agent through fetchProbe, logs the two-string result under its index and
 * returns it.
 */
package com.pelsabex.android.sdk.network;

import com.pelsabex.android.sdk.login.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

final class ProbeCall implements Callable {

	/**
	 * Used only to tell the parallel tasks apart in log lines.
	 */
	private final int index;

	ProbeCall(int index) {
		this.index = index;
	}

	@Override
	public final Object call() throws IOException {

		String[] results;

		Map headers = new HashMap();
		// Because this map is non-null, fetchProbe sends only these headers instead of the default
		// User-Agent.
		headers.put("User-Agent", AppConfig.probeUserAgent);

		String probeUrl = NetworkChecker.buildProbeUrl();
		Logger.debug((new StringBuilder("checkNetWorkMulti: URL="))
				.append(probeUrl).toString());

		results = NetworkChecker.fetchProbe(probeUrl, headers);

		Logger.debug((new StringBuilder("checkNetWorkMulti[")).append(index)
				.append("]: result=").append(results[0]).append(",")
				.append(results[1]).toString());

		return results;

	}
}
