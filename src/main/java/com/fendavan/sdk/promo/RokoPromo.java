/*
 * Calls the promo discount endpoints under the API base URL from RokoMobi.getSettings() and
 * reports results through the two listener interfaces. loadPromoDiscountWithPromoCode GETs one
 * discount and hands a Gson-parsed ResponsePromo to the callback on both success and failure.
 * markPromoCodeAsUsed POSTs an empty body to the set-used command. On success it queues a
 * _ROKO.Promo.Used analytics event and returns the parsed status code. On failure it returns only
 * an error text. Settings must already be available when either method is called, and a null
 * callback skips parsing entirely.
 */
package com.fendavan.sdk.promo;

import android.util.Log;

import com.google.gson.Gson;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

import java.util.HashMap;

public class RokoPromo {
    /**
     * Both templates take the API base URL first and the promo code second, and the code is
     * inserted as given, without URL encoding.
     */
    private static final String API_PROMO_DISCOUNT     = "%s/promo/discounts/%s";
    private static final String API_PROMO_SET_USED     = "%s/promo/discounts/%s/setUsedCmd";

    /**
     * Async. Loads the promo discount for the given promo code
     */
    public static void loadPromoDiscountWithPromoCode(final String promoCode, final CallbackDiscountLoaded callback) {
        final String url = String.format(API_PROMO_DISCOUNT, RokoMobi.getSettings().apiUrl, promoCode);
        RokoHttp.GET(url, new HashMap(), new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i("loadPromoDiscount", "success: " + response.body);
                if (callback != null) {
                    ResponsePromo res = new Gson().fromJson(response.body, ResponsePromo.class);
                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("loadPromoDiscount", "failure code: " + response.code + "\nresponse: " + response.body);
                if (callback != null) {
                    // The error body goes through the same parsing, so failure can still receive
                    // the server's status code. Gson yields null for an empty or null body, so res
                    // may be null here.
                    ResponsePromo res = new Gson().fromJson(response.body, ResponsePromo.class);
                    callback.failure(res);
                }
            }
        });
    }


    public interface CallbackDiscountLoaded {
        void success(ResponsePromo res);
        void failure(ResponsePromo res);
    }



    public static void markPromoCodeAsUsed(final String promoCode, double valueOfPurchase, double valueOfDiscount, RokoPromoDeliveryType deliveryType, final CallbackPromoMarkedAsUsed callback) {
        final String url = String.format(API_PROMO_SET_USED, RokoMobi.getSettings().apiUrl, promoCode);
        Log.i("markPromoCodeAsUsed", "url: " + url);

        RokoHttp.POST(url, new HashMap(), "", new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i("markPromoCodeAsUsed", "success: " + response.body);

                // The event is queued only after the server accepts the call. deliveryType is
                // logged by its ordinal, so reordering RokoPromoDeliveryType constants changes the
                // logged numbers, and a null deliveryType throws here.
                RokoLogger.addEvents(new Event("_ROKO.Promo.Used")
                        .set("promoCode", promoCode)
                        .set("valueOfPurchase", valueOfPurchase)
                        .set("valueOfDiscount", valueOfDiscount)
                        .set("deliveryType", deliveryType.ordinal()));

                if (callback != null) {
                    BaseResponse res = new Gson().fromJson(response.body, BaseResponse.class);
                    callback.success(res.apiStatusCode);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("markPromoCodeAsUsed", "failure code: " + response.code + "\nresponse: " + response.body);
                if (callback != null) {
                    // Only the HTTP code reaches the caller on failure; the body is logged but not
                    // parsed.
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }


    public interface CallbackPromoMarkedAsUsed {
        void success(String apiStatusCode);
        void failure(String error);
    }


}
