package com.fendavan.sdk.instabot;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One chat message. The adapter uses the ordinal of type as its view type, so BOT must stay
 * first and USER second.
 */
public class Balloon {

    public enum Type {
        BOT,
        USER
    }

    public Type type;
    public String message;
    public Drawable icon;
    public Typeface font;
    /**
     * Set once the typing animation has played for this balloon.
     */
    public boolean animated;

    public Balloon(Type type, String message, Drawable icon, Typeface font) {
        this.type = type;
        this.message = message;
        this.icon = icon;
        this.font = font;
    }
}
