/*
 * Parsed reply describing a referral code: status, referrer id, separate discount terms for
 * recipient and referrer, and incentive state.
 */
package com.fendavan.sdk.referrals;

public class ResponseDiscount {

    public String apiStatusCode;
    public Data data;

    public class Data {
        public User referrerUser;
        public Discount recipientDiscount;
        public Discount referralDiscount;
        public boolean isIncentiveActive;
        public String incentiveName;
        /**
         * Kept as the raw string from the reply; no date parsing happens here.
         */
        public String incentiveActivateDate;

        public class User {
            public long objectId;
        }

        public class Discount {
            public String discountType;
            public double discountValue;
            public boolean isDiscountEnabled;
            public double limit;
        }
    }
}
