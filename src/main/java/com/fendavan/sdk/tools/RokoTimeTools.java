package com.fendavan.sdk.tools;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the API's time strings. All of them are UTC.
 */
public class RokoTimeTools {

    private static final String TAG = "RokoTimeTools";

    /**
     * @param time ISO-8601 UTC time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" or without the milliseconds
     * @return epoch millis, or 0 when the text is not such a time
     */
    public static long parseTZ(String time) {
        String pattern = time.indexOf('.') > 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        return parse(pattern, time);
    }

    /**
     * @param time time of day "HH:mm:ss"
     * @return millis since midnight, or 0 when the text is not such a time
     */
    public static long parseHMS(String time) {
        return parse("HH:mm:ss", time);
    }

    private static long parse(String pattern, String time) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "cannot parse time: " + time);
            return 0;
        }
    }
}
