package com.android.payment;

import android.app.Activity;

public interface CommonPayInterface {

	void exit(Activity activity);

	void pay(Activity activity, int index, CommonPayCallback commonPayCallback);
}
