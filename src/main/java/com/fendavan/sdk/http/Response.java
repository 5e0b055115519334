package com.fendavan.sdk.http;

/**
 * HTTP status plus body text; body stays null on failures, and is read on every 2xx.
 */
public class Response {
    public int code;
    public String body;

    public Response(int code) {
        this.code = code;
    }
}
