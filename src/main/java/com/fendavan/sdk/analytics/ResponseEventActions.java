/*
 * Models the event actions in a server reply, each tied to an event name and to a notification,
 * promo campaign or conversation, and tests whether a moment lies inside an action's date window.
 * The start bound is the start date plus the optional start time. The end bound is the end date
 * plus the end time, or plus 23:59:59 when no end time is given.
 */
package com.fendavan.sdk.analytics;

import android.text.TextUtils;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.tools.RokoTimeTools;

import java.util.List;

public class ResponseEventActions extends BaseResponse {

    private static final long serialVersionUID = 8963400457957748883L;

    public List<EventAction> data;

    public static class EventAction extends BaseObject {

        private static final long serialVersionUID = -2185230928253033342L;

        public String type;
        public String eventName;
        public String startSendTime;
        public String startDate;
        public String endSendTime;
        public String endDate;

        public BaseObject notification;
        public BaseObject promoCampaign;

        public BaseObject conversation;

        /**
         * @return true if current time is in range of start and end dates
         */
        public boolean isTimeInRange() {
            return isTimeInRange(System.currentTimeMillis());
        }

        /**
         * @param millis time to compare with start and end dates
         *
         * @return true if time is in range of start and end dates
         */
        public boolean isTimeInRange(long millis) {
            // Both bounds are inclusive, so a moment equal to either one is in range; an empty
            // date leaves that side open, and with no dates at all every time is in range.
            long range = 0L;
            if (!TextUtils.isEmpty(startDate)) {
                range = RokoTimeTools.parseTZ(startDate);
                if (!TextUtils.isEmpty(startSendTime)) {
                    range += RokoTimeTools.parseHMS(startSendTime);
                }
                if (range > millis) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(endDate)) {
                range = RokoTimeTools.parseTZ(endDate);
                if (!TextUtils.isEmpty(endSendTime)) {
                    range += RokoTimeTools.parseHMS(endSendTime);
                } else {
                    range += RokoTimeTools.parseHMS("23:59:59");
                }
                if (range < millis) {
                    return false;
                }
            }
            return true;
        }

    }

}
