/*
 * Parsed reply to activating a referral code: a status code and the new discount's id.
 */
package com.fendavan.sdk.referrals;

public class ResponseActivatedDiscount {

    public String apiStatusCode;
    public Discount data;

    public class Discount {
        public Data discount;

        public class Data {
            public long objectId;
        }
    }
}
