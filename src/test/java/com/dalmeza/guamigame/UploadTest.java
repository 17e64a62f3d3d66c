/*
 * Drives the WebView activity's LaomiGameApi bridge through avatar, photo and video uploads and
 * through the page's file input, with LocalServer recording requests and replying with answers set
 * per path. Each test calls a bridge method, then pick() plays the gallery activity the bridge
 * started and confirms one file, and awaitPage() waits for the JavaScript callback the page should
 * receive. setUp must run first: it starts the server, grants permissions, opens the activity,
 * writes a 960x480 JPEG and resets the picker's open clock. Between two picks in one test the main
 * looper is advanced a second so the second open is not ignored.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Photo and video upload through the bridge, and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;
    private LaomiGameApi api;
    private ShadowWebView web;
    private File photo;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Granted on the shadow application, so the permission checks made while opening the
        // gallery or camera pass without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        activity = Screens.open(WebViewActivity.class);
        web = PortalTest.web(activity);
        // The object the activity registered on the WebView under the name LaomiGameApi; tests
        // call its methods directly, as the page's script would.
        api = (LaomiGameApi) web.getJavascriptInterface("LaomiGameApi");
        photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 960-pixel width is what the file-input test later sees halved to 480 in the
            // compressed copy.
            Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // PictureSelector ignores an open within a second of the last; its clock restarts with each test
        Field lastOpen = DoubleUtils.class.getDeclaredField("lastClickTime");
        // set(null, ...) works because the field is static; zero puts the last open far in the
        // past.
        lastOpen.setAccessible(true);
        lastOpen.set(null, 0L);
        // Advances the main looper clock one second and runs the tasks that fall due, so work
        // posted while the activity opened is done before the test acts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The gallery the bridge opened, with the user's pick confirmed in it. */
    private PictureSelectorSupporterActivity pick(Activity from, File file) throws Exception {
        // getNextStartedActivity consumes the intent, so each pick() must follow exactly one
        // gallery open; a second call for the same open would get null.
        Intent gallery = shadowOf(from).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), gallery.getComponent().getClassName());
        PictureSelectorSupporterActivity picker = Screens.open(PictureSelectorSupporterActivity.class, gallery).get();
        // The first fragment of the supporter activity is taken to be the selector fragment.
        PictureCommonFragment fragment = (PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0);
        fragment.confirmSelect(LocalMedia.generateLocalMedia(picker, file.getPath()), false);
        Method done = PictureCommonFragment.class.getDeclaredMethod("dispatchTransformResult");
        done.setAccessible(true);
        // Invoked by reflection after confirmSelect; the tests then wait for its effect, which is
        // a crop start, an upload or a file-input answer depending on who opened the gallery.
        done.invoke(fragment);
        return picker;
    }

    private void awaitPage(String js) {
        // Polls until the last evaluated JavaScript equals the string exactly; only the most
        // recent evaluation is compared, so a match later overwritten by another call is missed.
        LocalServer.await(() -> js.equals(web.getLastEvaluatedJavascript()));
    }

    @Test
    public void photoIsPickedCroppedAndUploadedAsTheAvatar() throws Exception {
        LocalServer.answer("/user/upload_icon/", "{\"err_code\":0,\"url\":\"a.png\"}");
        // Arguments map to the query as app_id=1001, uid=77, token=tok, as the request check below
        // shows.
        api.getPhoto("1001", "77", "tok");
        PictureSelectorSupporterActivity picker = pick(activity, photo);
        // The picker starts the crop screen for a result, so it is read from the for-result queue,
        // not getNextStartedActivity.
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropped = Screens.open(UCropActivity.class, crop).get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropped).getResultCode());
        // Robolectric does not carry an activity result back on its own, so the crop screen's
        // result intent is handed to the picker here.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropped).getResultIntent());

        // The server's JSON answer reaches the page unchanged inside uploadresult.
        awaitPage("javascript:LaomiGameCallBack.uploadresult({\"err_code\":0,\"url\":\"a.png\"})");
        String request = LocalServer.requests.get(LocalServer.requests.size() - 1);
        assertTrue(request, request.startsWith("POST /user/upload_icon/?app_id=1001&token=tok&uid=77"));
        // The picked image goes as a multipart part named upfile.
        assertTrue(request.contains("name=\"upfile\""));
        assertTrue(request.contains("Content-Type: image/jpeg"));
    }

    @Test
    public void sendPhotoUploadsThePickToTheGivenAddressAndAnswersThePage() throws Exception {
        // The answer has spaces around it; the callback below carries msg 'done', so it is
        // trimmed, and success is err_code 100.
        LocalServer.answer("/upload/photo", " done ");
        api.sendPhoto("1001", "77", "tok", "https://api.gamehost.example/upload/photo");
        pick(activity, photo);
        awaitPage("javascript:LaomiGameCallBack.apicallback('sendPhoto',{err_code:100,msg:'done'})");
        // Here the query order is token, app_id, uid, unlike getPhoto's.
        assertEquals(1, LocalServer.count("POST /upload/photo?token=tok&app_id=1001&uid=77"));

        // Lets the picker's one-second guard on repeated opens pass before the second pick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        api.sendPhoto("", "", "", "https://api.gamehost.example/upload/missing");
        pick(activity, photo);
        awaitPage("javascript:LaomiGameCallBack.apicallback('sendPhoto',{err_code:101,msg:'onError'})");
        // With empty ids no query string is added, so the request line ends right after the path;
        // no answer is set for this path, which gives err_code 101 with msg 'onError'.
        assertEquals(1, LocalServer.count("POST /upload/missing\n"));
    }

    @Test
    public void videoIsCompressedWithProgressThenUploaded() throws Exception {
        File video = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 300 KiB of zero bytes, so the expected length below is 307200.
            out.write(new byte[300 * 1024]);
        }
        LocalServer.answer("/upload/video", "v1");
        api.sendVedio("1001", "77", "tok", "https://api.gamehost.example/upload/video");
        pick(activity, video);
        awaitPage("javascript:LaomiGameCallBack.apicallback('sendVedio',{err_code:100,msg:'v1'})");
        // The compressed temp.mp4 in the external cache keeps the source's length for this input.
        assertEquals(video.length(), new File(app.getExternalCacheDir(), "temp.mp4").length());
        String request = LocalServer.requests.get(LocalServer.requests.size() - 1);
        assertTrue(request.startsWith("POST /upload/video"));
        assertTrue(request.contains("Content-Type: video/mp4"));
    }

    @Test
    public void pageFileInputGetsOneCompressedPickOrAnEmptyAnswer() throws Exception {
        // web_view is a container; the system WebView is its first child.
        WebView system = (WebView) ((ViewGroup) activity.findViewById(com.qianguo.laomigame.R.id.web_view)).getChildAt(0);
        WebChromeClient client = shadowOf(system).getWebChromeClient();
        // A one-element array lets the lambda store the answer.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        // Returning true means the client keeps the callback and answers it later; the params
        // argument is null here.
        assertTrue(client.onShowFileChooser(system, callback, null));
        pick(activity, photo);
        LocalServer.await(() -> answer[0] != null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, answer[0]); // a file path, not a media id
        // Exactly one compress_ file is left in the cache dir, and its width 480 is half of the
        // 960-pixel source.
        File[] compressed = app.getCacheDir().listFiles((dir, name) -> name.startsWith("compress_"));
        assertEquals(1, compressed.length);
        assertEquals(480, BitmapFactory.decodeFile(compressed[0].getPath()).getWidth());

        // Cleared so the second wait sees only the new answer; the idle lets the one-second open
        // guard pass.
        answer[0] = null;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        client.onShowFileChooser(system, callback, null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        PictureSelectorSupporterActivity picker = Screens.open(PictureSelectorSupporterActivity.class, gallery).get();
        ((PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0)).onKeyBackFragmentFinish();
        LocalServer.await(() -> answer[0] != null);
        assertEquals(0, answer[0].length);
    }
}
