/*
 * Stand-in for the ad consent service's status (the service can't be had here; see README).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
