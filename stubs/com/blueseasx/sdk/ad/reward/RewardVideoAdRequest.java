/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk.ad.reward;

import com.blueseasx.sdk.AdRequest;

public class RewardVideoAdRequest extends AdRequest {

    private RewardVideoAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<RewardVideoAdRequest> {
        public Builder(String placementId) {
            super(placementId);
        }

        @Override
        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(this);
        }
    }
}
