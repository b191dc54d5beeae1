/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.base.interfaces.AdViewSpreadListener;
import com.fl.saas.adx.base.interfaces.SpreadLoadListener;
import com.fl.saas.adx.util.DeviceUtil;

/** The app open ad: once loaded, it is shown into a container of the app's. */
public class FLSpread {

    private final SpreadLoadListener loadListener;
    private final AdViewSpreadListener listener;
    private boolean ready;

    private FLSpread(Builder builder) {
        this.loadListener = builder.loadListener;
        this.listener = builder.listener;
    }

    public void requestSpread() {
        FLError error = FLSDK.takeRequestError();
        if (error != null) {
            listener.onAdFailed(error);
            return;
        }
        ready = true;
        loadListener.onADLoaded(new SpreadLoadListener.SpreadAd() {
            public boolean isAdReady() {
                return ready;
            }

            /** Adds the ad's view to the container, reports display, then close. */
            public void show(ViewGroup container) {
                if (!ready) return;
                ready = false;
                container.addView(new View(container.getContext()));
                listener.onAdDisplay();
                listener.onAdClose();
            }
        });
    }

    public void destroy() {
        ready = false;
    }

    public static class Builder {
        private String key;
        private SpreadLoadListener loadListener;
        private AdViewSpreadListener listener;

        public Builder(Activity activity) {
            DeviceUtil.setTopActivity(activity);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSpreadLoadListener(SpreadLoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Builder setSpreadListener(AdViewSpreadListener listener) {
            this.listener = listener;
            return this;
        }

        public FLSpread build() {
            return new FLSpread(this);
        }
    }
}
