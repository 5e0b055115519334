/*
 * Receives RokoHttp results: success for 2xx, failure for errors.
 */
package com.fendavan.sdk.http;

public interface ResponseCallback {
    void success(Response response);
    void failure(Response response);
}
