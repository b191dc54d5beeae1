/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api.mixNative;

import android.content.Context;
import android.widget.FrameLayout;

/** The SDK's wrapper around the app's native layout. */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
