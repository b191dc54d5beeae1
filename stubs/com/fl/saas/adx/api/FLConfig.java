/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api;

import android.content.Context;

import com.fl.saas.adx.util.DeviceUtil;

public final class FLConfig {

    private static final FLConfig INSTANCE = new FLConfig();

    private FLConfig() {
    }

    public static FLConfig getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context for the SDK; a null context is refused. */
    public void init(Context context, String appId, String channel, boolean debug) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        DeviceUtil.setContext(context.getApplicationContext());
    }

    public String getSdkVersion() {
        return "1.0.0-standin";
    }
}
