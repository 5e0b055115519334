package com.fendavan.sdk.push;

import com.fendavan.sdk.base.BaseResponse;

/**
 * Parsed body of GET /overlays/{id}. The campaign fields are absent for overlays outside a
 * campaign.
 */
public class InAppResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public long objectId;
        public String name;
        public Long campaignId;
        public String campaignName;
        public String text;
    }
}
