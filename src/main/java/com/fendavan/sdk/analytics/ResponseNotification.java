package com.fendavan.sdk.analytics;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

/**
 * Reply of GET {apiUrl}/notifications/{id}; data.overlay names the overlay to show, if any.
 */
public class ResponseNotification extends BaseResponse {

    public Data data;

    public class Data {
        public BaseObject overlay;
    }
}
