/*
 * Loads two promo codes from the stub server and marks the valid one as used twice, checking that
 * a single-use code is refused the second time. Rec keeps the last value from whichever callback
 * interface fires, so one class serves both kinds of call, and waitFor polls that value.
 */
package com.fendavan.sdk.promo;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendavan.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RokoPromoTest {

    static class Rec implements RokoPromo.CallbackDiscountLoaded, RokoPromo.CallbackPromoMarkedAsUsed {
        /**
         * volatile so that a write made from a callback thread is visible to the test thread
         * polling it.
         */
        volatile Object result;

        public void success(ResponsePromo r) { result = r; }

        /**
         * A promo failure is reduced to this fixed string, so the test can compare it without
         * inspecting the response.
         */
        public void failure(ResponsePromo r) { result = "failure"; }

        public void success(String apiStatusCode) { result = apiStatusCode; }

        public void failure(String error) { result = error; }
    }

    @Test
    public void codesLoadAndASingleUseCodeIsUsedOnce() {
        StubServer s = SdkTestSupport.startSdk();
        Rec valid = new Rec(), unknown = new Rec(), used = new Rec(), again = new Rec();
        RokoPromo.loadPromoDiscountWithPromoCode("WELCOME5", valid);
        RokoPromo.loadPromoDiscountWithPromoCode("NOPE", unknown);
        waitFor(() -> valid.result != null && unknown.result != null);
        ResponsePromo.Data promo = ((ResponsePromo) valid.result).data;
        assertTrue(promo.canBeUsed && promo.isSingleUseOnly);
        // The delta of 0 demands a value of exactly five.
        assertEquals(5, promo.value, 0);
        assertNull(promo.denyReason);
        assertEquals("failure", unknown.result);

        RokoPromo.markPromoCodeAsUsed("WELCOME5", 20, 5, RokoPromoDeliveryType.DEEP_LINK, used);
        waitFor(() -> used.result != null);
        assertEquals("SUCCESS", used.result);
        // An identical second call is rejected, and the failure message reports code 400.
        RokoPromo.markPromoCodeAsUsed("WELCOME5", 20, 5, RokoPromoDeliveryType.DEEP_LINK, again);
        waitFor(() -> again.result != null);
        assertEquals("failure code: 400", again.result);
        // DEEP_LINK is sent as deliveryType 1 in the Promo.Used event.
        waitFor(() -> s.requests().stream().anyMatch(r -> r.contains("_ROKO.Promo.Used") && r.contains("\"deliveryType\":1")));
    }
}
