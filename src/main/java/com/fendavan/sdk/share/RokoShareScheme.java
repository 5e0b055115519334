package com.fendavan.sdk.share;

import android.net.Uri;

import com.fendavan.sdk.base.RokoShareChannel;

import java.util.List;

/**
 * Share settings loaded from the server: one entry per channel the share dialog offers.
 */
public class RokoShareScheme {

    public List<RokoShareChannel> channels;
    public Preview preview = new Preview();

    public class Preview {
        /**
         * Attached to the mail, Facebook and Twitter intents when set. Never part of the JSON.
         */
        public transient Uri fileUri;
    }

    /**
     * Returns the channel whose type string matches, or null when the scheme has none.
     */
    public RokoShareChannel getChannel(String typeString) {
        if (channels != null) {
            for (RokoShareChannel channel : channels) {
                if (typeString.equals(channel.type)) return channel;
            }
        }
        return null;
    }
}
