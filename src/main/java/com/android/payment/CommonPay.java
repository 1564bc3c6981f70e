/*
 * Static front for payments: init builds the HeyouxiPay backend, which exit and pay then forward
 * to, so init must run first or payInterface is still null.
 */
package com.android.payment;

import android.app.Activity;

public abstract class CommonPay {

	private final static String TAG = "CommonPay";
	private static byte payType = 0;
	private static CommonPayInterface payInterface;

	public static byte getPayType() {
		return payType;
	}

	static void setPayType(byte type) {
		payType = type;
	}

	public static void init(Activity activity) {
		payInterface = new HeyouxiPay(activity);
	}

	public static void exit(Activity activity) {
		payInterface.exit(activity);
	}

	// 开始支付
	public static void pay(final Activity activity, final int index, final CommonPayCallback commonPayCallback) {
		// Posted to the UI thread because the backend may build and show a Dialog from inside pay.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.LogI(TAG, "start to pay");
				payInterface.pay(activity, index, commonPayCallback);
			}
		});
	}

}
