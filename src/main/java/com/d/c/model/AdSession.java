package com.d.c.model;

/**
 * The events an ad placement goes through, from fetching to dismissal.
 */
public enum AdSession {
    /**
     * Adding or reordering constants changes their ordinal values.
     */
    FETCHED, NO_AD, ERROR, EXPIRED, DISPLAYED, ALREADY_SHOWN, USER_NAVIGATES_OUT_OF_APP, AD_CONVERTED, DISMISSED
}
