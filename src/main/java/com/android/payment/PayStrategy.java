package com.android.payment;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class PayStrategy {
	private static final String TAG = "PayStrategy";

	// Asks the log server for the pay type (op 1100); no reply, or a code that is not a number, keeps the old one
	public static void updatePayType(Context context) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("op", "1100"));
			params.add(new BasicNameValuePair("chn", PayUtil.getChannel(context)));
			params.add(new BasicNameValuePair("ver", PayUtil.getVersion(context)));
			params.add(new BasicNameValuePair("pkn", context.getPackageName()));
			String qs = URLEncodedUtils.format(params, "UTF-8");

			URI toURI = new URI(PayLog.getLogUrl());
			URI uri = URIUtils.createURI(toURI.getScheme(), toURI.getHost(), toURI.getPort(), toURI.getPath(), qs, null);
			String strRet = PayUtil.callHttp(uri.toASCIIString());
			if (strRet == null) {
				return;
			}
			String code = PayLog.retrieveCode(PayLog.getXmlParser(strRet));
			CommonPay.setPayType(Byte.parseByte(code));
		} catch (Exception e) {
			Log.e(TAG, "pay type not updated", e);
		}
	}
}
