/*
 * Runs the portal's download features end to end. The page calls addDownloadTask on the bridge,
 * FileDownloader fetches from LocalServer, and progress reaches the page as javascript
 * LaomiGameCallBack.apicallback('download_status',...) calls. Robolectric does not run started
 * services and does not reset FileDownloader's state between tests, so setup starts its service by
 * hand, gives each test a new URL and points TasksManager2 at a fresh database. awaitPage gathers
 * every distinct script the page receives while it waits, because later callbacks replace the last
 * evaluated one. Other tests cover installed games, self-update with a notification, the download
 * manager screens and the task database.
 */
package com.dalmeza.guamigame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.LocalServer;
import com.dalmeza.Screens;
import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.guamigame.db.TasksManagerDBController;
import com.dalmeza.guamigame.download.TasksManager;
import com.dalmeza.guamigame.download.TasksManager2;
import com.dalmeza.guamigame.holder.TaskItemViewHolder;
import com.dalmeza.guamigame.receiver.UpDateReceiver;
import com.dalmeza.guamigame.model.TasksManagerModel;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.qianguo.laomigame.R;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Downloads through FileDownloader from a local server, installs, the task screens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Package name used for the game in most tests; installGame can register it as installed at a
     * given version.
     */
    static final String GAME = "com.example.game";
    // a new address per test: FileDownloader keeps its save folder, and so its task ids, for the process
    private final String url = "http://downloads.example/apk/game.apk?" + System.nanoTime();
    /**
     * 256 KiB of zeros served as the APK; tests compare only its length.
     */
    static final byte[] APK = new byte[256 * 1024];
    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;
    private LaomiGameApi api;
    private ShadowWebView web;
    /**
     * Every distinct script the page received, in arrival order, as gathered by awaitPage across
     * calls within one test.
     */
    private final List<String> pageCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        LocalServer.answer("/apk/game.apk", APK);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // kept between tests otherwise
        // callbacks one message each: a batch pending when Robolectric clears the looper would hold later ones
        FileDownloader.disableAvoidDropFrame();
        // Opening the portal creates the bridge, and any service start it records is run by
        // runServices at the end of setup.
        activity = Screens.open(WebViewActivity.class);
        // the older flow's manager is built once for the process: point it at this test's database
        java.lang.reflect.Field db = TasksManager2.class.getDeclaredField("dbController");
        db.setAccessible(true);
        // Replacing the controller by reflection and emptying the model list keeps tasks from
        // earlier tests out of this one.
        db.set(TasksManager2.getImpl(activity), new TasksManagerDBController(activity));
        TasksManager2.getImpl(activity).setModelList(new ArrayList<>());
        web = PortalTest.web(activity);
        api = (LaomiGameApi) web.getJavascriptInterface("LaomiGameApi");
        runServices();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** Robolectric records started services without running them: start FileDownloader's, as Android would. */
    void runServices() {
        // Drains every recorded service start. Only FileDownloader's shared main-process service
        // is created and given a start command; other intents are taken off the queue and dropped.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(FileDownloadService.SharedMainProcessService.class.getName())) {
                // startCommand(0, 1) means no flags and start id 1.
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Registers a package with a version code and a launcher activity named pkg.Main. The package
     * manager can then report its version and resolve a launch intent for it.
     */
    static void installGame(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the page got a call containing the part, keeping every call seen. */
    void awaitPage(String part) {
        // Only calls gathered from this point on count toward the match, while earlier ones stay
        // in pageCalls for the test to inspect.
        int from = pageCalls.size();
        LocalServer.await(() -> {
            String js = web.getLastEvaluatedJavascript();
            // A script equal to the last one kept is taken as the same call, so repeated identical
            // progress messages add a single entry.
            if (js != null && (pageCalls.isEmpty() || !pageCalls.get(pageCalls.size() - 1).equals(js))) {
                pageCalls.add(js);
            }
            // Services started while waiting are run on each pass too.
            runServices();
            // && binds tighter than ||, so this holds when the latest script contains the part or
            // any call gathered since from does.
            return js != null && js.contains(part) || pageCalls.subList(from, pageCalls.size()).stream().anyMatch(c -> c.contains(part));
        });
    }

    /**
     * The nine-argument form; the last argument has spaces around it, and the stored game info is
     * expected to be trimmed.
     */
    void add(String version) {
        api.addDownloadTask("14509368000", "侠隐风云", url, "http://static.game-portal.example/i.png", GAME, version, "9", "10:00", " 极高品质 ");
    }

    @Test
    public void installedGameAtTheAskedVersionStarts() {
        installGame(app, GAME, 3);
        add("3");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAME, start.getComponent().getPackageName());
        assertEquals("app", start.getStringExtra("appext"));
        assertEquals(0, LocalServer.count("/apk/game.apk"));
    }

    @Test
    public void downloadReportsProgressPausesRestartsCompletesAndInstalls() {
        // A slow answer keeps the download in progress long enough to pause it.
        LocalServer.slow.add("/apk/game.apk");
        // Before any task exists, the status for this game, not installed in this test, is 2.
        assertEquals(2, api.getDownloadAppStaus("1", "侠隐风云", url, "", GAME, "3", "", "", ""));
        add("3");
        // Progress callbacks carry err_code 100, the status and then the package name, and the
        // check matches that prefix in any gathered call.
        awaitPage("status:'progress'");
        assertTrue(pageCalls.stream().anyMatch(c -> c.startsWith(
                "javascript:LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'progress',packagename:'" + GAME + "'")));
        // The task is stored in the database with the package name and the trimmed game info.
        List<TasksManagerModel> stored = new TasksManagerDBController(activity).getAllTasks();
        assertEquals(1, stored.size());
        assertEquals(GAME, stored.get(0).getPackagename());
        assertEquals("极高品质", stored.get(0).getGameinfo());
        // Once a task exists, the status comes from FileDownloader's status codes.
        assertEquals(FileDownloadStatus.progress, api.getDownloadAppStaus("1", "侠隐风云", url, "", GAME, "3", "", "", ""));

        add("3"); // while downloading: paused
        awaitPage("status:'paused'");
        add("3"); // paused: restarted
        awaitPage("status:'completed'");
        // The completed file has the full APK length.
        assertEquals(APK.length, new java.io.File(stored.get(0).getPath()).length());
        assertEquals(FileDownloadStatus.completed, api.getDownloadAppStaus("1", "侠隐风云", url, "", GAME, "3", "", "", ""));
        // auto-install is on unless the page turned it off; installs from unknown sources are not allowed yet
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        add("3"); // completed: installed
        // The install intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.qianguo.laomigame:yyw", install.getData().getAuthority());
    }

    @Test
    public void statusWithoutATaskComesFromTheInstalledVersion() {
        // With no task, the status compares installed version 2 with the asked version: asking for
        // 3 gives 1, while asking for the equal 2 gives 4.
        installGame(app, GAME, 2);
        assertEquals(1, api.getDownloadAppStaus("1", "g", url, "", GAME, "3", "", "", ""));
        assertEquals(4, api.getDownloadAppStaus("1", "g", url, "", GAME, "2", "", "", ""));
        // checkAppInstalled and getAppVersionCode read the package manager; an absent package
        // gives false and 0.
        assertTrue(api.checkAppInstalled(GAME));
        assertEquals(2, api.getAppVersionCode(GAME));
        assertFalse(api.checkAppInstalled("com.example.none"));
        assertEquals(0, api.getAppVersionCode("com.example.none"));
    }

    @Test
    public void emuiInstallTipComesFirstAndCanBeSilenced() {
        // On a HUAWEI manufacturer the install tip shows before any task is created. Auto-install
        // is off, so no settings screen follows completion.
        ShadowBuild.setManufacturer("HUAWEI");
        api.setIsAutoInstallApk(0);
        add("3");
        View tip = activity.findViewById(R.id.web_tipview);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(0, TasksManager.getImpl().getTaskCounts());
        // Ticking the do-not-show-again option and confirming hides the tip and adds the task; a
        // later task for another package no longer shows the tip.
        tip.findViewById(R.id.ll_installtip_nottip).performClick();
        activity.findViewById(R.id.bt_installtip_confirm).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(1, TasksManager.getImpl().getTaskCounts());
        awaitPage("status:'completed'");
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // auto-install turned off

        // Nothing answers other.apk, so the server returns 404 and FileDownloader reports an
        // error. Deriving the query from url keeps the address new in each test.
        String otherUrl = "http://downloads.example/apk/other.apk?" + url.hashCode();
        api.addDownloadTask("2", "另一个", otherUrl, "", "com.example.other", "1", "", "", "");
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(2, TasksManager.getImpl().getTaskCounts());
        int other = TasksManager.getImpl().getIdBypackagename("com.example.other"); // nothing answers: it fails
        // Both the manager's status and the bridge's status must reach error.
        LocalServer.await(() -> TasksManager.getImpl().getStatusIgnoreCompleted(other) == FileDownloadStatus.error);
        LocalServer.await(() -> api.getDownloadAppStaus("2", "", otherUrl, "", "com.example.other", "1", "", "", "") == FileDownloadStatus.error);
        api.addDownloadTask("2", "另一个", otherUrl, "", "com.example.other", "1", "", "", ""); // tried again
        // The retry makes a second request for the same file, which fails again.
        LocalServer.await(() -> LocalServer.count("/apk/other.apk") == 2);
        LocalServer.await(() -> TasksManager.getImpl().getStatusIgnoreCompleted(other) == FileDownloadStatus.error);
    }

    @Test
    public void selfUpdateDownloadsWithANotificationWhoseBroadcastReopensThePortalToInstall() {
        // A task whose package name equals the app's own takes the self-update path: a separate
        // download with a notification.
        LocalServer.answer("/apk/guami.apk", APK);
        LocalServer.slow.add("/apk/guami.apk");
        String url = "http://downloads.example/apk/guami.apk";
        api.addDownloadTask("1", "瓜米游戏", url, "", "com.qianguo.laomigame", "2", "", "", "");
        // Without permission to install unknown apps, the bridge first opens that settings screen
        // and downloads nothing.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(0, LocalServer.count("/apk/guami.apk"));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Returning from settings with the permission granted starts the download, and
        // isDownloadingGuamiApp is true while it runs.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        LocalServer.await(api::isDownloadingGuamiApp);
        // installs from unknown sources are turned off again before the download ends
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        LocalServer.await(() -> !api.isDownloadingGuamiApp());
        // The update is saved as guamiapp.apk in the external files directory. Because the
        // permission was revoked, finishing opens settings again rather than installing.
        File apk = new File(app.getExternalFilesDir(null), "guamiapp.apk");
        assertEquals(APK.length, apk.length());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // When done, notification 13145 shows 100 percent. Its content intent is a broadcast to
        // UpDateReceiver carrying the APK path under "packagepath".
        Notification done = shadowOf(nm).getNotification(13145);
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent broadcast = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(UpDateReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals(apk.getPath(), broadcast.getStringExtra("packagepath"));
        // The receiver reopens WebViewActivity. Opened with install permission, the portal starts
        // the install and cancels the notification.
        new UpDateReceiver().onReceive(app, broadcast);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reopen.getComponent().getClassName());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Screens.open(WebViewActivity.class, reopen);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qianguo.laomigame:yyw", install.getData().getAuthority());
        assertNull(shadowOf(nm).getNotification(13145));
    }

    @Test
    public void failedSelfUpdateShowsTheError() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A 404 on the update shows a toast starting with "下载失败,请检查网络" and leaves the downloading
        // flag false.
        api.addDownloadTask("1", "瓜米游戏", "http://downloads.example/apk/missing.apk", "", "com.qianguo.laomigame", "2", "", "", "");
        LocalServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败,请检查网络"));
        assertFalse(api.isDownloadingGuamiApp());
    }

    /**
     * Finds the laid-out row whose name text matches, or returns null. Only attached children are
     * searched, so a row scrolled out of view is not found.
     */
    private TaskItemViewHolder row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskItemViewHolder holder = (TaskItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.taskNameTv.getText().toString().equals(name)) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void downloadManagerListsTasksWithTheirActionsAndDeletesInEditMode() {
        // This leaves one completed task for the game and one paused task for the other package
        // before the manager screen opens.
        api.setIsAutoInstallApk(0);
        add("3");
        awaitPage("status:'completed'");
        LocalServer.answer("/apk/other.apk", APK);
        LocalServer.slow.add("/apk/other.apk");
        api.addDownloadTask("20", "另一个", "http://downloads.example/apk/other.apk?" + url.hashCode(), "", "com.example.other", "1", "", "", "");
        awaitPage("status:'progress'");
        api.addDownloadTask("20", "另一个", "http://downloads.example/apk/other.apk?" + url.hashCode(), "", "com.example.other", "1", "", "", "");
        awaitPage("status:'paused'");

        // goToDownloadTask starts DownLoadActivity listing both tasks. The completed row shows its
        // install button in place of the progress button, and the paused row offers "开始".
        api.goToDownloadTask();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), open.getComponent().getClassName());
        DownLoadActivity screen = Screens.open(DownLoadActivity.class, open).get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        TaskItemViewHolder game = row(list, "侠隐风云");
        TaskItemViewHolder other = row(list, "另一个");
        assertEquals(View.VISIBLE, game.task_installbutton.getVisibility());
        assertEquals(View.GONE, game.task_progressbutton.getVisibility());
        assertEquals("开始", other.task_progressbutton.getText().toString());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Install uses the same FileProvider URI. Tapping the paused row resumes it, and its label
        // changes to "暂停".
        game.task_installbutton.performClick();
        assertEquals("com.qianguo.laomigame:yyw", shadowOf(app).getNextStartedActivity().getData().getAuthority());
        other.task_progressbutton.performClick();
        assertEquals("暂停", other.task_progressbutton.getText().toString());
        awaitPage("status:'completed',packagename:'com.example.other'");

        // After the game is installed at version 3 and the list is refreshed, its row's button
        // reads "打开" and launches the game.
        installGame(app, GAME, 3);
        screen.postNotifyDataChanged();
        LocalServer.await(() -> row(list, "侠隐风云").task_progressbutton.getText().toString().equals("打开"));
        row(list, "侠隐风云").task_progressbutton.performClick();
        assertEquals(GAME, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        // Edit mode shows the delete buttons and the finish button. Deleting removes the row, the
        // database entry and the manager's id for the package, which then answers -1.
        screen.findViewById(R.id.taskmanger_btedit).performClick();
        LocalServer.await(() -> row(list, "侠隐风云").task_delebutton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.taskmanger_btfinsh).getVisibility());
        row(list, "侠隐风云").task_delebutton.performClick();
        LocalServer.await(() -> list.getChildCount() == 1);
        assertEquals(1, new TasksManagerDBController(activity).getAllTasks().size());
        assertEquals(-1, TasksManager.getImpl().getIdBypackagename(GAME));
        TasksManager.getImpl().deletaskViewHolder(12345); // not listed: nothing else goes
        assertEquals(1, TasksManager.getImpl().getTaskCounts());
    }

    @Test
    public void olderCallsOpenTheTaskScreenWhichDownloadsAndShowsProgress() {
        installGame(app, "com.example.installed", 1);
        // The older check-installed call launches an installed package directly instead of
        // downloading it.
        api.addDownloadTaskIscheckinstalled("1", "装了", url, "", "com.example.installed", "1");
        assertEquals("com.example.installed", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        LocalServer.slow.add("/apk/game.apk");
        // The eight-argument form is the older flow. It opens TasksManagerActivity with the player
        // count in "gameplayercount" instead of reporting to the page.
        api.addDownloadTask("14509368000", "侠隐风云", url, "http://static.game-portal.example/i.png", GAME, "9", "10:00", "好玩");
        LocalServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TasksManagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9", open.getStringExtra("gameplayercount"));
        ActivityController<TasksManagerActivity> controller = Screens.open(TasksManagerActivity.class, open);
        TasksManagerActivity screen = controller.get();
        // Opening the task screen starts the download service, which has to be run by hand here
        // too.
        runServices();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // While downloading, the row offers "暂停" and shows the count as "9人在玩". When done, the
        // install button appears and the progress button reads "删除".
        LocalServer.await(() -> row(list, "侠隐风云") != null && row(list, "侠隐风云").task_progressbutton.getText().toString().equals("暂停"));
        assertEquals("9人在玩", row(list, "侠隐风云").task_tv_playercount.getText().toString());
        LocalServer.await(() -> row(list, "侠隐风云").task_installbutton.getVisibility() == View.VISIBLE);
        assertEquals("删除", row(list, "侠隐风云").task_progressbutton.getText().toString());
        assertEquals(APK.length, new File(new TasksManagerDBController(screen).getAllTasks().get(0).getPath()).length());

        // Clicking "删除" removes the row and the database entry.
        row(list, "侠隐风云").task_progressbutton.performClick();
        LocalServer.await(() -> list.getChildCount() == 0);
        assertTrue(new TasksManagerDBController(screen).getAllTasks().isEmpty());
        controller.destroy();
    }

    @Test
    public void installedPackageRemovesItsTaskWhenAutoDeleteIsOnAndTellsThePage() {
        api.setIsAutoInstallApk(0);
        add("3");
        awaitPage("status:'completed'");
        String path = new TasksManagerDBController(activity).getAllTasks().get(0).getPath();

        // An ACTION_PACKAGE_ADDED broadcast for the game sends status 'install' to the page. With
        // delete-after-install still 0, the task stays.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        awaitPage("status:'install'");
        assertEquals("javascript:LaomiGameCallBack.apicallback('download_status',{err_code:100,status:'install',packagename:'" + GAME + "'})",
                web.getLastEvaluatedJavascript());
        assertEquals(1, TasksManager.getImpl().getTaskCounts());

        // With the flag at 1, the same broadcast deletes the task, its database row and the APK
        // file.
        api.setIsInstallApkDelete(1);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        LocalServer.await(() -> TasksManager.getImpl().getTaskCounts() == 0);
        assertTrue(new TasksManagerDBController(activity).getAllTasks().isEmpty());
        assertFalse(new File(path).exists());

        // a game of the older flow goes too, with its screen open and after it closed
        for (boolean open : new boolean[] {true, false}) {
            // The loop flag is part of the package name, so each pass gets its own package and
            // URL.
            String game = "com.example.older" + open;
            // Each older-flow task opens its own TasksManagerActivity, whose service must be run
            // by hand.
            api.addDownloadTaskIscheckinstalled("1", game, url + game, "", game, "1");
            ActivityController<TasksManagerActivity> controller =
                    Screens.open(TasksManagerActivity.class, shadowOf(activity).getNextStartedActivity());
            runServices();
            RecyclerView list = controller.get().findViewById(R.id.recycler_view);
            LocalServer.await(() -> row(list, game) != null && row(list, game).task_installbutton.getVisibility() == View.VISIBLE);
            // The earlier tasks were deleted, so index 0 is this pass's task.
            File apk = new File(new TasksManagerDBController(activity).getAllTasks().get(0).getPath());
            assertTrue(apk.exists());
            // With the screen destroyed before the broadcast, the file and row must still go. With
            // it open, the row must also leave the list.
            if (!open) {
                controller.destroy();
            }
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game)));
            LocalServer.await(() -> !apk.exists());
            assertTrue(new TasksManagerDBController(activity).getAllTasks().isEmpty());
            if (open) {
                LocalServer.await(() -> list.getChildCount() == 0);
                controller.destroy();
            }
        }
    }

    @Test
    public void databaseListsTasksInReverseQueryOrderWithIdsFromUrlAndPath() {
        TasksManagerDBController db = new TasksManagerDBController(activity);
        // addTask returns a model whose id is FileDownloadUtils.generateId(url, path). Repeating a
        // url and path, or giving an empty url, returns null.
        TasksManagerModel first = db.addTask(1, "一", "http://downloads.example/a.apk", "", "/p/a.apk", "com.a", "1", "t", "i");
        TasksManagerModel second = db.addTask(2, "二", "http://downloads.example/b.apk", "", "/p/b.apk", "com.b", "2", "t", "i");
        assertEquals(com.liulishuo.filedownloader.util.FileDownloadUtils.generateId("http://downloads.example/a.apk", "/p/a.apk"), first.getId());
        assertNull(db.addTask(3, "一", "http://downloads.example/a.apk", "", "/p/a.apk", "com.a", "1", "t", "i"));
        assertNull(db.addTask(4, "空", "", "", "/p/c.apk", "com.c", "1", "t", "i"));
        List<TasksManagerModel> all = db.getAllTasks(); // the id is the row id: the query runs by id
        // Rows come back with the larger id first.
        assertEquals(Math.max(first.getId(), second.getId()), all.get(0).getId());
        assertEquals(Math.min(first.getId(), second.getId()), all.get(1).getId());
        // deleTask returns true for an existing id, leaving one task.
        assertTrue(db.deleTask(second.getId()));
        assertEquals(1, db.getAllTasks().size());
    }
}
