/* Stand-in for com.lidroid.jxutils.http.ResponseInfo (not served): the result of a request. */
package com.lidroid.jxutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseInfo{result=" + result + "}";
    }
}
