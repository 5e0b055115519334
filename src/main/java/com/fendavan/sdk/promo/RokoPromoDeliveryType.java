package com.fendavan.sdk.promo;

/**
 * How the used promo code reached the user; its ordinal goes into the "_ROKO.Promo.Used" event.
 */
public enum RokoPromoDeliveryType {
    MANUAL,
    DEEP_LINK,
    IN_APP
}
