/*
 * Tests with Robolectric how gift animations and scrolling danmu text play when the bridge object
 * of a portal screen is called as page script would call it. setUp starts the local server and
 * clears the static danmu controller by reflection. It also grants storage reading so no tip
 * dialog opens, turns on real view animations, opens the screen and takes the bridge from its
 * WebView through PortalTest.web. giftFiles writes the files a gift reads, and idle moves the main
 * looper clock so queued steps run. The tests then check shown dialogs and the last child of the
 * base view for text, images, frame counts, timings and order of play.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.guamigame.view.DanMuViewController;
import com.qianguo.laomigame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/** Gift effects and danmu, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * The Robolectric application, used for the external cache directory and for granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;
    /**
     * Bridge object found on the screen's WebView; each call on it stands for a call from page
     * script.
     */
    private LaomiGameApi api;

    @Before
    public void setUp() throws Exception {
        // Started before any screen opens, as PortalTest does too.
        LocalServer.start();
        // the danmu controller is made once per process, with the first portal screen
        Field controller = DanMuViewController.class.getDeclaredField("mDanMuViewController");
        controller.setAccessible(true);
        // Setting the static field to null means the screen opened next gets a new controller
        // instead of one tied to a screen an earlier test closed.
        controller.set(null, null);
        // Also keeps the shown-dialog list to gift dialogs only, which the dialog counts in the
        // gift tests rely on.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE); // no permission tip
        // Without real view animations the danmu slide animations could not be read from the view
        // and run by finishAnimation.
        ShadowView.setUseRealViewAnimations(true);
        activity = Screens.open(WebViewActivity.class);
        api = (LaomiGameApi) PortalTest.web(activity).getJavascriptInterface("LaomiGameApi");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** Frames gift_0.png ... in cache/amin/gift/, the VIP badge and the gift's sound, as initAssetsFile unpacks them. */
    public static void giftFiles(Application app, String gift, int frames) throws Exception {
        File amin = new File(app.getExternalCacheDir(), "amin");
        new File(amin, gift).mkdirs();
        new File(amin, "vip").mkdirs();
        new File(amin, "giftvoice").mkdirs();
        // Frame i is written as gift_i.png in the gift's folder, so 66 frames of rose give
        // rose_0.png to rose_65.png.
        for (int i = 0; i < frames; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(amin, gift + "/" + gift + "_" + i + ".png"))) {
                out.write(PortalTest.PNG);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(amin, "vip/vip2.png"))) {
            out.write(PortalTest.PNG);
        }
        File sound = new File(amin, "giftvoice/" + gift + ".mp3");
        sound.createNewFile();
        // The sound file stays empty; registering MediaInfo(3000, 0) makes a shadow player given
        // this path report 3000 ms of length with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void idle(long ms) {
        // Runs every main looper task that falls due within the next ms milliseconds of shadow
        // time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void giftsPlayOneAtATimeWithFramesBadgesAvatarsAndSound() throws Exception {
        giftFiles(app, "rose", 66);
        // Two gifts are queued back to back; the first carries count "10" and sender "甲".
        api.startGiftShow("rose", "2", "0", "http://static.game-portal.example/a1.png",
                "http://static.game-portal.example/a2.png", "10", "甲", "乙");
        api.startGiftShow("rose", "0", "0", "http://static.game-portal.example/a1.png",
                "http://static.game-portal.example/a2.png", "3", "丙", "丁");
        // After 600 ms only the first has opened, so one dialog has been shown.
        idle(600);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        assertEquals("x10", ((TextView) gift.findViewById(R.id.tv_givesize)).getText().toString());
        assertEquals("甲", ((TextView) gift.findViewById(R.id.tv_givename1)).getText().toString());
        // For these arguments the first badge slot gets a bitmap and the second stays empty.
        assertTrue(((ImageView) gift.findViewById(R.id.im_guajian1)).getDrawable() instanceof BitmapDrawable);
        assertNull(((ImageView) gift.findViewById(R.id.im_guajian2)).getDrawable());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) gift.findViewById(R.id.frame_animation)).getDrawable();
        assertEquals(66, frames.getNumberOfFrames());
        // 66 frames at 55 ms each.
        assertEquals(55, frames.getDuration(0));
        assertTrue(frames.isRunning());

        // 66 × 55 = 3630 ms, one full pass of the frames, after which the dialog has closed.
        idle(66 * 55);
        assertFalse(gift.isShowing());
        idle(1500); // the next waits until the one before has had its turn
        // At 600 + 3630 + 1500 = 5730 ms the second gift has still not opened.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        idle(1500);
        // By 7230 ms it has, as the second dialog ever shown, with its own count.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("x3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_givesize)).getText().toString());
    }

    @Test
    public void giftByFrameShowsAtOnceForItsFrameTimeAndCount() throws Exception {
        giftFiles(app, "car", 20);
        api.startGiftShowByFrame("car", "0", "2", "http://static.game-portal.example/a1.png",
                "http://static.game-portal.example/a2.png", "1", "甲", "乙", "40", "20");
        // Unlike startGiftShow, this call shows the dialog at once, with no looper time passed.
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        idle(10);
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) gift.findViewById(R.id.frame_animation)).getDrawable();
        assertEquals(20, frames.getNumberOfFrames());
        // The last two arguments give the frame time (40 ms) and the frame count (20).
        assertEquals(40, frames.getDuration(0));
        // Here the second badge slot is filled, unlike in the first gift test.
        assertNotNull(((ImageView) gift.findViewById(R.id.im_guajian2)).getDrawable());
        // 20 × 40 = 800 ms of frames; at 10 + 750 = 760 ms the dialog still shows, and by 860 ms
        // it has closed.
        idle(20 * 40 - 50);
        assertTrue(gift.isShowing());
        idle(100);
        assertFalse(gift.isShowing());
    }

    @Test
    public void giftWithFewerFramesThanItsCountAndNoSoundStillPlaysTheFramesItHas() throws Exception {
        giftFiles(app, "lily", 10);
        // Clears the media info that giftFiles registered, so the sound path has none.
        ShadowMediaPlayer.resetStaticState(); // no sound for it
        api.startGiftShowByFrame("lily", "0", "0", "", "", "1", "甲", "乙", "40", "66");
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.frame_animation)).getDrawable();
        // Only 10 frame files exist, so 10 frames play although the count argument asks for 66.
        assertEquals(10, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
    }

    /** Runs a view's animation to its end, as drawn frames would. */
    private static void finishAnimation(View view) {
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call at the current time starts the animation; the second, one duration hint
        // later (start offset plus duration and repeats), takes it to its end so end listeners
        // run.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.computeDurationHint(), new Transformation());
    }

    /** The slide in and the slide out of a danmu. */
    private static Animation[] slides(View view) {
        // The set's children come in the order added: index 0 slides in, index 1 slides out.
        return ((AnimationSet) view.getAnimation()).getAnimations().toArray(new Animation[0]);
    }

    private View danmu() {
        // Returns the base view's last child only if it holds a danmu text view, so null means no
        // danmu has been added yet.
        ViewGroup base = activity.findViewById(R.id.base_view);
        View last = base.getChildAt(base.getChildCount() - 1);
        return last.findViewById(R.id.danmu_text) != null ? last : null;
    }

    @Test
    public void danmuSlideAcrossOneAtATime() {
        // The bold tags are read as markup: the shown text is "欢迎来玩" without them.
        api.showDanmu("danmu_level_1_3", "<b>欢迎</b>来玩");
        api.showDanmu("danmu_level_1_3", "第二条");
        // Right after the calls nothing is drawn; the danmu appears only once looper time passes.
        assertNull(danmu());
        idle(600);
        View shown = danmu();
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("欢迎来玩", ((TextView) shown.findViewById(R.id.danmu_text)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.danmu_img)).getDrawable());
        Animation[] slides = slides(shown); // in 3 s, held 2 s, out 3 s
        assertEquals(3000, slides[0].getDuration());
        assertEquals(3000, slides[1].getDuration());
        // The slide out starts at 3000 ms in plus 2000 ms held = 5000 ms.
        assertEquals(5000, slides[1].getStartOffset());
        finishAnimation(shown);
        // The danmu view is hidden once its animation ends.
        assertEquals(View.GONE, shown.getVisibility());
        // At 600 + 8800 = 9400 ms the first text is still set.
        idle(8800);
        assertEquals("欢迎来玩", ((TextView) shown.findViewById(R.id.danmu_text)).getText().toString());
        idle(200); // the next one 9 s after the first
        // The second danmu reuses the same view rather than adding a new child.
        assertSame(shown, danmu());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("第二条", ((TextView) shown.findViewById(R.id.danmu_text)).getText().toString());
    }

    @Test
    public void danmuIsDrawnIntoTheLatestPortalScreen() {
        // Closes the setUp screen and opens a new one, whose bridge is then used.
        Screens.closeAll();
        activity = Screens.open(WebViewActivity.class);
        ((LaomiGameApi) PortalTest.web(activity).getJavascriptInterface("LaomiGameApi")).showDanmu("danmu_level_1_3", "新");
        idle(600);
        // The text lands in the new screen's base view, so the controller follows the screen
        // opened last.
        assertEquals("新", ((TextView) danmu().findViewById(R.id.danmu_text)).getText().toString());
    }

    @Test
    public void danmuDurationFromTheDebugButtons() {
        for (int i = 0; i < 10; i++) {
            // Each click takes 100 ms off the duration, so ten clicks take 1000 ms off.
            activity.findViewById(R.id.bt_frmedown).performClick();
        }
        assertEquals("2000", ((TextView) activity.findViewById(R.id.tv_sensers)).getText().toString());
        api.showDanmu("danmu_level_1_3", "快");
        idle(600);
        Animation[] slides = slides(danmu());
        assertEquals(2000, slides[0].getDuration());
        assertEquals(2000, slides[1].getDuration());
        // Both slides now last 2000 ms and the hold stays 2000 ms: 2000 + 2000 = 4000.
        assertEquals(4000, slides[1].getStartOffset());
    }
}
