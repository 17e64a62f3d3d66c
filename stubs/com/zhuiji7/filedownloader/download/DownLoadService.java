/*
 * Plain stand-in for com.zhuiji7.filedownloader.download.DownLoadService (not served): the portal only
 * starts it; the downloads themselves run through FileDownloader.
 */
package com.zhuiji7.filedownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownLoadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
