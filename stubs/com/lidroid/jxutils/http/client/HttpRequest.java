/* Stand-in for com.lidroid.jxutils.http.client.HttpRequest (not served): the request methods used. */
package com.lidroid.jxutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
