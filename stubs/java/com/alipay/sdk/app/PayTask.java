// Stand-in for the Alipay SDK's PayTask. Billing stand-in, no network: pay answers unpaid
// (resultStatus 6001) unless a test called answerPaid(true) (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean sPaid;

	/** Test switch: later answers are paid or not. */
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * The activity is ignored; no Alipay payment page opens.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
