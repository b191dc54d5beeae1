package com.fl.saas;

/** Implemented by the ad view that owns the WebView: changes how the placement is shown. */
public interface PlacementController {
    void collapse();

    void hide();
}
