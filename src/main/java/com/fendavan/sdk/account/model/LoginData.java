/*
 * Holds a login reply's session key, expiry and user, and decides whether the session can still be
 * used.
 */
package com.fendavan.sdk.account.model;

import android.text.TextUtils;

import com.fendavan.sdk.account.TimeUtils;
import com.fendavan.sdk.base.BasicResult;

public class LoginData extends BasicResult {

    public Data data;

    public class Data {
        public String sessionKey;
        public String sessionExpirationDate;
        public User user;
    }

    /**
     * Checks user session for validity
     *
     * @return true if user session has not expired
     */
    public boolean isSessionValid() {
        // An empty key always fails; an empty expiry means no time limit, and a parsed expiry
        // equal to the current time already counts as expired.
        if (TextUtils.isEmpty(data.sessionKey)) return false;
        if (!TextUtils.isEmpty(data.sessionExpirationDate)) {
            long expore = TimeUtils.parseTZ(data.sessionExpirationDate);
            if (expore <= System.currentTimeMillis()) return false;
        }
        return true;
    }

}
