/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewHelper {

    private ViewHelper() {
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeParent(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
