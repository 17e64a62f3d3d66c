/*
 * Keeps one process-wide list of download models, loaded from the database, in step with the
 * FileDownloader library, and passes each download event on to registered observers. Every task it
 * starts gets a listener that routes callbacks back into the singleton. There the matching models'
 * byte counts and status are updated before observers are told. init must run first, since
 * modelList, dbController and the stored activity are only set there. A completed download can
 * start an APK install, which on newer Android versions may first open the unknown-sources
 * settings screen and resume from onActivityResult.
 */
package com.dalmeza.guamigame.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dalmeza.guamigame.Constant;
import com.dalmeza.guamigame.DgameFileProvider;
import com.dalmeza.guamigame.db.TasksManagerDBController;
import com.dalmeza.guamigame.model.TasksManagerModel;
import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TasksManager implements DownLoadObservable {

    private TasksManagerDBController dbController;
    /**
     * Shared in-memory list of saved tasks. Every lookup and every callback scans it linearly, and
     * it stays null until init runs.
     */
    private List<TasksManagerModel> modelList;
    /**
     * Held so onDestroy can unregister the same object that onCreate added. It stays null when
     * onCreate finds the service already connected.
     */
    private FileDownloadConnectListener listener;
    /**
     * Static activity used as the context for the preferences lookup and the auto-install in
     * completed, and for installs started from addTask.
     */
    private static Activity mActivity;
    /**
     * Every notifier walks this list with for-each, so an observer that calls add or remove from
     * inside a callback causes a ConcurrentModificationException.
     */
    private List<DownLoadObserver> mDownLoadObservers = new ArrayList<>();

    /**
     * Loads all saved tasks and checks each against the downloader's own record for its url and
     * path. Completed and progress are kept; every other status, error included, becomes paused.
     * isdele is reset to false on each model. Returns the singleton rather than this, so chaining
     * on the result always reaches the shared instance.
     */
    public TasksManager init(Activity mactivity) {
        this.mActivity=mactivity;
        dbController = new TasksManagerDBController(mactivity);
        modelList = dbController.getAllTasks();
        for (TasksManagerModel model :
                modelList) {
            model.setIsdele(false);
            int status = FileDownloader.getImpl().getStatus(model.getUrl(), model.getPath());
            switch (status) {
                case FileDownloadStatus.completed:
                    model.setStatus(FileDownloadStatus.completed);
                    break;
                case FileDownloadStatus.progress:
                    model.setStatus(FileDownloadStatus.progress);
                    break;
                default:
                    model.setStatus(FileDownloadStatus.paused);
                    break;
            }
        }
        return HolderClass.INSTANCE;
    }

    /**
     * Returns the instance that init fills. Calling list-based methods before init leaves
     * modelList null.
     */
    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE on first access to this holder, and class initialization makes that
     * thread-safe without locks.
     */
    private static class HolderClass {
        private final static TasksManager INSTANCE = new TasksManager();
    }

    public List<TasksManagerModel> getModelList() {
        return modelList;
    }

    /**
     * Replaces the shared list outright; later callbacks update only models in the new list.
     */
    public void setModelList(List<TasksManagerModel> modelList) {
        this.modelList = modelList;
    }

    private TasksManager() {
    }

    /**
     * Starts a fresh task for the model's url and path, with a listener that passes every event
     * back into the singleton. Before the start, every listed model with the same package name is
     * given the new task id, because callbacks match models by id.
     */
    public void addAndStartedWithViewHolder(TasksManagerModel model) {
        // setCallbackProgressTimes caps progress callbacks at 300 per download, which limits how
        // often models and observers are updated on large files.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(300)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        TasksManager.getImpl().completed(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        TasksManager.getImpl().error(task, e);
                    }

                    // Warnings are dropped. started and connected are not overridden here, so this
                    // listener does not forward them.
                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        for (TasksManagerModel m :
                modelList) {
            if (model.getPackagename().equals(m.getPackagename())) {
                m.setId(task.getId());
            }
        }
        // The tag carries the package name, so it travels with the task into every callback.
        task.setTag(model.getPackagename());
        task.start();
    }


    /**
     * Removes a task in three separate steps. First the downloader's data for the model's id and
     * path, only when a model is found. Then the database row by id, tried even when no model
     * matches. Last the in-memory entry.
     */
    public void deletaskViewHolder(final int id) {
        final TasksManagerModel removedModel = getById(id);
        // Short-circuit evaluation keeps getId from being called on null. The failure log covers
        // both a missing model and a failed clear.
        if (removedModel != null && FileDownloader.getImpl().clear(removedModel.getId(), removedModel.getPath())) {
            Yayalog.loger("下载器删除task成功");
        }else{
            Yayalog.loger("下载器删除shibai");
        }
        if (dbController.deleTask(id)) {
            Yayalog.loger("删除task成功");
        }
        if (removedModel != null) {
            modelList.remove(removedModel);
        }
    }

    /**
     * Relies on getById finding the id; an unknown id yields null there and a NullPointerException
     * here.
     */
    public String getPackagenamebyid(int id) {
        return getById(id).getPackagename();
    }
    public void updateViewHolder(final int id, final RecyclerView.ViewHolder holder) {
        Yayalog.loger(id + "添加");
        Yayalog.loger(id + "添加");
        TasksManagerModel model = getById(id);
        FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath());
        Yayalog.loger(id + "setTagholder添加");
    }

    /**
     * Clears the field after removal, so a later onCreate can register a fresh listener.
     */
    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * Binds the download service only when it is not already connected, and stores the connect
     * listener in the field so onDestroy can remove it.
     */
    public void onCreate() {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            FileDownloader.getImpl().addServiceConnectListener(listener = new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    Yayalog.loger("下载服务绑定");
                }

                @Override
                public void disconnected() {
                }
            });
        }
    }

    public void onDestroy() {
        unregisterServiceConnectionListener();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Positional access; throws IndexOutOfBoundsException outside 0 to getTaskCounts() minus 1.
     */
    public TasksManagerModel get(final int position) {
        return modelList.get(position);
    }

    /**
     * Returns the first model whose id matches, or null. Ids come from
     * FileDownloadUtils.generateId in addTask, or from the task id set in
     * addAndStartedWithViewHolder.
     */
    public TasksManagerModel getById(final int id) {
        TasksManagerModel taskindex=null;
        for (TasksManagerModel task :
                modelList) {
            if (task.getId() == id) {
                taskindex=task;
                break;
            }
        }
        return taskindex;
    }

    /**
     * The first model with an equal package name wins, and -1 is returned when none matches. Each
     * model needs a non-null package name, or equals throws.
     */
    public int getIdBypackagename(String mpackagename) {
        for (TasksManagerModel task : modelList) {
            if (task.getPackagename().equals(mpackagename)) {
                return task.getId();
            }
        }
        return -1;
    }

    /**
     * Reports the cached status of the first model with this url, not the downloader's live
     * status. Returns 100 when no model matches.
     */
    public int getAppDownLoadStatus(String url) {
        int temp = 100;
        for (TasksManagerModel task : modelList) {
            if (task.getUrl().equals(url)) {
                temp = task.getStatus();
                break;
            }
        }
        return temp;
    }

    /**
     * Asks the downloader directly, so the answer can differ from a model's cached status until
     * the next callback updates it.
     */
    public int getStatus(final int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    /**
     * Same cached lookup as getAppDownLoadStatus, including 100 for an unknown url; the
     * id-and-path overload asks the downloader instead.
     */
    public int getStatus(String url) {
        int statu = 100;
        for (TasksManagerModel task : modelList) {
            if (task.getUrl().equals(url)) {
                statu = task.getStatus();
                break;
            }
        }
        return statu;
    }

    public int getStatusIgnoreCompleted(final int id) {
        return FileDownloader.getImpl().getStatusIgnoreCompleted(id);
    }

    /**
     * Live counts from the downloader, unlike the soFar and total values that callbacks cache on
     * each model.
     */
    public long getTotal(final int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(final int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    /**
     * One entry point for a download request, keyed by the id the library derives from url and
     * save path. An existing model is acted on by status and returned without a new row. A new
     * request gets a database row, joins modelList if the insert returned a model, and then starts
     * a task. gameid is not used in building the model.
     */
    public TasksManagerModel addTask(final int gameid, final String gamename, final String url, final String iconurl,String packagename,String gameplayercount,String gameopenservicetime,String gameinfo) {
        // createPath returns null for an empty url, so the check below covers both values. A null
        // result tells the caller nothing was queued.
        String path = createPath(url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        // generateId is deterministic and createPath depends only on the url. Calling addTask
        // twice with the same url gives the same id, so the second call takes the existing-model
        // branch.
        final int id = FileDownloadUtils.generateId(url, path);
        TasksManagerModel model = getById(id);
        if (model != null) {
            int status = model.getStatus();
            // Paused and error both resume through restartTask on the same path. Any status not
            // tested below returns the model without action.
            if (status == FileDownloadStatus.paused || status == FileDownloadStatus.error) {
                restartTask(model);
            }
            if (status == FileDownloadStatus.completed) {
                // A finished file goes to the installer using the activity stored by init.
                installProcess(mActivity, new File(model.getPath()));
            }
            if (status == FileDownloadStatus.progress) {
                // For a running download, a task built for the same url and path is paused.
                // paused() is then called directly, so models and observers see the change without
                // waiting for a library callback.
                BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                        .setPath(model.getPath());
                task.pause();
                paused(task,model.getSoFarBytes(),model.getTotalBytes());

            }
            return model;
        }
        // If the insert returns null, the download still starts but stays out of modelList, so its
        // callbacks find no model to update.
        model=dbController.addTask(id, gamename,url,iconurl,path,packagename,gameplayercount,gameopenservicetime,gameinfo);
        if (model != null) {
            modelList.add(model);
            Yayalog.loger("modelList 添加 一个下载任务");
        }
        Yayalog.loger("c创建一个下载任务");
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(300)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        TasksManager.getImpl().completed(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        TasksManager.getImpl().error(task, e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        // The tag is the package name, as on the other start paths.
        task.setTag(packagename);
        task.start();
        return model;
    }

    /**
     * Uses the library's default save location for the url. The same url always yields the same
     * path, and through generateId the same id.
     */
    public String createPath(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    /**
     * Starts a new task on the model's existing url and path. Because generateId gives the same id
     * for that pair, the new task's id matches the model and callbacks find it without reassigning
     * the id.
     */
    public void restartTask(TasksManagerModel model) {
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(300)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().progress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        TasksManager.getImpl().completed(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        TasksManager.getImpl().paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        TasksManager.getImpl().error(task, e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        task.setTag(model.getPackagename());
        task.start();

    }


    /**
     * Duplicates are not filtered, so an observer registered twice gets every event twice. remove
     * drops only the first occurrence.
     */
    @Override
    public void add(DownLoadObserver observer) {
        mDownLoadObservers.add(observer);
    }

    @Override
    public void remove(DownLoadObserver observer) {
        mDownLoadObservers.remove(observer);
    }

    /**
     * Pending already marks matching models as progress, so their state flips before any bytes
     * arrive. Every model with the task's id is updated, not just the first.
     */
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == task.getId()) {
                model.setSoFarBytes(soFarBytes);
                model.setTotalBytes(totalBytes);
                model.setStatus(FileDownloadStatus.progress);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {
            Yayalog.loger("正在下载中：" + task.getFilename() + " id=" + task.getId() +" soFarBytes="+soFarBytes);
            observer.pending(task, soFarBytes, totalBytes);
        }
    }

    /**
     * Only logs and forwards; no model state changes.
     */
    public void started(BaseDownloadTask task) {

        Yayalog.loger("正在下载中started：" + task.getFilename() + " id=" + task.getId());

        for (DownLoadObserver observer : mDownLoadObservers) {

            observer.started(task);

        }
    }

    /**
     * Refreshes byte counts but leaves each model's status as it was, unlike pending and progress.
     */
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        Yayalog.loger("正在下载中connected：" + task.getFilename() + " id=" + task.getId() +" soFarBytes="+soFarBytes);
        for (TasksManagerModel model : modelList) {
            if (model.getId() == task.getId()) {
                model.setSoFarBytes(soFarBytes);
                model.setTotalBytes(totalBytes);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {
            observer.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }
    }

    /**
     * With totalBytes 1000 and soFarBytes 250, each matching model stores both numbers and is
     * marked progress before observers get the same values.
     */
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Yayalog.loger("正在下载中 TaskManager progress：" + task.getFilename() + " id=" + task.getId()+" soFarBytes="+soFarBytes);

        for (TasksManagerModel model : modelList) {

            if (model.getId() == task.getId()) {
                model.setSoFarBytes(soFarBytes);
                model.setTotalBytes(totalBytes);
                model.setStatus(FileDownloadStatus.progress);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {

            observer.progress(task, soFarBytes, totalBytes);
        }
    }

    /**
     * Only the status changes; the byte counts from the last progress callback stay on the model.
     */
    public void error(BaseDownloadTask task, Throwable e) {
        Yayalog.loger("activity:" + e.getMessage());
        for (TasksManagerModel model : modelList) {
            if (model.getId() == task.getId()) {
                model.setStatus(FileDownloadStatus.error);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {
            observer.error(task, e);
        }
    }

    /**
     * Reached both from the library listener and directly from addTask when it pauses a running
     * download.
     */
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Yayalog.loger("paused：" + task.getFilename() + " id=" + task.getId());
        for (TasksManagerModel model : modelList) {
            if (model.getId() == task.getId()) {
                model.setSoFarBytes(soFarBytes);
                model.setTotalBytes(totalBytes);
                model.setStatus(FileDownloadStatus.paused);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {
            observer.paused(task, soFarBytes, totalBytes);
        }
    }

    /**
     * Models and observers are updated first. Then the auto-install preference decides whether to
     * open the installer; with no saved value the default of 1 means install.
     */
    public void completed(BaseDownloadTask task) {
        Yayalog.loger("completed：" + task.getFilename() + " id=" + task.getId());
        for (TasksManagerModel model : modelList) {
            if (model.getId() == task.getId()) {
                model.setStatus(FileDownloadStatus.completed);
            }
        }
        for (DownLoadObserver observer : mDownLoadObservers) {
            observer.completed(task);
        }
        if (Sputils.getSPint(Constant.ISAUTOINSTALLAPK, 1, mActivity) == 1) {
            installProcess(mActivity, new File(task.getPath()));
        }
    }

    /**
     * Lets callers push a refresh to observers without any task event.
     */
    @Override
    public void notifydatachange() {
        for (DownLoadObserver observer : mDownLoadObservers) {
            observer.notifydatachange();
        }
    }

    /**
     * The last file given to installProcess, kept statically so onActivityResult can retry the
     * same install after the permission screen returns.
     */
    private static File apkfile;
    /**
     * A missing file returns silently. On API 26 and above without the unknown-sources permission,
     * the settings screen opens and the install waits for onActivityResult. In every other case
     * the installer starts at once.
     */
    public void installProcess(final Activity mac, File mapkfile) {
        this.apkfile = mapkfile;
        if (!apkfile.exists()) {
            return;
        }
        // 8.0
        if (Build.VERSION.SDK_INT >= 26) {
            boolean canInstall = mac.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                // 8.0权限
                if (Build.VERSION.SDK_INT >= 26) {
                    startInstallPermissionSettingActivity(mac);
                }
                return;
            }else {
                // 8.0权限
                installApk(apkfile, mac);
            }
        }else {
            installApk(apkfile, mac);
        }
    }


    // 8.0权限
    @TargetApi(Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Activity mac) {
        // The package URI opens this app's own unknown-sources setting. 11190 is the request code
        // that onActivityResult checks.
        Uri packageURI = Uri.parse("package:" + mac.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        mac.startActivityForResult(intent, 11190);

    }

    private void installApk(File apk, Activity mac) {
        // Before Android N a file Uri is passed directly. From N on, the file goes through the
        // app's provider and the receiver gets a temporary read grant, since file Uris cannot be
        // shared between apps there.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        } else {
            // 声明需要的临时权限
            Uri uriForFile = getUriFromFile(mac.getBaseContext(), apk);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK is set because the intent is started from the base context rather than from the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context=mac.getBaseContext();
        context.startActivity(intent);
    }


    /**
     * The authority is the package name plus a fixed suffix. Below API 24 a plain file Uri is
     * returned instead.
     */
    public Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return DgameFileProvider.getUriForFile(context, context.getPackageName() + ":yyw", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Must be forwarded from the host activity's onActivityResult. On request code 11190 it reruns
     * installProcess with the stored file, which checks the permission again and either installs
     * or reopens settings.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 8.0权限申请返回
        if (requestCode == 11190) {
            installProcess(activity, apkfile);
        }
    }

    /**
     * True only for the library's completed status constant.
     */
    public boolean isDownloaded(final int status) {
        return status == FileDownloadStatus.completed;
    }

    /**
     * Required by DownLoadObservable; the message is ignored and no observer is called.
     */
    @Override
    public void notify(String message) {

    }
}
