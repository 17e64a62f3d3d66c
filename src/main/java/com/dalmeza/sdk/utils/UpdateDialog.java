/*
 * Update prompt built in code as a title-less vertical layout: a message, a hidden
 * browser-download link and a row of two equal-width buttons. Callers fill it in through setters,
 * and the link appears only after setGotowebviewUpdateListener is called.
 */
package com.dalmeza.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 更新提示框：说明文字、取消与确定按钮、浏览器下载链接
 */
public class UpdateDialog extends Dialog {
	private final TextView message;
	private final TextView webLink;
	private final Button cancle;
	private final Button submit;

	public UpdateDialog(Activity activity) {
		super(activity);
		// requestWindowFeature must come before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(40, 40, 40, 40);
		message = new TextView(activity);
		message.setTextColor(Color.DKGRAY);
		webLink = new TextView(activity);
		webLink.setText("下载慢？去浏览器下载");
		webLink.setTextColor(Color.BLUE);
		webLink.setVisibility(View.GONE);
		LinearLayout buttons = new LinearLayout(activity);
		cancle = new Button(activity);
		submit = new Button(activity);
		// Width 0 with weight 1 gives each button half the row; -2 is WRAP_CONTENT for the height.
		buttons.addView(cancle, new LinearLayout.LayoutParams(0, -2, 1));
		buttons.addView(submit, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(message);
		root.addView(webLink);
		root.addView(buttons);
		setContentView(root);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	/**
	 * Buttons stay blank until these setters run; each call replaces the previous text and
	 * listener.
	 */
	public void setCancle(String text, View.OnClickListener listener) {
		cancle.setText(text);
		cancle.setOnClickListener(listener);
	}

	public void setSubmit(String text, View.OnClickListener listener) {
		submit.setText(text);
		submit.setOnClickListener(listener);
	}

	public void setGotowebviewUpdateListener(View.OnClickListener listener) {
		webLink.setVisibility(View.VISIBLE);
		webLink.setOnClickListener(listener);
	}
}
