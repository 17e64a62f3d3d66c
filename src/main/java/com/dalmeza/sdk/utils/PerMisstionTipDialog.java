/*
 * Permission tip dialog that reuses UpdateDialog's layout and setters unchanged.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;

/**
 * 权限提示框，与更新提示框同样的说明文字和两个按钮
 */
public class PerMisstionTipDialog extends UpdateDialog {
	public PerMisstionTipDialog(Activity activity) {
		super(activity);
	}
}
