/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

import com.blueseasx.sdk.ad.reward.RewardVideoAdRequest;

public class RewardVideoAd extends FullScreenAd {

    RewardVideoAd(RewardVideoAdRequest request) {
        super(request);
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShown() {
        ((RewardAdListener) listener).onAdRewarded();
    }
}
