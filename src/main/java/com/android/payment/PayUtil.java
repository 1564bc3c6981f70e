package com.android.payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayUtil {

	// HTTP GET; the reply body, or null when the request fails or the reply is not 200
	public static String callHttp(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getIMEI(Context context) {
		try {
			String id = getTelephonyManager(context).getDeviceId();
			return TextUtils.isEmpty(id) ? PayLog.EMPTY_IMEI : id;
		} catch (Exception e) {
			return PayLog.EMPTY_IMEI;
		}
	}

	public static String getIMSI(Context context) {
		try {
			String id = getTelephonyManager(context).getSubscriberId();
			return TextUtils.isEmpty(id) ? PayLog.EMPTY_IMSI : id;
		} catch (Exception e) {
			return PayLog.EMPTY_IMSI;
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// The application's manifest meta-data "channel"
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("channel");
			if (channel != null && !TextUtils.isEmpty(channel.toString())) {
				return channel.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PayLog.DEFAULT_CHANNEL;
	}

	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (!TextUtils.isEmpty(version)) {
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PayLog.UNKNOWN;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
