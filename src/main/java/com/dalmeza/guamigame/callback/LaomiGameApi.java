/*
 * Exposes methods that the page in an X5WebView can call from JavaScript, and sends results back
 * by running LaomiGameCallBack.apicallback scripts in that view. Game install requests check the
 * package manager and compare version codes, then either launch the game, open
 * TasksManagerActivity, or pass the task to the TasksManager singleton. Each instance registers
 * with TasksManager as a DownLoadObserver, so download progress, pause and completion are sent
 * back to the page. Gift animations go into a static queue that a main-thread Handler drains one
 * dialog at a time, with fixed delays. Photo and video pickers lead to multipart uploads that
 * report err_code 100, 101 or 102, and other methods wrap preferences, clipboard, sharing, memory
 * and network-type lookups.
 */
package com.dalmeza.guamigame.callback;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalmeza.utils.PermissionUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.vincent.videocompressor.VideoCompress;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;
import com.dalmeza.guamigame.App;
import com.dalmeza.guamigame.Constant;
import com.dalmeza.guamigame.DownLoadActivity;
import com.dalmeza.guamigame.TasksManagerActivity;
import com.dalmeza.guamigame.WebViewActivity;
import com.dalmeza.guamigame.download.DownLoadObserver;
import com.dalmeza.guamigame.download.TasksManager;
import com.dalmeza.guamigame.model.DanmuTask;
import com.dalmeza.guamigame.model.GiftTask;
import com.dalmeza.guamigame.model.TasksManagerModel;
import com.dalmeza.guamigame.utils.Base64img;
import com.dalmeza.guamigame.utils.ImageLoaderUtils;
import com.dalmeza.guamigame.utils.JFupdateGuamiUtils;
import com.dalmeza.guamigame.utils.SaveImage;
import com.dalmeza.guamigame.view.CircleProgressView;
import com.dalmeza.guamigame.view.DanMuViewController;
import com.dalmeza.guamigame.view.Gift_dialog;
import com.dalmeza.guamigame.view.UpdateProgress_dialog;
import com.dalmeza.guamigame.view.X5WebView;
import com.dalmeza.sdk.viewbase.AssetsCopyTOSDcard;
import com.dalmeza.sdk.viewbase.JfImageView;
import com.dalmeza.sdk.viewbase.JfTextView;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * java接口
 */
public class LaomiGameApi implements DownLoadObserver {
    /**
     * Every script sent back to the page goes through this view. Only the two-argument constructor
     * assigns it, so any callback that evaluates script needs an instance built that way.
     */
    public X5WebView mWebView;
    /**
     * Used for intents, permission checks and package lookups. Both constructors also cast this
     * same object to WebViewActivity, so it must be one or construction throws ClassCastException.
     */
    public Activity mActivity;
    /**
     * Application context, used only by showToast. Only the two-argument constructor sets it.
     */
    public Context mContext;
    public WebViewActivity mWebViewActivity;
    /**
     * Static, so gifts queued through any instance share one queue. The concurrent queue lets
     * bridge calls offer items while mhandler polls on its own thread.
     */
    private static Queue<GiftTask> GiftTaskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Static FIFO of pending danmu items. The DANMUHANDER branch of mhandler drains it with the
     * same one-at-a-time rule as the gift queue.
     */
    private static Queue<DanmuTask> MdanMuTaskQueue = new LinkedList<>();
    /**
     * Static flag that isDownloadingGuamiApp returns to the page unchanged.
     */
    public static boolean isdownloadingapp = false;
    public static String url = "";
    /**
     * Progress dialog that upLoadVedioFile shows. Each new upload replaces the reference, and
     * whichever upload callback fires dismisses the current one.
     */
    SweetAlertDialog pDialog;
    //队列+handler
    public static int mframe=55;//礼物添加的帧数
    /**
     * Message codes for mhandler. They serve only as distinct what values, so the one rule is that
     * the four must not collide.
     */
    private final int GIFTHANDER = 520131414;//提醒有礼物
    private final int GIFTPLAYING = 5201315;//礼物播放结束
    private final int DANMUHANDER = 521131414;//提醒有弹幕
    private final int DANMUPLAYING = 5211315;//弹幕播放结束
    /**
     * Boxed flag, true from the moment a queued gift dialog is shown until the GIFTPLAYING message
     * arrives 6 s later. While it is set, GIFTHANDER reschedules itself instead of polling.
     */
    private Boolean ISPLAYING = false;
    /**
     * Danmu counterpart of ISPLAYING. It stays true for 8 s after an overlay is shown, until
     * DANMUPLAYING clears it.
     */
    private boolean DANMUISPLAYING = false;
    public static boolean isloginsuc=false;
    public static boolean isloginisshow=false;


    /**
     * Carrier APN names used by checkNetworkType. Extra info is lowercased before the exact
     * comparisons, but the APN user column is tested with startsWith exactly as stored.
     */
    private static final String NET_3G = "3gnet";
    private static final String WAP_3G = "3gwap";
    private static final String CMWAP = "cmwap";
    private static final String CMNET = "cmnet";
    private static final String CTWAP = "ctwap";
    private static final String CTNET = "ctnet";
    private static final String UNIWAP = "uniwap";
    private static final String UNINET = "uninet";

    // 设备有可用的、直连的网络（ wifi 或有线）
    private static final int TYPE_WIFI = 0x0004;
    // wap（代理）接入方式的 cmwap 电信，联通 wap
    private static final int TYPE_CM_WAP = 0x0009;
    // net（非代理）接入方式的 cmnet 电信，联通 3g net， 国外通用公网 wifi
    private static final int TYPE_CM_NET = 0x000a;
    // 未知网络：国外 wap 接入或者其它特殊的接入
    private static final int TYPE_OTHER = 0x0011;

    // 设备有可用的、直连的、电信 2g 网络（中国电信）
    private static final int TYPE_CT_NET_2G = 0x0008;
    // 设备有可用的、直连的、电信 3g 网络（中国电信）
    private static final int TYPE_CT_NET = 0x0006;
    // 设备有可用的、wap（代理）接入方式、电信 2g 网络（中国电信）
    private static final int TYPE_CT_WAP_2G = 0x0007;
    // 设备有可用的、wap（代理）接入方式、电信 3g 网络（中国电信）
    private static final int TYPE_CT_WAP = 0x0005;
    // 设备有可用的、直连的、联通 2g 网络（中国联通）
    private static final int TYPE_CU_NET_2G = 0x0010;
    // 设备有可用的、直连的、联通 3g 网络（中国联通）
    private static final int TYPE_CU_NET = 0x000e;
    // 设备有可用的、wap（代理）接入方式、联通 2g 网络（中国联通）
    private static final int TYPE_CU_WAP_2G = 0x000f;
    // 设备有可用的、wap（代理）接入方式、联通 3g 网络（中国联通）
    private static final int TYPE_CU_WAP = 0x000d;
    // 设备有可用的、直连的、移动 2g 网络（中国移动）
    private static final int TYPE_CM_NET_2G = 0x000c;
    // 设备有可用的、wap（代理）接入方式、移动 2g 网络（中国移动）
    private static final int TYPE_CM_WAP_2G = 0x000b;

    // 设备无可用的网络
    private static final int TYPE_NET_WORK_DISABLED = 0x0000;

    /**
     * Content URI of the preferred APN row. checkNetworkType reads the user column of its first
     * row.
     */
    private static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Danmu overlay, inflated on first display and reused afterwards. It is only touched inside
     * runOnUiThread blocks.
     */
    private RelativeLayout danmurlview;

    public LaomiGameApi(Activity mactivity,X5WebView webview) {
        this.mActivity = mactivity;
        mContext = mactivity.getApplicationContext();
        mWebView=webview;
        mWebViewActivity=(WebViewActivity)mactivity;
        // Field initializers run before a constructor body, so mhandler already exists here. The
        // first gift drain is queued 7 s out, on the looper of the thread running this
        // constructor.
        mhandler.sendEmptyMessageDelayed(GIFTHANDER,7000);//延迟启动礼物动画队列
        // Registering with TasksManager is what routes the progress, paused and completed
        // callbacks below to this instance.
        TasksManager.getImpl().add(LaomiGameApi.this);
    }

    /**
     * Lighter constructor: mContext and mWebView stay null and no gift drain is started. Only
     * methods that touch neither field, and do not rely on a running drain, behave fully on such
     * an instance.
     */
    public LaomiGameApi(Activity mactivity) {
        this.mActivity = mactivity;
        mWebViewActivity=(WebViewActivity)mactivity;
        TasksManager.getImpl().add(LaomiGameApi.this);
    }

    @JavascriptInterface
    public void showToast(final String msg){
        // The toast is posted through runOnUiThread because bridge calls need not arrive on the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });

    }


    @JavascriptInterface
    public void clearCache(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The true argument also clears disk-cached files, not only the in-memory cache.
                // The call runs on the UI thread because it touches the view.
                mWebView.clearCache(true);
            }
        });
    }


    @JavascriptInterface
    public  boolean isDownloadingGuamiApp(){
        return isdownloadingapp;
    }
    /**
     * 保存图片
     */
    @JavascriptInterface
    public void SavePicture(final String imageurl) {
        Yayalog.loger("imgurl:"+imageurl);

        // Both storage permissions must be granted for the save to run. If either is missing, only
        // the write permission is requested and nothing is saved, so the page must call again
        // after the user grants it.
        if (PermissionUtils.checkPermission(mActivity, "android.permission.READ_EXTERNAL_STORAGE")
                && PermissionUtils.checkPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Any exception thrown while building or running the SaveImage task is discarded
            // without a message to the page.
            try {
                SaveImage saveImg = new SaveImage(mActivity, imageurl);
                saveImg.execute();
            } catch (Exception e) {
            }
        } else {
            PermissionUtils.requestPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE", PermissionUtils.WRITE_EXTERNAL_STORAGE);
        }
    }
    @JavascriptInterface
    public void  exit(){
        mActivity.finish();
    }
    @JavascriptInterface
    public void  StartUrl(String url){
        Yayalog.loger("StartUrl url"+url);
        // Lets any app that handles ACTION_VIEW open the URL, and FLAG_ACTIVITY_NEW_TASK starts it
        // in its own task. If no activity matches the parsed URI, startActivity throws
        // ActivityNotFoundException back to the caller.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // The hosting activity must forward its results here. They reach the self-update helper
       // only if an install method below has already created one.
       if(mJFupdateGuamiUtils!=null){
           mJFupdateGuamiUtils.onActivityResult(mActivity,requestCode, resultCode,data);
       }
    }

    /**
     * Keeps the self-update helper alive after updatePro starts, so onActivityResult can pass
     * results to the same instance.
     */
    JFupdateGuamiUtils mJFupdateGuamiUtils;
    @Deprecated
    @JavascriptInterface
    public void addDownloadTaskIscheckinstalled(String gameid,String gamename, String gameurl, String gameiconurl, final String packageme, String ischeckinstalled) {
        // Launches the installed app only when ischeckinstalled parses to 1. Any other number, or
        // a missing package, opens TasksManagerActivity with the game fields as extras. Because &&
        // short-circuits, ischeckinstalled is parsed only when the package is installed.
        Yayalog.loger("gameapisetdata1:" + packageme);
        //已经安装了 直接打开
        if (checkAppInstalled(packageme)&&Integer.parseInt(ischeckinstalled) ==1) {//安装
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageme);
            // A package can be installed yet have no launcher activity. In that case nothing
            // opens, and only a line goes to standard output.
            if (intent == null) {
                System.out.println("APP not found!");
            } else {
                mActivity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(mActivity, TasksManagerActivity.class);
            intent.putExtra("gameid",gameid);
            intent.putExtra("gamename",gamename);
            intent.putExtra("gameurl", gameurl);
            intent.putExtra("gameiconurl", gameiconurl);
            intent.putExtra("gamepackagename", packageme);
            mActivity.startActivity(intent);
        }
    }

    /**
     * @param gameid
     * @param gamename
     * @param gameurl
     * @param gameiconurl
     * @param packageme
     * @param gameplayercount       用户数量
     * @param gameopenservicetime 开服时间
     * @param gameinfo 游戏描述
     */
    @Deprecated
    @JavascriptInterface
    public void addDownloadTask(String gameid,String gamename, String gameurl, String gameiconurl, final String packageme, String gameplayercount, String gameopenservicetime, String gameinfo) {
        // An installed package is opened whatever its version. Otherwise the activity's install
        // prompt is shown on the UI thread, and TasksManagerActivity opens only from that prompt's
        // callback, with all eight fields as extras.
        Yayalog.loger("gameapisetdata8:" + packageme);
        //已经安装了 直接打开
        if (checkAppInstalled(packageme)) {//安装
            Yayalog.loger("++++++++++++++++++++++++++: 安装了");
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageme);
            if (intent == null) {
                System.out.println("APP not found!");
            } else {
                mActivity.startActivity(intent);
            }

        } else {
            mWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                        @Override
                        public void onback() {
                            Yayalog.loger("++++++++++++++++++++++++++: 没有安装");
                            Intent intent = new Intent(mActivity, TasksManagerActivity.class);
                            intent.putExtra("gameid",gameid);
                            intent.putExtra("gamename",gamename);
                            intent.putExtra("gameurl", gameurl);
                            intent.putExtra("gameiconurl", gameiconurl);
                            intent.putExtra("gamepackagename", packageme);
                            intent.putExtra("gameplayercount", gameplayercount);
                            intent.putExtra("gameopenservicetime", gameopenservicetime);
                            intent.putExtra("gameinfo", gameinfo);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            });

        }
    }






    /**
     * @param gameid
     * @param gamename
     * @param gameurl
     * @param gameiconurl
     * @param packageme
     * @param gameplayercount       用户数量
     * @param gameopenservicetime 开服时间
     * @param gameinfo
     */
    @Deprecated
    @JavascriptInterface
    public void addDownloadTask1(String gameid, String gamename, String gameurl, String gameiconurl, final String packageme,String versioncode, String gameplayercount, String gameopenservicetime, String gameinfo) {
        // The self-update branch runs first, then an installed game is compared with versioncode.
        // addDownloadTaskNew repeats the same steps.
        Yayalog.loger("gameapisetdata9:" + packageme+gameurl);
        //已经安装了 直接打开
        ////tag 为了更新用的
        if(gamename.contains("瓜米")){
            if(WebViewActivity.updatePackagepath!=null){
                    new JFupdateGuamiUtils(mActivity).installProcess(mActivity, new File(WebViewActivity.updatePackagepath));
            }else{
                Yayalog.loger("updatePackagepath:weikong");
                // Stored in the field rather than a local so onActivityResult can forward results
                // to this helper.
                mJFupdateGuamiUtils=new JFupdateGuamiUtils(mActivity);
                mJFupdateGuamiUtils.updatePro(gameurl);//下载瓜米并安装
            }
            return;
        }
        if (checkAppInstalled(packageme)) {//安装
            Yayalog.loger("++++++++++++++++++++++++++: 安装了");
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageme);
            if (intent == null) {
                System.out.println("APP not found!");
            }
            // Any exception in this block is only logged, including a versioncode that does not
            // parse as an int or a failed start.
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(packageme, PackageManager.GET_CONFIGURATIONS);
                Yayalog.loger("versionCode:"+packageInfo.versionCode);
                Yayalog.loger("versionNode:"+packageInfo.versionName);
                Yayalog.loger("versionCode:Integer.parseInt(versioncode)："+Integer.parseInt(versioncode)+" packageInfo.versionCode"+packageInfo.versionCode);
                // 已安装版本低于要求时下载 否则打开游戏
                if(Integer.parseInt(versioncode)>packageInfo.versionCode){
                    mWebViewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                                @Override
                                public void onback() {
                                    Intent intent = new Intent(mActivity, TasksManagerActivity.class);
                                    intent.putExtra("gameid",gameid);
                                    intent.putExtra("gamename",gamename);
                                    intent.putExtra("gameurl", gameurl);
                                    intent.putExtra("gameiconurl", gameiconurl);
                                    intent.putExtra("gamepackagename", packageme);
                                    intent.putExtra("gameplayercount", gameplayercount);
                                    intent.putExtra("gameopenservicetime", gameopenservicetime);
                                    intent.putExtra("gameinfo", gameinfo);
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    });
                }else {
                    Yayalog.loger("versionCode:Integer.parseInt(versioncode)："+Integer.parseInt(versioncode)+" packageInfo.versionCode"+packageInfo.versionCode);
                    mActivity.startActivity(intent);
                }

            } catch (Exception e) {
                Yayalog.loger(e+"");
            }

        } else {
            // Not installed: same prompt-then-TasksManagerActivity path as the upgrade case, with
            // identical extras.
            mWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                        @Override
                        public void onback() {
                            Yayalog.loger("++++++++++++++++++++++++++: 没有安装");
                            Intent intent = new Intent(mActivity, TasksManagerActivity.class);
                            intent.putExtra("gameid",gameid);
                            intent.putExtra("gamename",gamename);
                            intent.putExtra("gameurl", gameurl);
                            intent.putExtra("gameiconurl", gameiconurl);
                            intent.putExtra("gamepackagename", packageme);
                            intent.putExtra("gameplayercount", gameplayercount);
                            intent.putExtra("gameopenservicetime", gameopenservicetime);
                            intent.putExtra("gameinfo", gameinfo);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            });

        }
    }

    /**
     * 下载和安装功能
     * 瓜米单独处理 已安装且版本一致时直接打开 否则加入下载任务
     * @param gameid             游戏id
     * @param gamename           游戏名
     * @param gameurl            游戏下载地址
     * @param iconurl            游戏icon 地址
     * @param packname           游戏包名
     * @param getversioncode     游戏版本号
     * @param gameplayercount       用户数量
     * @param gameopenservicetime 开服时间
     * @param gameinfo           游戏简介
     */
    @JavascriptInterface
    public void addDownloadTask(String gameid,String gamename, String gameurl, String iconurl, final String packname,String getversioncode, String gameplayercount, String gameopenservicetime, String gameinfo) {
        // Overloads the eight-argument addDownloadTask by arity, so a page reaches this version by
        // passing nine arguments. It adds the task to TasksManager instead of opening
        // TasksManagerActivity.
        Yayalog.loger("gameid:" + gameid);

        ////tag 为了更新用的
        //是否是瓜米
        if(gamename.contains("瓜米")){
            //apk文件已存在 直接安装
            if(WebViewActivity.updatePackagepath!=null){
                new JFupdateGuamiUtils(mActivity).installProcess(mActivity, new File(WebViewActivity.updatePackagepath));
            }else{
                //apk文件不存在 去下载
                Yayalog.loger("updatePackagepath:weikong");
                mJFupdateGuamiUtils=new JFupdateGuamiUtils(mActivity);
                mJFupdateGuamiUtils.updatePro(gameurl);//下载瓜米并安装
            }

            return;
        }

        Yayalog.loger("checkAppInstalled:" + checkAppInstalled(packname));
        // getversioncode must parse as an int, or parseInt throws here before any prompt is shown.
        // getAppVersionCode queries the package manager again on every call.
        Yayalog.loger("getAppVersionCode(packageme)==Integer.parseInt(versioncode):" + getAppVersionCode(packname)+"==="+ Integer.parseInt(getversioncode));

        // Only an exact version match launches the game. Required "12" with 12 installed starts
        // it, while 11, 13 or not installed (getAppVersionCode gives 0) all lead to the prompt and
        // a new download.
        if (checkAppInstalled(packname)&&getAppVersionCode(packname)== Integer.parseInt(getversioncode)) {//安装了 并且最新
            StartApp(packname);
        }else {//安装了 不是最新 重新下载安装 则重新下载 或者没有安装 去下载

            mWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                        @Override
                        public void onback() {
                            // The TasksManager id is the numeric game id divided by ten and
                            // narrowed to int, so "12345" becomes 1234. A quotient above the int
                            // range keeps only its low 32 bits. gameid must parse as a long inside
                            // this callback.
                            int id = (int) (Long.parseLong(gameid)/10);
                            TasksManager.getImpl().addTask(
                                    id,gamename,
                                    gameurl,
                                    iconurl,
                                    packname,
                                    gameplayercount,
                                    gameopenservicetime,
                                    gameinfo.trim());

                        }
                    });
                }
            });

        }
    }




    //返回下载状态 下载完成时 2:未安装 1:需要更新 4:已是最新版本
   @JavascriptInterface
    public  int getDownloadAppStaus(String gameid,String gamename, String gameurl, String iconurl, final String packname,String versioncode, String gameplayercount, String gameopenservicetime, String gameinfo){
        // Starts from the TasksManager status for gameurl. Only the value 100 is refined using the
        // installed version; every other status is returned as TasksManager gave it.
        int downloadappstauls=TasksManager.getImpl().getAppDownLoadStatus(gameurl);
        Yayalog.loger("TasksManager.getImpl():"+downloadappstauls);
       Yayalog.loger("versioncode:"+versioncode+"packageme:"+packname);
        // Example with versioncode "5": not installed (0) gives NEEDDOWNLOAD, 3 installed gives
        // NEEDUPDATE, and 5 gives AREADYINSTALL. With 7 installed no branch matches, so 100 comes
        // back unchanged.
        if(downloadappstauls==100){
            if(getAppVersionCode(packname)==0){//没有安装
                downloadappstauls=TasksManagerModel.NEEDDOWNLOAD;
            }else if(Integer.parseInt(versioncode)>getAppVersionCode(packname)){
                Yayalog.loger("versioncode:"+versioncode+"packageme:"+packname+" TasksManagerModel.NEEDUPDATE");
                downloadappstauls=TasksManagerModel.NEEDUPDATE;
            }else if(Integer.parseInt(versioncode)==getAppVersionCode(packname)){
                downloadappstauls=TasksManagerModel.AREADYINSTALL;
            }

        }
        return downloadappstauls;
    }


    /**
     * Does nothing if the package is missing or has no launch intent. When it does launch, the
     * game receives the extra appext set to "app".
     */
    @JavascriptInterface
    public  void StartApp(final String packageme){
        //已经安装了 直接打开
        if (checkAppInstalled(packageme)) {//安装

            Yayalog.loger("++++++++++++++++++++++++++: 安装了 StartApp");
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageme);
            if (intent != null) {
                intent.putExtra("appext", "app");
                mActivity.startActivity(intent);
            }
        }
    }



    //获取已安装app的版本号 未安装返回0

    @JavascriptInterface
    public  int getAppVersionCode(String pkgName){

        Log.e("yayalog","checkAppInstalled"+pkgName);
        Yayalog.loger("checkAppInstalled");
        // Returns 0 both when the package is absent and when it has no launcher activity, because
        // the launch intent is checked before the package info. Callers here treat 0 as not
        // installed.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            System.out.println("APP not found!");
            return 0;
        }
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            Yayalog.loger("versionCode:"+packageInfo.versionCode);
            Yayalog.loger("versionNode:"+packageInfo.versionName);
            // Reads the int versionCode field, so only the lower 32 bits of a long version code
            // are compared by the callers above.
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }



    //检查app是否安装

    @JavascriptInterface
    public  boolean checkAppInstalled(String pkgName){
        Yayalog.loger("checkAppInstalled");

        // Null or empty names return false without asking the package manager. Unlike
        // getAppVersionCode, a package with no launcher activity still counts as installed here.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = mActivity.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getPackageInfo throws NameNotFoundException for an unknown package. That exception is
        // swallowed and leaves info null, which yields false.
        return info == null ? false : true;
    }


    //切换下载页面
    @JavascriptInterface
    public void goToDownloadTask() {
        Yayalog.loger("gameapisetdata:");
        Intent intent = new Intent(mActivity, DownLoadActivity.class);
        mActivity.startActivity(intent);

    }
    //数据存储 字符串
    @JavascriptInterface
    public void saveStringToLocal(String key,String valuemsg) {
        // Stores the page-supplied key and value through Sputils. getStringFromLocal reads them
        // back, passing the caller's default through to Sputils.
        Sputils.putSPstring(key,valuemsg,mActivity);
    }

    @JavascriptInterface
    public String getStringFromLocal(String key,String defaultvalue) {
        return Sputils.getSPstring(key,defaultvalue,mActivity);
    }

    @JavascriptInterface
    public String getImageFromLocalAssets(String filename,String conpressrate) {
        // Returns the asset image in the form Base64img produces, with the compression-rate string
        // passed through unparsed.
        return Base64img.encodeImageFromassets(mActivity,filename,conpressrate);
    }
    //获取oaid
    @JavascriptInterface
    public  String getOaid() {
        Log.d("gameapi","getOaid1"+App.oaid);
        // The page receives App.oaid with "app" appended. Java string concatenation turns a null
        // oaid into "nullapp".
        return App.oaid+"app";
    }
    //获取imei
    String imei="22";
  @JavascriptInterface
    public String getImei() {
         // Acp reports the permission outcome through the listener, which may run after this
         // method has returned. The value returned can therefore be the one cached by an earlier
         // grant, or "22" if none has happened.
         Acp.getInstance(mActivity).request(new AcpOptions.Builder()
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE")
                 .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {

                        imei=DeviceUtil.getIMEI(mActivity);
                        Toast.makeText(mActivity, imei, Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
          return imei;
    }
    //设定是否自动删除应用Apk
  @JavascriptInterface
    public void setIsInstallApkDelete(int key) {
        // Stored as an int under Constant.ISINSTALLAPKDELETE. getIsInstallApkDelete reads it back
        // with 0 as the default when nothing was stored.
        Sputils.putSPint(Constant.ISINSTALLAPKDELETE,key,mActivity);
    }
    @JavascriptInterface
    public int getIsInstallApkDelete() {
        return Sputils.getSPint(Constant.ISINSTALLAPKDELETE,0,mActivity);
    }
    //设定是否自动安装应用Apk
  @JavascriptInterface
    public void setIsAutoInstallApk(int key) {
        // Stored under Constant.ISAUTOINSTALLAPK. getIsAutoInstallApk reads it back with 1 as the
        // default, the opposite default to the delete setting.
        Sputils.putSPint(Constant.ISAUTOINSTALLAPK,key,mActivity);
    }

    //弹幕系统
  @JavascriptInterface
    public void showDanmu(String picturename, String text) {
        // Hands the item straight to the DanMuViewController singleton for this activity. This
        // path does not go through MdanMuTaskQueue or toShowDanmu.
        DanMuViewController.getDanMuViewInstance(mActivity).addDanmu(picturename,text);
    }
    //关于弹幕

    private RelativeLayout initDanmurlview() {
       final RelativeLayout mDanmurlview ;
        // base_view must exist in the activity layout, or findViewById returns null and addView
        // throws. The overlay is added hidden, so it takes no space until shown.
        RelativeLayout mButtomlayout = (RelativeLayout) mActivity.findViewById(com.qianguo.laomigame.R.id.base_view);
        mDanmurlview = (RelativeLayout) View.inflate(mActivity, com.qianguo.laomigame.R.layout.danmu, null);
        mDanmurlview.setVisibility(View.GONE);
        mButtomlayout.addView(mDanmurlview);
        return mDanmurlview;
    }


    private void toShowDanmu(String picturename, String text) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creating the overlay lazily keeps one overlay in the layout, which every later
                // display reuses.
                if (danmurlview == null) {
                    danmurlview=initDanmurlview();
                }
                JfImageView mImageView = (JfImageView)danmurlview.findViewById(com.qianguo.laomigame.R.id.danmu_img);
                // An unknown picture name gives id 0 from getResource, which is then passed to
                // setImageResource as is.
                int  imgurlid=getResource(mActivity,picturename);
                Yayalog.loger(imgurlid+"++++++++++++"+picturename);
                mImageView.setImageResource(imgurlid);

                JfTextView mTextview = (JfTextView) danmurlview.findViewById(com.qianguo.laomigame.R.id.danmu_text);
                mTextview.setText(text);
                danmurlview.setVisibility(View.VISIBLE);
                // The overlay is visible only for the length of animation_set; onAnimationEnd
                // hides it again. A second display started mid-animation reuses the same views and
                // restarts the animation.
                Animation animation = AnimationUtils.loadAnimation(mActivity, com.qianguo.laomigame.R.anim.animation_set);
                danmurlview.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        danmurlview.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }



    /**
     * 根据图片名得到drawable的资源id
     */

    public static int getResource(Activity actiy, String imageName) {

        Context ctx = actiy.getBaseContext();

        // Looks up the drawable by name in the activity's own package. getIdentifier returns 0
        // when no such drawable exists.
        int resId = actiy.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());

        //如果没有在"drawable"下找到imageName,将会返回0
        return resId;

    }



    @JavascriptInterface
    public int getIsAutoInstallApk() {
        return Sputils.getSPint(Constant.ISAUTOINSTALLAPK,1,mActivity);
    }

    //获取渠道id

@JavascriptInterface
    public String getAppid() {
       // Reads the qianguo_app_id value through DeviceUtil and deletes every "kk" occurrence, so
       // "kk1024" becomes "1024".
       return DeviceUtil.getGameInfo(mActivity,"qianguo_app_id").replace("kk","");
    }
    @JavascriptInterface
    public int getVersionCode() {
        Yayalog.loger("java getVersioncode");
        PackageInfo packageInfo;
        try {
            // Looks up the host app itself, not a game. A failure returns 0 here, and the same
            // failure returns "0" from getVersionName.
            packageInfo = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0);
            Yayalog.loger("java getVersioncode"+packageInfo.versionCode);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @JavascriptInterface
    public String getVersionName() {
        PackageInfo packageInfo;
        try {
            packageInfo = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    //分享接口
    public void shareImage(Uri uri) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wrapping the intent in a chooser shows the share-target list every time instead of using
        // a default app.
        shareIntent = Intent.createChooser(shareIntent, "分享到");
        mActivity.startActivity(shareIntent);
    }
    //分享文本
    @JavascriptInterface
    public void shareText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent = Intent.createChooser(shareIntent, "分享到");
        mActivity.startActivity(shareIntent);
    }

    //获取剪贴板的文字
    @JavascriptInterface
    public String getClipboardText(String defalttext) {
        return getCopy(mActivity,defalttext);
    }

    //获取剪贴板的文字
    public static String getCopy(Context context, String defalt) {
        // Returns defalt when there is no clip, when the clip description lacks text/plain, or
        // when the first item's text is null or empty. Only item 0 is read, so further items in a
        // multi-item clip are ignored.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!cm.hasPrimaryClip()) {
            return defalt;
        }
        ClipDescription description = cm.getPrimaryClipDescription();
        // hasMimeType matches text/plain, so a clip offered only as text/html or a URI also yields
        // the default.
        if (!description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return defalt;
        }
        ClipData clipData = cm.getPrimaryClip();
        ClipData.Item item = clipData.getItemAt(0);
        if (item.getText() != null) {
            if (item.getText().toString().equals("")) {
                return defalt;
            } else {
                return item.getText().toString();
            }
        }
        return defalt;
    }

    //调用图库系统
    String TAG = "gamedev";

    @JavascriptInterface
    public void getPhoto(final String appid, final String uid, final String token) {
        Yayalog.loger("getPhoto"+appid);
        Yayalog.loger("appid"+appid);
        Yayalog.loger("uid"+uid);
        // Only whether a token is present gets logged, as "***" or nothing, never its value.
        Yayalog.loger("token"+(TextUtils.isEmpty(token) ? "" : "***"));
        // Opens the image gallery with cropping. Each chosen image's cropped file is uploaded
        // separately with the same appid, uid and token.
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setCropEngine(getCropFileEngine())// 开启裁剪功能
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            Log.i(TAG, "CompressPath::" + media.getCompressPath());
                            Log.i(TAG, "Original::" + media.getPath());
                            Log.i(TAG, "CropPath::" + media.getCutPath());
                            Log.i(TAG, "isOriginal::" + media.isOriginal());
                            Log.i(TAG, "OriginalPath::" + media.getOriginalPath());
                            // getCutPath is the crop output. Each selection starts its own doPost,
                            // and each one reports to the page separately through uploadresult.
                            uploadImage(media.getCutPath(), appid, uid, token);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    //裁剪引擎
    private ImageFileCropEngine getCropFileEngine() {
        return new ImageFileCropEngine();
    }

    /**
     * 裁剪视图引擎，需实现 {@link CropFileEngine} 接口
     */
    private class ImageFileCropEngine implements CropFileEngine {
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // Uses the source and destination URIs chosen by PictureSelector, adding only the
            // shared UCrop options and a Glide-backed image loader.
            UCrop.Options options = buildOptions();

            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // Crop-list thumbnails load at 180x180 pixels. The request is skipped when
                    // ImageLoaderUtils reports the context as no longer valid.
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                    // Full images are decoded as bitmaps no larger than maxWidth by maxHeight and
                    // passed to UCrop. If the load is cleared, the callback receives null instead.
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .override(maxWidth, maxHeight)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    if (call != null) {
                                        call.onCall(resource);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    if (call != null) {
                                        call.onCall(null);
                                    }
                                }
                            });
                }
            });
            // UCrop is started from the fragment, so its result comes back to that fragment under
            // the given requestCode.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * 配置 UCrop
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        // Options shared by both crop engines: the crop frame is shown, zoom may reach 100 times,
        // and the isForbidSkipMultipleCrop flag is set for multi-image selections.
        options.setShowCropFrame(true);
        options.isForbidSkipMultipleCrop(true);
        options.setMaxScaleMultiplier(100);
        return options;
    }

    /**
     * 裁剪结果的沙盒存储目录
     */
    private String getSandboxPath() {
        // Creates GuamiSandbox under the app's external files directory if needed. Returns its
        // path with a trailing separator so a file name can be joined to it.
        File externalFilesDir = mActivity.getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "GuamiSandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }
//裁剪视图引擎，需实现 {@link CropEngine} 接口

    private class ImageCropEngine implements CropEngine {

        @Override
        public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia,
                                ArrayList<LocalMedia> dataSource, int requestCode) {
            String currentCropPath = currentLocalMedia.getAvailablePath();
            Uri inputUri;
            if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(currentCropPath)) {
                inputUri = Uri.parse(currentCropPath);
            } else {
                inputUri = Uri.fromFile(new File(currentCropPath));
            }
            // The crop output goes to the sandbox as a DateUtils name with the CROP_ prefix and a
            // .jpg suffix.
            String fileName = DateUtils.getCreateFileName("CROP_") + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(getSandboxPath(), fileName));
            UCrop.Options options = buildOptions();

            // UCrop receives a path string for every selected item, in selection order, alongside
            // the current input URI.
            ArrayList<String> dataCropSource = new ArrayList<>();
            for (int i = 0; i < dataSource.size(); i++) {
                dataCropSource.add(dataSource.get(i).getAvailablePath());
            }
            UCrop uCrop = UCrop.of(inputUri, destinationUri, dataCropSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                // Bitmap loads through this engine are left empty, so UCrop gets no callback from
                // it.
                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener<Bitmap> call) {
                }
            });
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }
    //上传图片

@JavascriptInterface   public void sendPhoto(final String appid, final String uid, final String token,String url) {
     System.out.print("sendPhoto :"+url);
        Yayalog.loger("sendPhoto:"+url);

        // Opens the gallery without cropping and uploads each chosen image as its own multipart
        // request to url. Optional credentials are added as query parameters only when non-empty.
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            RequestParams params = new RequestParams(url);
                            if (!TextUtils.isEmpty(token)) {
                                params.addQueryStringParameter("token", token);
                            }
                            if (!TextUtils.isEmpty(appid)) {
                                params.addQueryStringParameter("app_id", appid);
                            }
                            if (!TextUtils.isEmpty(uid)) {
                                params.addQueryStringParameter("uid",uid);
                            }

                            params.setMultipart(true);
                            // getRealPath points at the original file, sent with image/jpeg as its
                            // declared type whatever the file's real format.
                            params.addBodyParameter("upfile",new File(media.getRealPath()),"image/jpeg");

                            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    Yayalog.loger("onSuccess:"+result);
                                    System.out.print("sendPhoto onSuccess:");
                                    // The trimmed server response goes inside a single-quoted
                                    // script literal as msg with err_code 100. Errors send 101 and
                                    // cancellation sends 102, each once per image.
                                    String js="LaomiGameCallBack.apicallback('sendPhoto',{err_code:100,msg:'"+result.trim()+"'})";
                                    Yayalog.loger("onSuccess:"+js);
                                    System.out.print("sendPhoto onSuccess:"+js);
                                    mWebView.evaluateJavascript("javascript:" + js);
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    System.out.print("sendPhoto onError:"+ex.getMessage());
                                    String js="LaomiGameCallBack.apicallback('sendPhoto',{err_code:101,msg:'onError'})";
                                    mWebView.evaluateJavascript("javascript:" +js);
                                }

                                @Override
                                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                                    System.out.print("sendPhoto onCancelled:"+cex.getMessage());
                                    String js="LaomiGameCallBack.apicallback('sendPhoto',{err_code:102,msg:'onCancelled'})";
                                    mWebView.evaluateJavascript("javascript:" +js);
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }









    private void uploadImage(String img, String appid, String uid, String token) {
        // Kept as a named step so getPhoto does not depend on doPost directly; the arguments pass
        // through unchanged.
        doPost(img, appid, uid, token);
    }

    private void doPost(String img,String appid, String uid, String token) {
        // Fixed endpoint. app_id, token and uid are always added as query parameters, even when
        // empty, and the cropped image goes in the upfile part.
        RequestParams params = new RequestParams("https://api.gamehost.example/user/upload_icon/");
        params.addQueryStringParameter("app_id", appid);
        params.addQueryStringParameter("token",token);
        params.addQueryStringParameter("uid",uid);
        params.setMultipart(true);

        params.addBodyParameter("upfile",new File(img),"image/jpeg");

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("photo1", result);
                System.out.print("uploadpic  photo1 onSuccess:"+result);
                // result is inserted without quotes as the argument, so the page runs it as a
                // script expression. It must be valid script, such as a JSON object, for
                // uploadresult to run.
                mWebView.evaluateJavascript("javascript:LaomiGameCallBack.uploadresult(" + result + ")" );
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellation only show a toast through the xUtils application
                // context. The page receives no callback on these paths.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //上传视频

    private void sendVedio1(String appid, String uid, final String token,String url) {
        Yayalog.loger("sendVedio");
        // Shows the upload progress dialog with fixed values: 100 percent, "1000kb/s" and
        // "大小:10M". No file is chosen or sent.
        UpdateProgress_dialog mUpdateProgress_dialog=new UpdateProgress_dialog(mActivity);
        mUpdateProgress_dialog.dialogShow();
        CircleProgressView mCircleProgressView=mUpdateProgress_dialog.getCircleProgressView();
        mCircleProgressView.setProgress(100);
        mCircleProgressView.setmTxtHint1("1000kb/s");
        mCircleProgressView.setmTxtHint2("大小:10M");
    }


    @JavascriptInterface   public void sendVedio(String appid, String uid, final String token,String url) {

        final String  mirUrl=url;
        // Opens a single-choice video gallery with preview, filtering to videos of at most 300
        // seconds. The choice is compressed and then uploaded to url.
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setSelectionMode(SelectModeConfig.SINGLE) // 单选
                .setFilterVideoMaxSecond(300)
                .isPreviewVideo(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            // Each compression writes the same temp.mp4 in the external cache
                            // directory, so a later selection overwrites the earlier output.
                            final String destPath=mActivity.getExternalCacheDir()+File.separator+"temp.mp4";

                            Yayalog.loger("压缩到的路径:"+destPath);
                            // The listener's dialog field exists only after onStart creates it.
                            // onProgress updates it, and onSuccess or onFail dismisses it.
                            VideoCompress.compressVideoLow(media.getRealPath(), destPath, new VideoCompress.CompressListener() {
                                UpdateProgress_dialog updateProgress_dialog;
                                @Override
                                public void onStart() {
                                    updateProgress_dialog=new UpdateProgress_dialog(mActivity);
                                    updateProgress_dialog.dialogShow();
                                }

                                @Override
                                public void onSuccess() {
                                    updateProgress_dialog.dialogDismiss();
                                    Yayalog.loger("压缩到的路径:"+destPath+ " y原来文件大小："+new File(media.getRealPath()).length()+" 现在文件大小："+new File(destPath).length());
                                    // The compressed temp file is uploaded only after compression
                                    // succeeds; the original video is never sent.
                                    upLoadVedioFile(appid, uid,token,mirUrl,destPath);
                                }

                                @Override
                                public void onFail() {
                                    updateProgress_dialog.dialogDismiss();
                                    // Reports err_code 101, the same code upLoadVedioFile uses
                                    // when the upload itself fails.
                                    mWebView.evaluateJavascript("javascript:" + "LaomiGameCallBack.apicallback('sendVedio',{err_code:101,msg:'onError'})");
                                }

                                @Override
                                public void onProgress(float percent) {
                                    CircleProgressView  mCircleProgressView=updateProgress_dialog.getCircleProgressView();
                                    // percent is truncated to int, so 42.9 shows as 42.
                                    mCircleProgressView.setProgress((int)percent);
                                    mCircleProgressView.setmTxtHint1("压缩中");
                                }
                            });
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void upLoadVedioFile(String appid, String uid, final String token,String url,String filepath) {
        // Posts filepath as the multipart upfile part, declared as video/mp4. appid, uid and token
        // are not added to this request.
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);

        try {
            // The progress dialog cannot be cancelled by the user and is dismissed only in
            // onSuccess, onError or onCancelled. If creating it throws, the error is logged and
            // the upload still goes ahead.
            if(mActivity!=null){
                pDialog  = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#12cdb0"));
                pDialog.setTitleText("上传中");
                pDialog.setCancelable(false);
                pDialog.show();
            }

        }catch (Exception e){
            Log.e(TAG, "upLoadVedioFile: "+e.getMessage() );
        }

        File  file=new File(filepath);
        // Whether the file exists is only logged; the request is built and sent either way.
        if(file.exists()){
            Yayalog.loger("===============  "+file.getPath());
        }else {
            Yayalog.loger("不存在===============  "+file.getPath());
        }
        //以mp4格式上传视频文件
        params.addBodyParameter("upfile",new File(filepath),"video/mp4");

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Yayalog.loger(result+filepath);
                // Success wraps the trimmed response in single quotes as msg with err_code 100.
                // onError and onCancelled send 101 and 102 and also show a toast.
                String js="LaomiGameCallBack.apicallback('sendVedio',{err_code:100,msg:'"+result.trim()+"'})";
                Yayalog.loger("=============== "+js);
                mWebView.evaluateJavascript("javascript:" + js);
                if(pDialog!=null){
                    pDialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Yayalog.loger(ex.getMessage());
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                mWebView.evaluateJavascript("javascript:" + "LaomiGameCallBack.apicallback('sendVedio',{err_code:101,msg:'onError'})");
                if(pDialog!=null){
                    pDialog.dismiss();
                }

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                mWebView.evaluateJavascript("javascript:" + "LaomiGameCallBack.apicallback('sendVedio',{err_code:102,msg:'onCancelled'})");
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                if(pDialog!=null){
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取视频的一帧图片
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // setDataSource throws IllegalArgumentException for a path it cannot open. getFrameAtTime
        // with no argument lets the retriever pick the frame.
        media.setDataSource(path);
        return media.getFrameAtTime();
    }


    /**
     * 将bitmap转换成本地
     * @param bitmap 要转换的bitmap
     * @param destPath 转换后，本地存储的路径
     * @return 成功返回保存的路径，失败返回null
     */
    public static String bitmap2File(Bitmap bitmap, String destPath) {
        File file = new File(destPath);
        // Any existing file at destPath is deleted first, then the bitmap is written as JPEG at
        // quality 100. An IOException returns null; success returns the absolute path.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            //把位图输出到指定的文件中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }


    @JavascriptInterface
    public void getTest2() {
    }
    @JavascriptInterface
    public void getTest(final String name) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yayalog.loger("javascript:" + name + ".test()");
                // Runs name.test() in the page on the UI thread. name is inserted as given, so it
                // must be a script expression that names an object with a test method.
                mWebView.loadUrl("javascript:" + name + ".test()");
            }
        });

    }

    @JavascriptInterface
    public void test3() {
        Yayalog.loger("test3");
        // Sends a fixed sendPhoto result with err_code 100 to apicallback on LaomiGameBridge.
        mWebView.evaluateJavascript("javascript:" + "LaomiGameBridge.apicallback('sendPhoto',{err_code:100})");
    }




    //获取剩余内存

    /**
     * 获取App剩余可用的内存大小(MB为单位)
     */
    @JavascriptInterface
    public String getTraceMemory() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        // Available heap is the maximum heap minus what is in use (total minus free), in whole
        // megabytes. With max 256 MB, total 64 MB and free 16 MB, 256 minus 48 gives "208".
        long availableMemory = maxMemory - (totalMemory - freeMemory);
        long use = availableMemory / (1024 * 1024);

        return use + "";
    }


    /**
     * 根据运营商接入点判断网络类型
     */
    @JavascriptInterface
    public int checkNetworkType() {
        try {
            // Returns one of the TYPE_ codes: 0x0000 when no active network is available,
            // TYPE_WIFI for Wi-Fi, a carrier code for a matched mobile APN, and TYPE_OTHER
            // otherwise.
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                // 即使连上wifi，不一定能上网
                // WIFI
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }

                // MOBILE
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // isFastMobileNetwork always returns true, so the 2G variants of each code are
                    // never returned.
                    boolean fastMobileNetwork = isFastMobileNetwork(mActivity);

                    //从系统获取首选apn接入点
                    Cursor cursor = mActivity.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                    if (cursor != null) {
                        // Only the first row's user column is read. A user starting with ctwap or
                        // ctnet decides the result before extra info is checked.
                        String user = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("user")) : null;
                        cursor.close();
                        if (!TextUtils.isEmpty(user)) {
                            if (user.startsWith(CTWAP)) {
                                return fastMobileNetwork ? TYPE_CT_WAP : TYPE_CT_WAP_2G;
                            } else if (user.startsWith(CTNET)) {
                                return fastMobileNetwork ? TYPE_CT_NET : TYPE_CT_NET_2G;
                            }
                        }
                    }

                    // Otherwise the connection's extra info is lowercased and compared exactly.
                    // "CMNET" becomes cmnet and returns TYPE_CM_NET (0x000a); 3gnet and uninet map
                    // to TYPE_CU_NET, and 3gwap and uniwap map to TYPE_CU_WAP.
                    String netmode = info.getExtraInfo();
                    Log.i("", "==================netmode:" + netmode);
                    if (netmode != null) {
                        netmode = netmode.toLowerCase();
                        if (netmode.equals(CMWAP)) {
                            return fastMobileNetwork ? TYPE_CM_WAP : TYPE_CM_WAP_2G;
                        } else if (netmode.equals(CMNET)) {
                            return fastMobileNetwork ? TYPE_CM_NET : TYPE_CM_NET_2G;
                        } else if (netmode.equals(NET_3G) || netmode.equals(UNINET)) {
                            return fastMobileNetwork ? TYPE_CU_NET : TYPE_CU_NET_2G;
                        } else if (netmode.equals(WAP_3G) || netmode.equals(UNIWAP)) {
                            return fastMobileNetwork ? TYPE_CU_WAP : TYPE_CU_WAP_2G;
                        }
                    }

                }

            } else {
                return TYPE_NET_WORK_DISABLED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for connected networks that are neither Wi-Fi nor mobile, for mobile names that
        // match nothing above, and after any exception.
        return TYPE_OTHER;
    }


    //始终视为快速移动网络
    private static boolean isFastMobileNetwork(Context context) {
        return true;

    }

    /**
     * 初始化Java Assets目录下的文件
     * String[] xmls = new String[]{"book.xml", "book1.xml","book2.xml"};
     */
    @JavascriptInterface
    public void initAssetsFile(String filename) {
        // Wraps the single asset name in a one-element array and passes it to AssetsCopyTOSDcard.
        AssetsCopyTOSDcard.initAssetsFile(mActivity, new String[]{filename});
    }


    //礼物系统 加入播放队列
    @JavascriptInterface
    public void startGiftShow(String giftname,String vip1type,String vip2type,String av1url,String av2url,String giftmount,String vip1name,String vip2name) {
        GiftTask mGiftTask = new GiftTask();
        mGiftTask.setmGiftname(giftname);
        mGiftTask.setmVip1type(vip1type);
        mGiftTask.setmVip2type(vip2type);
        mGiftTask.setmAv1url(av1url);
        mGiftTask.setmAv2url(av2url);
        mGiftTask.setmGiftmount(giftmount);
        mGiftTask.setmVip1name(vip1name);
        mGiftTask.setmVip2name(vip2name);
        // Only adding to an empty queue starts a drain 500 ms later; otherwise the pending chain
        // of GIFTHANDER messages picks the gift up. Three gifts sent together show at about 0.5 s,
        // 7.5 s and 14.5 s.
        if(GiftTaskQueue.size()==0){
            GiftTaskQueue.offer(mGiftTask);
            mhandler.sendEmptyMessageDelayed(GIFTHANDER,500);
        }else {
            GiftTaskQueue.offer(mGiftTask);
        }

    }

    //礼物系统
    //带帧数 不进队列 直接播放
    @JavascriptInterface
    public void startGiftShowByFrame(String giftname,String vip1type,String vip2type,String av1url,String av2url,String giftmount,String vip1name,String vip2name,String frametime,String picturecount) {
        // Skips the queue and ISPLAYING, so this dialog can overlap a queued gift. frametime and
        // picturecount go to Gift_dialog unchanged.
        new Gift_dialog(mActivity,giftname,vip1type,vip2type,av1url,av2url,giftmount,vip1name,vip2name,frametime,picturecount).dialogShow();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object. All queue draining and changes to both playing flags happen on that
     * looper, one message at a time.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GIFTPLAYING: //礼物播放结束
                    ISPLAYING = false;
                    break;
                case GIFTHANDER: //礼物正在等待
                    // When idle, the drain shows the head gift, marks it playing, and schedules
                    // the end mark at 6 s. If gifts remain, the next drain is scheduled at 7 s, so
                    // by then ISPLAYING is already false.
                    if(!ISPLAYING){
                        GiftTask mTmpGiftTask=   GiftTaskQueue.poll();
                        if(mTmpGiftTask!=null){
                            Yayalog.loger(mTmpGiftTask.toString());
                            new Gift_dialog(mActivity,mTmpGiftTask.getmGiftname(),
                                    mTmpGiftTask.getmVip1type(),
                                    mTmpGiftTask.getmVip2type(),
                                    mTmpGiftTask.getmAv1url(),
                                    mTmpGiftTask.getmAv2url(),
                                    mTmpGiftTask.getmGiftmount(),
                                    mTmpGiftTask.getmVip1name(),
                                    mTmpGiftTask.getmVip2name(),
                                    mframe+"","66").dialogShow();//播放动画
                            ISPLAYING=true;
                            //6秒后标记播放结束
                            mhandler.sendEmptyMessageDelayed(GIFTPLAYING, 6000);
                             if(GiftTaskQueue.size()!=0){//队列中还有礼物
                                 mhandler.sendEmptyMessageDelayed(GIFTHANDER, 7000);//固定延迟
                              }
                        }
                    }else{
                        // While a gift is playing, the drain retries every 3 s if gifts remain. An
                        // empty queue ends the chain until startGiftShow adds to an empty queue
                        // again.
                        if(GiftTaskQueue.size()!=0){
                            mhandler.sendEmptyMessageDelayed(GIFTHANDER, 3000);
                        }
                    }
                    Yayalog.loger("cha kan donghua");
                    break;
                case DANMUHANDER: //弹幕正在等待
                    // Same pattern as gifts with longer timings: DANMUPLAYING comes 8 s after a
                    // show, the next drain 9 s after it, and retries every 5 s while one is still
                    // playing.
                    if(!DANMUISPLAYING){
                        DanmuTask mTmpDanmuTask=   MdanMuTaskQueue.poll();
                        if(mTmpDanmuTask!=null){
                            toShowDanmu(mTmpDanmuTask.getmPicturename(),mTmpDanmuTask.getmText());
                            DANMUISPLAYING=true;
                            mhandler.sendEmptyMessageDelayed(DANMUPLAYING, 8000);//8秒后标记弹幕播放结束
                            if(MdanMuTaskQueue.size()!=0){//队列中还有弹幕
                                mhandler.sendEmptyMessageDelayed(DANMUHANDER, 9000);//固定延迟
                            }
                        }
                    }else{
                        if(MdanMuTaskQueue.size()!=0){
                            mhandler.sendEmptyMessageDelayed(DANMUHANDER, 5000);
                        }
                    }
                    break;
                case DANMUPLAYING: //弹幕播放结束
                    DANMUISPLAYING = false;
                    break;
                default:
                    break;
            }
        }
    };


    protected void addDownloadTaskNew(String gameid, String gamename, String gameurl, String gameiconurl, final String packageme,String versioncode, String gameplayercount, String gameopenservicetime, String gameinfo) {
        // Same steps as addDownloadTask1, but without JavascriptInterface, so the page cannot call
        // it; only Java code can.
        Yayalog.loger("gameapisetdata9:" + packageme+gameurl);
        //已经安装了 直接打开
        ////tag 为了更新用的
        if(gamename.contains("瓜米")){
            if(WebViewActivity.updatePackagepath!=null){
                new JFupdateGuamiUtils(mActivity).installProcess(mActivity, new File(WebViewActivity.updatePackagepath));
            }else{
                Yayalog.loger("updatePackagepath:weikong");
                mJFupdateGuamiUtils=new JFupdateGuamiUtils(mActivity);
                mJFupdateGuamiUtils.updatePro(gameurl);//下载瓜米并安装
            }
            return;
        }
        if (checkAppInstalled(packageme)) {//安装
            Yayalog.loger("++++++++++++++++++++++++++: 安装了");
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageme);
            if (intent == null) {
                System.out.println("APP not found!");
            }
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(packageme, PackageManager.GET_CONFIGURATIONS);
                Yayalog.loger("versionCode:"+packageInfo.versionCode);
                Yayalog.loger("versionNode:"+packageInfo.versionName);
                Yayalog.loger("versionCode:Integer.parseInt(versioncode)："+Integer.parseInt(versioncode)+" packageInfo.versionCode"+packageInfo.versionCode);
                // 已安装版本低于要求时下载 否则打开游戏
                if(Integer.parseInt(versioncode)>packageInfo.versionCode){
                    mWebViewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                                @Override
                                public void onback() {
                                    Intent intent = new Intent(mActivity, TasksManagerActivity.class);
                                    intent.putExtra("gameid",gameid);
                                    intent.putExtra("gamename",gamename);
                                    intent.putExtra("gameurl", gameurl);
                                    intent.putExtra("gameiconurl", gameiconurl);
                                    intent.putExtra("gamepackagename", packageme);
                                    intent.putExtra("gameplayercount", gameplayercount);
                                    intent.putExtra("gameopenservicetime", gameopenservicetime);
                                    intent.putExtra("gameinfo", gameinfo);
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    });
                }else {
                    Yayalog.loger("versionCode:Integer.parseInt(versioncode)："+Integer.parseInt(versioncode)+" packageInfo.versionCode"+packageInfo.versionCode);
                    mActivity.startActivity(intent);
                }

            } catch (Exception e) {
                Yayalog.loger(e+"");
            }

        } else {
            mWebViewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mWebViewActivity.showHuaWeiInstalltip(new CustomCallback() {
                        @Override
                        public void onback() {
                            Yayalog.loger("++++++++++++++++++++++++++: 没有安装");
                            Intent intent = new Intent(mActivity, TasksManagerActivity.class);
                            intent.putExtra("gameid",gameid);
                            intent.putExtra("gamename",gamename);
                            intent.putExtra("gameurl", gameurl);
                            intent.putExtra("gameiconurl", gameiconurl);
                            intent.putExtra("gamepackagename", packageme);
                            intent.putExtra("gameplayercount", gameplayercount);
                            intent.putExtra("gameopenservicetime", gameopenservicetime);
                            intent.putExtra("gameinfo", gameinfo);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            });

        }
    }
    //安装成功回调
    public void installsusuc(final String packagename) {
        // Tells the page that packagename was installed, with the script posted on the UI thread.
        // The name goes inside single quotes exactly as given.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userinfo = "LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'install',packagename:'"+packagename+"'})";
                Yayalog.loger("install_status "+packagename+" js:"+userinfo);
                mWebView.evaluateJavascript("javascript:" + userinfo);
            }
        });
    }

    @Override
    public void notifydatachange() {

    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
        // Forwards every progress event with the task's tag reported as packagename and both byte
        // counts as quoted strings. The script is posted on the UI thread for each event.
        Yayalog.loger("正在下载中 Laomigameapi progress："+task.getFilename()+" id="+task.getId()+" soFarBytes="+soFarBytes);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userinfo = "LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'progress',packagename:'"+task.getTag()+"',soFarBytes:'"+soFarBytes+"',totalBytes:'"+totalBytes+"'})";
                Yayalog.loger(userinfo);
                mWebView.evaluateJavascript("javascript:" + userinfo);
            }
        });
    }

    @Override
    public void paused(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same message shape as progress, with status 'paused' and the byte counts at the
                // moment of pausing.
                String userinfo = "LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'paused',packagename:'"+task.getTag()+"',soFarBytes:'"+soFarBytes+"',totalBytes:'"+totalBytes+"',})";
                Yayalog.loger(userinfo);
                mWebView.evaluateJavascript("javascript:" + userinfo);
            }
        });



    }

    @Override
    public void completed(final BaseDownloadTask task) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports only that the download finished. Installation is reported separately
                // through installsusuc.
                String userinfo = "LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'completed',packagename:'"+task.getTag()+"'})";
                Yayalog.loger(userinfo);
                mWebView.evaluateJavascript("javascript:" + userinfo);
            }
        });

    }

    /**
     * Connection, start, pending, list-change and error events send nothing to the page.
     */
    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

    }

    @Override
    public void started(BaseDownloadTask task) {

    }




    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }
}
