package com.android.payment;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Test-only billing answer: the code set here (1 paid, 3 cancelled), and the billing code it was asked for
@Implements(GameInterface.class)
public class ShadowGameInterface {
	static int resultCode = 1;
	static String billed;

	@Implementation
	protected static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, GameInterface.IPayCallback callback) {
		billed = billingIndex;
		callback.onResult(resultCode, billingIndex, null);
	}
}
