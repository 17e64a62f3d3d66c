/*
 * Shows the shared download task list and turns each row's buttons into start, pause, open,
 * install and delete actions. The activity registers with TasksManager as a DownLoadObserver in
 * onCreate and unregisters in onDestroy. Download callbacks find a row by task id and refresh only
 * that row, while postNotifyDataChanged redraws the whole list on the UI thread. Installing goes
 * through installProcess. On API 26+ without install permission, it sends the user to the
 * unknown-sources settings screen and keeps the APK in permissonTempFile so onResume can finish
 * the install. Static fields hold the adapter and activity for the static helpers.
 */
package com.dalmeza.guamigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.download.DownLoadObserver;
import com.dalmeza.guamigame.download.TasksManager;
import com.dalmeza.guamigame.holder.TaskItemViewHolder;
import com.dalmeza.guamigame.model.TasksManagerModel;
import com.dalmeza.guamigame.view.ProgressButton;
import com.dalmeza.utils.Yayalog;

import java.io.File;

/**
 * Implements DownLoadObserver so TasksManager can push download events and full-list refresh
 * requests into this screen.
 */
public class DownLoadActivity extends BaseDownloadImpl implements ActivityCompat.OnRequestPermissionsResultCallback,DownLoadObserver{



    private static String Tag = "taskmanager";

    /**
     * Static so the download callbacks and the static helpers share it. onDestroy sets it to null,
     * and every notify path checks for null first, so events that arrive after the screen closes
     * are dropped.
     */
    private static TaskItemAdapter adapter;
   RecyclerView recyclerView;
    private static int installposition = 1000;

    /**
     * Set to the most recently created instance. The install dialog, Glide and checkAppInstalled
     * use it, so checkAppInstalled needs onCreate to have run at least once.
     */
    private static Activity mActivity;

    InitApkBroadCastReceiver mInitApkBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_tasks_manager);

        // Without this registration no progress, paused, completed or error callbacks reach this
        // screen. It is paired with the remove call in onDestroy.
        TasksManager.getImpl().add(DownLoadActivity.this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DownLoadActivity.this);
        // Combined with the reversed layout below, the model with the highest index is drawn at
        // the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskItemAdapter();
        // The adapter reads TasksManager directly. Change animations are turned off on the next
        // line because progress callbacks call notifyItemChanged on every tick, which would
        // otherwise animate the row each time.
        recyclerView.setAdapter(adapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        mInitApkBroadCastReceiver = new InitApkBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added, replaced and removed broadcasts carry a package: data URI, so the filter
        // only receives them once this scheme is added.
        intentFilter.addDataScheme("package");
        registerReceiver(mInitApkBroadCastReceiver,intentFilter);

        ImageView pre = (ImageView) findViewById(R.id.ima_pre);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        final TextView edi = (TextView) findViewById(R.id.taskmanger_btedit);
        final  TextView  finsh = (TextView)findViewById(R.id.taskmanger_btfinsh);

        // Enters delete mode: it flags every model, swaps the edit button for the finish button
        // and redraws, so onBindViewHolder shows only delete buttons.
        edi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                        ) {
                    m.setIsdele(true);
                }
                edi.setVisibility(View.GONE);
                finsh.setVisibility(View.VISIBLE);
                DownLoadActivity.this.postNotifyDataChanged();
            }
        });


        // Leaves delete mode by clearing the flag on every model and restoring the edit button.
        finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                        ) {
                    m.setIsdele(false);
                }
                edi.setVisibility(View.VISIBLE);
                finsh.setVisibility(View.GONE);
                DownLoadActivity.this.postNotifyDataChanged();
            }
        });
    }


    /**
     * Can be called from download callbacks off the UI thread. The adapter is checked again inside
     * the Runnable because onDestroy may null it between posting and running.
     */
    @Override
    public void postNotifyDataChanged() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the adapter is nulled, so later callbacks no longer
        // target this instance.
        TasksManager.getImpl().remove(this);
        adapter = null;
        if (mInitApkBroadCastReceiver!=null)
        unregisterReceiver(mInitApkBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Redraws so that apps installed or removed while the screen was hidden show the right
        // button, then finishes any install that was waiting on permission.
        super.onResume();
        postNotifyDataChanged();
        checkPermissonAnInstall();
    }


    /**
     * Acts only on API 26+, once install permission is granted and a file is pending. Clearing
     * permissonTempFile afterwards makes each pending install run once.
     */
    private void checkPermissonAnInstall() {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            if(getApplication().getPackageManager().canRequestPackageInstalls()){

                if (permissonTempFile!=null) {
                    Yayalog.loger("授权安装回来文件路径"+ permissonTempFile.getAbsolutePath());
                    installApk(permissonTempFile, mActivity);
                    permissonTempFile=null;
                }

            }
        }
    }



    /**
     * Binds rows by position straight from TasksManager. The row count comes from getTaskCounts.
     */
    private class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

        @Override
        public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new TaskItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tasks_managertemp, parent, false));
        }


        @Override
        public void onBindViewHolder(final TaskItemViewHolder holder, final int position) {

            final TasksManagerModel model = TasksManager.getImpl().get(position);


            // The holder keeps the task id and position, and the click listeners below read these
            // instead of the captured values.
            holder.update(model.getId(), position);
            // Holders are recycled, so the labels, colours and progress are reset to defaults on
            // every bind before status-specific changes are applied.
            holder.task_installbutton.setProgress(100.0F);
            holder.task_installbutton.setTextColor(Color.WHITE);
            holder.task_installbutton.setText(R.string.task_install);
            holder.taskNameTv.setText(model.getName());
            holder.task_gameinfo_tv.setText(model.getGameinfo());
            holder.task_opengameinfo_tv.setText(model.getGameopenservicetime());
            holder.task_tv_playercount.setText(""+model.getGameplayercount()+"人在玩");
            holder.task_delebutton.setProgress(100.0F);
            holder.task_delebutton.setText(R.string.task_delete);
            holder.task_progressbutton.setEnabled(true);
            // Chooses which buttons are visible from the download status. Delete mode below then
            // overrides that choice.
            reSetButtonstatus(holder, model);


            // In delete mode only the red delete button is visible, and the install and progress
            // buttons are hidden.
            if (model.isIsdele()) {
                holder.task_delebutton.setVisibility(View.VISIBLE);
                holder.task_delebutton.setTextColor(Color.parseColor("#ff0000"));
                holder.task_delebutton.setText("删除");
                holder.task_delebutton.setProgress(0.0F);
                holder.task_installbutton.setVisibility(View.GONE);
                holder.task_progressbutton.setVisibility(View.GONE);
                Yayalog.loger("shanchu======");

            } else {
                holder.task_delebutton.setVisibility(View.GONE);
                reSetButtonstatus(holder, model);
            }




            // The action depends on the button's current label. The start label queues and starts
            // the download and shows the pause label. The pause label pauses the download by
            // holder.id. The open label launches the package of the model at holder.position.
            holder.task_progressbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressButton button = ((ProgressButton) view);
                    if (button.getText().equals("开始")) {

                        TasksManager.getImpl().addAndStartedWithViewHolder(model);
                        holder.task_progressbutton.setText("暂停");

                    } else if (button.getText().equals("暂停")) {
                        holder.task_progressbutton.setText("开始");
                        FileDownloader.getImpl().pause(holder.id);
                    } else if (button.getText().equals("打开")) {

                        Intent startResolveIntent = mActivity.getPackageManager().getLaunchIntentForPackage(TasksManager.getImpl().get(holder.position).getPackagename());
                        mActivity.startActivity(startResolveIntent);

                    }
                }


            });
            holder.task_delebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the task by id, then redraws the whole list, because later rows
                    // shift position.
                    TasksManager.getImpl().deletaskViewHolder(holder.id);

                    DownLoadActivity.this.postNotifyDataChanged();
                }
            });
            holder.task_installbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Yayalog.loger("点击安装的包名+"+TasksManager.getImpl().get(holder.position).getPackagename());

                    // Looks up the file path and package name through holder.position at click
                    // time.
                    installProcess(mActivity, new File(TasksManager.getImpl().get(holder.position).getPath()), TasksManager.getImpl().get(holder.position).getPackagename(), holder.position);
                }
            });






            Yayalog.loger("errorMsg:"+model.toString());

            // The listener only logs. Returning false from both methods lets Glide set the result
            // or error on the ImageView as usual.
            Glide.with(mActivity)
                    .load(model.getIconurl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("Wain", "加载失败 errorMsg:" + ((e != null) ? e.getMessage() : "null"));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("Wain", "成功  Drawable Name:" + resource.getClass().getCanonicalName());
                            return false;
                        }
                    })
                    .into(holder.gameiconIv);



            // If the package is already installed, the progress button shows the open label at
            // full progress, whatever the download status.
            if (checkAppInstalled(model.getPackagename())) {
                    holder.task_progressbutton.setTextColor(Color.WHITE);
                    holder.task_progressbutton.setText(R.string.task_open);
                    holder.task_progressbutton.setProgress(100.0F);
                    holder.task_progressbutton.setProgress(100,Color.parseColor("#000000"));
            }


        }


        /**
         * A completed task shows the open button if the package is installed, otherwise the
         * install button. A paused task shows the start label, and a running task shows the pause
         * label with a percentage. Any other status leaves the views as they were set before.
         */
        public void reSetButtonstatus(TaskItemViewHolder holder, TasksManagerModel model) {
            switch (model.getStatus()) {
                case FileDownloadStatus.completed:
                    if (checkAppInstalled(model.getPackagename())) {
                        holder.task_progressbutton.setVisibility(View.VISIBLE);
                        Yayalog.loger("设置了白色");
                        holder.task_progressbutton.setText("打开");
                        holder.task_installbutton.setVisibility(View.GONE);
                        holder.task_delebutton.setVisibility(View.GONE);
                    } else {
                        holder.task_installbutton.setVisibility(View.VISIBLE);
                        holder.task_progressbutton.setVisibility(View.GONE);
                        holder.task_delebutton.setVisibility(View.GONE);
                    }

                    break;
                case FileDownloadStatus.paused:
                    holder.task_progressbutton.setVisibility(View.VISIBLE);
                    holder.task_progressbutton.setText("开始");
                    holder.task_installbutton.setVisibility(View.GONE);
                    holder.task_delebutton.setVisibility(View.GONE);
                    break;
                case FileDownloadStatus.progress:

                    holder.task_progressbutton.setVisibility(View.VISIBLE);
                    holder.task_progressbutton.setText("暂停");
                    holder.task_installbutton.setVisibility(View.GONE);
                    holder.task_delebutton.setVisibility(View.GONE);
                    // The cast to float comes before the division so integer division does not
                    // give 0. For example, 2,500,000 of 10,000,000 bytes gives 0.25, which becomes
                    // progress 25. When totalBytes is 0, the float division gives NaN or Infinity,
                    // which the int cast turns into 0 or Integer.MAX_VALUE.
                    float f = (float) model.getSoFarBytes()/model.getTotalBytes();
                    holder.task_progressbutton.setProgress((int)(f*100));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int taskCount = TasksManager.getImpl().getTaskCounts();

            return taskCount;
        }
    }


    /**
     * These four fields record the last install request made through installProcess.
     */
    public static Integer position = -1;
    public static  String filepath = "";
    public static  String packagename = "";
    static File apkfile;

    /**
     * The APK waiting for unknown-source permission. The dialog's ok button sets it, and
     * checkPermissonAnInstall uses it and clears it on resume.
     */
    static File permissonTempFile;

    /**
     * Records the request and stops if the file is missing. On API 26+ without install permission,
     * it shows a dialog and returns. Otherwise it starts the installer at once.
     */
    private static void installProcess(final Activity mac,final File apk,String kpackagename,int kposition){
        position = kposition;
        filepath = apk.getAbsolutePath();
        packagename = kpackagename;
        apkfile = apk;
        // The request fields are already updated at this point, even when the file does not exist.
        if (!apk.exists())return;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            if(!mac.getPackageManager().canRequestPackageInstalls()){

                AlertDialog.Builder builder =  new AlertDialog.Builder(mac);
                builder.setTitle("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissonTempFile = apk;
                        // 26 is the same level as Build.VERSION_CODES.O, which the called method
                        // requires.
                        if (Build.VERSION.SDK_INT >= 26) {
                            startInstallPermissionSettingActivity(mac);
                        }
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.create().show();
                return;
            }
        }
        installApk(apk, mac);
    }

    /**
     * Opens the system setting that lets this app install unknown apps. The install itself resumes
     * in onResume, not from the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity(Activity mac) {
        Yayalog.loger("請求授权安装");
        Uri packageURI = Uri.parse("package:" + mac.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        //注意这个是8.0新API
        mac.startActivityForResult(intent, 10086);
    }

    /**
     * Only logs. The pending install is handled in onResume instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Yayalog.loger("授权安装回来");
    }



    /**
     * Below API 24 the installer gets a file: URI. From API 24 it gets a content URI from
     * DgameFileProvider and is granted read access to it. The NEW_TASK flag is added because the
     * intent is started from the base context rather than from the activity.
     */
    private static void installApk(File f, Activity mac) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(getUriFromFile(mac.getBaseContext(), f), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mac.getBaseContext().startActivity(intent);
    }




    /**
     * On API 24+ the URI authority is this app's package name followed by ":yyw".
     */
    public static Uri getUriFromFile(Context context, File file){
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = DgameFileProvider.getUriForFile(context,context.getPackageName() + ":yyw",file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Forwards every result to TasksManager along with the static activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TasksManager.getImpl().onActivityResult(mActivity, requestCode, resultCode, intent);

    }



    /**
     * Returns false for a null or empty name. Otherwise it asks PackageManager for the package
     * with flags 0 and treats NameNotFoundException as not installed.
     */
    public static boolean checkAppInstalled(String pkgName){
        Log.e("yayalog","checkAppInstalled"+pkgName);
        Yayalog.loger("checkAppInstalled");
        if (pkgName==null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        return packageInfo != null;
    }



    /**
     * Starting and connecting do not change the list. Rows refresh on the first progress callback.
     */
    @Override
    public void started(BaseDownloadTask task) {

    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

    }

    /**
     * Scans the model list for the task's id and uses indexOf to find its position, then refreshes
     * only that row. The other status callbacks below work the same way.
     */
    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {


        Yayalog.loger("activity:"+getClass().getName() + " progress" + soFarBytes +" task.getid="+task.getId() );

        for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                ) {
            if (m.getId() == task.getId()) {

                int i = TasksManager.getImpl().getModelList().indexOf(m);

                Yayalog.loger("activity:"+getClass().getName() + " posision" + i + " task.getid=" + task.getId()+" model.getid="+m.getId());

                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }


    }

    /**
     * A failed download refreshes its row, so reSetButtonstatus is applied to the new status.
     */
    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                ) {
            if (m.getId() == task.getId()) {

                int i = TasksManager.getImpl().getModelList().indexOf(m);

                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * A paused download refreshes its row, which then shows the start label.
     */
    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                ) {
            if (m.getId() == task.getId()) {

                int i = TasksManager.getImpl().getModelList().indexOf(m);

                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }

            }
        }
    }

    /**
     * A completed download refreshes its row, which then shows the install or open button.
     */
    @Override
    public void completed(BaseDownloadTask task) {
        for (TasksManagerModel m : TasksManager.getImpl().getModelList()
                ) {
            if (m.getId() == task.getId()) {

                int i = TasksManager.getImpl().getModelList().indexOf(m);

                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }

            }
        }

    }

    /**
     * Called by TasksManager when the task list as a whole changes, and redraws every row.
     */
    @Override
    public void notifydatachange() {
        postNotifyDataChanged();
    }
}
