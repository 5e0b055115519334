package com.fendavan.sdk.push.inapp;

/**
 * What an in-app id stands for: a pushed overlay or a promo campaign's overlay.
 */
public enum InAppType {
    TYPE_OVERLAY,
    TYPE_PROMO
}
