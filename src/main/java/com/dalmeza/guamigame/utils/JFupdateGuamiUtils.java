/*
 * Downloads an update APK with xUtils' HttpUtils into the app's external files directory, shows
 * progress in a notification, then launches the system package installer. On Android 8.0 and
 * later, updatePro and installProcess first check whether the app may install unknown apps. If
 * not, they open the matching settings screen with request code 11187 or 11186. The host activity
 * must pass that result to onActivityResult, which retries the download or the install. The
 * download URL and the static apkfile are kept for those retries. LaomiGameApi.isdownloadingapp is
 * set while bytes arrive and cleared on success or failure.
 */
package com.dalmeza.guamigame.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.DgameFileProvider;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.guamigame.receiver.UpDateReceiver;
import com.dalmeza.sdk.utils.ToastUtil;
import com.dalmeza.utils.Yayalog;

import java.io.File;

public class JFupdateGuamiUtils {
	
	
	private String create_time;
	private String full_size;
	private String full_url;
	private String game_id;
	private String note;
	private String simple_size;
	private String simple_url;
	private String status;
	private String success;
	private String union_id;
	private String update_time;
	private String versioncode;
	private String versionname;
	private Activity mActivity;
	private String apkpath="";
	private static String url;
	/**
	 * Static, so the file given to installProcess is still there when onActivityResult retries the
	 * install for request 11186, even from another instance.
	 */
	private static File apkfile;
	private HttpUtils httpUtils;
	
	private NotificationManager notificationManager;
	private Context context;
	private NotificationCompat.Builder builder;
	/**
	 * One id is reused for progress, the completion notice and the cancel calls, so each update
	 * replaces the same notification.
	 */
	private int notificationid=13145;
	private String downloadurl="";
	JFupdateGuamiUtils jFupdateGuamiUtils;
	public JFupdateGuamiUtils() {

	}
	
	/**
	 * Only this constructor sets the activity, context, notification manager, builder and apkpath;
	 * the no-argument constructor leaves them unset, so updatePro and install need an instance
	 * built here.
	 */
	public JFupdateGuamiUtils(Activity mactivity) {
		mActivity = mactivity;
		jFupdateGuamiUtils = this;
		context = mActivity;
		
		notificationManager = (NotificationManager) mactivity.getSystemService(Context.NOTIFICATION_SERVICE);
        
    	// Notification channels exist only from Android 8.0; the builder is bound to channel id
    	// "ccb" either way, and older versions ignore the channel id.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		
			NotificationChannel channel = new NotificationChannel("ccb",
					"CCB", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}
    	this.builder = new NotificationCompat.Builder(context)
    			.setChannelId("ccb");
    	builder.setSmallIcon(R.mipmap.laomiicon);
		// Every download goes to the same fixed file name in the app-specific external directory,
		// so a new download overwrites the previous APK.
		File pp=mactivity.getExternalFilesDir(null);
		apkpath=pp+"/guamiapp.apk";
	}

	/**
	 * Returns the installed versionCode, or -1 when the package info cannot be read.
	 */
	private int getVersioncode(){
		PackageManager pm=mActivity.getPackageManager();
		PackageInfo pi=null;
		try {
			pi = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pi == null){
			return -1;
		}
		return pi.versionCode;
	}

	/**
	 * The URL is stored before the permission check, so onActivityResult can call this again with
	 * request 11187 once the user returns from settings.
	 */
	public void updatePro(final String url) {
		Yayalog.loger("开始更新："+apkpath);
		this.downloadurl=url;
		// Without the install permission on Android 8.0 and later, nothing is downloaded: the
		// settings screen opens and the method returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&!mActivity.getPackageManager().canRequestPackageInstalls()) {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
				mActivity.startActivityForResult(intent, 11187);
			}
			return;
		}

		new HttpUtils().download(url, apkpath, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Yayalog.loger("正在更新"+"current:"+current+" total:"+total);
				LaomiGameApi.isdownloadingapp=true;
				// Integer percentage from longs: current 512 and total 2048 give 51200 / 2048 =
				// 25, and a total of 0 or less gives 0 instead of dividing by zero.
				int progress=Integer.parseInt(""+(total>0?current*100/total:0));
				Yayalog.loger("进度"+progress);
				builder.setProgress(100,progress, false);
				notificationManager.notify(notificationid, builder.build());
				builder.setContentText("下载" + progress  + "%");
				// At 100 the notification becomes a completion notice. Tapping it sends a
				// broadcast to UpDateReceiver with the APK path in the "packagepath" extra.
				if(progress==100)
				{
					builder.setProgress(100, 100, false);
					builder.setContentText("下载100%");
					Intent intentBroadcast=new Intent(context,UpDateReceiver.class);
					intentBroadcast.putExtra("packagepath",apkpath);
					//点击通知结果，调用广播接收器UpDateReceiver，传递参数apk下载路径
					PendingIntent pendingIntentQ = PendingIntent.getBroadcast(context, 0,intentBroadcast
							, 0);
					builder.setContentTitle("下载完成")
							.setContentText("点击安装")
							.setContentInfo("下载完成")
							.setContentIntent(pendingIntentQ);
					notificationManager.notify(notificationid, builder.build());
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// Sets the title and info text that later progress updates keep showing.
				builder.setSmallIcon(R.mipmap.laomiicon).setContentInfo("下载中...").setContentTitle("正在下载");
			}
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				// The downloaded file goes to installProcess, which repeats the permission check
				// and, when it installs, cancels the notification; the busy flag is cleared
				// afterwards.
				System.err.println("下载成功"+url);
				String apkpaths = apkpath;
				System.err.println("下载成功" + apkpath);
				Uri.fromFile(new File(apkpaths));
				installProcess( mActivity,new File(apkpaths));
				LaomiGameApi.isdownloadingapp=false;
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the user sees the error text, the progress notification is removed
				// and the busy flag is cleared.
				Yayalog.loger("下载失败"+arg1);
				ToastUtil.showError(mActivity,"下载失败,请检查网络"+arg1);
				if(notificationManager!=null) {
					notificationManager.cancel(notificationid);
				}
				LaomiGameApi.isdownloadingapp=false;
			}
			
		});
	}

	@Override
	public String toString() {
		return "JFupdateUtils [httpUtils=" + httpUtils + ", mActivity=" + mActivity + ", create_time=" + create_time
				+ ", full_size=" + full_size + ", full_url=" + full_url + ", game_id=" + game_id + ", note=" + note
				+ ", simple_size=" + simple_size + ", simple_url=" + simple_url + ", status=" + status + ", success="
				+ success + ", union_id=" + union_id + ", update_time=" + update_time + ", versioncode=" + versioncode
				+ ", versionname=" + versionname + ", apkpath=" + apkpath + "]";
	}
	
	/**
	 * Keeps the activity and file for a later retry and does nothing if the file is missing;
	 * otherwise it either asks for the install permission or starts the installer.
	 */
	public void installProcess(final Activity mac,File mapkfile) {
		mActivity=mac;
		apkfile= mapkfile;
		if(!mapkfile.exists()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&!mac.getPackageManager().canRequestPackageInstalls()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startInstallPermissionSettingActivity(mac);
			}
		} else {
			installApk(mapkfile,mac);
		}
	}
	
	
	

	/**
	 * 开启设置安装未知来源应用权限界面
	 */
	private void startInstallPermissionSettingActivity(Activity mac) {
		Uri packageURI = Uri.parse("package:" + mac.getPackageName());
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		mac.startActivityForResult(intent, 11186);
	}

	/**
	 * 安装应用
	 * 
	 * @param apk
	 */
	private void installApk(File apk,Activity mac) {
		// 关闭通知
		if(notificationManager!=null) {
			notificationManager.cancel(notificationid);
		}

		// 执行安装
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (Build.VERSION.SDK_INT < 24) {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		} else {
			Uri uriForFile = getUriFromFile(mac.getBaseContext(), apk);

			intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
			// 给目标应用一个临时授权
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// NEW_TASK is needed because the installer is started from the base context, not from the
		// activity itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mac.getBaseContext().startActivity(intent);
	}
	/**
	 * 安装指定路径的apk
	 */
	public void install(String file) {
		// Installs a given path without installProcess's permission check or notification cancel;
		// it uses the context field, so the instance must come from the Activity constructor.
		installApk2(new File(file));
	}
	
	/**
	 * Builds the same intent as installApk but starts it from the stored context.
	 */
	private void installApk2(File apk) {
		// 执行安装
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (Build.VERSION.SDK_INT < 24) {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		} else {
			Uri uriForFile = getUriFromFile(context, apk);
			// 给目标应用一个临时授权
			intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * From API 24 the content URI comes from DgameFileProvider with the authority package name
	 * plus ":yyw"; older versions get a file URI.
	 */
	public Uri getUriFromFile(Context context, File file) {
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= 24) {

			fileUri = DgameFileProvider.getUriForFile(context, context.getPackageName() + ":yyw",file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}
	
	/**
	 * Must be called from the host activity's onActivityResult. resultCode is ignored, so every
	 * return from settings triggers a retry, and if permission is still missing the settings
	 * screen opens again.
	 */
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == 11186 ) {
        	installProcess(activity,apkfile);
        }
		if (requestCode == 11187) {
        	if(downloadurl!=null){
				updatePro(downloadurl);
			}
        }
    }
}
