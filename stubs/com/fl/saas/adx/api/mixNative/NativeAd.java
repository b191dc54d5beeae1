/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api.mixNative;

import android.view.View;

public class NativeAd {

    private NativeAdMaterial material;
    private NativeAdView container;
    private View[] clickViews;

    public NativeAd(NativeAdMaterial material) {
        this.material = material;
    }

    /** Null once released. */
    public NativeAdMaterial getAdMaterial() {
        return material;
    }

    /** The ad renders into this view, which holds the app's own native layout. */
    public void renderAdContainer(NativeAdView container, View closeView) {
        this.container = container;
    }

    public void prepare(NativePrepareInfo info) {
        this.clickViews = info.getClickViews();
    }

    public void release() {
        material = null;
        container = null;
        clickViews = null;
    }
}
