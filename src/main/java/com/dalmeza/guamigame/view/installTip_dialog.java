/*
 * Shows a white dialog whose content is inflated from the layout resource named "installtiptemp",
 * which ResourceUtil looks up by name. Its size depends on screen orientation. The dialog dims the
 * screen behind it, and touching outside it closes it. On dismiss it only writes a log line.
 */
package com.dalmeza.guamigame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.viewbase.ResourceUtil;
import com.dalmeza.sdk.xml.MachineFactory;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

public class installTip_dialog extends Basedialogview {
	public installTip_dialog(Activity activity) {
		super(activity);
	}

	@Override
	public void createDialog(Activity mActivity) {
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// In landscape the values become width 1080 and height 1920. Otherwise they stay 1920 by
		// 1080.
		boolean islandspace = DeviceUtil.isLandscape(mContext);
		int width =1920;
		int height =1080;
		if (islandspace) {
			width=height;
			height=1920;
		} 
		
		baselin = new LinearLayout(mContext);
		baselin.setOrientation(LinearLayout.VERTICAL);
		MachineFactory machinefactory = new MachineFactory(mActivity);
		machinefactory.MachineView(baselin,width,height, "LinearLayout");
		baselin.setBackgroundColor(Color.WHITE);
		baselin.setGravity(Gravity.CENTER_VERTICAL);
	
		  
		// Passing baselin as the root attaches the inflated views to it directly, so no addView
		// call is needed.
		View.inflate(mActivity, ResourceUtil.getIdFromLayout(mContext, "installtiptemp"),baselin);  
	   
         
		dialog.setContentView(baselin);
		Window _win = dialog.getWindow();
		WindowManager.LayoutParams params = _win.getAttributes();
		// Fully opaque window, while the screen behind is dimmed by half.
		params.alpha = 1f;
		params.dimAmount = 0.5f;
		_win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);
		
		// This later call overrides the false set just above, so a touch outside does close the
		// dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The listener only logs and releases nothing.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Yayalog.loger("shoudong gc");
				
			}
		});
		
	}
}
