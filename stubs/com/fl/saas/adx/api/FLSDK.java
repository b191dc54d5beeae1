/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.app.Activity;

import com.fl.saas.adx.api.mixNative.NativeAd;
import com.fl.saas.adx.api.mixNative.NativeAdMaterial;
import com.fl.saas.adx.api.mixNative.NativeLoadListener;
import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.util.DeviceUtil;

public final class FLSDK {

    private static FLError nextRequestError;
    private static String nativeIconUrl;
    private static String nativeMainImageUrl;

    private FLSDK() {
    }

    public static void loadMixNative(Activity activity, AdParams params, NativeLoadListener listener) {
        DeviceUtil.setTopActivity(activity);
        FLError error = takeRequestError();
        if (error != null) {
            listener.onAdFailed(error);
            return;
        }
        listener.onNativeAdLoaded(new NativeAd(new NativeAdMaterial("Title " + params.getKey(),
                "Description " + params.getKey(), "Open", nativeIconUrl, nativeMainImageUrl)));
    }

    /** For a test's own call only: the next request of any kind fails with this error. */
    public static void failNextRequest(int code, String msg) {
        nextRequestError = new FLError(code, msg);
    }

    /** For a test's own call only: the image URLs that later native ads carry (null for none). */
    public static void setNativeImageUrls(String iconUrl, String mainImageUrl) {
        nativeIconUrl = iconUrl;
        nativeMainImageUrl = mainImageUrl;
    }

    /** Hands back the error set for this request, once. */
    static FLError takeRequestError() {
        FLError error = nextRequestError;
        nextRequestError = null;
        return error;
    }
}
