/*
 * Base activity for download list pages. Subclasses supply how the list is refreshed, and a
 * pending download callback simply triggers that refresh.
 */
package com.dalmeza.guamigame;

import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 下载列表页面基类，下载服务连接变化或任务进入等待时刷新列表
 */
public abstract class BaseDownloadImpl extends AppCompatActivity {
    public abstract void postNotifyDataChanged();

    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        postNotifyDataChanged();
    }
}
