/* Stand-in for com.lidroid.xutils.exception.HttpException (not served): the failure HttpUtils reports. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
