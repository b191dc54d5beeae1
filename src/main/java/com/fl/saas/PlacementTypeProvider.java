package com.fl.saas;

/** Implemented by the ad view that owns the WebView: "inline" or "interstitial". */
public interface PlacementTypeProvider {
    String getPlacementType();
}
