/*
 * APPLICATION_JSON is the only constant; getContentTypeString returns the exact string to put in
 * the header.
 */
package com.fendavan.sdk.http;

/**
 * Content-Type header values for request bodies.
 */
public enum ContentType {
    APPLICATION_JSON("application/json");

    private String contentTypeString;

    ContentType(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }
}
