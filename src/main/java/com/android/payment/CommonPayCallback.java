package com.android.payment;

// The game's callback: resultCode 0 paid, 2 failed or cancelled
public interface CommonPayCallback {

	void onPayResult(int resultCode, int index);
}
