/*
 * Stand-in for the FL ad SDK, an ad service that no registry serves. It fills every request at
 * once with a local ad and shows nothing real; it is not the real SDK.
 */
package com.fl.saas.adx.base.interfaces;

import android.view.ViewGroup;

public interface SpreadLoadListener {

    /** A loaded app open ad, shown into a container of the app's. */
    interface SpreadAd {
        boolean isAdReady();

        void show(ViewGroup container);
    }

    void onADLoaded(SpreadAd spreadAd);
}
