/*
 * Exercises the LaomiGameApi object that WebViewActivity exposes to its page, calling its methods
 * straight from the test rather than through JavaScript. Before each test the local servers are
 * reset and a WebViewActivity is opened, and the bridge is taken from its shadow WebView via
 * PortalTest.web. The tests cover fixed app facts, permission-gated device data, network
 * classification, stored settings, UI calls that start activities or inject JavaScript, and packed
 * assets. They also cover saving a downloaded picture through the Media provider, which records
 * inserts so the save can be checked.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.sdk.guami.Filetextutils;
import com.dalmeza.utils.MD5;
import com.dalmeza.utils.PermissionUtils;
import com.dalmeza.utils.Sputils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The bridge that WebViewActivity registers as "LaomiGameApi". */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;
    private LaomiGameApi api;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        activity = Screens.open(WebViewActivity.class);
        web = PortalTest.web(activity);
        // The cast ties the test to the concrete bridge class registered under the name
        // "LaomiGameApi".
        api = (LaomiGameApi) web.getJavascriptInterface("LaomiGameApi");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void appAndDeviceFacts() {
        // The app id and version values are those of the test build; isDownloadingGuamiApp is
        // false when no self-update is running.
        assertEquals("1001", api.getAppid());
        assertEquals(1, api.getVersionCode());
        assertEquals("1.0", api.getVersionName());
        assertEquals("app", api.getOaid()); // the OAID service answered with no id
        // getTraceMemory returns a decimal string that must parse as a positive long.
        assertTrue(Long.parseLong(api.getTraceMemory()) > 0);
        assertFalse(api.isDownloadingGuamiApp());

        // The device id is set before any permission is granted. The first getImei call therefore
        // returns "22" and requests both storage and phone-state permissions in one request.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("22", api.getImei());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Once both permissions are granted, the real device id comes through.
        assertEquals("860000000000001", api.getImei());
    }

    @Test
    public void networkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Expected codes: 0x0004 for Wi-Fi, 0x000a for mobile with extra info "CMNET", 0x000d with
        // "uniwap", and 0x0000 with no active network. The two mobile cases differ only in the
        // extra info string.
        assertEquals(0x0004, api.checkNetworkType());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("CMNET");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals(0x000a, api.checkNetworkType());
        shadowOf(mobile).setExtraInfo("uniwap");
        assertEquals(0x000d, api.checkNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0x0000, api.checkNetworkType());
    }

    @Test
    public void storedValuesAndSettings() {
        // The given default is returned until a value has been saved under that key.
        assertEquals("none", api.getStringFromLocal("nick", "none"));
        api.saveStringToLocal("nick", "小米");
        assertEquals("小米", api.getStringFromLocal("nick", "none"));

        // The delete-after-install flag reads 0 when unset and is stored under
        // Constant.ISINSTALLAPKDELETE.
        assertEquals(0, api.getIsInstallApkDelete());
        api.setIsInstallApkDelete(1);
        assertEquals(1, api.getIsInstallApkDelete());
        assertEquals(1, Sputils.getSPint(Constant.ISINSTALLAPKDELETE, 0, app));
        assertEquals(1, api.getIsAutoInstallApk()); // unset: on, as TasksManager acts when a download completes
        api.setIsAutoInstallApk(0);
        assertEquals(0, api.getIsAutoInstallApk());
        // The setter writes straight to the shared preference, so reading with a default of 1
        // still returns the stored 0.
        assertEquals(0, Sputils.getSPint(Constant.ISAUTOINSTALLAPK, 1, app));
    }

    @Test
    public void uiHelpers() {
        api.showToast("你好");
        // The toast is checked only after the main looper has run, since it appears only then.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // StartUrl hands the address to other apps through an ACTION_VIEW intent.
        api.StartUrl("https://www.example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/a"), view.getData());

        // shareText wraps an intent carrying the text in EXTRA_TEXT inside a chooser.
        api.shareText("来玩");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩", share.getStringExtra(Intent.EXTRA_TEXT));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The default comes back for an empty clipboard and also for a clip that holds a URI
        // rather than text.
        assertEquals("def", api.getClipboardText("def"));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "邀请码123"));
        assertEquals("邀请码123", api.getClipboardText("def"));
        clipboard.setPrimaryClip(ClipData.newRawUri("l", Uri.parse("content://x/1")));
        assertEquals("def", api.getClipboardText("def"));

        // clearCache reaches the WebView. getTest loads javascript:<name>.test() once the looper
        // runs. test3 evaluates a fixed sendPhoto callback with err_code 100.
        api.clearCache();
        assertTrue(web.wasClearCacheCalled());
        api.getTest("Page");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("javascript:Page.test()", web.getLastLoadedUrl());
        api.test3();
        assertEquals("javascript:LaomiGameBridge.apicallback('sendPhoto',{err_code:100})", web.getLastEvaluatedJavascript());

        // exit finishes the portal screen.
        api.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packedAssets() throws Exception {
        // getImageFromLocalAssets returns Base64. Bytes 1 to 3 of any PNG file spell "PNG", which
        // shows a real image came back.
        byte[] png = Base64.decode(api.getImageFromLocalAssets("yayaassets/comlogolan.png", "80"), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // initAssetsFile copies the named zip into the external cache under amin and unzips it
        // there on a background thread.
        api.initAssetsFile("sdkh5ui");
        File unzipped = new File(app.getExternalCacheDir(), "amin/sdkh5ui/pay/sdkversion.json");
        LocalServer.await(() -> "{\"version\":\"1\"}".equals(Filetextutils.read(unzipped.getPath()))); // unzipped in the background
        assertTrue(new File(app.getExternalCacheDir(), "amin/sdkh5ui.zip").exists());
    }

    /** The media store's images table, as far as SaveImage writes into it. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by every instance, so the save test clears it first; its size also
         * serves as the row number returned by insert.
         */
        static final List<ContentValues> inserted = new ArrayList<>();
        /**
         * Only the backing file of the most recent insert is kept. openFile ignores its URI and
         * opens this file, so the first insert writes to cache/media1.
         */
        private File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            file = new File(getContext().getCacheDir(), "media" + inserted.size());
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // parseMode turns the caller's mode string, such as "w" or "rw", into
            // ParcelFileDescriptor open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void savePictureToTheAlbum() throws Exception {
        // Inserts left over from an earlier run would throw off the counts below.
        Media.inserted.clear();
        // Registers Media under the media store's authority, so inserts into MediaStore reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        String url = "http://static.game-portal.example/p/gift.png";
        LocalServer.answer("/p/gift.png", PortalTest.PNG);

        // Without storage permission, SavePicture only asks for it with
        // PermissionUtils.WRITE_EXTERNAL_STORAGE and makes no request to the server.
        api.SavePicture(url);
        assertEquals(PermissionUtils.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, LocalServer.count("/p/gift.png"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        api.SavePicture(url);
        // With permission granted, the picture is fetched in the background, and the toast
        // "图片已经保存到相册" marks completion.
        LocalServer.await(() -> "图片已经保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy is named after the MD5 of the URL plus .png, in the external cache. Its
        // bytes are also written through the provider into media1, whose row has that display name
        // and image/png.
        File saved = new File(app.getExternalCacheDir(), MD5.MD5(url) + ".png");
        assertEquals(PortalTest.PNG.length, saved.length());
        assertEquals(1, Media.inserted.size());
        assertEquals(saved.getName(), Media.inserted.get(0).getAsString("_display_name"));
        assertEquals("image/png", Media.inserted.get(0).getAsString("mime_type"));
        assertEquals(PortalTest.PNG.length, new File(app.getCacheDir(), "media1").length());

        // A .gif URL is neither fetched nor inserted; the 300 ms sleep leaves time for a
        // background fetch to show up in the request log.
        api.SavePicture("http://static.game-portal.example/p/gift.gif");
        Thread.sleep(300);
        assertEquals(0, LocalServer.count("/p/gift.gif"));
        assertEquals(1, Media.inserted.size());
    }
}
