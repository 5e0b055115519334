package com.fendavan.sdk.http.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A request without a body. headers is never null: the given map is copied, so adding the default
 * headers leaves the caller's map as it was.
 */
public class Request {

    public String url;
    public RequestMethod method;
    public Map<String, String> headers;

    public Request(String url, RequestMethod method, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
    }

    /**
     * Replaces any header of the same name.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
