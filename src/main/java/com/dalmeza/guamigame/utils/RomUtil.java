/*
 * Detects Huawei or Honor devices by the build manufacturer, compared case-insensitively.
 */
package com.dalmeza.guamigame.utils;

import android.os.Build;

public class RomUtil {
    /**
     * 华为/荣耀机器运行EMUI
     */
    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
