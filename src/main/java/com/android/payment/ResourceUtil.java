package com.android.payment;

import android.content.Context;

public class ResourceUtil {

	public static int getLayoutResourceId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getStyleResourceId(Context context, String name) {
		return getResourceId(context, name, "style");
	}

	public static int getIdResourceId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	private static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
