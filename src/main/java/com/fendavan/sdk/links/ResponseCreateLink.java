package com.fendavan.sdk.links;

import com.fendavan.sdk.base.BaseResponse;

/**
 * Reply of generateLinkCmd: the created link.
 */
public class ResponseCreateLink extends BaseResponse {

    public Data data;

    public class Data {
        public long objectId;
        public String name;
        public String link;
    }
}
