package com.fendavan.sdk.referrals.invite;

import android.app.Activity;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.share.RokoShare;

/**
 * Shares the logged-in user's referral code through the referral share scheme.
 */
public class InviteFriendsShare {

    public static void show(Activity activity) {
        RokoShare share = new RokoShare(activity, RokoAccount.getLoginUser(activity).referralCode) {
            {
                // Referral mode loads the referral share settings and reports the referral code
                // in the shared events.
                referral = true;
            }
        };
        share.show(activity);
    }
}
