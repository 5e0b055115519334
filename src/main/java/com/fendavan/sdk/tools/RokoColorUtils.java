package com.fendavan.sdk.tools;

import android.graphics.Color;

public class RokoColorUtils {

    /**
     * @param color "#RRGGBB" or "#AARRGGBB", as the API sends colours
     * @return the colour as an int
     */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
