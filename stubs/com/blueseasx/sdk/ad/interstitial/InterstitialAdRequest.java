/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk.ad.interstitial;

import com.blueseasx.sdk.AdRequest;

public class InterstitialAdRequest extends AdRequest {

    private InterstitialAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<InterstitialAdRequest> {
        public Builder(String placementId) {
            super(placementId);
        }

        @Override
        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}
