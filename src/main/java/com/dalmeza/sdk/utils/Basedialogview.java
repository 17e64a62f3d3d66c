/*
 * Base for dialogs built in code. The constructor stores the activity and then calls the
 * subclass's createDialog, which is expected to assign dialog. Because createDialog runs inside
 * this constructor, the subclass's own field initializers have not run yet, and they run
 * afterwards over anything createDialog set in those fields.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 代码构建的对话框基类：构造时先由子类的createDialog建好dialog，子类构造再继续
 */
public abstract class Basedialogview {
	public Dialog dialog;
	public LinearLayout baselin;
	public Context mContext;
	public Activity mActivity;
	/**
	 * These names match the layoutType strings MachineFactory compares, and the size constants are
	 * the platform's MATCH_PARENT, WRAP_CONTENT and CENTER.
	 */
	public String mLinearLayout = "LinearLayout";
	public String mRelativeLayout = "RelativeLayout";
	public int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	public int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
	public int Gravity_CENTER = Gravity.CENTER;

	public Basedialogview(Activity activity) {
		mActivity = activity;
		mContext = activity;
		createDialog(activity);
	}

	public abstract void createDialog(Activity activity);

	public void dialogShow() {
		// Shows only when a dialog was created and the activity is not finishing, so no window is
		// opened for a closing activity.
		if (dialog != null && !mActivity.isFinishing()) {
			dialog.show();
		}
	}

	public void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
