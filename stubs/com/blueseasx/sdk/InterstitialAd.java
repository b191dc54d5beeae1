/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

import com.blueseasx.sdk.ad.interstitial.InterstitialAdRequest;

public class InterstitialAd extends FullScreenAd {

    InterstitialAd(InterstitialAdRequest request) {
        super(request);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
