/*
 * Defines the subject side of a download observer pattern. Observers register through add and
 * remove, and the download event methods have the same signatures as the DownLoadObserver
 * callbacks.
 */
package com.dalmeza.guamigame.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownLoadObservable {

    public void add(DownLoadObserver downLoadObserver);
    public void remove(DownLoadObserver downLoadObserver);
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);
    public void started(BaseDownloadTask task);
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
    public void error(BaseDownloadTask task, Throwable e);
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);
    public void completed(BaseDownloadTask task);
    /**
     * Signals a general data change with no task attached, so an implementation can pass it to
     * observers without any byte counts.
     */
    public void notifydatachange();
    /**
     * Takes a free-text message; DownLoadObserver has no matching callback for it.
     */
    public void notify(String message);
}
