/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class DeviceUtil {

    private static Context context;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private DeviceUtil() {
    }

    /** The application context that FLConfig.init was given. */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** The activity last handed to the SDK. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    public static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }
}
