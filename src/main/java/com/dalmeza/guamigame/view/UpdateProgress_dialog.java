/*
 * Builds a modal dialog showing a circular progress view that starts at 0 with a hint text. The
 * view is nested in a translucent white vertical LinearLayout, then a transparent RelativeLayout,
 * then a centred LinearLayout, each sized through MachineFactory. createDialog fills the inherited
 * dialog and baselin fields. Callers then use getCircleProgressView to update progress.
 */
package com.dalmeza.guamigame.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.xml.MachineFactory;

public class UpdateProgress_dialog extends Basedialogview {
	/**
	 * Null until createDialog runs or the setter supplies a view.
	 */
	private CircleProgressView circleProgressView;
	public UpdateProgress_dialog(Activity activity) {
		super(activity);
	}

	@Override
	public void createDialog(final Activity mActivity) {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		baselin = new LinearLayout(mContext);
		baselin.setOrientation(LinearLayout.VERTICAL);
		MachineFactory machinefactory = new MachineFactory(mActivity);
		machinefactory.MachineView(baselin,400,400, "LinearLayout");
		// ARGB "#99ffffff" is white at alpha 0x99 (153 of 255), so it is about 60% opaque.
		baselin.setBackgroundColor(Color.parseColor("#99ffffff"));
		baselin.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout bRelativeLayout = new RelativeLayout(mContext);
		machinefactory.MachineView(bRelativeLayout,400,400, mLinearLayout);
		// Fully transparent, so only the outer translucent white shows through.
		bRelativeLayout.setBackgroundColor(0x00000000);
		
		LinearLayout mylin = new LinearLayout(mContext);
		machinefactory.MachineView(mylin,400,400, "LinearLayout");
		mylin.setBackgroundColor(0x00000000);
		mylin.setGravity(Gravity.CENTER);
		mylin.setOrientation(LinearLayout.VERTICAL);
		 
		circleProgressView = new CircleProgressView(mActivity);
		// Sized 360 against the 400 containers, which leaves room around it once mylin centres it.
		machinefactory.MachineView(circleProgressView,360,360, mLinearLayout);
		circleProgressView.setProgress(0);
		circleProgressView.setmTxtHint1("下载中");
		
		mylin.addView(circleProgressView);
		bRelativeLayout.addView(mylin);
		
		baselin.addView(bRelativeLayout);
		dialog.setContentView(baselin);

		Window _win = dialog.getWindow();
		WindowManager.LayoutParams params = _win.getAttributes();
		_win.setGravity(Gravity.CENTER);
		// The 0.9 alpha makes the whole window slightly see-through, and the 0.5 dimAmount darkens
		// the screen behind by half.
		params.alpha = 0.9f;
		params.dimAmount = 0.5f;
		_win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);
		

		dialog.setCanceledOnTouchOutside(false);
		// An empty BitmapDrawable draws nothing, so the default dialog frame does not show around
		// baselin.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	public CircleProgressView getCircleProgressView() {
		return circleProgressView;
	}
	public void setCircleProgressView(CircleProgressView circleProgressView) {
		this.circleProgressView = circleProgressView;
	}

}
