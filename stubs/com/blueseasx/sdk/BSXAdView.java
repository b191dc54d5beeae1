/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.blueseasx.sdk.ad.banner.BannerAdRequest;

/** A banner: it loads into itself and reports loaded, then displayed. */
public class BSXAdView extends FrameLayout implements Ad {

    private BSXAdViewListener listener;
    private String creativeId;

    public BSXAdView(Context context) {
        super(context);
    }

    public void setAdViewListener(BSXAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        AdError error = BlueseasxSDK.takeLoadError(request);
        if (error != null) {
            listener.onAdLoadError(error);
            return;
        }
        creativeId = "creative-" + request.getPlacementId();
        listener.onAdLoaded();
        listener.onAdDisplayed();
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }
}
