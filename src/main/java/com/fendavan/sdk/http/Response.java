package com.fendavan.sdk.http;

/**
 * HTTP status plus body text; body stays null except on the success codes that read it.
 */
public class Response {
    public int code;
    public String body;

    public Response(int code) {
        this.code = code;
    }
}
