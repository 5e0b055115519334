package com.fendavan.sdk.account;

import com.fendavan.sdk.tools.RokoTimeTools;

/**
 * Time helpers of the account package; parsing is RokoTimeTools'.
 */
public class TimeUtils {

    /**
     * @return the API's UTC time string as epoch millis (see RokoTimeTools.parseTZ)
     */
    public static long parseTZ(String time) {
        return RokoTimeTools.parseTZ(time);
    }
}
