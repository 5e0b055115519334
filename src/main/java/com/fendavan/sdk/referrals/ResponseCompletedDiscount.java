/*
 * Parsed reply to completing a referral code: a status code, the referrer's id and the resulting
 * discount's id.
 */
package com.fendavan.sdk.referrals;

public class ResponseCompletedDiscount {

    public String apiStatusCode;
    public Data data;

    public class Data {
        public User referrerUser;
        public Discount discount;

        public class User {
            public long objectId;
        }

        public class Discount {
            public long objectId;
        }
    }
}
