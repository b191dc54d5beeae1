/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.base.interfaces.AdViewBannerListener;
import com.fl.saas.adx.util.DeviceUtil;

public class FLBanner {

    private final Activity activity;
    private final int expressWidth;
    private final int expressHeight;
    private final AdViewBannerListener listener;

    private FLBanner(Builder builder) {
        this.activity = builder.activity;
        this.expressWidth = builder.expressWidth;
        this.expressHeight = builder.expressHeight;
        this.listener = builder.listener;
    }

    /** Hands over a view of the express size (in dp), then reports its exposure. */
    public void requestBanner() {
        FLError error = FLSDK.takeRequestError();
        if (error != null) {
            listener.onAdFailed(error);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(expressWidth * density),
                Math.round(expressHeight * density)));
        listener.onReceived(view);
        listener.onAdExposure();
    }

    public void destroy() {
    }

    public static class Builder {
        private final Activity activity;
        private String key;
        private int expressWidth;
        private int expressHeight;
        private AdViewBannerListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            DeviceUtil.setTopActivity(activity);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setExpressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public Builder setExpressHeight(int expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener listener) {
            this.listener = listener;
            return this;
        }

        public FLBanner build() {
            return new FLBanner(this);
        }
    }
}
