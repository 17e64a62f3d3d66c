/*
 * X5 WebView client that keeps http and https navigation inside the given X5WebView and hands
 * every other scheme to the system as an ACTION_VIEW intent.
 */
package com.dalmeza.guamigame.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.dalmeza.guamigame.view.X5WebView;
import com.dalmeza.utils.Yayalog;

/**
 * 网页链接在门户内打开，其它协议(支付、应用跳转)交给系统
 */
public class JsX5WebViewClientn extends WebViewClient {
    private final X5WebView mWebView;
    private final Activity mActivity;

    public JsX5WebViewClientn(X5WebView webView, Activity activity) {
        mWebView = webView;
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both branches return true, so the WebView never loads a URL on its own; web links are
        // loaded explicitly into mWebView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            mWebView.loadUrl(url);
            return true;
        }
        try {
            // When no app handles the scheme, startActivity throws and the link is only logged.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Yayalog.loger("无法打开：" + url);
        }
        return true;
    }
}
