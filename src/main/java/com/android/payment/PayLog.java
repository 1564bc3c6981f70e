/*
 * Records each billing outcome as a comma-separated fee entry and reports it to a log server over
 * HTTP. Entries that fail to upload are kept in SharedPreferences under fee.info.list and joined
 * with "#" to the next entry, so one request can carry a backlog. uploadLogAsync runs the upload
 * and then PayStrategy.updatePayType on a single worker thread. getXmlParser wraps a string in a
 * pull parser that retrieveCode can then scan.
 */
package com.android.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayLog {
	private static final String TAG = "PayLog";
	private static final String CFG_FEE_INFO_LIST = "fee.info.list";
	private static final int RET_OK = 0;
	/**
	 * One thread, so queued uploads run one at a time and their read-then-write of the stored
	 * backlog never overlaps.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(1);
	private static final String TAG_RESULT = "result";
	private static final String TAG_CODE = "code";

	public static final String EMPTY_IMEI = "000000000000000";
	public static final String EMPTY_IMSI = "000000000000000";
	public static final String DEFAULT_CHANNEL = "10000";
	public static final String UNKNOWN = "unknown";

	public PayLog() {
	}

	/**
	 * Advances the parser from its current event and returns the text of the first code element,
	 * or null if the document ends without one.
	 */
	public static String retrieveCode(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(TAG_CODE)) {
					return parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}
		return null;
	}

	// { result: { code: 0 } }
	private static boolean handleReturn(String jsonStr) {
		// Any parse error, missing field or null reply lands in the catch and counts as false,
		// which callers treat as a failed upload.
		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONObject result = object.getJSONObject(TAG_RESULT);

			int code = result.getInt(TAG_CODE);
			if (code == RET_OK) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void uploadLogAsync(final Context context, final int feeType, final String code,
			final String productName, final String money, final String desc) {
		threadPool.submit(new  Runnable()  {
			@Override
			public void run() {
				uploadLog(context, feeType, code, productName, money, desc);				
				PayStrategy.updatePayType(context);
			}
		});
	}

	/**
	 * Example: a stored "6,0,A,1200,success" plus a new cancel entry sends
	 * "6,0,A,1200,success#6,1,A,1200,cancel"; a 0 result code clears it, and anything else saves
	 * the combined string for the next try.
	 */
	public static void uploadLog(Context context, int feeType, String code, String productName, String money,
			String desc) {
		try {
			String lastInfo = getFeeInfo(context);
			String nowInfo = createFeeInfo(feeType, code, productName, money, desc);
			String finf;
			if (TextUtils.isEmpty(lastInfo)) {
				finf = nowInfo;
			} else {
				finf = lastInfo + "#" + nowInfo;
			}

			String url = createLogUrl(context, finf);
			// Without a URL the records cannot be sent, so they are dropped rather than kept.
			if (TextUtils.isEmpty(url)) {
				setFeeInfo(context, null);
				return;
			}

			String strRet = PayUtil.callHttp(url);
			if (handleReturn(strRet)) {
				setFeeInfo(context, null);
			} else {
				setFeeInfo(context, finf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retries only the stored backlog; on an empty reply or a non-zero code the backlog stays as
	 * it was.
	 */
	public static void uploadLog(Context context) {
		try {
			String finf = getFeeInfo(context);
			if (TextUtils.isEmpty(finf)) {
				// 没记录，不上传
				return;
			}

			String url = createLogUrl(context, finf);
			if (TextUtils.isEmpty(url)) {
				setFeeInfo(context, null);
				return;
			}

			String strRet = PayUtil.callHttp(url);
			if (!TextUtils.isEmpty(strRet)) {
				if (handleReturn(strRet)) {
					setFeeInfo(context, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces feeType,code,productName,money,desc, for example "6,0,A,1200,success"; the values
	 * are not escaped.
	 */
	private static String createFeeInfo(int feeType, String code, String productName, String money, String desc) {
		StringBuilder sb = new StringBuilder();
		sb.append(feeType);
		sb.append(",");
		sb.append(code);
		sb.append(",");
		sb.append(productName);
		sb.append(",");
		sb.append(money);
		sb.append(",");
		sb.append(desc);
		return sb.toString();
	}

	@SuppressWarnings("unused")
	private static void saveFeeInfo(Context context, String nowInfo) {
		String lastInfo = getFeeInfo(context);
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(lastInfo)) {
			sb.append(lastInfo);
			sb.append(";");
		}
		sb.append(nowInfo);
		setFeeInfo(context, sb.toString());
	}

	/**
	 * Returns null if the parser cannot take the input; otherwise the parser sits at the document
	 * start, ready for retrieveCode.
	 */
	public static XmlPullParser getXmlParser(String XmlStr) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(XmlStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			parser = null;
		}
		return parser;
	}

	/**
	 * A null info removes the key, which is how a successful upload clears the backlog; commit
	 * writes synchronously and returns whether it succeeded.
	 */
	public static boolean setFeeInfo(Context context, String info) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CFG_FEE_INFO_LIST, info);
		return editor.commit();
	}

	public static String getFeeInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The preferences file is named after the package; null means no backlog is stored.
		return sp.getString(CFG_FEE_INFO_LIST, null);
	}

	// The log server's address: the system property paylog.url, else the default
	static String getLogUrl() {
		return System.getProperty("paylog.url", "http://203.0.113.10/game-log/api.do?");
	}

	// op, ei(imei), si(imsi), chn(channel), finf(fee info list), ver, osv, mdn, name, pkn(package name)
	public static String createLogUrl(Context context, String finf) {
		URI uri = null;
		try {
			String appName = PayUtil.getAppName(context);
			if (TextUtils.isEmpty(appName))
				appName = UNKNOWN;
			// The order of additions fixes the query order; finf carries the whole backlog in one
			// value.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("op", "1200"));
			params.add(new BasicNameValuePair("ei", PayUtil.getIMEI(context)));
			params.add(new BasicNameValuePair("si", PayUtil.getIMSI(context)));
			params.add(new BasicNameValuePair("chn", PayUtil.getChannel(context)));
			params.add(new BasicNameValuePair("finf", finf));
			params.add(new BasicNameValuePair("ver", PayUtil.getVersion(context)));
			params.add(new BasicNameValuePair("osv", Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("mdn", Build.MODEL));
			params.add(new BasicNameValuePair("name", appName));

			String packageName = context.getPackageName();
			params.add(new BasicNameValuePair("pkn", packageName));

			// Percent-encodes each value as UTF-8, so commas and "#" inside finf are escaped; for
			// example "a,b" becomes a%2Cb.
			String qs = URLEncodedUtils.format(params, "UTF-8");

			URI toURI = new URI(getLogUrl());
			// Only the scheme, host, port and path of the configured address are kept; any query
			// it carries, such as a trailing "?", is replaced by qs.
			uri = URIUtils.createURI(toURI.getScheme(), toURI.getHost(), toURI.getPort(), toURI.getPath(), qs, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = null;
		// Any exception above leaves uri null, so callers get null and treat the URL as empty.
		if (uri == null) {
			Log.e(TAG, "uri == null");
		} else {
			url = uri.toASCIIString();
		}
		return url;
	}
}
