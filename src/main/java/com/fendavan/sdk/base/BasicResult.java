package com.fendavan.sdk.base;

/**
 * A parsed reply that can tell whether the API reported success.
 */
public class BasicResult extends BaseResponse {

    public boolean isSuccess() {
        return "SUCCESS".equals(apiStatusCode);
    }
}
