/*
 * Pairs each link kind with the lowercase string returned by getTypeAsString, and getByString
 * turns such a string back into its constant.
 */
package com.fendavan.sdk.links;

public enum RokoLinkType {
    REFERRAL("referral"),
    SHARE("share"),
    PROMO("promo");

    private String typeAsString;

    RokoLinkType(String typeAsString) {
        this.typeAsString = typeAsString;
    }

    public String getTypeAsString() {
        return this.typeAsString;
    }

    /**
     * Matching is exact and case-sensitive, so null, "Share" or any other text returns null rather
     * than throwing.
     */
    public static RokoLinkType getByString(String typeString) {
        if ("referral".equals(typeString)) {
            return REFERRAL;
        } else if ("share".equals(typeString)) {
            return SHARE;
        } else if ("promo".equals(typeString)) {
            return PROMO;
        }

        return null;
    }
}
