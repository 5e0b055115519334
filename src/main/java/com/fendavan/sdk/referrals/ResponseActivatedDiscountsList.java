/*
 * Parsed reply listing discounts: a status code and one Data entry per discount, with type, value,
 * limit, usability flags and linked user ids.
 */
package com.fendavan.sdk.referrals;

public class ResponseActivatedDiscountsList {

    public String apiStatusCode;
    public Data[] data;

    public class Data {

        public long objectId;
        public String type;
        public double value;
        public String createDate;
        public double limit;
        public boolean canBeUsed;
        public boolean isRegistrationUser;
        public User user;
        public User ambassadorUser;

        public class User {

            public long objectId;
        }
    }
}
