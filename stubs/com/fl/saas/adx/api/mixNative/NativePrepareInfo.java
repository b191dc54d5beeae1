/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.api.mixNative;

import android.app.Activity;
import android.view.View;

/** What a native ad is prepared with: its activity and the views that count as clicks. */
public class NativePrepareInfo {

    private Activity activity;
    private View[] clickViews;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setClickView(View[] clickViews) {
        this.clickViews = clickViews;
    }

    View[] getClickViews() {
        return clickViews;
    }
}
