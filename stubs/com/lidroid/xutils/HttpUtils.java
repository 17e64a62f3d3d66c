/*
 * Stand-in for com.lidroid.xutils.HttpUtils (not served): the calls this app makes, handed on to
 * org.xutils, which does the HTTP GET/POST and the downloads with progress.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

import java.io.File;
import java.util.Map;

public class HttpUtils {

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    /**
     * Returns nothing, unlike the library's send, which returns an HttpHandler that can cancel the
     * request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        org.xutils.http.RequestParams p = new org.xutils.http.RequestParams(url);
        for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
            p.addBodyParameter(e.getKey(), e.getValue());
        }
        x.http().request(HttpMethod.valueOf(method.name()), p, new Handed<String>(callBack) {
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        org.xutils.http.RequestParams p = new org.xutils.http.RequestParams(url);
        p.setSaveFilePath(target);
        p.setAutoRename(false);
        x.http().get(p, new Handed<File>(callBack) {
        });
    }

    // subclassed at each call, so that xUtils reads the result type from the type argument
    private static class Handed<T> implements Callback.ProgressCallback<T> {
        private final RequestCallBack<T> callBack;

        Handed(RequestCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            callBack.onStart();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            callBack.onLoading(total, current, !isDownloading);
        }

        @Override
        public void onSuccess(T result) {
            callBack.onSuccess(new ResponseInfo<T>(result));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callBack.onFailure(new HttpException(ex), String.valueOf(ex.getMessage()));
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // Cancellation reaches the caller as onFailure with "cancelled"; the library's
            // RequestCallBack reports it through onCancelled instead.
            callBack.onFailure(new HttpException(cex), "cancelled");
        }

        @Override
        public void onFinished() {
        }
    }
}
