/*
 * Has one constant, so every ad reports KK_BID.
 */
package com.obtetro.coloringbynumber.KKMediation;

/**
 * The network that served an ad. Every ad comes through the kkBid mediation set up in
 * com.priletec.ads, so it is the only platform.
 */
public enum AdPlatform {
    KK_BID
}
