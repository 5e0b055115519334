package com.fendavan.sdk.account.model;

import java.util.Map;

/**
 * The logged-in user as the API sends it; setUserCustomProperty sends it back whole.
 */
public class User {

    public String username;
    public String referralCode;
    public Map<String, Object> customProperties;
}
