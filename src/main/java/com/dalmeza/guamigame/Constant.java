/*
 * String keys naming two install options: auto-install after download, and delete the APK after
 * install.
 */
package com.dalmeza.guamigame;

public class Constant {
    //安装后是否删除apk
    public static final String ISINSTALLAPKDELETE = "isinstallapkdelete";
    //下载完成后是否自动安装
    public static final String ISAUTOINSTALLAPK = "isautoinstallapk";
}
