/*
 * Exercises the referral calls for a logged-in user against the stub server. It lists the user's
 * activated discounts, looks up a code and marks a discount used, then activates and completes
 * code ALICE10. Rec implements every callback interface and keeps the last value from any of them.
 * Each call gets its own Rec, so waitFor can tell the results apart.
 */
package com.fendavan.sdk.referrals;

import static com.fendavan.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendavan.sdk.SdkTestSupport;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RokoReferralsTest {

    static class Rec implements RokoReferrals.OnLoadReferralDiscountsList, RokoReferrals.OnMarkReferralDiscountAsUsed,
            RokoReferrals.OnLoadDiscountInfoWithCode, RokoReferrals.OnActivateDiscountWithCode, RokoReferrals.OnCompleteDiscountWithCode {
        /**
         * Holds a response object or a failure code string; the test casts to the type it expects,
         * so a failure surfaces as a ClassCastException.
         */
        volatile Object result;

        public void success(ResponseActivatedDiscountsList r) { result = r; }

        public void success(BaseResponse r) { result = r; }

        public void success(ResponseDiscount r) { result = r; }

        public void success(ResponseActivatedDiscount r) { result = r; }

        public void success(ResponseCompletedDiscount r) { result = r; }

        public void failure(String code) { result = code; }
    }

    @Test
    public void discountsListUseActivateAndComplete() {
        SdkTestSupport.startSdk();
        RokoAccount.login(RuntimeEnvironment.getApplication(), "bob", "bob-pass", null);
        // Login completes asynchronously; wait until the user is no longer anonymous before making
        // calls on their behalf.
        waitFor(() -> !RokoAccount.anonymous());
        Rec list = new Rec(), info = new Rec(), used = new Rec(), activated = new Rec(), completed = new Rec();
        RokoReferrals.loadReferralDiscountsList(list);
        RokoReferrals.loadDiscountInfoWithCode("ALICE10", info);
        waitFor(() -> list.result != null && info.result != null);
        // data is an array; its first entry is discount 502, whose id feeds
        // markReferralDiscountAsUsed below.
        ResponseActivatedDiscountsList.Data mine = ((ResponseActivatedDiscountsList) list.result).data[0];
        assertEquals(502, mine.objectId);
        assertEquals(101, ((ResponseDiscount) info.result).data.referrerUser.objectId);

        RokoReferrals.markReferralDiscountAsUsed(mine.objectId, used);
        // Marking and activating are issued together and both results are awaited in one waitFor.
        RokoReferrals.activateDiscountWithCode("ALICE10", activated);
        waitFor(() -> used.result != null && activated.result != null);
        assertEquals("SUCCESS", ((BaseResponse) used.result).apiStatusCode);
        assertTrue(((ResponseActivatedDiscount) activated.result).data.discount.objectId > 0);
        // Completion is requested only after activation has returned, and it reports the same
        // referrer 101 as the code lookup.
        RokoReferrals.completeDiscountWithCode("ALICE10", completed);
        waitFor(() -> completed.result != null);
        assertEquals(101, ((ResponseCompletedDiscount) completed.result).data.referrerUser.objectId);
    }
}
