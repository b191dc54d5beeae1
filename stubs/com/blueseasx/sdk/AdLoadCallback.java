/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

public interface AdLoadCallback<T> {
    void onAdLoaded(T ad);

    void onAdLoadError(AdError adError);
}
