package com.fendavan.sdk.share;

/**
 * Each constant carries the string the server uses as a share channel's "type" and as
 * "channelName" in events and link requests.
 */
public enum RokoShareChannelType {
    EMAIL("mail"),
    COPY("copy"),
    FACEBOOK("facebook"),
    SMS("sms"),
    TWITTER("twitter");

    private String typeAsString;

    RokoShareChannelType(String typeAsString) {
        this.typeAsString = typeAsString;
    }

    public String getTypeAsString() {
        return this.typeAsString;
    }
}
