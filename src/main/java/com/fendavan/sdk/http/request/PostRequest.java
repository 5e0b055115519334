package com.fendavan.sdk.http.request;

import com.fendavan.sdk.http.ContentType;

import java.util.Map;

/**
 * A request that may carry a body (POST, PUT); DELETE uses the constructor without one.
 */
public class PostRequest extends Request {

    public ContentType contentType;
    public String body;

    public PostRequest(String url, RequestMethod method, Map<String, String> headers, ContentType contentType, String body) {
        super(url, method, headers);
        this.contentType = contentType;
        this.body = body;
    }

    public PostRequest(String url, RequestMethod method, Map<String, String> headers) {
        this(url, method, headers, null, null);
    }
}
