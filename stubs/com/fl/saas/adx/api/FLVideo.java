/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.app.Activity;

import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.base.interfaces.AdViewVideoListener;
import com.fl.saas.adx.util.DeviceUtil;

public class FLVideo {

    private static final double REWARD = 1;

    private final AdViewVideoListener listener;
    private boolean ready;

    private FLVideo(Builder builder) {
        this.listener = builder.listener;
    }

    public void requestRewardVideo() {
        FLError error = FLSDK.takeRequestError();
        if (error != null) {
            listener.onAdFailed(error);
            return;
        }
        ready = true;
        listener.onVideoPrepared();
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays to the end: reports the show, the reward and completion, then close. */
    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        DeviceUtil.setTopActivity(activity);
        listener.onAdShow();
        listener.onVideoReward(REWARD);
        listener.onVideoCompleted();
        listener.onAdClose();
    }

    public void destroy() {
        ready = false;
    }

    public static class Builder {
        private String key;
        private boolean mute;
        private AdViewVideoListener listener;

        public Builder(Activity activity) {
            DeviceUtil.setTopActivity(activity);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setVideoListener(AdViewVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public FLVideo build() {
            return new FLVideo(this);
        }
    }
}
