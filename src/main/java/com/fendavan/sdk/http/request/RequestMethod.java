package com.fendavan.sdk.http.request;

/**
 * Each constant carries the name HttpURLConnection.setRequestMethod takes.
 */
public enum RequestMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private String methodStringName;

    RequestMethod(String methodStringName) {
        this.methodStringName = methodStringName;
    }

    public String getMethodStringName() {
        return methodStringName;
    }
}
