/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api.mixNative;

import com.fl.saas.adx.base.exception.FLError;

public interface NativeLoadListener {
    void onNativeAdLoaded(NativeAd nativeAd);

    void onAdFailed(FLError error);
}
