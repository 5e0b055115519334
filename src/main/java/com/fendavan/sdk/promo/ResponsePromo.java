/*
 * Holds a promo discount response as Gson parses it in RokoPromo: an API status code plus a Data
 * object with the discount's amounts, dates, deny reason and usage flags.
 */
package com.fendavan.sdk.promo;

public class ResponsePromo {

    public String apiStatusCode;
    public Data   data;

    public class Data {
        public double limit;
        public double value;
        public String endDate;
        public String startDate;

        public String denyReason;

        public String type;
        public boolean canBeUsed;
        public boolean isAlwaysActive;

        public boolean autoApplyOnOpen;
        public boolean cannotBeCombined;
        public boolean isSingleUseOnly;
    }
}
