/*
 * Placeholder backend whose exit and pay do nothing, so no payment callback ever fires.
 */
package com.android.payment;

import android.app.Activity;

public class OurPay implements CommonPayInterface {
	
	@Override
	public void exit(Activity activity) {

	}

	@Override
	public void pay(Activity activity, int index, CommonPayCallback commonPayCallback) {
		
	}
}
