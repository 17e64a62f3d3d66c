/*
 * Application entry that, at process start, turns logging on only for debuggable builds. It then
 * sets up the xUtils and FileDownloader libraries before any component uses them.
 */
package com.dalmeza.guamigame;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.dalmeza.utils.DeviceUtil;
import com.dalmeza.utils.Yayalog;

import org.xutils.x;

public class App extends Application {
    /**
     * 设备oaid，由MiitHelper回调写入
     */
    public static String oaid;

    @Override
    public void onCreate() {
        super.onCreate();
        Yayalog.canlog = DeviceUtil.isDebug(this);
        x.Ext.init(this);
        FileDownloader.setup(this);
    }
}
