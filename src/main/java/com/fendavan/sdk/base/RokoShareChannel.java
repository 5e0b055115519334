package com.fendavan.sdk.base;

import com.fendavan.sdk.share.RokoShareChannelType;

/**
 * One channel of a share scheme: its type string and the texts a share through it carries.
 */
public class RokoShareChannel {

    public String type;
    public String headerText;
    public String bodyText;
    public String footerText;
    public String subjectText;
    /**
     * When true, the mail subject is the share's customSubjectText instead of subjectText.
     */
    public boolean isSubjectFromSource;
    public String buttonText;

    /**
     * The constant whose type string equals type, or null for an unknown type.
     */
    public RokoShareChannelType getChannelType() {
        for (RokoShareChannelType channelType : RokoShareChannelType.values()) {
            if (channelType.getTypeAsString().equals(type)) return channelType;
        }
        return null;
    }
}
