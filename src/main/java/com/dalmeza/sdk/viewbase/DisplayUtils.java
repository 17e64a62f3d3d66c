/*
 * Scales a size designed for a 1080 px short side to this screen, rounding to nearest: on
 * 720×1280, 100 becomes (int)(66.67+0.5)=67.
 */
package com.dalmeza.sdk.viewbase;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
	/**
	 * 按屏幕短边相对1080换算设计尺寸
	 */
	public static int dealWihtSize(int baseNum, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float currentValue = Math.min(dm.widthPixels, dm.heightPixels);
		return (int) (baseNum * currentValue / 1080 + 0.5f);
	}
}
