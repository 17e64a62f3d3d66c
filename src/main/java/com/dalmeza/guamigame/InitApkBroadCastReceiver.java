/*
 * Reacts to package broadcasts. On an add or replace, it deletes the matching task through
 * TasksManagerActivity.deleItem when the ISINSTALLAPKDELETE preference is 1 (default 0), and
 * reports the install to WebViewActivity.mlaomigameapi if that is set. Removal broadcasts are only
 * logged.
 */
package com.dalmeza.guamigame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmeza.utils.Sputils;
import com.dalmeza.utils.Yayalog;

public class InitApkBroadCastReceiver   extends BroadcastReceiver{

    public static String filepath = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        if ((intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))) {
            // The package name is the scheme-specific part of the data URI, so
            // package:com.example.app gives com.example.app.
            String packageName = intent.getData().getSchemeSpecificPart();

            Yayalog.loger("安装成功"+packageName+" path"+intent.getData().getPath());

            int isdeleApk = Sputils.getSPint(Constant.ISINSTALLAPKDELETE,0,context);

            if (isdeleApk==1) {
                TasksManagerActivity.deleItem(packageName);
            }

            if (WebViewActivity.mlaomigameapi!=null) {
                WebViewActivity.mlaomigameapi.installsusuc(packageName);
            }


        }


        if((intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))){
            String packageName = intent.getData().getSchemeSpecificPart();
            Yayalog.loger("安装成功"+packageName+" path"+intent.getData().getPath());
        }
    }
}
