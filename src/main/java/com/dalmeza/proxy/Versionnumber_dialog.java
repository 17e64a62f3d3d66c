/*
 * Shows a timed full-screen splash. It uses a black window with a logo image from assets, chosen
 * by orientation, and a white text line near the bottom taken from the game info key
 * "banhaoxinxi". The constructor builds the inner dialog field at once. dialogShow shows that
 * inner dialog, not this Dialog instance. dialogShow reads a seconds count from "banhaoxinxitime"
 * and posts a delayed message. When that message arrives, mHandler dismisses the inner dialog, so
 * dialog, time and mHandler are the state shared across these steps.
 */
package com.dalmeza.proxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.sdk.xml.MachineFactory;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

import java.io.IOException;
import java.io.InputStream;

public class Versionnumber_dialog extends Dialog {
	
	private RelativeLayout myview;
	private LinearLayout baselin;
	Activity mActivity;
	Dialog dialog;
	String mLinearLayout = "LinearLayout";
	String mRelativeLayout = "RelativeLayout";
	int MATCH_PARENT = WindowManager.LayoutParams.MATCH_PARENT;
	int WRAP_CONTENT =WindowManager.LayoutParams.WRAP_CONTENT;
	protected static final int SHOWCONTENT = 3;
	/**
	 * Seconds the splash stays up, as read by the last dialogShow call.
	 */
	private long time;
	public Versionnumber_dialog(Activity context) {
		super(context);
		Yayalog.loger("Versionnumber_dialog");
		mActivity = context;
		createDialog(context);
	}

	public void createDialog(Activity mActivity) {
			dialog = new Dialog(mActivity);
			   // Landscape keeps 1920 by 1080, and portrait swaps them to 1080 by 1920 for the
			   // image container.
			   int width = 1920;
				int height = 1080;
				boolean islandspace = DeviceUtil.isLandscape(mActivity);
				if (!islandspace) {
					width=height;
					height=1920;
				} 
			baselin = new LinearLayout(mActivity);
			baselin.setOrientation(LinearLayout.VERTICAL);
			MachineFactory machinefactory = new MachineFactory(mActivity);
			machinefactory.MachineView(baselin, MATCH_PARENT,MATCH_PARENT, "LinearLayout");
			baselin.setBackgroundColor(Color.BLACK);
			baselin.setGravity(Gravity.CENTER);
			
			myview = new RelativeLayout(mActivity);
			myview.setBackgroundColor(Color.BLACK);
			machinefactory.MachineView(myview,width,height, "LinearLayout");
			myview.setGravity(Gravity.CENTER);
			
			ImageView imageView = new ImageView(mActivity);
			AssetManager assets = mActivity.getAssets();
			InputStream open = null;
			// If opening the asset throws IOException, the error is logged and open stays null.
			try {
				if (DeviceUtil.isLandscape(mActivity)) {
					
					open = assets.open("yayaassets/comlogolan.png");
				}else {
					open = assets.open("yayaassets/comlogopor.png");
				}
			} catch (IOException e) {
				Yayalog.loger("版号闪屏获取闪屏图异常："+e.getMessage());
			}
			Bitmap decodeStream = BitmapFactory.decodeStream(open);
			imageView.setImageBitmap(decodeStream);
			// FIT_XY stretches the image to fill both dimensions and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY );
			RelativeLayout.LayoutParams parmimage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(parmimage);
			
			String info = DeviceUtil.getGameInfo(mActivity,"banhaoxinxi");
			TextView textView = new TextView(mActivity);
			// The two trailing newlines add blank lines under the text. Together with the 50 pixel
			// bottom margin, this lifts the text away from the bottom edge.
			textView.setText(info+"\n"+"\n");
			textView.setTextSize(11);
			textView.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.bottomMargin = 50;
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			
			// The image is added first, so the RelativeLayout draws the text on top of it.
			myview.addView(imageView);
			myview.addView(textView);
			baselin.addView(myview);
			dialog.setContentView(baselin);
			Window _win = dialog.getWindow();
			WindowManager.LayoutParams params = _win.getAttributes();
			_win.setGravity(Gravity.CENTER);
			params.alpha = 1f;
			// A dimAmount of 1 darkens the activity behind completely.
			params.dimAmount = 1f;
			Display display = mActivity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		    DisplayMetrics dm = new DisplayMetrics();
		    display.getMetrics(dm);
		    // The display size is applied here, and then setLayout below resets both dimensions to
		    // MATCH_PARENT.
		    params.width =dm.widthPixels;   //设置宽度
		    params.height =dm.heightPixels;   //设置高度
		    params.gravity = Gravity.CENTER;
			_win.setAttributes(params);
			_win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			_win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.setCanceledOnTouchOutside(true);
			// This black background replaces the transparent one set a few lines earlier.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}
	public void dialogShow() {
		
		Yayalog.loger("Versionnumber_dialog dialogShow");
		
			String gameInfo = DeviceUtil.getGameInfo(mActivity, "banhaoxinxitime");
			// If the value is not a decimal number, Long.parseLong throws NumberFormatException
			// before anything is shown.
			long time2 = Long.parseLong(gameInfo);
			time = time2;
			
			if (dialog!=null) {
				dialog.show();
			}
			// The delay is in milliseconds, so a stored "3" gives 3 * 1000 = 3000 ms. The message
			// is posted even when dialog is null, and the handler checks for null.
			mHandler.sendEmptyMessageDelayed(2222, time*1000);
	}
	@Override
	public void show() {
		super.show();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the dismiss runs on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only message code 2222 is acted on, and any other code is ignored.
			if (msg.what == 2222) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				
			}
			
		};
	};
}
