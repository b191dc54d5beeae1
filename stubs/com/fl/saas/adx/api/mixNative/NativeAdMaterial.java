/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api.mixNative;

import android.view.View;

/** A native ad's assets. The stand-in has no media view of its own. */
public class NativeAdMaterial {

    private final String title;
    private final String description;
    private final String callToAction;
    private final String iconUrl;
    private final String mainImageUrl;

    public NativeAdMaterial(String title, String description, String callToAction,
                            String iconUrl, String mainImageUrl) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public View getAdMediaView() {
        return null;
    }
}
