/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.app.Activity;

import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.adx.util.DeviceUtil;

public class FLInterstitial {

    private final AdViewInterstitialListener listener;
    private boolean ready;

    private FLInterstitial(Builder builder) {
        this.listener = builder.listener;
    }

    public void requestInterstitial() {
        FLError error = FLSDK.takeRequestError();
        if (error != null) {
            listener.onAdFailed(error);
            return;
        }
        ready = true;
        listener.onAdReady();
    }

    public boolean isReady() {
        return ready;
    }

    /** Reports display, then close; the ad is used up. */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        DeviceUtil.setTopActivity(activity);
        listener.onAdDisplay();
        listener.onAdClosed();
    }

    public void destroy() {
        ready = false;
    }

    public static class Builder {
        private String key;
        private AdViewInterstitialListener listener;

        public Builder(Activity activity) {
            DeviceUtil.setTopActivity(activity);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setInterstitialListener(AdViewInterstitialListener listener) {
            this.listener = listener;
            return this;
        }

        public FLInterstitial build() {
            return new FLInterstitial(this);
        }
    }
}
