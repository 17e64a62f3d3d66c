/*
 * Holds the views of one download row in a RecyclerView and sets its progress and install buttons
 * for three states: downloaded, not downloaded and downloading. The constructor looks up every
 * child view once, and update records the id and position for the row being bound.
 */
package com.dalmeza.guamigame.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.qianguo.laomigame.R;
import com.dalmeza.guamigame.view.ProgressButton;
import com.dalmeza.utils.Yayalog;

/**
 * ViewHolder,主要的视图逻辑都在其中.
 */
public class TaskItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView gameiconIv;
    public TextView taskNameTv;
    public TextView task_tv_playercount;
    public TextView task_opengameinfo_tv;
    public TextView task_gameinfo_tv;
    public ProgressButton task_progressbutton;
    public ProgressButton task_installbutton;
    public ProgressButton task_delebutton;
    public LinearLayout task_llinstall;
    /**
     * Set only through update.
     */
    public int position;
    public int id;

    public TaskItemViewHolder(View itemView) {
        super(itemView);
        assignViews();
    }

    private View findViewById(final int viewId) {
        return itemView.findViewById(viewId);
    }

    public void update(final int id, final int position) {
        this.id = id;
        this.position = position;

    }


    /**
     * Fills both buttons to 100 and makes the install button visible.
     */
    public void updateDownloaded() {
        Yayalog.loger("updateDownloaded++++++++++++++");
        task_progressbutton.setProgress(100);
        task_progressbutton.setText("删除");
        task_installbutton.setProgress(100);
        task_installbutton.setText("安装");
        task_installbutton.setVisibility(View.VISIBLE);
    }

    /**
     * The percentage is computed in float, then truncated: 512 of 2048 gives 25, and a zero or
     * negative value for either gives 0. A paused status also hides the install button. The text
     * set after the switch is the one the button ends with.
     */
    public void updateNotDownloaded(final int status, final long sofar, final long total) {
        if (sofar > 0 && total > 0) {
            task_progressbutton.setProgress((int)((float) sofar / total*100));
        } else {
            task_progressbutton.setProgress(0);
        }

        switch (status) {

            case FileDownloadStatus.error:
                task_progressbutton.setText(R.string.task_error);
                break;
            case FileDownloadStatus.paused:
                task_progressbutton.setText(R.string.task_pause);
                task_installbutton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        task_progressbutton.setText("开始");

    }

    /**
     * The progress is sofar / total * 100 in float, then truncated, so 300 of 1200 gives 25. The
     * progress status also hides the install button.
     */
    public void updateDownloading(final int status, final long sofar, final long total) {

        task_progressbutton.setProgress((int) (sofar / (float) total*100));
        switch (status) {
            case FileDownloadStatus.pending:
                task_progressbutton.setText(R.string.tasks_manager_demo_status_pending);
                break;
            case FileDownloadStatus.progress:
                task_progressbutton.setProgress((int) (sofar / (float) total*100));
                task_progressbutton.setText(R.string.task_pause);
                task_installbutton.setVisibility(View.GONE);
                break;
        }
        task_progressbutton.setText(R.string.task_pause);
    }

    /**
     * Each id must exist in the item layout with the cast type, or the cast fails during
     * construction.
     */
    private void assignViews() {
        gameiconIv = (ImageView) findViewById(R.id.game_icon);
        taskNameTv = (TextView) findViewById(R.id.task_name_tv);
        task_tv_playercount = (TextView) findViewById(R.id.task_tv_playercount);
        task_opengameinfo_tv = (TextView) findViewById(R.id.task_opengameinfo_tv);
        task_gameinfo_tv = (TextView) findViewById(R.id.task_gameinfo_tv);
        task_progressbutton = (ProgressButton) findViewById(R.id.task_progressbutton);
        task_installbutton = (ProgressButton) findViewById(R.id.task_installbutton);
        task_delebutton = (ProgressButton) findViewById(R.id.task_delebutton);
        task_llinstall = (LinearLayout) findViewById(R.id.task_llinstall);
    }
}
