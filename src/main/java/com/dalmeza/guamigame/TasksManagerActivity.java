/*
 * Download list screen that, when opened with a game URL in its intent, registers the game with
 * the shared TasksManager2. It then starts a FileDownloader task for that game unless it is
 * already downloaded. The listener forwards FileDownloader callbacks to the manager. The activity
 * is also registered with the manager as a DownLoadObserver, and its callbacks find the row holder
 * tagged on the task and update that row. The manager and the current page are static so the
 * static deleItem can remove an installed package's task from anywhere. onDestroy unregisters the
 * page and releases the manager's tasks.
 */
package com.dalmeza.guamigame;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.download.DownLoadObserver;
import com.dalmeza.guamigame.download.TasksManager;
import com.dalmeza.guamigame.download.TasksManager2;
import com.dalmeza.guamigame.holder.TaskItemViewHolder;
import com.dalmeza.guamigame.model.TasksManagerModel;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 旧版下载页：加入页面传来的游戏并下载，逐行显示进度
 */
public class TasksManagerActivity extends BaseDownloadImpl implements DownLoadObserver {
    /**
     * Current page, set in onCreate and cleared in onDestroy, so the static deleItem can refresh
     * it; null while no page is open.
     */
    private static TasksManagerActivity mActivity;
    /**
     * Static so deleItem can reach it; null until the first onCreate, which deleItem checks before
     * using it.
     */
    private static TasksManager2 manager;
    private TaskItemAdapter adapter;

    /**
     * Passes each FileDownloader callback for tasks started here to the manager unchanged; started
     * and connected are not overridden here.
     */
    private final FileDownloadSampleListener listener = new FileDownloadSampleListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            manager.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            manager.progress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            manager.completed(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            manager.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            manager.error(task, e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_manager);
        mActivity = this;
        // Registers this page as an observer and gives the manager only a weak reference, so the
        // manager's reference alone does not keep a closed activity alive.
        manager = TasksManager2.getImpl(this);
        manager.add(this);
        manager.onCreate(new WeakReference<BaseDownloadImpl>(this));
        findViewById(R.id.ima_pre).setOnClickListener(v -> finish());
        findViewById(R.id.taskmanger_btedit).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskItemAdapter();
        recyclerView.setAdapter(adapter);

        // The download request arrives as intent extras; without a gameurl the page only lists
        // existing tasks.
        String gameurl = getIntent().getStringExtra("gameurl");
        if (!TextUtils.isEmpty(gameurl)) {
            // The gameid extra is parsed as a long and divided by ten before the int cast, e.g.
            // "123450" gives 12345; a missing or non-numeric id throws NumberFormatException here.
            TasksManagerModel model = manager.addTask((int) (Long.parseLong(getIntent().getStringExtra("gameid")) / 10),
                    getIntent().getStringExtra("gamename"), gameurl,
                    getIntent().getStringExtra("gameiconurl"),
                    getIntent().getStringExtra("gamepackagename"),
                    getIntent().getStringExtra("gameplayercount"),
                    getIntent().getStringExtra("gameopenservicetime"),
                    getIntent().getStringExtra("gameinfo"));
            // Starts only when addTask returned a model whose status is not downloaded, so
            // reopening the page for a finished game does not download it again.
            if (model != null && !manager.isDownloaded(manager.getStatus(model.getId(), model.getPath()))) {
                startTask(model);
            }
        }
    }

    /**
     * Builds a task for the model's URL and path with up to 100 progress callbacks. It registers
     * the task with the manager and binds the visible row, if any, before calling start().
     */
    private void startTask(TasksManagerModel model) {
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(listener);
        manager.addTaskForViewHolder(task);
        manager.updateViewHolder(model.getId(), findHolder(model.getId()));
        task.start();
    }

    /**
     * Scans only the rows currently attached to the RecyclerView, so an id that is scrolled off or
     * not yet laid out yields null.
     */
    private TaskItemViewHolder findHolder(int id) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TaskItemViewHolder holder = (TaskItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder.id == id) {
                return holder;
            }
        }
        return null;
    }

    /**
     * 应用安装后删除该包名的下载任务和安装包
     */
    public static void deleItem(String packageName) {
        // Removes the package's task from both managers: the older TasksManager by id, then
        // TasksManager2 if it exists; -1 means the package is not found in that manager.
        int id = TasksManager.getImpl().getIdBypackagename(packageName);
        if (id != -1) {
            TasksManager.getImpl().deletaskViewHolder(id);
        }
        int id2 = manager == null ? -1 : manager.getIdBypackagename(packageName);
        if (id2 != -1) {
            // The model's path is read before deletaskViewHolder drops it; clear removes
            // FileDownloader's record and file for that id and path.
            FileDownloader.getImpl().clear(id2, manager.getById(id2).getPath());
            manager.deletaskViewHolder(id2);
        }
        // postNotifyDataChanged posts to the UI thread, so this static method can be called from
        // any thread.
        if (mActivity != null) {
            mActivity.postNotifyDataChanged();
        }
    }

    @Override
    public void postNotifyDataChanged() {
        // Full refresh posted to the UI thread, so download callbacks arriving on other threads
        // can call it.
        runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    protected void onDestroy() {
        // Unregisters this observer before the manager releases its tasks, and clears mActivity so
        // deleItem stops refreshing this page.
        manager.remove(this);
        manager.onDestroy();
        manager.releaseTask();
        mActivity = null;
        super.onDestroy();
    }

    /**
     * Returns the tagged holder only if it still shows this task's id; a recycled row now showing
     * another game gives null and is left alone.
     */
    private TaskItemViewHolder holderOf(BaseDownloadTask task) {
        Object tag = task.getTag();
        if (tag instanceof TaskItemViewHolder && ((TaskItemViewHolder) tag).id == task.getId()) {
            return (TaskItemViewHolder) tag;
        }
        return null;
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        TaskItemViewHolder holder = holderOf(task);
        if (holder != null) {
            holder.updateDownloading(FileDownloadStatus.pending, soFarBytes, totalBytes);
        }
    }

    /**
     * No row change on started or connected; the row keeps its pending look until progress
     * arrives.
     */
    @Override
    public void started(BaseDownloadTask task) {
    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        TaskItemViewHolder holder = holderOf(task);
        if (holder != null) {
            holder.updateDownloading(FileDownloadStatus.progress, soFarBytes, totalBytes);
        }
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        // The error callback carries no byte counts, so the task's own large-file counters are
        // shown instead.
        TaskItemViewHolder holder = holderOf(task);
        if (holder != null) {
            holder.updateNotDownloaded(FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
        }
        // Every terminal callback (error, paused, completed) unbinds the task from its holder in
        // the manager.
        manager.removeTaskForViewHolder(task.getId());
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        TaskItemViewHolder holder = holderOf(task);
        if (holder != null) {
            holder.updateNotDownloaded(FileDownloadStatus.paused, soFarBytes, totalBytes);
        }
        manager.removeTaskForViewHolder(task.getId());
    }

    @Override
    public void completed(BaseDownloadTask task) {
        TaskItemViewHolder holder = holderOf(task);
        if (holder != null) {
            holder.updateDownloaded();
        }
        manager.removeTaskForViewHolder(task.getId());
    }

    @Override
    public void notifydatachange() {
        postNotifyDataChanged();
    }

    /**
     * Rows map to the manager's tasks by position; the count comes from manager.getTaskCounts().
     */
    private class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {
        @Override
        public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tasks_managertemp, parent, false));
        }

        @Override
        public void onBindViewHolder(final TaskItemViewHolder holder, int position) {
            final TasksManagerModel model = manager.get(position);
            // update receives the id that holderOf and findHolder compare. updateViewHolder then
            // points the manager's entry for this id at the recycled holder.
            holder.update(model.getId(), position);
            holder.taskNameTv.setText(model.getName());
            holder.task_gameinfo_tv.setText(model.getGameinfo());
            holder.task_opengameinfo_tv.setText(model.getGameopenservicetime());
            holder.task_tv_playercount.setText(model.getGameplayercount() + "人在玩");
            // The install button is always hidden in this list.
            holder.task_installbutton.setVisibility(View.GONE);
            Glide.with(TasksManagerActivity.this).load(model.getIconurl()).into(holder.gameiconIv);
            manager.updateViewHolder(model.getId(), holder);

            // Downloaded shows the finished state. Pending, started, connected and progress show
            // live progress. Any other status, such as paused, error or not started, shows the
            // stored so-far and total counts in the idle state.
            int status = manager.getStatus(model.getId(), model.getPath());
            if (manager.isDownloaded(status)) {
                holder.updateDownloaded();
            } else if (status == FileDownloadStatus.progress || status == FileDownloadStatus.pending
                    || status == FileDownloadStatus.connected || status == FileDownloadStatus.started) {
                holder.updateDownloading(status, manager.getSoFar(model.getId()), manager.getTotal(model.getId()));
            } else {
                holder.updateNotDownloaded(status, manager.getSoFar(model.getId()), manager.getTotal(model.getId()));
            }

            holder.task_progressbutton.setOnClickListener(v -> {
                // The action depends on the button's current label. "开始" starts a new task, the
                // pause label pauses by id, and "删除" clears the file, removes the task and
                // refreshes. Any other label does nothing.
                CharSequence text = holder.task_progressbutton.getText();
                if (text.equals("开始")) {
                    startTask(model);
                } else if (text.equals(getString(R.string.task_pause))) {
                    FileDownloader.getImpl().pause(model.getId());
                } else if (text.equals("删除")) {
                    FileDownloader.getImpl().clear(model.getId(), model.getPath());
                    manager.deletaskViewHolder(model.getId());
                    postNotifyDataChanged();
                }
            });
            holder.task_installbutton.setOnClickListener(v ->
                    TasksManager.getImpl().installProcess(TasksManagerActivity.this, new File(model.getPath())));
        }

        @Override
        public int getItemCount() {
            return manager.getTaskCounts();
        }
    }
}
