/*
 * X5 WebView that adds a one-argument evaluateJavascript, which runs a script and discards its
 * result by passing a null callback.
 */
package com.dalmeza.guamigame.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {
    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 执行页面js，不需要返回值
     */
    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }
}
