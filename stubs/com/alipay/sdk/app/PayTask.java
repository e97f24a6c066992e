// Stand-in for Alipay's PayTask: there is no payment service here, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String answer = "resultStatus={6001};memo={not paid};result={}";

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer the next pay calls give. */
	public static void setAnswerForTest(String payAnswer) {
		answer = payAnswer;
	}

	public String pay(String orderInfo) {
		// The order info is ignored; Alipay's PayTask pays that order.
		return answer;
	}
}
