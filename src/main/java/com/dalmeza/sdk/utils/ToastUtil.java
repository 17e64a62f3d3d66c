/*
 * Shows a long toast on the activity's UI thread, so it can be called from background threads.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
	public static void showError(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
