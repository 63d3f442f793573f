/*
 * Tells interstitial ads from rewarded video ads in ad callbacks.
 */
package com.obtetro.coloringbynumber.KKMediation;

/**
 * The kind of ad an ad callback reports on.
 */
public enum AdType {
    INTERSTITIAL,
    REWARD_VIDEO
}
