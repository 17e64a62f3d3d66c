/*
 * Shows a privacy-agreement dialog until the user accepts it once, then skips it on later calls.
 * Acceptance is stored as "yes" in the private SharedPreferences file jfprivacyagreement.
 * privacyAgreementShow either reports onAlreadyConfirm or builds the dialog. The dialog's WebView
 * loads a bundled HTML page, which reads the game name and company text through a JavaScript
 * bridge named GameApi. Accepting saves the flag and calls onClickConfirm; declining takes two
 * presses before onClickCancel. The dialog size is scaled from a 1080-pixel reference on the
 * screen's shorter side.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.qianguo.laomigame.R;
import com.dalmeza.utils.DeviceUtil;

public class JfprivacyagreementUtils {
	private Dialog dialog;

	/**
	 * Counts declines. It starts at 1; the first press raises it to 2 and only shows a toast, and
	 * the second press closes the dialog. It is never reset, so a later dialog from the same
	 * instance closes on the first decline.
	 */
	int noAgreeCount = 1;

	public void privacyAgreementShow(Activity mactivity,String companyname,JfprivacyagreementListen mlisten) {
		// Defaults to "no" when nothing is stored, so only an earlier press of agree skips the
		// dialog.
		String spstring = getSPstring("guami_privacyagreement", "no",mactivity);
		System.out.print("guami_privacyagreement:"+spstring);
		if(spstring.equals("yes")){
			// Closes any dialog this instance still shows before reporting the earlier acceptance.
			disMissDiolog();
			mlisten.onAlreadyConfirm();
			//此处回调继续游戏
		}else{
			createXieyiDialog(mactivity,mlisten,companyname);
		}
	}
	
	/**
	 * Keys get a "kk" prefix, so the flag is stored under "kkguami_privacyagreement".
	 */
	private String getSPstring(String kv,String defaultv,Context mcontext){
		SharedPreferences mSharedPreferences = mcontext.getSharedPreferences("jfprivacyagreement",
				Context.MODE_PRIVATE);
		mSharedPreferences.edit();
		String ss = mSharedPreferences.getString("kk"+kv,defaultv);
		return ss;
	}
	
	private boolean putSPstring(String kv,String vv,Context mcontext){
		SharedPreferences mSharedPreferences = mcontext.getSharedPreferences("jfprivacyagreement",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor1 = mSharedPreferences.edit();
		mEditor1.putString("kk"+kv, vv);
		// commit writes synchronously and returns whether the write succeeded; the agree handler
		// ignores that result.
		return mEditor1.commit();
	}

	/**
	 * Reads the application label through its resource id. Any exception is printed and null is
	 * returned, and that null reaches the JavaScript bridge as the game name.
	 */
	public static synchronized String getAppName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(
							context.getPackageName(), 0);

			int labelRid = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 隐私协议对话框
	 */
	private void createXieyiDialog(final Activity mactivity,
			final JfprivacyagreementListen mlisten, String companyname) {
		dialog = new Dialog(mactivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View rootView = LayoutInflater.from(mactivity).inflate(R.layout.yinsixieyi, null);
		final WebView webview = (WebView) rootView.findViewById(R.id.yinsiwebview);
		webview.getSettings().setJavaScriptEnabled(true);
		// With JavaScript enabled, the page can call GameApi.getGameName, GameApi.getCompanyInfo
		// and GameApi.getToast.
		webview.addJavascriptInterface(new JfprivacyAgreementJsApi(mactivity,getAppName(mactivity),companyname), "GameApi");
		
		Button agree = (Button) rootView.findViewById(R.id.agree);
		Button noagree = (Button) rootView.findViewById(R.id.noagree);

		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				putSPstring("guami_privacyagreement", "yes",mactivity);
				disMissDiolog();
				mlisten.onClickConfirm();
			}
		});

		noagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第二次点击“不同意”才退出，第一次仅提示
				if (noAgreeCount > 1) {
					// 此处回调游戏退出
					disMissDiolog();
					mlisten.onClickCancel();
				} else {
					++noAgreeCount;
					Toast.makeText(mactivity, "您需要同意本隐私保护政策才能继续使用，再点一次“不同意”可退出。",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		
		// The page is loaded after the bridge is registered, because an added interface takes
		// effect only on the next page load.
		webview.loadUrl("file:///android_asset/qg_ysxy.html");

		dialog.setContentView(rootView);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// Landscape gets a 1500 by 950 box and portrait the transposed size, both in units of a
		// 1080-pixel shorter side.
		if (DeviceUtil.isLandscape(mactivity)) {
			lp.width = dealWihtSize(1500,mactivity);
			lp.height = dealWihtSize(950,mactivity);
		} else {
			lp.width = dealWihtSize(950,mactivity);
			lp.height = dealWihtSize(1500,mactivity);
		}

		dialogWindow.setGravity(Gravity.CENTER);

		lp.alpha = 1.0f; // 透明度
		lp.dimAmount = 0.5f; // 黑暗度

		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		// Neither back nor an outside tap closes the dialog, so one of the two buttons must
		// decide.
		dialog.setCancelable(false); // 返回键不关闭，须选择同意或不同意
		// An empty BitmapDrawable replaces the default window background, so only the layout's own
		// drawing shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.show();
	}
	
	/**
	 * Rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 17 px at density 1.5 gives 11.33 + 0.5, truncated
	 * to 11.
	 */
	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private int getWidthPx(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 屏幕宽（px）

		return screenWidth;
	}

	private int getWidthPx2(Activity activity) {

		return activity.getWindowManager().getDefaultDisplay().getWidth();

	}

	private int getHeightPx(Activity activity) {

		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	private int getHeightPx2(Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;// 屏幕高（px）

		return screenHeight;
	}

	private int getDensityDpi(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDPI = dm.densityDpi;// 屏幕密度（dpi）

		return densityDPI;
	}

	/**
	 * Takes the top edge of the window's visible frame as the status bar height.
	 */
	private int getStatusHeight(Activity activity) {

		int statusHeight = 0;

		Rect localRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;

		return statusHeight;
	}

	/**
	 * Scales a size designed for a 1080-pixel shorter side to the real shorter side, rounded. With
	 * a shorter side of 720, 1500 becomes 1500 / 1.5 + 0.5 = 1000 and 950 becomes 633.
	 */
	public int dealWihtSize(int baseNum,Activity mactivity) {

		int dealWithSize;
		float currentValue;
		// Height comes from Display.getHeight and width from DisplayMetrics; the smaller of the
		// two is the reference.
		if (getHeightPx(mactivity) > getWidthPx(mactivity)) {
			currentValue = getWidthPx(mactivity);
		} else {
			currentValue = getHeightPx(mactivity);
		}

		if (currentValue == 1080.0) {
			dealWithSize = baseNum;
		} else {
			dealWithSize = (int) ((float) baseNum / (1080 / currentValue) + 0.5);
		}
		return dealWithSize;
	}
	
	/**
	 * Does nothing when no dialog was built or it is already hidden.
	 */
	public void disMissDiolog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	class JfprivacyAgreementJsApi {

		public Activity mGameApiActivity;
		
		private String mGameName;
		private String mCompanyInfo;
		
		public JfprivacyAgreementJsApi(Activity mactvitiy,String gamename,String companyinfo) {
			this.mGameApiActivity = mactvitiy;
			this.mGameName=gamename;
			this.mCompanyInfo = companyinfo;
		}

		@JavascriptInterface
		public void getToast(final String kmsg) {
			// Bridge calls arrive on a WebView background thread, so the toast is posted to the UI
			// thread.
			mGameApiActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mGameApiActivity, kmsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@JavascriptInterface
		public String getCompanyInfo(){
			return mCompanyInfo;
		}
		
		@JavascriptInterface
		public String getGameName(){
			return mGameName;
		}
	}

	
}
