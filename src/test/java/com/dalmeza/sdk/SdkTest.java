/*
 * Calls the SDK's update check, download and install, anti-addiction reporting, pay-asset
 * unpacking and update, and its dialogs from a plain Activity, as a game would. Each test first
 * sets LocalServer's answers, then calls the SDK and waits, because the SDK's network and file
 * work finishes on other threads while dialogs and timers run on the main looper. The find helpers
 * locate views by predicate, type or exact text, and awaitDialog polls until the latest dialog is
 * the one a test expects. setUp denies permission to install packages, so the update flow first
 * asks for it.
 */
package com.dalmeza.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.common.CommonData;
import com.dalmeza.guamigame.EffectsTest;
import com.dalmeza.guamigame.utils.GiftViewUtils;
import com.dalmeza.guamigame.view.CircleProgressView;
import com.dalmeza.guamigame.view.installTip_dialog;
import com.dalmeza.main.YYWMain;
import com.dalmeza.proxy.Versionnumber_dialog;
import com.dalmeza.sdk.guami.Exit_Guamidialog_h;
import com.dalmeza.sdk.guami.Filetextutils;
import com.dalmeza.sdk.guami.PAssetsUtils;
import com.dalmeza.sdk.update.JFupdateGuaMiUtils;
import com.dalmeza.sdk.utils.AntiAddictionUtils;
import com.dalmeza.sdk.viewbase.Gift_dialog;
import com.qianguo.laomigame.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The SDK parts, called as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Starting without install permission makes the update test pass through the permission
        // dialog before the install intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // A bare Activity serves as the game's screen that the SDK parts are given.
        game = Screens.open(Activity.class);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The first view in the tree that matches. */
    static View find(View view, Predicate<View> match) {
        // Depth-first and pre-order: a parent is tested before its children, and the first child
        // subtree with a match wins; null when nothing matches.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Class.cast of null is null, so no match gives null here too.
        return type.cast(find(view, type::isInstance));
    }

    /** The view in the dialog that shows the text. */
    static View find(Dialog dialog, String text) {
        // Compares the whole text as a CharSequence, so styled text matches, but a text that only
        // contains the given string does not.
        return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Waits for this test's own dialog to be the latest one, and returns it. */
    static Dialog awaitDialog(Predicate<Dialog> own) {
        // Only the latest dialog is tested on each poll, so an earlier matching dialog no longer
        // counts once another is shown on top of it.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() != null && own.test(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by the given milliseconds and runs the tasks that fall
        // due, which drives the SDK's timers.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String update(int status) {
        // status 1 gives a cancelable update dialog and status 2 a forced one, per the two tests
        // that use it; versioncode 2 is above the versioncode=1 the app sends.
        return "{\"err_code\":0,\"data\":{\"full_url\":\"http://downloads.example/apk/new.apk\",\"note\":\"修复问题\","
                + "\"status\":" + status + ",\"versioncode\":2,\"versionname\":\"1.1\"}}";
    }

    @Test
    public void updateCheckShowsTheDialogDownloadsWithProgressAndInstalls() throws Exception {
        Field apk = JFupdateGuaMiUtils.class.getDeclaredField("apkfile");
        apk.setAccessible(true);
        // apkfile is static, so it is reset here to the state of a fresh process.
        apk.set(null, null); // back from the settings in a process made anew: nothing to install
        // With no apk recorded, returning from the settings with request code 10087 starts
        // nothing.
        JFupdateGuaMiUtils.onActivityResult(game, 10087, Activity.RESULT_OK, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        LocalServer.answer("/sdk/update/", update(1));
        LocalServer.answer("/apk/new.apk", new byte[128 * 1024]);
        new JFupdateGuaMiUtils(game).startUpdate();
        Dialog ask = awaitDialog(d -> find(d, "修复问题") != null);
        assertTrue(LocalServer.requests.get(0).contains("app_id=1001&versioncode=1"));
        assertTrue(shadowOf(ask).isCancelable());
        // The click closes the question and starts the download; the permission dialog appears
        // only after the 128 KiB apk is saved, as the length check below shows.
        find(ask, "更新").performClick();
        assertFalse(ask.isShowing());

        Dialog permission = awaitDialog(d -> find(d, "应用更新或者安装，请您给予应用安装权限。") != null);
        assertEquals(128 * 1024, new File(app.getFilesDir(), "new.apk").length());
        find(permission, "允许").performClick();
        assertFalse(permission.isShowing());
        // Allowing opens the unknown-sources settings for a result and sets the static
        // isgotopermisssion flag.
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertTrue(JFupdateGuaMiUtils.isgotopermisssion);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Now that installs are allowed, the same request code starts the install intent for the
        // downloaded apk, served through the app's file provider authority.
        JFupdateGuaMiUtils.onActivityResult(game, 10087, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.qianguo.laomigame:yyw2", install.getData().getAuthority());
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndItsCancelQuits() {
        LocalServer.answer("/sdk/update/", update(2));
        new JFupdateGuaMiUtils(game).startUpdate();
        Dialog ask = awaitDialog(d -> find(d, "修复问题") != null);
        // A forced update dialog cannot be dismissed, and its only way out is the exit button
        // below.
        assertFalse(shadowOf(ask).isCancelable());
        find(ask, "退出游戏").performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void noUpdateDataShowsNothingAndAnImmediateUpdateShowsItsProgress() {
        LocalServer.answer("/sdk/update/", "{\"err_code\":11001,\"err_msg\":\"无此类数据\",\"data\":{}}");
        new JFupdateGuaMiUtils(game).startUpdate();
        // Waits for the one check request, then idles 500 ms so any dialog would have had time to
        // show.
        LocalServer.await(() -> LocalServer.count("/sdk/update/") == 1);
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());

        LocalServer.answer("/apk/now.apk", new byte[64 * 1024]);
        // Listed in LocalServer.slow so that the download is still under way while the wait below
        // reads the ring.
        LocalServer.slow.add("/apk/now.apk");
        // Goes straight to the download and its progress dialog, with no update check request.
        new JFupdateGuaMiUtils(game).UpdatedialogIsHaveto("http://downloads.example/apk/now.apk", "2");
        Dialog progress = awaitDialog(d -> d.isShowing() && find(d.getWindow().getDecorView(), CircleProgressView.class) != null);
        CircleProgressView ring = find(progress.getWindow().getDecorView(), CircleProgressView.class);
        // 64 KiB is 0.0625 MB, shown as 大小:0M, so the size hint holds whole megabytes.
        LocalServer.await(() -> ring.getProgress() > 0 && ring.getmTxtHint2().equals("大小:0M"));
        // The progress dialog closes itself once the download is written.
        LocalServer.await(() -> !progress.isShowing());
        assertEquals(64 * 1024, new File(app.getFilesDir(), "now.apk").length());
    }

    @Test
    public void antiAddictionReportsEveryFourMinutesKeepsTheLiveIdAndStops() {
        YYWMain.mUser.uid = "77";
        YYWMain.mUser.token = "t1";
        YYWMain.mUser.yywtoken = "y1";
        // Cleared so the first report carries no liveid.
        AntiAddictionUtils.mliveid = "";
        LocalServer.answer("/sdk/online_v2/", "{\"err_code\":0,\"liveid\":\"L9\"}");
        AntiAddictionUtils.StartUpMessage(game);
        AntiAddictionUtils.StartUpMessage(game); // called again (the game's screen made anew): still one timer
        idle(4900);
        // The first report is not sent by 4.9 s but is by 5.1 s.
        assertEquals(0, LocalServer.count("/sdk/online_v2/"));
        idle(200);
        LocalServer.await(() -> "L9".equals(AntiAddictionUtils.mliveid));
        // The first report uses yywtoken y1 as token and keeps the liveid L9 from its answer.
        assertTrue(LocalServer.requests.get(0).endsWith("app_id=1001&uid=77&token=y1&keeplive=1"));

        // 240000 ms is four minutes, the interval to the second report, which sends the kept
        // liveid.
        idle(240000);
        LocalServer.await(() -> LocalServer.count("/sdk/online_v2/") == 2);
        assertTrue(LocalServer.requests.get(1).endsWith("keeplive=1&liveid=L9"));

        LocalServer.answer("/sdk/online_v2/", "{\"err_code\":0,\"liveid\":\"L10\"}");
        // Stopping sends one last report, whose answer L10 is also kept; then 500000 ms more bring
        // no report, so the timer has stopped.
        AntiAddictionUtils.StopAntiAddiction();
        LocalServer.await(() -> "L10".equals(AntiAddictionUtils.mliveid));
        idle(500000);
        assertEquals(3, LocalServer.count("/sdk/online_v2/"));

        // A single report with the given liveid uses mUser.token t1, not yywtoken.
        AntiAddictionUtils.upmsgone(game, "L9");
        LocalServer.await(() -> LocalServer.count("/sdk/online_v2/") == 4);
        assertTrue(LocalServer.requests.get(3).endsWith("app_id=1001&uid=77&token=t1&keeplive=1&liveid=L9"));
    }

    @Test
    public void antiAddictionQuitDialogOnCode201() {
        LocalServer.answer("/sdk/online_v2/", "{\"err_code\":201,\"err_msg\":\"今日时长已用完\"}");
        AntiAddictionUtils.StartUpMessage(game);
        // Past the five-second mark of the first report.
        idle(5100);
        AlertDialog quit = (AlertDialog) awaitDialog(d -> find(d, "今日时长已用完") != null);
        assertFalse(shadowOf(quit).isCancelableOnTouchOutside());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which finishes the game screen.
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        AntiAddictionUtils.StopAntiAddiction(); // its final report is answered 201 too: the quit dialog again
        // d != quit demands a new dialog, not the first one still recorded as latest.
        awaitDialog(d -> d != quit && find(d, "今日时长已用完") != null);
    }

    private static byte[] zip(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive holds pay/sdkversion.json with the given version and a page, matching
            // the layout read under sdkh5ui.
            zip.putNextEntry(new ZipEntry("pay/sdkversion.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("pay/index.html"));
            zip.write("<html></html>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @Test
    public void payAssetsAreUnpackedThenUpdatedWhenTheServerHasANewerVersion() throws Exception {
        File local = new File(app.getExternalCacheDir(), "sdkh5ui/pay/sdkversion.json");
        PAssetsUtils.initPAssets(game);
        LocalServer.await(() -> "{\"version\":\"1\"}".equals(Filetextutils.read(local.getPath()))); // unzipped in the background
        // The first call unpacks the bundled copy and sends no request.
        assertEquals(0, LocalServer.requests.size());

        LocalServer.answer("/static/sdk/sdkh5ui/sdkversion.json", "{\"version\":\"1\"}");
        PAssetsUtils.initPAssets(game);
        LocalServer.await(() -> LocalServer.count("sdkversion.json") == 1);
        // With the server's version equal to the local one, no zip is fetched within 300 ms.
        idle(300);
        assertEquals(0, LocalServer.count("sdkh5ui.zip"));

        LocalServer.answer("/static/sdk/sdkh5ui/sdkversion.json", "{\"version\":\"2\"}");
        LocalServer.answer("/static/sdk/sdkh5ui/sdkh5ui.zip", zip("2"));
        PAssetsUtils.initPAssets(game);
        File page = new File(app.getExternalCacheDir(), "sdkh5ui/pay/index.html"); // unzipped after the version
        LocalServer.await(() -> page.exists() && "{\"version\":\"2\"}".equals(Filetextutils.read(local.getPath())));
        // psdkpathurl is left pointing at the zip that was fetched.
        assertTrue(CommonData.psdkpathurl.endsWith("/sdkh5ui.zip"));
    }

    @Test
    public void exitDialogShowsThePageAndItsButtonExits() {
        boolean[] exited = {false};
        // The runnable records that the exit button ran the game's exit action.
        Exit_Guamidialog_h exit = new Exit_Guamidialog_h(game, "", () -> exited[0] = true);
        exit.dialogShow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowWebView page = shadowOf(find(dialog.getWindow().getDecorView(), android.webkit.WebView.class));
        assertTrue(page.getLastLoadedUrl().startsWith("https://static.gamesdk.example/static/sdk/exitguamis.html?kk"));
        // The exit button runs the callback and dismisses the dialog.
        find(dialog, "退出游戏").performClick();
        assertTrue(exited[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sdkGiftDialogPlaysItsFramesAndClosesItself() throws Exception {
        // giftFiles sets up the gift named ring with 30 frames, as the frame count below confirms.
        EffectsTest.giftFiles(app, "ring", 30);
        // The last two arguments act as 40 ms per frame and 30 frames asked for; 5 shows as x5.
        Gift_dialog gift = new Gift_dialog(game, "ring", "2", "0", "", "", "5", "甲", "乙", "40", "30");
        gift.dialogShow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("x5", ((TextView) dialog.findViewById(R.id.tv_givesize)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(R.id.im_guajian1)).getDrawable() instanceof BitmapDrawable);
        AnimationDrawable frames = (AnimationDrawable) gift.getmImageView().getDrawable();
        assertEquals(30, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        // 10 ms is enough for the player to be prepared and started.
        idle(10);
        Field player = Gift_dialog.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(gift)).isPlaying()); // started once prepared
        // 30 frames × 40 ms = 1200 ms, plus 50 ms, passes the one-shot animation's end, which
        // closes the dialog.
        idle(30 * 40 + 50);
        assertFalse(dialog.isShowing());

        EffectsTest.giftFiles(app, "ring2", 20); // fewer frames than asked for
        // Only the 20 frames present are used though 30 are asked for.
        assertEquals(20, ((AnimationDrawable) new Gift_dialog(game, "ring2", "2", "0", "", "", "5", "甲", "乙", "40", "30")
                .getmImageView().getDrawable()).getNumberOfFrames());
    }

    @Test
    public void licenceSplashShowsTheLogoAndTextThenCloses() {
        new Versionnumber_dialog(game).dialogShow();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The text is the licence string followed by exactly two newlines.
        assertNotNull(find(splash, app.getString(R.string.banhaoxinxi) + "\n\n"));
        assertNotNull(((ImageView) find(splash.getWindow().getDecorView(), ImageView.class)).getDrawable());
        // The splash still shows at 2.9 s and is gone by 3.1 s.
        idle(2900);
        assertTrue(splash.isShowing());
        idle(200);
        assertFalse(splash.isShowing());
    }

    @Test
    public void installTipAndFrameAnimationHelper() throws Exception {
        new installTip_dialog(game).dialogShow();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_installtip_confirm));

        EffectsTest.giftFiles(app, "star", 10);
        ImageView view = new ImageView(game);
        // 10 frames of 40 ms each, as the frame count and the duration of frame 3 below show.
        GiftViewUtils frames = new GiftViewUtils(game, view, "star", 10, 40);
        AnimationDrawable animation = frames.setAnimToView();
        assertSame(animation, view.getDrawable());
        assertEquals(10, animation.getNumberOfFrames());
        assertEquals(40, animation.getDuration(3));
        assertTrue(animation.isOneShot());
        frames.startAnim();
        assertTrue(animation.isRunning());
        frames.stopAnim();
        assertFalse(animation.isRunning());
    }
}
