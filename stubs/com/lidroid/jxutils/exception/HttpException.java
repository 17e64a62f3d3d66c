/* Stand-in for com.lidroid.jxutils.exception.HttpException (not served): the failure HttpUtils reports. */
package com.lidroid.jxutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
