/*
 * Tests with Robolectric the portal screen: the page it loads, its bridge and back key, the
 * splash, the permission tip and debug panel, and the cached splash image. It also covers the
 * preview bar, the package install path and the web view resize when a keyboard covers the screen.
 * setUp starts a local server that answers and counts requests, each test opens screens through
 * Screens, and tearDown closes them all. The PNG bytes and the web helper are shared with
 * EffectsTest.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.view.DanMuViewController;
import com.dalmeza.utils.MD5;
import com.dalmeza.utils.Sputils;
import com.qianguo.laomigame.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

/** The portal screen and the keyboard resize. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Bytes decoded from this Base64 text with the default flag (0); they serve as image file
     * content here and in EffectsTest and as a server answer.
     */
    static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC", 0);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    static ShadowWebView web(WebViewActivity activity) {
        // The web_view container holds the WebView as its first child; its shadow records loaded
        // URLs and added bridge objects.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0));
    }

    @Test
    public void portalLoadsTheAppPageWithTheBridgeAndHidesTheSplash() {
        WebViewActivity activity = Screens.open(WebViewActivity.class);
        ShadowWebView web = web(activity);
        assertTrue(web.getLastLoadedUrl().startsWith("https://gm.game-portal.example/?kk="));
        assertTrue(web.getLastLoadedUrl().endsWith("#/?app_id=1001"));
        // The bridge added to the page is the same object as the screen's static field.
        assertSame(WebViewActivity.mlaomigameapi, web.getJavascriptInterface("LaomiGameApi"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key does not leave the screen; it hands the press to the page's callback
        // through a javascript: URL.
        assertEquals("javascript:LaomiGameCallBack.onKeyDownPre()", web.getLastLoadedUrl());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_splash).getVisibility());
        // The splash starts visible and is waited on until it is hidden.
        LocalServer.await(() -> activity.findViewById(R.id.rl_splash).getVisibility() == View.GONE);
    }

    @Test
    public void jumpPageForTheApppageExtra() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("apppage", "gameid=7");
        WebViewActivity activity = Screens.open(WebViewActivity.class, intent).get();
        // The apppage extra is added after the app id on the Jump route.
        assertTrue(web(activity).getLastLoadedUrl().endsWith("#/pages/Game/Jump?app_id=1001&gameid=7"));
    }

    @Test
    public void permissionTipAndDebugPanel() {
        WebViewActivity activity = Screens.open(WebViewActivity.class);
        // With no permissions granted, opening the screen shows the permission tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.tv_permissiontips_message)).getText().toString().contains("相册"));
        tip.findViewById(R.id.bt_permissiontips_confirm).performClick();
        assertFalse(tip.isShowing());
        // Confirming requests camera, read storage and write storage, in that order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Clears the dialog record so the latest dialog is the next screen's tip.
        ShadowDialog.reset();
        WebViewActivity again = Screens.open(WebViewActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_permissiontips_reject).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Rejecting closes the tip without asking for any permission.
        assertNull(shadowOf(again).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.reset();
        Screens.open(WebViewActivity.class);
        // With read storage granted, no tip opens at all.
        assertNull(ShadowDialog.getLatestDialog());

        TextView duration = again.findViewById(R.id.tv_sensers);
        int before = DanMuViewController.getDanMuViewInstance(again).getMduration();
        again.findViewById(R.id.bt_frmeup).performClick();
        // The up button adds 100 ms to the danmu duration and shows the new value.
        assertEquals(String.valueOf(before + 100), duration.getText().toString());
        again.findViewById(R.id.bt_frmedown).performClick();
        again.findViewById(R.id.bt_frmedown).performClick();
        // Two downs after one up leave the duration 100 ms below where it started.
        assertEquals(String.valueOf(before - 100), duration.getText().toString());
        again.findViewById(R.id.bt_gotodownload).performClick(); // the download status probe only logs
        again.findViewById(R.id.bt_display).performClick();
        // The display button hides the debug panel.
        assertEquals(View.GONE, again.findViewById(R.id.ll_debug).getVisibility());
    }

    @Test
    public void fromTheSecondStartTheSplashImageIsFetchedSavedAndShown() {
        LocalServer.answer("/newApp/splashPage", "{\"data\":[\"https://static.game-portal.example/s/splash.png\"]}");
        LocalServer.answer("/s/splash.png", PNG);
        Screens.open(WebViewActivity.class);
        // The first start does not ask the server for the splash list.
        assertEquals(0, LocalServer.count("/newApp/splashPage"));

        ImageView second = Screens.open(WebViewActivity.class).findViewById(R.id.im_splash);
        String url = "https://static.game-portal.example/s/splash.png";
        // The image is saved in the external cache under the MD5 of its URL plus ".png", and the
        // URL is kept under the "splashpageurl" setting.
        File saved = new File(app.getExternalCacheDir(), MD5.MD5(url) + ".png");
        LocalServer.await(() -> saved.length() == PNG.length);
        assertEquals(url, Sputils.getSPstring("splashpageurl", "nourl", app));

        // shown by Glide from the network, or from the file if SaveImage saved it first; the next start
        // shows the saved file and fetches the image no more
        LocalServer.await(() -> second.getDrawable() != null);
        long fetched = LocalServer.count("GET /s/splash.png");
        ImageView third = Screens.open(WebViewActivity.class).findViewById(R.id.im_splash);
        // The third start still asks for the splash list, making two requests in all.
        LocalServer.await(() -> LocalServer.count("/newApp/splashPage") == 2 && third.getDrawable() != null);
        assertEquals(fetched, LocalServer.count("GET /s/splash.png"));
    }

    @Test
    public void previewBarForTheAppPackageExtra() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("apppackagename", "com.example.game");
        WebViewActivity activity = Screens.open(WebViewActivity.class, intent).get();
        View bar = activity.findViewById(R.id.rl_preitembaseview);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The close icon hides only the bar.
        activity.findViewById(R.id.iv_preitem_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        activity.findViewById(R.id.rl_preitem).performClick();
        // Tapping the bar finishes the screen.
        assertTrue(activity.isFinishing());
        // A screen opened without the extra keeps the bar hidden.
        assertEquals(View.GONE, Screens.open(WebViewActivity.class).findViewById(R.id.rl_preitembaseview).getVisibility());
    }

    @Test
    public void packagePathExtraInstallsOnResume() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "guamiapp.apk");
        // An empty file is enough as the package at this path.
        new FileOutputStream(apk).close();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("packagepath", apk.getPath());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        WebViewActivity denied = Screens.open(WebViewActivity.class, intent).get();
        // Without leave to install unknown packages, the screen opens that settings page for a
        // result.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(denied).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Screens.open(WebViewActivity.class, intent);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // With leave, it starts a view intent with the package archive type and a content URI from
        // the app's file provider authority.
        assertEquals("com.qianguo.laomigame:yyw", install.getData().getAuthority());
    }

    @Test
    public void keyboardShrinksTheWebViewAndItsHeightComesBack() {
        WebViewActivity activity = Screens.open(WebViewActivity.class);
        View webView = activity.findViewById(R.id.web_view);
        View decor = activity.getWindow().getDecorView();
        // Full laid-out height of the web view container, before any keyboard.
        int height = webView.getHeight();
        // Robolectric reports the display as the visible frame: a keyboard over half the screen
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(height / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        int shrunk = webView.getLayoutParams().height;
        // A visible frame half as tall gives the container a fixed height above zero and no more
        // than that half.
        assertTrue(shrunk > 0 && shrunk <= height / 2);

        display.setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Once the frame is full height again, the height goes back to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
    }
}
