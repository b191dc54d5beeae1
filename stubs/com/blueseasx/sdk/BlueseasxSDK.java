/*
 * Stand-in for the Blueseasx ad SDK, an ad service that no registry serves. It fills every request
 * at once with a local ad and shows nothing; it is not the real SDK.
 */
package com.blueseasx.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.blueseasx.sdk.ad.interstitial.InterstitialAdRequest;
import com.blueseasx.sdk.ad.reward.RewardVideoAdRequest;

import java.util.EnumMap;
import java.util.Map;

public final class BlueseasxSDK {

    public interface OnInitListener {
        void onInitFailed(int errorCode, String errorMessage);

        void onInitialized();
    }

    private static final Map<Consent, Boolean> consents = new EnumMap<>(Consent.class);
    private static boolean initialized;
    private static AdError nextLoadError;
    private static AdRequest lastRequest;
    private static FullScreenAd lastLoadedAd;

    private BlueseasxSDK() {
    }

    /** Succeeds for a non-empty app id and fails otherwise; the SDK's state is the last outcome. */
    public static void init(Context context, String appId, OnInitListener listener) {
        initialized = !TextUtils.isEmpty(appId);
        if (initialized) {
            listener.onInitialized();
        } else {
            listener.onInitFailed(100, "app id is empty");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setUserConsent(Context context, Consent consent, boolean granted) {
        consents.put(consent, granted);
    }

    /** The consent last given for that kind, or null when none was. */
    public static Boolean getUserConsent(Consent consent) {
        return consents.get(consent);
    }

    public static String getVersionName() {
        return "1.0.0-standin";
    }

    public static void loadInterstitialAd(InterstitialAdRequest request, AdLoadCallback<InterstitialAd> callback) {
        AdError error = takeLoadError(request);
        if (error != null) {
            callback.onAdLoadError(error);
        } else {
            callback.onAdLoaded(loaded(new InterstitialAd(request)));
        }
    }

    public static void loadRewardVideoAd(RewardVideoAdRequest request, AdLoadCallback<RewardVideoAd> callback) {
        AdError error = takeLoadError(request);
        if (error != null) {
            callback.onAdLoadError(error);
        } else {
            callback.onAdLoaded(loaded(new RewardVideoAd(request)));
        }
    }

    /** For a test's own call only: the next load of any kind fails with this error. */
    public static void failNextLoad(int code, String message) {
        nextLoadError = new AdError(code, message);
    }

    /** The request of the last load, so a test can read what the adapter sent. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    /** The full-screen ad of the last load that filled, so a test can see what became of it. */
    public static FullScreenAd getLastLoadedAd() {
        return lastLoadedAd;
    }

    private static <T extends FullScreenAd> T loaded(T ad) {
        lastLoadedAd = ad;
        return ad;
    }

    /** Records the request and hands back the error set for it, once. */
    static AdError takeLoadError(AdRequest request) {
        lastRequest = request;
        AdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }
}
