/*
 * Shows an exit dialog whose body is a WebView loading a remote page chosen by screen orientation,
 * with a full-width black button underneath that calls the exit callback and then closes the
 * dialog. The two-argument constructor stores the html text and callback, then runs initlogic,
 * which configures and loads the WebView that createDialog builds. createDialog builds the view
 * tree and sets the window attributes. Two static helpers read the package name and the app label
 * from PackageManager and return null on any exception.
 */
package com.dalmeza.sdk.guami;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeza.sdk.bean.Question;
import com.dalmeza.sdk.callback.ExitdialogCallBack;
import com.dalmeza.sdk.utils.Basedialogview;
import com.dalmeza.sdk.xml.MachineFactory;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

import java.util.ArrayList;

/**
 * 退出游戏对话框
 */
public class Exit_Guamidialog_h extends Basedialogview {

	protected static final int SHOWCONTENT = 3;

	
	private TextView mTextView;
	private LinearLayout ll_mPre;
	private ImageButton iv_mPre;
	
	private ProgressBar pb_mPb;

	
	private Button bt_mlogin;
	
	/** 帮助信息集合 */
	private ArrayList<Question> mQuestionList;
	private WebView lv_helpcontent;//帮助内容

	  String mimeType = "text/html";
	   String enCoding = "utf-8";
	   private String html;
	   public  ExitdialogCallBack mExitdialogcallback;
		/**
		 * Returns the packageName of the PackageInfo found for the context's own package name, or
		 * null if the lookup throws.
		 */
		public static synchronized String getPackageName(Context context) {
			try {
				String packageName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).packageName;
				return packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/**
		 * Resolves the label through its resource id; when the label is not a resource, labelRes
		 * is 0 and getString throws, which is caught here and gives null.
		 */
		public static synchronized String getAppName(Context context) {
			try {
				PackageManager packageManager = null;
				ApplicationInfo applicationInfo = null;
				packageManager = context.getPackageManager();
				applicationInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0).applicationInfo;

				int label = applicationInfo.labelRes;
				return context.getResources().getString(label);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	


	/**
	 * Leaves html and the callback unset and does not call initlogic, so no page is loaded.
	 */
	public Exit_Guamidialog_h(Activity context) {
		super(context);
	}
	public Exit_Guamidialog_h(Activity context,String html,ExitdialogCallBack mExitdialogcallback) {
		// initlogic runs after super returns and reads lv_helpcontent, which only createDialog
		// assigns, so the dialog must already be built by that point.
		super(context);
		Yayalog.loger("wo"+html);
		this.html=html;
		this.mExitdialogcallback=mExitdialogcallback;
		initlogic();
	}

	@Override
	public void createDialog(Activity context) {
		// 创建Dialog并设置样式主题
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int dialogWindowWidth;
		int dialogWindowHeight;
		// These sizes go to MachineFactory for the root and the white container; the inner heights
		// fit inside them, for example 552 plus 150 gives 702 of 721 in landscape, and 950 plus
		// 150 gives 1100 of 1100 in portrait.
		if (DeviceUtil.isLandscape(mContext)) {
			dialogWindowWidth = 1123;
			dialogWindowHeight = 721;
		} else {
			dialogWindowWidth = 750;
			dialogWindowHeight = 1100;
		}
		
		
		
		//////////基层
		baselin = new LinearLayout(mContext);
		baselin.setOrientation(android.widget.LinearLayout.VERTICAL);
		MachineFactory mkl = new MachineFactory(context);
		mkl.MachineView(baselin, dialogWindowWidth, dialogWindowHeight, "LinearLayout");// 确定Dialog窗口的大小
		baselin.setBackgroundColor(Color.TRANSPARENT);
		baselin.setGravity(Gravity.CENTER_VERTICAL);
		//////显示信息的容器
		LinearLayout  ll_mTopLayout = new LinearLayout(mContext);
		mkl.MachineView(ll_mTopLayout,dialogWindowWidth,dialogWindowHeight, mLinearLayout, 2,0);// 确定容器的大小
		ll_mTopLayout.setBackgroundColor(Color.WHITE);
		ll_mTopLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ll_mTopLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		
		mTextView  = new TextView(context);
		
		mkl.MachineTextView(mTextView, MATCH_PARENT, MATCH_PARENT, 0,"", 27, mLinearLayout,0,0,0,0);
		 // The WebView is created and sized here, but its settings and URL are applied later in
		 // initlogic.
		 lv_helpcontent = new WebView(context);	
		if(DeviceUtil.isLandscape(context)){
			mkl.MachineView(lv_helpcontent,MATCH_PARENT,552,0, mLinearLayout,0,0,0,0,100);// 确定网页区域的大小
		}else{
			mkl.MachineView(lv_helpcontent,MATCH_PARENT,950,0, mLinearLayout,0,0,0,0,100);// 确定网页区域的大小
		}
		 
		
		
		bt_mlogin=new Button(context);
		bt_mlogin=mkl.MachineButton(bt_mlogin, MATCH_PARENT, 150, 1f,"退出游戏",  40/** 按钮 字体 */, mLinearLayout,0,0,0,0);
		bt_mlogin.setTextColor(Color.WHITE);
		bt_mlogin.setBackgroundColor(Color.parseColor("#000000"));
		bt_mlogin.setPadding(0, 0, 0, 0);
		bt_mlogin.setGravity(Gravity_CENTER);
		
		
		
		bt_mlogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// goExit is called before the dialog is dismissed, so the callback runs while the
				// dialog is still showing.
				mExitdialogcallback.goExit();
				dialogDismiss();
			}
		});
		
		
		
		
		// The order of addView calls sets the vertical stacking, with the page above the exit
		// button.
		ll_mTopLayout.addView(lv_helpcontent);
		
		
		baselin.addView(ll_mTopLayout);
		
		ll_mTopLayout.addView(bt_mlogin);
		dialog.setContentView(baselin);// 不设置的话，看不到对话框

		// The window is centered and fully opaque, and the activity behind it is dimmed by half.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);// 设置对话框 显示中间位置
		lp1.alpha = 1.0f;// 不透明度
		lp1.dimAmount = 0.5f;// 背景变暗程度
		dialogWindow.setAttributes(lp1);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setCanceledOnTouchOutside(true);
		// The empty BitmapDrawable replaces the default window background, so only the transparent
		// root and the white container are visible.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		
	
	}
	
	/**
	 * 处理数据业务逻辑
	 */
	private void initlogic() {
		
		
		// lv_helpcontent must be non-null here, which holds only if createDialog has already run.
		WebSettings webSettings = lv_helpcontent.getSettings();
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 不显示缩放工具
		webSettings.setBuiltInZoomControls(false);
		// 设置WebView能够执行javascript脚本
		lv_helpcontent.getSettings().setJavaScriptEnabled(true);

		/** 设置 缓存模式 */
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		Yayalog.loger("ni..."+html);
		// UTF-8 is used only for pages that do not declare their own charset.
		webSettings.setDefaultTextEncodingName("utf-8");
		// Orientation is checked once, when the dialog is constructed, so rotating later does not
		// switch between the two pages.
		if(DeviceUtil.isLandscape(mContext)){
			String url = "https://static.gamesdk.example/static/sdk/exitguamih.html?kk"+System.currentTimeMillis();
			lv_helpcontent.loadUrl(url);
		}else{
			String url1="https://static.gamesdk.example/static/sdk/exitguamis.html?kk"+System.currentTimeMillis();
			lv_helpcontent.loadUrl(url1);
		}
		
		
		
	}

	
}
