/*
 * Keeps a single shared store of download tasks. It combines task rows loaded from the database, a
 * map from download id to live BaseDownloadTask, and a list of observers. Every lifecycle callback
 * it receives is passed on to those observers in the order they were added. getImpl saves the
 * Activity in a static field, and the instance is built when HolderClass is first touched, so the
 * constructor opens the database controller with the Activity from the first getImpl call. addTask
 * and deletaskViewHolder change the database and the in-memory list together. Status and progress
 * queries go to FileDownloader, and onCreate binds its service, while onDestroy removes any
 * connection listener.
 */
package com.dalmeza.guamigame.download;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dalmeza.guamigame.BaseDownloadImpl;
import com.dalmeza.guamigame.db.TasksManagerDBController;
import com.dalmeza.guamigame.model.TasksManagerModel;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TasksManager2 implements DownLoadObservable{

    /**
     * Live tasks keyed by task id; addTaskForViewHolder fills it, removeTaskForViewHolder and
     * releaseTask empty it, and updateViewHolder reads it.
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * Rows loaded once in the constructor; addTask and deletaskViewHolder keep it in step with the
     * database, while setModelList replaces it without touching the database.
     */
    private List<TasksManagerModel> modelList;
    /**
     * The add method does not check for duplicates, so an observer added twice gets each event
     * twice.
     */
    private List<DownLoadObserver> mDownLoadObservers=new ArrayList<>();
    private TasksManagerDBController dbController;
    /**
     * Static so the constructor, which runs during HolderClass initialization, can read it; later
     * getImpl calls overwrite it, but the constructor has already run by then.
     */
    private static Activity mActivity;
    /**
     * Kept so a new registration can first remove the old listener, and so onDestroy can remove
     * it.
     */
    private FileDownloadConnectListener listener;
    /**
     * Set the Activity before touching HolderClass, because the first access builds the instance
     * and its constructor reads mActivity.
     */
    public static TasksManager2 getImpl(Activity mactivity) {
        mActivity=mactivity;
        return HolderClass.INSTANCE;
    }
    public List<TasksManagerModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<TasksManagerModel> modelList) {
        this.modelList = modelList;
    }
    private TasksManager2() {
        dbController = new TasksManagerDBController(mActivity);
        modelList = dbController.getAllTasks();
    }

    /**
     * SparseArray.put replaces any task already stored under the same id.
     */
    public void addTaskForViewHolder(final BaseDownloadTask task) {
        Yayalog.loger("添加task");
        taskSparseArray.put(task.getId(), task);
    }

    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    /**
     * The model is looked up first so the same object can be removed from modelList; that removal
     * happens whether or not the database delete reports success, and an unknown id leaves the
     * list unchanged.
     */
    public void deletaskViewHolder(final int id) {
        TasksManagerModel removedModel = getById(id);
        if (dbController.deleTask(id)) {
            Yayalog.loger("删除task成功");
        }
        if (removedModel!=null){
            modelList.remove(removedModel);
        }
    }

    /**
     * The id must belong to a loaded model, since getById returns null for unknown ids.
     */
    public String getPackagenamebyid(int id) {
        return getById(id).getPackagename();
    }

    /**
     * Stores the holder as the task's tag so the row can be found from the task; nothing happens
     * when no task is registered under the id.
     */
    public void updateViewHolder(final int id, final RecyclerView.ViewHolder holder) {
        Yayalog.loger(id+"添加");
        BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }

        Yayalog.loger(taskSparseArray.size()+(taskSparseArray.get(id).getPath()));
        Yayalog.loger(id+"setTagholder添加");

        task.setTag(holder);

    }

    /**
     * Clears only the live task map; the models and observers stay.
     */
    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Removing the previous listener first keeps at most one registered. Both connect and
     * disconnect ask the BaseDownloadImpl to refresh, and it is held weakly so the listener does
     * not keep it reachable; once it is collected the callbacks return early.
     */
    private void registerServiceConnectionListener(final WeakReference<BaseDownloadImpl> activityWeakReference) {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                if (activityWeakReference == null || activityWeakReference.get() == null) {
                    return;
                }

                activityWeakReference.get().postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                if (activityWeakReference == null || activityWeakReference.get() == null) {
                    return;
                }

                activityWeakReference.get().postNotifyDataChanged();
            }
        };

        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * The listener is registered only when the service is not yet connected; if it is already
     * connected, no listener is added.
     */
    public void onCreate(final WeakReference<BaseDownloadImpl> activityWeakReference) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            registerServiceConnectionListener(activityWeakReference);
        }
    }
    public void onCreate() {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
    }
    public void onDestroy() {
        unregisterServiceConnectionListener();
    }


    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Indexes modelList directly, so position must lie in 0 to getTaskCounts() - 1.
     */
    public TasksManagerModel get(final int position) {
        return modelList.get(position);
    }

    /**
     * Linear scan that returns the first model with a matching id, or null.
     */
    public TasksManagerModel getById(final int id) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Returns the id of the first model whose package name equals the argument, or -1 when none
     * does.
     */
    public int getIdBypackagename(String mpackagename) {
        for (TasksManagerModel model : modelList) {
            if (model.getPackagename().equals(mpackagename)) {
                return model.getId();
            }
        }
        return -1;
    }

    /**
     * Reads the rows again from the database instead of using modelList. It returns 1 as soon as a
     * matching row's file has a length above zero, and File.length gives 0 for a missing file. For
     * example, with two matching rows whose files hold 0 and 2048 bytes, the second row yields 1;
     * if no row qualifies, the result is -1.
     */
    public int getStatusBypackagename(String mpackagename) {
        List<TasksManagerModel> allTasks = dbController.getAllTasks();

        for ( TasksManagerModel model:allTasks) {
            if(model.getPackagename().equals(mpackagename)){
                File file = new File(model.getPath());
                long length = new File(model.getPath()).length();
                Yayalog.loger("getStatusBypackagename:"+mpackagename+"  "+file.length());
                if(length>0){
                    return 1;
                }
            }

        }
        return -1;
    }

    /**
     * This query and the three below it pass straight through to FileDownloader.
     */
    public int getStatus(final int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public int getStatusIgnoreCompleted(final int id) {
        return FileDownloader.getImpl().getStatusIgnoreCompleted(id);
    }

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
     * The id comes from the URL plus the default save path, so the same URL always maps to the
     * same id. A second call with that URL returns the model already in memory without another
     * insert. Empty input gives null, and a new model joins modelList only when the database
     * insert returns one.
     */
    public TasksManagerModel addTask(int gameid, String gamename, String url,String iconurl,String packagename,String gameplayercount,String gameopenservicetime,String gameinfo) {

            final String path = createPath(url);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                return null;
            }
            int id = FileDownloadUtils.generateId(url, path);
            TasksManagerModel model = getById(id);
            if (model != null) {
                return model;
            }
            model = dbController.addTask(id,gamename,url,iconurl,path,packagename,gameplayercount,gameopenservicetime,gameinfo);
            if (model != null) {
                modelList.add(model);
            }
            return model;


    }

    /**
     * Returns null for a null or empty URL; otherwise returns the library's default save path for
     * that URL.
     */
    public String createPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }
    /**
     * INSTANCE is created once, when this class is first initialized by getImpl.
     */
    private static final class HolderClass {
        private static final TasksManager2 INSTANCE = new TasksManager2();
    }

    @Override
    public void add(DownLoadObserver obj) {
        mDownLoadObservers.add(obj);
    }

    @Override
    public void remove(DownLoadObserver obj) {
        mDownLoadObservers.remove(obj);
    }

    /**
     * This and each callback below forward their arguments unchanged to every observer in list
     * order.
     */
    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.pending(task,soFarBytes,totalBytes);

        }

    }

    @Override
    public void started(BaseDownloadTask task) {

        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.started(task);

        }

    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.connected(task,etag,isContinue,soFarBytes,totalBytes);

        }

    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.progress(task,soFarBytes,totalBytes);

        }

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.error(task,e);

        }

    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.paused(task,soFarBytes,totalBytes);

        }


    }

    @Override
    public void completed(BaseDownloadTask task) {
        for (DownLoadObserver mdDownLoadObserver:mDownLoadObservers) {
            mdDownLoadObserver.completed(task);
        }

    }

    @Override
    public void notify(String mess) {

    }

    @Override
    public void notifydatachange() {
    }

    /**
     * Compares only against TasksManagerModel.DOWNLOADED (-3) and does not consult FileDownloader.
     */
    public boolean isDownloaded(int status) {
        return status == TasksManagerModel.DOWNLOADED;
    }

}
