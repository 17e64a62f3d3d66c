/*
 * Looks up resource ids by type and name in the app's own package at runtime; getIdentifier
 * returns 0 when no such resource exists.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;

public class ResourceUtil {
	public static int getIdFromLayout(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
