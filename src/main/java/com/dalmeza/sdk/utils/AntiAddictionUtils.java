/*
 * Reports play-time heartbeats to the online_v2 endpoint while a game session runs, and can end
 * the session when the server says so. StartUpMessage stores the Activity, raises ISSTART and
 * schedules a message on timerHandler. Each delivered message calls upmsg and queues the next one
 * while ISSTART stays true. upmsg posts the user's identity plus the last liveid, and a reply
 * carrying a new liveid is kept in mliveid for the next report. StopAntiAddiction lowers the flag
 * so the loop ends at its next tick, and it sends one last report.
 */
package com.dalmeza.sdk.utils;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalmeza.main.YYWMain;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.ViewConstants;
import com.dalmeza.utils.Yayalog;

import org.json.JSONObject;

public class AntiAddictionUtils {
	/**
	 * Session id returned by the server; empty until the first successful reply, then sent back
	 * with every report from upmsg.
	 */
	public static String mliveid = "";
	/**
	 * Delay between reports in milliseconds: 240000 ms is four minutes.
	 */
	public static int upmsgtime = 240000;
	public static final int START_UP_MESSAGE = 110120119;
	public static boolean ISSTART = false;
	public static Activity mActivity;
	/**
	 * Created without a Looper argument, so it is bound to the thread that first initializes this
	 * class, and handleMessage runs on that thread.
	 */
	private static Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == START_UP_MESSAGE) {
				Yayalog.loger("正在上报信息");
				// Checked on every tick: once StopAntiAddiction clears the flag, the pending
				// message is consumed without a report and no new one is queued.
				if (ISSTART) {
					upmsg();
					timerHandler.sendEmptyMessageDelayed(START_UP_MESSAGE,
							upmsgtime);
				}
			}
		}
	};

	public static void StartUpMessage(Activity ac) { 
	  
		Yayalog.loger("正在上报游戏时长信息 StartUpMessage");
		mActivity = ac;
		ISSTART = true;
		// A report still pending from an earlier call is replaced, so only one timer runs.
		timerHandler.removeMessages(START_UP_MESSAGE);
		// The first report goes out 5 seconds after start; later ones follow every upmsgtime.
		timerHandler.sendEmptyMessageDelayed(START_UP_MESSAGE, 5000);
	}

	public static void StopAntiAddiction() {
		ISSTART = false;
		// Sends a final report right away, apart from the timer.
		upmsg();
	} 

	public static void upmsg() {
		Yayalog.loger("正在上报游戏时长信息 upmsg");
		// Nothing is sent until StartUpMessage has stored an Activity.
		if (mActivity == null)
			return;
		if (DeviceUtil.isDebug(mActivity)) {
			Yayalog.canlog = true;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("app_id", DeviceUtil.getAppid(mActivity));
		params.addBodyParameter("uid", YYWMain.mUser.uid);
		params.addBodyParameter("token", YYWMain.mUser.yywtoken);
		params.addBodyParameter("keeplive", "1");
		if (!TextUtils.isEmpty(mliveid)) {
			params.addBodyParameter("liveid", mliveid);
			Yayalog.loger("liveid", mliveid);
		}

		Yayalog.loger("url", ViewConstants.online_v2);
		Yayalog.loger("app_id", DeviceUtil.getAppid(mActivity));
		Yayalog.loger("uid", YYWMain.mUser.uid);

		http.send(HttpMethod.POST, ViewConstants.online_v2, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Yayalog.loger("联合渠道定时上报信息出错：");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Yayalog.loger("联合渠道定时上报信息：" + arg0.result);
						try {
							JSONObject data = new JSONObject(arg0.result);

							int err_code = data.getInt("err_code");
							// Code 201 means the server refuses further play: a dialog that
							// ignores outside touches shows err_msg, and its button finishes the
							// stored Activity.
							if (err_code == 201) {
								String errmsg = data.getString("err_msg");
								if (mActivity != null) {
									AlertDialog mDialog = new AlertDialog.Builder(
											mActivity)
											.setTitle("退出游戏提示")
											.setMessage(errmsg)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															mActivity.finish();
														}

													}).create();
									mDialog.setCanceledOnTouchOutside(false);
									mDialog.show();
								}
							} else {
								// Any other code must carry liveid; if it or err_code is absent,
								// the JSON exception is swallowed and mliveid keeps its old value.
								mliveid = data.getString("liveid");
							}
						} catch (Exception e) {

						}
					}
				});
	}

	/**
	 * Sends one report with the given liveid and Activity, but still returns early unless
	 * StartUpMessage has set mActivity before. The reply is only logged and mliveid is left
	 * unchanged.
	 */
	public static void upmsgone(Activity ac, String liveid) {

		Yayalog.loger("schedule task");
		if (mActivity == null)
			return;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("app_id", DeviceUtil.getAppid(ac));
		params.addBodyParameter("uid", YYWMain.mUser.uid);
		params.addBodyParameter("token", YYWMain.mUser.token);
		params.addBodyParameter("keeplive", "1");
		if (!TextUtils.isEmpty(liveid)) {
			params.addBodyParameter("liveid", liveid);
			Yayalog.loger("liveid", liveid);
		}
		Yayalog.loger("url", ViewConstants.online_v2);
		Yayalog.loger("app_id", DeviceUtil.getAppid(ac));
		Yayalog.loger("uid", YYWMain.mUser.uid);

		http.send(HttpMethod.POST, ViewConstants.online_v2, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Yayalog.loger("联合渠道定时上报信息出错：");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Yayalog.loger("停止定时上报信息：" + arg0.result);
					}
				});
	}

}
