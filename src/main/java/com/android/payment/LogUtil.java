package com.android.payment;

import android.util.Log;

public class LogUtil {

	public static void LogI(String tag, String msg) {
		Log.i(tag, msg);
	}
}
