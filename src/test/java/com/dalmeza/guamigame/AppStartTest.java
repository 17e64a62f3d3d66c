/*
 * Drives the consent dialog, the first-launch image guide and the guide's hand-off to the portal,
 * using Robolectric activities and the local servers. Each test restarts the servers, which clears
 * their answers and recorded requests, and afterwards closes every screen it opened. The guide
 * fetches its image list from LIST and caches it in shared preferences under "splashpageurllist".
 * The tests check when the cached copy is shown, when it is replaced, and what the banner shows
 * when the fetch fails or returns too few images.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.utils.MD5;
import com.dalmeza.utils.Sputils;
import com.qianguo.laomigame.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Consent, first-launch guide, portal screen, keyboard resize. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * LocalServer matches answers by path only, so this path is all a test needs to register,
     * whatever host the app uses.
     */
    private static final String LIST = "/static/app/s/s.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Calls a public no-argument method on a JavaScript bridge object by reflection, because the
     * test only has the bridge as an Object taken from the shadow WebView.
     */
    private static Object js(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    @Test
    public void consentAgreeIsRememberedAndOpensSplash() throws Exception {
        // A fresh app has no stored consent, so opening this screen shows the consent dialog
        // straight away.
        PrivacyagreementActivity first = Screens.open(PrivacyagreementActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's WebView loads the agreement page from the app assets and registers a
        // "GameApi" bridge, whose name getters the test calls directly.
        ShadowWebView page = shadowOf((WebView) dialog.findViewById(R.id.yinsiwebview));
        assertEquals("file:///android_asset/qg_ysxy.html", page.getLastLoadedUrl());
        Object gameApi = page.getJavascriptInterface("GameApi");
        assertEquals("老米游戏", js(gameApi, "getGameName"));
        assertEquals("示例科技公司", js(gameApi, "getCompanyInfo"));

        // Agreeing dismisses the dialog, finishes this screen and starts SplashActivity.
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The reset keeps the first screen's dialog from satisfying the null check below. The
        // second launch must show no dialog, because agreeing was stored.
        ShadowDialog.reset();
        PrivacyagreementActivity later = Screens.open(PrivacyagreementActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(later.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentSecondDisagreeClosesWithoutConsent() {
        PrivacyagreementActivity activity = Screens.open(PrivacyagreementActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed(); // the back key leaves the choice open
        assertTrue(dialog.isShowing());
        // The first refusal only shows a toast containing "不同意" and keeps the dialog open; the
        // second refusal finishes the screen without starting anything.
        dialog.findViewById(R.id.noagree).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不同意"));
        assertFalse(activity.isFinishing());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.noagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Refusing stores nothing, so the next launch shows the dialog again.
        ShadowDialog.reset();
        Screens.open(PrivacyagreementActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the list answer in the form {"data":[...]}. For count 2, the data array holds the
     * URLs ending in /1.png and /2.png.
     */
    private static String list(int count) {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (int i = 1; i <= count; i++) {
            sb.append(i > 1 ? "," : "").append("\"https://d.assets.example/static/app/s/").append(i).append(".png\"");
        }
        return sb.append("]}").toString();
    }

    @Test
    public void guideFetchesAndCachesTheListAndOpensThePortal() throws Exception {
        // With four images the banner fills once the fetch returns. The response is cached as JSON
        // text, so the comparison goes through JSONObject.toString to match its formatting.
        LocalServer.answer(LIST, list(4));
        SplashActivity activity = Screens.open(SplashActivity.class);
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        LocalServer.await(() -> banner.getItemCount() == 4);
        assertEquals(new JSONObject(list(4)).toString(), Sputils.getSPstring("splashpageurllist", "nourl", activity));
        // Exactly one GET of the list was made for this launch.
        assertEquals(1, LocalServer.count("GET " + LIST));

        // Tapping a page other than the last does nothing; only the fourth page, index 3, opens
        // WebViewActivity.
        banner.setCurrentItem(2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the banner ignores clicks within a second
        banner.getItemView(2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        banner.setCurrentItem(3);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        banner.getItemView(3).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the guide has been passed, SplashActivity finishes at once and goes straight to the
        // portal.
        SplashActivity later = Screens.open(SplashActivity.class);
        assertTrue(later.isFinishing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsTheCachedListAtOnceThenTheFetchedOne() throws Exception {
        // The cached list is shown synchronously when the screen opens. The fetched list, which
        // differs only in its .jpg endings, replaces the cache afterwards.
        Sputils.putSPstring("splashpageurllist", new JSONObject(list(4)).toString(), app);
        String fresh = list(4).replace(".png", ".jpg");
        LocalServer.answer(LIST, fresh);
        SplashActivity activity = Screens.open(SplashActivity.class);
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        assertEquals(4, banner.getItemCount());
        LocalServer.await(() -> Sputils.getSPstring("splashpageurllist", "", app).contains(".jpg"));
        assertEquals(new JSONObject(fresh).toString(), Sputils.getSPstring("splashpageurllist", "", app));
    }

    @Test
    public void guideWithFewerThanFourImagesLeavesTheBannerEmptyAndAFailedFetchShowsTheBuiltInList() throws Exception {
        // With three URLs the response is still cached, but the banner gets no items.
        LocalServer.answer(LIST, list(3));
        SplashActivity activity = Screens.open(SplashActivity.class);
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        LocalServer.await(() -> !Sputils.getSPstring("splashpageurllist", "nourl", app).equals("nourl"));
        assertEquals(0, banner.getItemCount());

        // Resetting both keys makes the next launch run the guide again with no cached list.
        Sputils.putSPstring("splashisfirst", "yes", app);
        Sputils.putSPstring("splashpageurllist", "nourl", app);
        // An unparsable answer leaves the cache at "nourl", while the banner still ends up with
        // four items.
        LocalServer.answer(LIST, "not json");
        SplashActivity failed = Screens.open(SplashActivity.class);
        LocalServer.await(() -> ((BGABanner) failed.findViewById(R.id.banner_guide_content)).getItemCount() == 4);
        assertEquals("nourl", Sputils.getSPstring("splashpageurllist", "nourl", app));

        Sputils.putSPstring("splashisfirst", "yes", app);
        LocalServer.start(); // answers cleared: the list is not found
        SplashActivity notFound = Screens.open(SplashActivity.class);
        // A 404 for the list leads to the same four items.
        LocalServer.await(() -> ((BGABanner) notFound.findViewById(R.id.banner_guide_content)).getItemCount() == 4);
    }
}
