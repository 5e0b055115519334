/*
 * Wraps five referral endpoints as static calls, each building a URL from the configured API base
 * and a format template, sending it through RokoHttp, and reporting back through a per-call
 * listener. On success the body is logged and, if a listener was given, parsed by Gson into the
 * matching response class. On failure the body is logged and the listener gets only a string
 * holding the HTTP code. No state is kept between calls, so they can be made in any order.
 */
package com.fendavan.sdk.referrals;

import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;

public class RokoReferrals {

    /**
     * String.format fills the API base first, then the referral code as given, with no escaping;
     * base "B" and code "X1" give "B/referrals/referralCodes/X1/activateReferralCmd".
     */
    private static final String API_ACTIVATE_WITH_CODE = "%s/referrals/referralCodes/%s/activateReferralCmd";

    private static final String API_COMPLETE_WITH_CODE = "%s/referrals/referralCodes/%s/completeReferralCmd";

    private static final String API_LOAD_INFO_WITH_CODE = "%s/referrals/referralCodes/%s";

    private static final String API_LOAD_DISCOUNT_LIST = "%s/referrals/discounts";

    /**
     * %d takes the long discount id; id 42 with base "B" formats to
     * "B/referrals/discounts/42/setUsedCmd".
     */
    private static final String API_MARK_AS_USED = "%s/referrals/discounts/%d/setUsedCmd";

    // ---------------- Listener Interface -------------------------------------------------------

    public interface OnLoadReferralDiscountsList {

        /**
         * apiStatusCode is passed through unchecked; which listener method runs depends only on
         * which ResponseCallback method RokoHttp invokes.
         */
        void success(ResponseActivatedDiscountsList result);

        /**
         * Receives "failure code: " followed by the HTTP code; the reply body is logged but not
         * passed on.
         */
        void failure(String code);
    }

    public interface OnMarkReferralDiscountAsUsed {

        void success(BaseResponse response);

        void failure(String code);
    }

    public interface OnLoadDiscountInfoWithCode {

        void success(ResponseDiscount result);

        void failure(String code);
    }

    public interface OnActivateDiscountWithCode {

        void success(ResponseActivatedDiscount result);

        void failure(String code);
    }

    public interface OnCompleteDiscountWithCode {

        void success(ResponseCompletedDiscount result);

        void failure(String code);
    }

    // ------------------ Public Methods ---------------------------------------------------------

    public static void loadReferralDiscountsList(final OnLoadReferralDiscountsList callback) {

        // Settings are read on every call, so the API base in effect at call time is the one used.
        String url = String.format(API_LOAD_DISCOUNT_LIST, RokoMobi.getSettings().apiUrl);
        RokoHttp.GET(url, new HashMap<String, String>(), new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("loadReferralDiscounts", "success: " + response.body);

                // With no listener the request still runs and is logged, but the body is never
                // parsed.
                if (callback != null) {
                    Gson gson = new Gson();
                    // Gson matches JSON keys to the public field names; keys missing from the body
                    // leave fields at 0, false or null, and malformed JSON throws
                    // JsonSyntaxException here, before the listener is reached.
                    ResponseActivatedDiscountsList res = gson.fromJson(response.body, ResponseActivatedDiscountsList.class);

                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                // Both outcomes log at info level under a per-operation tag, including the full
                // body.
                Log.i("loadReferralDiscounts", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }

    /**
     * The reply is parsed into the generic BaseResponse rather than a referral-specific class.
     */
    public static void markReferralDiscountAsUsed(long discountId, final OnMarkReferralDiscountAsUsed callback) {

        String url = String.format(API_MARK_AS_USED, RokoMobi.getSettings().apiUrl, discountId);
        // The empty string is the request body; the command is carried entirely by the URL.
        RokoHttp.POST(url, new HashMap<String, String>(), "", new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("markReferralAsUsed", "success: " + response.body);

                if (callback != null) {
                    Gson gson = new Gson();
                    BaseResponse res = gson.fromJson(response.body, BaseResponse.class);

                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("markReferralAsUsed", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }

    /**
     * Looks up a code with GET, so unlike the activate and complete calls no body is sent.
     */
    public static void loadDiscountInfoWithCode(String code, final OnLoadDiscountInfoWithCode callback) {

        // A null code is formatted as the text "null" in the path.
        String url = String.format(API_LOAD_INFO_WITH_CODE, RokoMobi.getSettings().apiUrl, code);
        RokoHttp.GET(url, new HashMap<String, String>(), new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("loadDiscountInfo", "success: " + response.body);

                if (callback != null) {
                    Gson gson = new Gson();
                    ResponseDiscount res = gson.fromJson(response.body, ResponseDiscount.class);

                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("loadDiscountInfo", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }

    /**
     * On success the activated discount's id is reached through data.discount.objectId.
     */
    public static void activateDiscountWithCode(String code, final OnActivateDiscountWithCode callback) {

        String url = String.format(API_ACTIVATE_WITH_CODE, RokoMobi.getSettings().apiUrl, code);
        RokoHttp.POST(url, new HashMap<String, String>(), "", new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("activateDiscount", "success: " + response.body);

                if (callback != null) {
                    Gson gson = new Gson();
                    ResponseActivatedDiscount res = gson.fromJson(response.body, ResponseActivatedDiscount.class);

                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("activateDiscount", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }

    /**
     * Same flow as activation but on completeReferralCmd; the reply carries the referrer's id and
     * the discount's id.
     */
    public static void completeDiscountWithCode(String code, final OnCompleteDiscountWithCode callback) {

        String url = String.format(API_COMPLETE_WITH_CODE, RokoMobi.getSettings().apiUrl, code);
        RokoHttp.POST(url, new HashMap<String, String>(), "", new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("completeDiscount", "success: " + response.body);

                if (callback != null) {
                    Gson gson = new Gson();
                    ResponseCompletedDiscount res = gson.fromJson(response.body, ResponseCompletedDiscount.class);

                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("completeDiscount", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }
}
