/*
 * Base for server replies, carrying the API status code as text.
 */
package com.fendavan.sdk.base;

public class BaseResponse {

    private static final long serialVersionUID = -1266860407898070076L;

    public String apiStatusCode;

}
