/*
 * Robolectric tests for the mediation adapter that turns the host's listener calls into ad SDK
 * calls and back. A MaxHost.Recorder stands in for each listener type and records every callback
 * as a string plus its arguments, so tests can assert the exact order and content of calls. The
 * adapter initializes only once per process through a static flag. For that reason, setUp resets
 * the flag by reflection, initializes with a valid app id and clears the recording before each
 * test body runs.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.sdk.AppLovinSdk;
import com.blueseasx.sdk.BSXAdView;
import com.blueseasx.sdk.BlueseasxSDK;
import com.blueseasx.sdk.Consent;
import com.blueseasx.sdk.FullScreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BSXAdsMediationCustomAdapterTest {

    /**
     * Records every listener call in order. as() gives a listener of the requested type, and
     * args() returns the arguments of the latest call with that name, or null when there was none.
     */
    private final MaxHost.Recorder max = new MaxHost.Recorder();
    /**
     * Parameters for one placement. setUp adds the app id to its server parameters, and tests
     * change extras and consent on it between loads.
     */
    private final MaxHost.Params params = new MaxHost.Params("bsx-placement");
    private Activity activity;
    private BSXAdsMediationCustomAdapter adapter;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new BSXAdsMediationCustomAdapter(AppLovinSdk.getInstance(activity));
        params.serverParameters.putString("app_id", "bsx-app");
        // Resets the once-per-process flag so this setUp really initializes, whatever earlier
        // tests did.
        newProcess();
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        // Drops the initialize completion so each test sees only its own calls.
        max.calls.clear();
    }

    /** Initialization is once per process; this lets a test start as a new process would. */
    private static void newProcess() throws Exception {
        // The flag is a private static AtomicBoolean on the adapter class, so get(null) reads it
        // without an instance.
        Field initialized = BSXAdsMediationCustomAdapter.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    private static String creativeId(Object adData) {
        // The displayed callbacks pass a Bundle of ad info; the tests expect its creative_id to be
        // "creative-" followed by the placement id.
        return ((Bundle) adData).getString("creative_id");
    }

    @Test
    public void initializeRunsOnceAndLaterCallsGetItsStatus() throws Exception {
        newProcess();
        // Fresh params have no app id, so the first call fails with "app id is empty". The second
        // call, though its params are valid, reports only the stored failure status with a null
        // message.
        adapter.initialize(new MaxHost.Params("bsx-placement"), activity, max.as(MaxAdapter.OnCompletionListener.class));
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        assertEquals(Arrays.asList("onCompletion[INITIALIZED_FAILURE, app id is empty]",
                "onCompletion[INITIALIZED_FAILURE, null]"), max.calls);
        assertFalse(BlueseasxSDK.isInitialized());

        max.calls.clear();
        newProcess();
        // After another reset, a valid initialize succeeds, and the repeat call gets the same
        // success status.
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        assertEquals(Arrays.asList("onCompletion[INITIALIZED_SUCCESS, null]", "onCompletion[INITIALIZED_SUCCESS, null]"),
                max.calls);
    }

    @Test
    public void loadsFailWithNotInitializedWhileTheSdkIsNot() throws Exception {
        newProcess();
        // A failed initialize leaves the SDK uninitialized, so each format's load fails with
        // NOT_INITIALIZED.
        adapter.initialize(new MaxHost.Params("bsx-placement"), activity, max.as(MaxAdapter.OnCompletionListener.class));
        adapter.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
        adapter.loadRewardedAd(params, activity, max.as(MaxRewardedAdapterListener.class));
        assertSame(MaxAdapterError.NOT_INITIALIZED, max.args("onAdViewAdLoadFailed")[0]);
        assertSame(MaxAdapterError.NOT_INITIALIZED, max.args("onInterstitialAdLoadFailed")[0]);
        assertSame(MaxAdapterError.NOT_INITIALIZED, max.args("onRewardedAdLoadFailed")[0]);
    }

    @Test
    public void bannerLoadsItsViewThenDisplays() {
        adapter.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        // The loaded callback carries the SDK's view for the host to place, and displayed follows
        // as the second recorded call.
        assertTrue(max.args("onAdViewAdLoaded")[0] instanceof BSXAdView);
        assertTrue(max.calls.get(1).startsWith("onAdViewAdDisplayed"));
        assertEquals("creative-bsx-placement", creativeId(max.args("onAdViewAdDisplayed")[0]));
    }

    @Test
    public void interstitialLoadsAndShows() {
        MaxInterstitialAdapterListener listener = max.as(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(params, activity, listener);
        adapter.showInterstitialAd(params, activity, listener);
        // Load followed by show gives exactly three calls here: loaded, displayed with the ad
        // info, then hidden.
        assertEquals(3, max.calls.size());
        assertEquals("onInterstitialAdLoaded", max.calls.get(0));
        assertEquals("creative-bsx-placement", creativeId(max.args("onInterstitialAdDisplayed")[0]));
        assertEquals("onInterstitialAdHidden", max.calls.get(2));
    }

    @Test
    public void rewardedPaysTheRewardOnCloseBeforeHidden() {
        MaxRewardedAdapterListener listener = max.as(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(params, activity, listener);
        adapter.showRewardedAd(params, activity, listener);
        // onUserRewarded must be the third call, between displayed and hidden.
        assertEquals(4, max.calls.size());
        assertTrue(max.calls.get(1).startsWith("onRewardedAdDisplayed"));
        assertTrue(max.calls.get(2).startsWith("onUserRewarded["));
        assertEquals("onRewardedAdHidden", max.calls.get(3));
    }

    private String gpidSent() {
        // Each call loads a new interstitial and reads the gpid from the last request the SDK
        // received.
        adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
        return BlueseasxSDK.getLastRequest().getGpid();
    }

    @Test
    public void gpidComesFromServerThenCustomThenLocalExtras() {
        // With no gpid anywhere, the request carries an empty string.
        assertEquals("", gpidSent());
        // A local extra that is not a string is ignored.
        params.localExtraParameters.put("gpid", 42);
        assertEquals("", gpidSent());
        params.localExtraParameters.put("gpid", "local");
        assertEquals("local", gpidSent());
        // Each step adds a higher-ranked source and expects it to win: local, then custom, then
        // server.
        params.customParameters.putString("gpid", "custom");
        assertEquals("custom", gpidSent());
        // An empty server value does not count, so the lookup falls through to the custom value.
        params.serverParameters.putString("gpid", "");
        assertEquals("custom", gpidSent());
        params.serverParameters.putString("gpid", "server");
        assertEquals("server", gpidSent());
    }

    @Test
    public void consentIsForwardedWithDoNotSellInvertedAndNullLeftAlone() {
        // userConsent goes to GDPR unchanged, while doNotSell true becomes CCPA consent false.
        params.userConsent = true;
        params.doNotSell = true;
        adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
        assertEquals(Boolean.TRUE, BlueseasxSDK.getUserConsent(Consent.GDPR));
        assertEquals(Boolean.FALSE, BlueseasxSDK.getUserConsent(Consent.CCPA));

        // Null values leave the consent set by the earlier load unchanged.
        params.userConsent = null;
        params.doNotSell = null;
        adapter.loadRewardedAd(params, activity, max.as(MaxRewardedAdapterListener.class));
        assertEquals(Boolean.TRUE, BlueseasxSDK.getUserConsent(Consent.GDPR));
        assertEquals(Boolean.FALSE, BlueseasxSDK.getUserConsent(Consent.CCPA));

        params.userConsent = false;
        // False values flip both: GDPR becomes false, and not opting out gives CCPA consent true.
        params.doNotSell = false;
        adapter.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        assertEquals(Boolean.FALSE, BlueseasxSDK.getUserConsent(Consent.GDPR));
        assertEquals(Boolean.TRUE, BlueseasxSDK.getUserConsent(Consent.CCPA));
    }

    @Test
    public void sdkErrorCodesMapToMaxErrorsByRange() {
        // Each pair is an SDK code and the MAX code it should map to, pinning the range edges.
        // Codes from 20003 to 29999 give NO_FILL, and codes from 30000 to 30999 give
        // AD_DISPLAY_FAILED. The listed codes 100, 103, 110, 112, 20000 and 20002 give -5603, and
        // codes such as 99, 104, 31000 and 40000 fall to UNSPECIFIED.
        int[][] codeToMax = {
                {20003, MaxAdapterError.NO_FILL.getCode()}, {29999, MaxAdapterError.NO_FILL.getCode()},
                {100, -5603}, {103, -5603}, {110, -5603}, {112, -5603}, {20000, -5603}, {20002, -5603},
                {30000, MaxAdapterError.AD_DISPLAY_FAILED.getCode()}, {30999, MaxAdapterError.AD_DISPLAY_FAILED.getCode()},
                {99, MaxAdapterError.UNSPECIFIED.getCode()}, {104, MaxAdapterError.UNSPECIFIED.getCode()},
                {31000, MaxAdapterError.UNSPECIFIED.getCode()}, {40000, MaxAdapterError.UNSPECIFIED.getCode()},
        };
        for (int[] pair : codeToMax) {
            // Sets the next load to fail with this code and message; the resulting MaxError keeps
            // both as the mediated network code and message.
            BlueseasxSDK.failNextLoad(pair[0], "error " + pair[0]);
            adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
            MaxError error = (MaxError) max.args("onInterstitialAdLoadFailed")[0];
            assertEquals("code " + pair[0], pair[1], error.getCode());
            assertEquals(pair[0], error.getMediatedNetworkErrorCode());
            assertEquals("error " + pair[0], error.getMediatedNetworkErrorMessage());
        }
    }

    @Test
    public void expiredAdsFailToShowWithAdExpired() {
        MaxInterstitialAdapterListener interstitial = max.as(MaxInterstitialAdapterListener.class);
        MaxRewardedAdapterListener rewarded = max.as(MaxRewardedAdapterListener.class);
        adapter.loadInterstitialAd(params, activity, interstitial);
        adapter.loadRewardedAd(params, activity, rewarded);
        // Advances the main looper by an hour so the loaded ads expire before they are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        adapter.showInterstitialAd(params, activity, interstitial);
        adapter.showRewardedAd(params, activity, rewarded);
        // Each show fails with AD_DISPLAY_FAILED, carrying AD_EXPIRED's code as the network code,
        // and displayed is never reported.
        for (String failed : Arrays.asList("onInterstitialAdDisplayFailed", "onRewardedAdDisplayFailed")) {
            MaxError error = (MaxError) max.args(failed)[0];
            assertEquals(MaxAdapterError.AD_DISPLAY_FAILED.getCode(), error.getCode());
            assertEquals(MaxAdapterError.AD_EXPIRED.getCode(), error.getMediatedNetworkErrorCode());
        }
        assertNull(max.args("onInterstitialAdDisplayed"));
    }

    @Test
    public void onDestroyDestroysTheLoadedAds() {
        adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
        // The last loaded ad is read after each load so both ads are kept, since the second load
        // changes what getLastLoadedAd returns.
        FullScreenAd interstitial = BlueseasxSDK.getLastLoadedAd();
        adapter.loadRewardedAd(params, activity, max.as(MaxRewardedAdapterListener.class));
        FullScreenAd rewarded = BlueseasxSDK.getLastLoadedAd();
        // The second onDestroy runs on ads that are already destroyed and must not throw.
        adapter.onDestroy();
        adapter.onDestroy();
        assertTrue(interstitial.isDestroyed());
        assertTrue(rewarded.isDestroyed());
    }
}
