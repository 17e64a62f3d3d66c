/*
 * Checks a server for a newer build of the running app, asks the user about it, downloads the APK
 * into the app's private files directory and hands it to the system installer. startUpdate posts
 * the app id and version code, and resolJson copies the response's data fields into instance
 * fields. Updatedialog then offers the update, and updatePro downloads to apkpath. After the
 * download, installProcess installs at once or, on API 26+ without install permission, sends the
 * user to the unknown-sources settings screen. The file is kept in static fields so
 * onActivityResult can resume the install on request code 10087.
 */
package com.dalmeza.sdk.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalmeza.sdk.other.YgameFileProvider;
import com.dalmeza.guamigame.view.CircleProgressView;
import com.dalmeza.guamigame.view.UpdateProgress_dialog;
import com.dalmeza.sdk.utils.PerMisstionTipDialog;
import com.dalmeza.sdk.utils.ToastUtil;
import com.dalmeza.sdk.utils.UpdateDialog;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.PermissionUtils;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JFupdateGuaMiUtils {
	private HttpUtils httpUtils;
	private Activity mActivity;
	/**
	 * Static, so the last parsed code is shared by all instances; optInt leaves 0 when the key is
	 * absent.
	 */
	private static int  err_code;
	private  String create_time;
	private  String full_size;
	private  String full_url;
	private  String game_id;
	private  String note;
	private  String simple_size;
	private  String simple_url;
	private  String status;
	private  String success;
	private  String union_id;
	private  String update_time;
	private  String versioncode;
	private  String versionname;
	/**
	 * Starts as the files directory with a trailing slash; the APK file name is appended to it
	 * before each download.
	 */
	private String apkpath = "";
	private static String url;
	private  Context context;
	/**
	 * Set together with isgotopermisssion when the user agrees to open the install-permission
	 * settings.
	 */
	public static File installguamiapkfile;
	public static boolean isgotopermisssion =false;
	/**
	 * Holds the file last passed to installProcess, so onActivityResult can retry the install
	 * after the settings screen returns.
	 */
	private static File apkfile;

	public JFupdateGuaMiUtils(Activity mActivity) {
		super();
		// Self-reference, so the anonymous HTTP callback can log this object's parsed state
		// through toString.
		this.jFupdateUtils =this;

		this.mActivity = mActivity;
		this.context = mActivity;

		apkpath =mActivity.getFilesDir()+"/";
	}

	JFupdateGuaMiUtils jFupdateUtils;

	
	/**
	 * 获取版本标识,装的apk 版本号
	 */
	private int getVersioncode(){
		// Returns the installed package's versionCode, or -1 if the lookup fails; startUpdate
		// stops on -1.
		PackageManager packageManager=mActivity.getPackageManager();
		PackageInfo packageInfo = null;
	    try {
	        packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(),
	                PackageManager.GET_CONFIGURATIONS);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    if (packageInfo == null) return -1;
	    return packageInfo.versionCode;
	}
	/**
	 * 开始更新流程
	 */
	public void startUpdate(){
		httpUtils=new HttpUtils();
		final int ver=getVersioncode();
		
		if(ver==-1){
			return;
		}
		
		String updateurl=ViewConstants.updateurl;
		RequestParams params=new RequestParams();
		params.addBodyParameter("app_id", DeviceUtil.getAppid(mActivity));//sdk appid
		// The version sent to the server comes from DeviceUtil, not from the value returned by
		// getVersioncode.
		params.addBodyParameter("versioncode", DeviceUtil.getVersionCode(mActivity));
		if(DeviceUtil.isDebug(mActivity))
		{
			params.addBodyParameter("debug", "autodebug");
			Yayalog.loger(" startUpdate autodebug");
		}
		
		Yayalog.loger("更新url:"+updateurl+" "+DeviceUtil.getAppid(mActivity)+" "+DeviceUtil.getVersionCode(mActivity));
		httpUtils.send(HttpRequest.HttpMethod.POST, ""+updateurl, params,new RequestCallBack<String>() {
		

			
			@Override
			public void onSuccess(ResponseInfo<String> response1) {
				Yayalog.loger("gengxin"+response1.toString());
				try {
					//{"err_code":11001,"err_msg":"\u65e0\u6b64\u7c7b\u6570\u636e","data":{}}
					if(!response1.result.contains("11001")){
					resolJson(response1.result);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
               Yayalog.loger("解析完毕:"+jFupdateUtils.toString());

				if (err_code ==0 && !TextUtils.isEmpty(full_url)) {
						int seppostion = full_url.lastIndexOf("/");
						String apkname=full_url.substring(seppostion+1);
						//先在deafault内存空间，返回data/data/包名/files/
						apkpath = apkpath + apkname;
						Yayalog.loger("存放app的path:"+apkpath);
						Updatedialog(full_url);
				}
			
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
	/**
	 * 解析
	 * @param result
	 * @throws JSONException
	 */
	private void resolJson(String result) throws JSONException {
		Yayalog.loger("更新返回结果："+result);
		JSONObject json=new JSONObject(result);
		// err_code is read before the early return, so a "no data" reply still sets it.
		err_code =json.optInt("err_code");
		if(json.optString("err_msg").equals("无此类数据"))
			return;
		// getJSONObject throws JSONException when data is missing, and the catch in onSuccess
		// handles it.
		JSONObject data=json.getJSONObject("data");
		
		// Text fields are cast to String and must arrive as JSON strings, while status, success
		// and versioncode are read as ints and turned into text; null or absent values become "".
		create_time =data.isNull("create_time")?"":(String)data.get("create_time");
		full_size=data.isNull("full_size")?"":(String)data.get("full_size");
		game_id=data.isNull("game_id")?"":(String)data.get("game_id");
		full_url=data.isNull("full_url")?"":(String)data.get("full_url");
		note=data.isNull("note")?"":(String)data.get("note");
		
		simple_size=data.isNull("simple_size")?"":(String)data.get("simple_size");
		simple_url=data.isNull("simple_url")?"":(String)data.get("simple_url");
		status=data.isNull("status")?"":data.getInt("status")+"";
		success=data.isNull("success")?"":data.getInt("success")+"";
		update_time=data.isNull("update_time")?"":(String)data.get("update_time");
		versioncode=data.isNull("versioncode")?"":data.getInt("versioncode")+"";
		versionname=data.isNull("versionname")?"":(String) data.get("versionname");
	}
	/**
	 * 是否升级,升级的dialog
	 * @param url
	 */
	@SuppressLint("NewApi")
	private
	void Updatedialog(final String url){
		// The permission request is asynchronous, so the dialog below is built and shown whatever
		// the user answers.
		if(!PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)||!PermissionUtils.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			PermissionUtils.requestMorePermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionUtils.WRITE_EXTERNAL_STORAGE);
		}
		final UpdateDialog updateDialog=new UpdateDialog(mActivity);
		if(mActivity.isFinishing() || updateDialog.isShowing()){
			return;
			}

		updateDialog.setMessage(note);
		// Status "2" makes the prompt non-cancelable, and its cancel button finishes the activity;
		// any other status lets the user just dismiss it.
		if(status.equals("2")){//强制更新
			updateDialog.setCancelable(false);
			updateDialog.setCancle("退出游戏", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
		}else{
			updateDialog.setCancelable(true);//非强制更新
			updateDialog.setCancle("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
				}
			});
		}

		updateDialog.setSubmit("更新", new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				updatePro(url);
			}
		});

		// The alternate link opens the same download URL with a VIEW intent, so it is handled
		// outside the app.
		updateDialog.setGotowebviewUpdateListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent= new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				mActivity.startActivity(intent);
			}
		});

		updateDialog.show();
	}

	/**
	 *
	 * @param url
	 * @param isHaveto
	 */

	public void UpdatedialogIsHaveto(final String url,String isHaveto){
		// Used by callers that already know the URL and whether the update is forced: no server
		// check and no prompt, the download starts at once.
		this.status =isHaveto;
		int seppostion = url.lastIndexOf("/");
		String apkname=url.substring(seppostion+1);

		//先在deafault内存空间，返回data/data/包名/files/
		apkpath = apkpath + apkname;
		Yayalog.loger("存放app的path:"+apkpath);

		updatePro(url);
	}

	
	
	/**
	 * 下载apk,并请求安装
	 * @param string
	 */
	public void updatePro(String string){
		// This local client shadows the field, so each download uses its own HttpUtils.
		final HttpUtils httpUtils = new HttpUtils();
				httpUtils.download(string,apkpath,new RequestCallBack<File>() {
					 // Created in onStart; onLoading, onSuccess and onFailure use it and depend on
					 // onStart having run first.
					 UpdateProgress_dialog updateProgress_dialog;
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						Yayalog.loger("下载成功");
						updateProgress_dialog.dialogDismiss();
						String apk=apkpath;
						Yayalog.loger("下载成功 before installProcess");
						installProcess(mActivity,new File(apk));//安装应用

					}
					long tempcurrent = 0;
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						super.onLoading(total, current, isUploading);
						CircleProgressView circleProgressView = updateProgress_dialog.getCircleProgressView();
						// Percentage example: current 5,242,880 of total 10,485,760 gives 50; a
						// total of 0 shows 0 instead of dividing by zero.
						circleProgressView.setProgress((int)(total > 0 ? current * 100 / total : 0));
						// The speed label is the bytes received since the previous callback
						// divided by 1000, so it reads as per second only if callbacks come about
						// once a second.
						long x = current - tempcurrent;
						tempcurrent = current;

						circleProgressView.setmTxtHint1(x / 1000 + "kb/s");
						// Integer division gives whole mebibytes: 10,485,760 bytes shows "10M",
						// and anything under 1 MiB shows "0M".
						circleProgressView.setmTxtHint2("大小:" + total / 1024 / 1024 + "M");

					}
					@Override
					public void onStart() {
						super.onStart();
						updateProgress_dialog = new UpdateProgress_dialog(mActivity);
						updateProgress_dialog.dialogShow();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Yayalog.loger("下载失败"+msg );
						ToastUtil.showError(mActivity,"下载失败,请检查网络"+msg);
						updateProgress_dialog.dialogDismiss();

					}
				});
	
		
	}

	@Override
	public String toString() {
		return "JFupdateUtils [httpUtils=" + httpUtils + ", mActivity="
				+ mActivity + ", create_time=" + create_time + ", full_size="
				+ full_size + ", full_url=" + full_url + ", game_id=" + game_id
				+ ", note=" + note + ", simple_size=" + simple_size
				+ ", simple_url=" + simple_url + ", status=" + status
				+ ", success=" + success + ", union_id=" + union_id
				+ ", update_time=" + update_time + ", versioncode="
				+ versioncode + ", versionname=" + versionname + ", apkpath="
				+ apkpath + "]";
	}

	private static void installProcess(Activity mac,final File  apkfile) {
		JFupdateGuaMiUtils.apkfile = apkfile;
		Yayalog.loger("installProcess ing");
		// A missing file ends the install silently, apart from the log line.
		if (!apkfile.exists()) {
			Yayalog.loger("下载成功 installProcess exists");
			return;
		}

		// 兼容8.0安装位置来源的权限
		if (android.os.Build.VERSION.SDK_INT >= 26 && !mac.getPackageManager().canRequestPackageInstalls()) {

			final PerMisstionTipDialog mPerMisstionTipDialog = new PerMisstionTipDialog(mac);
			mPerMisstionTipDialog.setMessage("应用更新或者安装，请您给予应用安装权限。");
			mPerMisstionTipDialog.setCancelable(true);
			
			mPerMisstionTipDialog.setCancle("禁止", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPerMisstionTipDialog.dismiss();
				}
			});

			mPerMisstionTipDialog.setSubmit("允许", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (android.os.Build.VERSION.SDK_INT >= 26){
						installguamiapkfile = JFupdateGuaMiUtils.apkfile;
						isgotopermisssion = true;
						// Leaves the app for the settings screen; the install goes on only when
						// the host activity forwards the result to onActivityResult.
						startInstallPermissionSettingActivity(mac);
					}
					mPerMisstionTipDialog.dismiss();
				}
			});
			mPerMisstionTipDialog.show();
			
			
		}

		// 有权限了，直接安装就行了
		else {
			Yayalog.loger("有权限，开始安装应用程序 ");
			if(mac!=null){
				Yayalog.loger("mac bu weikong ");
				installApk(apkfile,mac);
			}else{
				Yayalog.loger("mac weikong ");
			}
		}


	}

	@SuppressLint("NewApi")
	private static void startInstallPermissionSettingActivity(Activity activity) {
		Uri packageURI = Uri.parse("package:" + activity.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		// Request code 10087 must match the check in onActivityResult, or the install never
		// resumes.
		activity.startActivityForResult(intent,10087);
	}

	public static void installApk(File apkFile,Activity  activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (android.os.Build.VERSION.SDK_INT < 24) {
			Yayalog.loger(" setDataAndType ");
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(getUriFromFile(activity.getBaseContext(), apkFile), "application/vnd.android.package-archive");
			// 对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// Needed because the intent is started from the base context rather than the activity
		// itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Yayalog.loger(" startActivity install ");
		activity.getBaseContext().startActivity(intent);
	}
	
	/**
	 * 安装
	 * 
	 */
	public void install(String apk) {
		File apkFile = new File(apk);
		installApk2(apkFile);
	}
	/**
	 * Same intent building as installApk, but it starts from the context captured in the
	 * constructor.
	 */
	private void installApk2(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT < 24) {
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(getUriFromFile(context, apkFile), "application/vnd.android.package-archive");
			// 对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static Uri getUriFromFile(Context context, File f) {
		Uri mUri;
		if (Build.VERSION.SDK_INT >= 24) {
			Yayalog.loger("befor getUriForFile ");
			// The authority is the package name plus ":yyw2"; it must match the authority under
			// which the provider is registered, or getUriForFile fails.
			mUri = YgameFileProvider.getUriForFile(context, context.getPackageName() + ":" + "yyw2", f);
			Yayalog.loger("end getUriForFile ");
		} else {
			mUri = Uri.fromFile(f);
		}
		return mUri;
	}
	public  static void onActivityResult(Activity mac,int requestCode, int resultCode, Intent data) {
		// The host activity must call this from its own onActivityResult; it reruns
		// installProcess, which checks the permission again and either installs or shows the tip
		// dialog once more.
		if(requestCode==10087&&apkfile!=null){
			installProcess( mac,apkfile);
		}
	}

}
