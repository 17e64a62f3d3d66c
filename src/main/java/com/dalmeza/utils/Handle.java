/*
 * A Handler bound to the main looper, so its messages run on the main thread.
 */
package com.dalmeza.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class Handle extends Handler {
	public Handle() {
		super(Looper.getMainLooper());
	}
}
