/* Stand-in for com.lidroid.xutils.http.client.HttpRequest (not served): the request methods used. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
