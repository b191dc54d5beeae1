/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk.ad.banner;

import com.blueseasx.sdk.AdRequest;

public class BannerAdRequest extends AdRequest {

    private BannerAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<BannerAdRequest> {
        public Builder(String placementId) {
            super(placementId);
        }

        @Override
        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}
