package com.fendavan.sdk.http.request;

/**
 * Each constant's name is the one HttpURLConnection.setRequestMethod takes.
 */
public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE;

    public String getMethodStringName() {
        return name();
    }
}
