/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

import android.app.Activity;
import android.os.SystemClock;

/** A loaded full-screen ad. It expires an hour after it loaded. */
public abstract class FullScreenAd implements Ad {

    private static final long LIFETIME_MS = 60 * 60 * 1000L;

    private final String creativeId;
    private final long loadedAt = SystemClock.elapsedRealtime();
    protected AdListener listener;
    private boolean destroyed;

    protected FullScreenAd(AdRequest request) {
        this.creativeId = "creative-" + request.getPlacementId();
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt >= LIFETIME_MS;
    }

    /** Reports displayed, opened, the reward where there is one, then closed. */
    public void show(Activity activity) {
        AdListener l = listener;
        if (l == null) return;
        l.onAdDisplayed();
        l.onAdOpened();
        onShown();
        l.onAdClosed();
    }

    protected void onShown() {
    }

    public void destroy() {
        listener = null;
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
