/*
 * Hosts the game portal in an X5 web view and connects it to native features. onCreate runs its
 * steps in a fixed order: the splash rule, the debug panel, the download service, reading the
 * intent, building the web view with the LaomiGameApi JavaScript bridge, the permission prompt, a
 * 3.5-second splash timer, the download task manager and a package-change receiver. The static
 * fields mactivity, mlaomigameapi and updatePackagepath let static methods and other classes reach
 * the running instance, so mactivity must be set before getOaid or initView runs. Back presses go
 * to page script, activity results go to the bridge and task manager, and a pending update package
 * is installed on resume.
 */
package com.dalmeza.guamigame;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalmeza.utils.PermissionUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qianguo.laomigame.R;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.dalmeza.guamigame.callback.CustomCallback;
import com.dalmeza.guamigame.callback.JsX5WebViewClientn;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.guamigame.callback.X5WebChromeClientNew;
import com.dalmeza.guamigame.download.TasksManager;
import com.dalmeza.guamigame.utils.AndroidBug5497Workaround2;
import com.dalmeza.guamigame.utils.JFupdateGuamiUtils;
import com.dalmeza.guamigame.utils.RomUtil;
import com.dalmeza.guamigame.utils.SaveImage;
import com.dalmeza.guamigame.view.DanMuViewController;
import com.dalmeza.guamigame.view.X5WebView;
import com.dalmeza.sdk.viewbase.JfButton;
import com.dalmeza.sdk.viewbase.JfImageView;
import com.dalmeza.sdk.viewbase.JfLinearLayout;
import com.dalmeza.sdk.viewbase.JfRelativeLayout;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.MD5;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;
import com.zhuiji7.filedownloader.download.DownLoadService;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {


    private X5WebView mWebView;
    private String url;
    /**
     * Static so that the static getOaid and the anonymous callbacks can use it. onCreate assigns
     * it before anything reads it, and it keeps pointing at the most recently created instance.
     */
    private static Activity mactivity;
    /**
     * Created in initView and registered as the page's LaomiGameApi script object. It is public
     * static so other classes can reach the bridge, and onActivityResult expects it to be set
     * already.
     */
    public static LaomiGameApi mlaomigameapi;
    /**
     * Assigned only when SDK_INT is above 23; on older versions it stays null and no chrome client
     * is installed.
     */
    X5WebChromeClientNew mx5WebChromeClientNew;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Yayalog.loger("onKeyDown keyCode");
        // Only the first back-key event is handled here; repeats from a held key (repeat count
        // above zero) fall through to the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mWebView != null) {
                // Passes the back press to the page's LaomiGameCallBack.onKeyDownPre; the activity
                // does not close here, so leaving is up to the page.
                mWebView.loadUrl("javascript:LaomiGameCallBack.onKeyDownPre()");
            }

            // Consumes the back press even when the web view is null, so the default finish never
            // runs from this key.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the X5 view before the activity is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
        // Pairs with the registration made in onCreate through registerInstallreceiver.
        if (mInitApkBroadCastReceiver!=null)
            unregisterReceiver(mInitApkBroadCastReceiver);
    }

    protected void onPause() {
        Yayalog.loger("退出onPause+++++++++++++++++++++");
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        // updatePackagepath comes from the "packagepath" extra in onCreate, and getStringExtra
        // gives null when the extra is absent, so nothing is installed then. When a path is set,
        // the first resume hands the file to JFupdateGuamiUtils and clears the path so later
        // resumes don't install it again.
        if (updatePackagepath!=null) {
            new JFupdateGuamiUtils(mactivity).installProcess(mactivity, new File(updatePackagepath));
            updatePackagepath=null;
        }
    }

    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mactivity = this;
        // On the very first launch the stored flag defaults to "yes", is flipped to "no", and no
        // splash image is loaded; every later launch calls initSplash.
        if (Sputils.getSPstring("mainsplashisfirst","yes", WebViewActivity.this).equals("yes")){
            Sputils.putSPstring("mainsplashisfirst","no",mactivity);
        }else {
            initSplash();
        }

        updatePackagepath = getIntent().getStringExtra("packagepath");
        Yayalog.loger("WebViewActivity packagepath:"+updatePackagepath);
        tv_mingandusensers = findViewById(R.id.tv_sensers);
        // Shows DanMuViewController's current duration in the debug panel; the buttons below
        // change it in steps of 100.
        tv_mingandusensers.setText(DanMuViewController.getDanMuViewInstance(mactivity).getMduration() + "");
        ((Button)findViewById(R.id.bt_gotodownload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debug button that logs the bridge's download status for one hard-coded entry.
                // mlaomigameapi is only set later in onCreate by initView, but clicks can only
                // arrive after onCreate returns.
                Yayalog.loger("status:"+mlaomigameapi.getDownloadAppStaus("1450936800","侠隐风云","http://downloads.example/apk/wzjhgm/xyfy202102222692.apk","http://static.game-portal.example/upload/2020/06/16/34e06cab14.png", "com.aksgs.mwzjhgm","0","91425", "91425", "极高游戏品质的次世代声画"));
            }
        });
        ((Button)findViewById(R.id.bt_gotodownload2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((Button)findViewById(R.id.bt_frmeup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 100 to the shared duration (for example 500 becomes 600) and refreshes the
                // label; the minus button below subtracts the same step.
                DanMuViewController.getDanMuViewInstance(mactivity).setMduration(DanMuViewController.getDanMuViewInstance(mactivity).getMduration()+100);
                tv_mingandusensers.setText(DanMuViewController.getDanMuViewInstance(mactivity).getMduration() + "");
            }
        });
        ((Button)findViewById(R.id.bt_frmedown)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanMuViewController.getDanMuViewInstance(mactivity).setMduration(DanMuViewController.getDanMuViewInstance(mactivity).getMduration()-100);
                tv_mingandusensers.setText(DanMuViewController.getDanMuViewInstance(mactivity).getMduration() + "");
            }
        });
        ((Button)findViewById(R.id.bt_display)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout)findViewById(R.id.ll_debug)).setVisibility(View.GONE);
            }
        });
        // Starts the download service before TasksManager is initialised further down.
        startService(new Intent(this, DownLoadService.class));

        // getOaid reads the static mactivity, which was assigned above.
        getOaid();
        initData();
        initView();
        initPermission();

        // Hides the splash overlay after 3500 ms whether or not its image has loaded. The view
        // change is posted to the UI thread because a TimerTask runs on the timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); // one task only: its thread ends here
                mactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.rl_splash).setVisibility(View.GONE);
                    }
                });
            }
        }, 3500);

        // Initialises the download task manager with this activity; its onActivityResult is fed
        // from this activity's onActivityResult.
        TasksManager.getImpl().init(this).onCreate();
        registerInstallreceiver();
        initPreviewItem();
    }

    /**
     * Overlay that is shown only when the launching intent names another app's package.
     */
    RelativeLayout prebasepreview;
    private void initPreviewItem() {
        String apppackagename = getIntent().getStringExtra("apppackagename");
        Yayalog.loger("app内獲取的apppackagename："+apppackagename);
        // An empty or missing "apppackagename" leaves the overlay hidden.
        if(!TextUtils.isEmpty(apppackagename)) {
            prebasepreview =findViewById(R.id.rl_preitembaseview);
            prebasepreview.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_preitem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item finishes this activity and returns to whatever started it.
                    finish();
                }
            });
            findViewById(R.id.iv_preitem_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prebasepreview.setVisibility(View.GONE);
                }
            });
            ImageView imageView  =   findViewById(R.id.gamepre_icon);
            // Shows the named app's icon. If the package is not installed the lookup throws, the
            // exception is swallowed, and the image keeps whatever the layout set.
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(apppackagename,
                        PackageManager.GET_META_DATA);
                Drawable resources=getPackageManager().getApplicationIcon(applicationInfo);
                imageView.setImageDrawable(resources);
            }catch (Exception e){

            }
        }
    }

    private void registerInstallreceiver() {
        mInitApkBroadCastReceiver = new InitApkBroadCastReceiver();
        // Listens for installs, replacements and removals of any package.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter must declare that scheme or
        // none of these actions would match.
        intentFilter.addDataScheme("package");
        registerReceiver(mInitApkBroadCastReceiver,intentFilter);
    }

    /**
     * Custom rationale dialog: reject only dismisses it, while confirm asks the system for the
     * permissions and then dismisses.
     */
    private void initPermissionTip(final String msg){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.permissiontips_layout);
        TextView tip = ((TextView) dialog.findViewById(R.id.tv_permissiontips_message));
        tip.setText(msg);
       ((Button) dialog.findViewById(R.id.bt_permissiontips_reject)).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
       });
        ((Button) dialog.findViewById(R.id.bt_permissiontips_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPermission1();
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * 请求权限
     */
    private void initPermission() {

        // Only READ_EXTERNAL_STORAGE is checked; if it is already granted the dialog is skipped,
        // even when camera or write access is still missing.
        boolean check = PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!check) {
            initPermissionTip("使用和访问相册，相机，视频，存储卡，多媒体文件权限,用于上传身份证，进行实名认证.");
        }

    }
    private void initPermission1(){

        // Requests camera and storage access together under request code 100;
        // onRequestPermissionsResult only passes the result on to super.
        PermissionUtils.requestMorePermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, 100);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stores the "url" extra; the page that is actually loaded is built in initView from
            // the "apppage" extra.
            url = intent.getStringExtra("url");
        }
    }

    TextView tv_mingandusensers;
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        // The bridge is built on the same web view it is attached to further down.
        mlaomigameapi = new LaomiGameApi(mactivity,mWebView);
        // Removes every "kk" from the configured app id before it goes into the page URL, so
        // "kk1024" becomes "1024".
        String app_id = DeviceUtil.getGameInfo(mactivity, "qianguo_app_id").replace("kk","");
        Log.d("webapp", "https://gm.game-portal.example/?kk="+System.currentTimeMillis()+"#/?app_id=" + app_id);
        // Optional page query; when present it is appended after "&" to the Jump route's query
        // string.
        String pageurl = getIntent().getStringExtra("apppage");
        // Remote debugging for both the system WebView and the X5 view is turned on only for debug
        // builds on API 19 or later.
        if (DeviceUtil.isDebug(mactivity)){
            Yayalog.loger("启动webviewdebug");
            if(Build.VERSION.SDK_INT >= 19)
            {
                android.webkit.WebView.setWebContentsDebuggingEnabled(true);
                X5WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The kk parameter carries the current time in milliseconds, so each launch requests a
        // different URL. Without an apppage extra the portal home is loaded; otherwise the Jump
        // route is loaded.
        if (TextUtils.isEmpty(pageurl)) {
            mWebView.loadUrl("https://gm.game-portal.example/?kk="+System.currentTimeMillis()+"#/?app_id=" + app_id);
            Log.e("junp","isEmpty");
        } else {
            String mainurl = "https://gm.game-portal.example/?kk="+System.currentTimeMillis()+"#/pages/Game/Jump?app_id=" + app_id+"&"+pageurl;
            Log.e("junp",mainurl);
            mWebView.loadUrl(mainurl);
        }

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets an https page load some insecure subresources.
        mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Exposes the bridge object to page script under the name LaomiGameApi.
        mWebView.addJavascriptInterface(mlaomigameapi, "LaomiGameApi");
        try {
            // The extension may be null, and then the video parameters are skipped; any exception
            // from the call is only printed.
            if (mWebView.getX5WebViewExtension()!=null) {

                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false); //若取值为true，可使X5内核全屏模式下的返回键生效

                data.putInt("DefaultVideoScreen", 1);
                mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data); //调用此方法，可使H5视频全屏时支持返回键
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        mWebView.setInitialScale(1000);
        mWebView.setWebViewClient(new JsX5WebViewClientn(mWebView,this));
        // The custom chrome client is installed only on API 24 and above.
        if (Build.VERSION.SDK_INT > 23) {

            mx5WebChromeClientNew = new X5WebChromeClientNew(mWebView, this, this) {
                @Override
                public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    Yayalog.loger("onReceivedTitle::::::::::::::::::::"+title);
                    // A title containing 404, 500, Error or the listed phrase is treated as a
                    // failed load, and the view steps back in its history.
                    if ((title.contains("404")) || (title.contains("500")) || (title.contains("Error"))
                            || (title.contains("网页无法打开"))) {
                        view.goBack();
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Yayalog.loger(consoleMessage.message());
                    // Returning true marks each console message as handled once it has been
                    // logged.
                    return true;
                }
            };
            mWebView.setWebChromeClient(mx5WebChromeClientNew);

        }

        // Consuming long presses suppresses the web view's default long-press behaviour.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The helper is built with this activity and the web view, and the instance is not stored
        // here.
        new AndroidBug5497Workaround2(this, mWebView);

    }

    /**
     * If no URL is cached (the stored value is the "nourl" default), it fetches the splash list,
     * downloads and stores the first entry, and shows it. If a URL is cached, that image is shown
     * at once and the list is refreshed in the background; a changed URL is downloaded for the
     * next launch but not shown now. Network failures are ignored.
     */
    private void initSplash(){
        Yayalog.loger("initSplash ");
        final String splashpageurl = Sputils.getSPstring("splashpageurl","nourl",mactivity);
        if (splashpageurl.equals("nourl")) {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.game-portal.example/newApp/splashPage", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Yayalog.loger("splash responseInfo.result:" + responseInfo.result);
                    try {
                        // Takes the first element of the response's data array as the image URL. A
                        // missing key or an empty array throws JSONException, which is only
                        // printed.
                        String url = (String) new JSONObject(responseInfo.result).getJSONArray("data").get(0);
                        Yayalog.loger("splash url:"+url);
                        new SaveImage(mactivity, url, false).execute();
                        Sputils.putSPstring("splashpageurl",url,mactivity);
                        putImageToView(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }else {

            putImageToView(splashpageurl);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.game-portal.example/newApp/splashPage", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Yayalog.loger("splash responseInfo.result:" + responseInfo.result);
                    try {
                        String url = (String) new JSONObject(responseInfo.result).getJSONArray("data").get(0);
                        Yayalog.loger("splash url:"+url);
                        // Only a changed URL triggers a new download and save; the image already
                        // on screen stays the old one until the next launch.
                        if (!splashpageurl.equals(url)) {
                            new SaveImage(mactivity, url, false).execute();
                            Sputils.putSPstring("splashpageurl",url,mactivity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    /**
     * Looks for a cached copy in the external cache directory, named by the MD5 of the URL. "png"
     * is checked first, so a URL containing both "png" and "jpg" gets a .png name, and a URL
     * containing neither is not shown at all.
     */
    public void putImageToView(String url){
        ImageView imageView = findViewById(R.id.im_splash);
        String imagePath = mactivity.getExternalCacheDir().toString();
        File file = null;
        try {
            if (url.contains("png")) {
                file = new File(imagePath + File.separator + MD5.MD5(url) + ".png");
            }else if (url.contains("jpg")){
                file = new File(imagePath + File.separator + MD5.MD5(url) + ".jpg");
            }else {
                Yayalog.loger("文件格式错误，不存");
                return;
            }
            // Loads the local file when it exists and otherwise lets Glide fetch the URL;
            // exceptions inside this block are swallowed.
            if (file.exists()){
                Glide.with(this).load(file).into(imageView);
                Yayalog.loger("加载：本地"+file.getAbsolutePath());
            }else {
                Glide.with(this).load(url).into(imageView);
                Yayalog.loger("加载：网络"+file.getAbsolutePath());
            }
        }catch (Exception e){

        }
    }




    /**
     * Held in a static field, so the helper stays referenced after getOaid returns.
     */
    static private MiitHelper miitHelper;
    public static void getOaid() {
        try{
            // Device ids are requested only on API 28 and later; on earlier versions App.oaid is
            // left untouched.
            if (Build.VERSION.SDK_INT >= 28) {//判斷os版式
                // The callback writes whatever ids it receives into the static App.oaid.
                miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(final String ids) {
                        //oaid所需值;
                        App.oaid = ids;
                    }
                });
                // Uses the static mactivity, so this must run after onCreate has assigned it.
                miitHelper.getDeviceIds(mactivity);
            }
        }catch (Exception e){
            Yayalog.loger("当前sdk 获取oaid id 异常：");
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the bridge first and then to the task manager, whatever the
        // request code.
        mlaomigameapi.onActivityResult(requestCode, resultCode, data);
        TasksManager.getImpl().onActivityResult(mactivity,requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps a file path to its MediaStore image content URI; returns null when the path is null or
     * is not indexed.
     */
    public Uri getUriFromPath(String path) {
        if (path != null) {
            // Decodes percent escapes (for example "%20" becomes a space) so the path can match
            // the stored DATA column.
            path = Uri.decode(path);

            ContentResolver cr = getContentResolver();

            StringBuffer buff = new StringBuffer();
            // Builds a selection of the form "(_data=?)" and passes the path as a bound argument.
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA).append("=")
                    .append("?").append(")");
            Cursor cur = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID },
                    buff.toString(), new String[] { path }, null);


            int index = 0;



            // When several rows match, the loop keeps the _ID of the last one.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                // set _id value
                index = cur.getInt(cur
                        .getColumnIndex(MediaStore.MediaColumns._ID));
            }
            cur.close();


            // An id of 0 is taken to mean not found. Otherwise the id, for example 42, is appended
            // to the external images media content path.
            if (index != 0) {
                Uri uri_temp = Uri
                        .parse("content://media/external/images/media/"
                                + index);

                Yayalog.loger("uri_temp is " + uri_temp);

                if (uri_temp != null) {
                    return uri_temp;
                }
            }
        }

        return null;
    }


    /**
     * On API 19 and later this sets immersive flags that hide the navigation and status bars, and
     * makes the navigation bar translucent.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Calls mcustomcallback.onback() straight away when the tip is turned off or RomUtil.isEmui()
     * is false. Otherwise it shows the tip overlay, and the callback runs only when confirm is
     * pressed.
     */
    public void showHuaWeiInstalltip(final CustomCallback mcustomcallback){
        Yayalog.loger("showHuaWeiInstalltip");
        // The stored flag defaults to 1, meaning show the tip; 0 means the user asked not to be
        // shown it again.
        int canshowinstalltip =Sputils.getSPint("iscanshowinstalltip",1, WebViewActivity.this);
        if (canshowinstalltip == 0){
            Yayalog.loger("不再提示");
            mcustomcallback.onback();
            return;
        }
        if (!RomUtil.isEmui()){
            Yayalog.loger("不是华为机器");
            mcustomcallback.onback();
            return;
        }
        final View mview = findViewById(R.id.web_tipview);
        mview.setVisibility(View.VISIBLE);
        JfLinearLayout ll_installtip_nottip = mview.findViewById(R.id.ll_installtip_nottip);
        JfRelativeLayout rl_installtipbackground = mview.findViewById(R.id.rl_installtipbackground);
        final JfImageView jfimchecked=mview.findViewById(R.id.im_installtip_nottiped);
        final JfImageView jfimcheck=mview.findViewById(R.id.im_installtip_nottip);
        ll_installtip_nottip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two image views act as one checkbox: one is visible at a time, and each tap
                // swaps them.
                if (jfimcheck.getVisibility()==View.VISIBLE){
                    jfimcheck.setVisibility(View.GONE);
                    jfimchecked.setVisibility(View.VISIBLE);
                }else {
                    jfimcheck.setVisibility(View.VISIBLE);
                    jfimchecked.setVisibility(View.GONE);
                }
            }
        });
        ((JfButton)findViewById(R.id.bt_installtip_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the "don't show again" choice only if the checked image is visible when
                // confirm is pressed.
                if (jfimchecked.getVisibility()==View.VISIBLE){
                    Sputils.putSPint("iscanshowinstalltip",0,mactivity);
                }
                mcustomcallback.onback();
                mview.setVisibility(View.GONE);
            }
        });
        // The overlay consumes taps so they don't reach the web view beneath; tapping it hides the
        // tip without calling the callback.
        mview.setClickable(true);
        mview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Path of a pending update package, set from the launching intent in onCreate and cleared once
     * onResume starts the install.
     */
    public static String updatePackagepath="";
    public static String imgurl="";
    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Created and registered by registerInstallreceiver during onCreate, and unregistered in
     * onDestroy.
     */
    InitApkBroadCastReceiver mInitApkBroadCastReceiver;





}
