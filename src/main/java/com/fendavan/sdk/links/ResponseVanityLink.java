package com.fendavan.sdk.links;

import com.fendavan.sdk.base.BaseResponse;

/**
 * Reply of getByVanityLinkCmd with resolve=channel: the opened link and the channel it was shared
 * through.
 */
public class ResponseVanityLink extends BaseResponse {

    public Data data;

    public class Data {
        public long objectId;
        public String name;
        public String linkType;
        public Channel channel;

        public class Channel {
            public String name;
        }
    }
}
