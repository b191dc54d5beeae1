/*
 * Drives two custom mediation adapters the way MAX would, inside a Robolectric activity. Each
 * adapter is initialized and then asked to load and show its formats, with one Recorder standing
 * in for every listener so each callback is written down. Both adapters share one Params object
 * whose server parameters carry an app id and a gpid and whose consent flags are set. After each
 * step, print drains the main looper and prints, then clears, the calls recorded since the last
 * step. The native ad is also prepared for interaction inside a container view.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.fl.saas.custom.max.MaxCustomFLMediationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Plays MAX: loads both custom adapters, then loads and shows each format they serve. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdaptersExample {

    /**
     * One recorder backs all listener proxies, so calls from both adapters and every format land
     * in the same list. Only print clearing it keeps each step's output separate.
     */
    private final MaxHost.Recorder max = new MaxHost.Recorder();

    private void print(String step) {
        // Adapters may post their callbacks to the main thread. Idling the looper first runs them,
        // so they appear under the step that caused them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(step + " -> " + max.calls);
        max.calls.clear();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);

        MaxHost.Params params = new MaxHost.Params("placement-1");
        params.serverParameters.putString("app_id", "app-123");
        params.serverParameters.putString("gpid", "gpid-from-server");
        params.userConsent = true;
        params.doNotSell = false;

        BSXAdsMediationCustomAdapter bsx = new BSXAdsMediationCustomAdapter(sdk);
        System.out.println("Blueseasx adapter " + bsx.getAdapterVersion() + ", SDK " + bsx.getSdkVersion());
        bsx.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        print("initialize");
        bsx.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        print("banner load");
        MaxInterstitialAdapterListener interstitial = max.as(MaxInterstitialAdapterListener.class);
        bsx.loadInterstitialAd(params, activity, interstitial);
        // Load and show are issued back to back without waiting for a load callback, so the
        // printed calls show what the adapter does when show follows load immediately.
        bsx.showInterstitialAd(params, activity, interstitial);
        print("interstitial load and show");
        MaxRewardedAdapterListener rewarded = max.as(MaxRewardedAdapterListener.class);
        bsx.loadRewardedAd(params, activity, rewarded);
        bsx.showRewardedAd(params, activity, rewarded);
        print("rewarded load and show");
        // The first adapter is destroyed before the second is created; both use the same params
        // and recorder.
        bsx.onDestroy();

        MaxCustomFLMediationAdapter fl = new MaxCustomFLMediationAdapter(sdk);
        System.out.println("FL adapter " + fl.getAdapterVersion() + ", SDK " + fl.getSdkVersion());
        fl.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        print("initialize");
        MaxInterstitialAdapterListener flInterstitial = max.as(MaxInterstitialAdapterListener.class);
        fl.loadInterstitialAd(params, activity, flInterstitial);
        fl.showInterstitialAd(params, activity, flInterstitial);
        print("interstitial load and show");
        MaxAppOpenAdapterListener appOpen = max.as(MaxAppOpenAdapterListener.class);
        fl.loadAppOpenAd(params, activity, appOpen);
        fl.showAppOpenAd(params, activity, appOpen);
        print("app open load and show");
        MaxRewardedAdapterListener flRewarded = max.as(MaxRewardedAdapterListener.class);
        fl.loadRewardedAd(params, activity, flRewarded);
        fl.showRewardedAd(params, activity, flRewarded);
        print("rewarded load and show");
        fl.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        print("banner load");

        fl.loadNativeAd(params, activity, max.as(MaxNativeAdAdapterListener.class));
        // Polls the main looper for up to five seconds. Its boolean result is ignored: if the
        // callback never came, args returns null and the next line throws NullPointerException.
        max.await("onNativeAdLoaded");
        MaxNativeAd nativeAd = (MaxNativeAd) max.args("onNativeAdLoaded")[0];
        print("native load, title '" + nativeAd.getTitle() + "', call to action '" + nativeAd.getCallToAction() + "'");
        FrameLayout container = new FrameLayout(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(container);
        boolean prepared = nativeAd.prepareForInteraction(new ArrayList<>(), container);
        System.out.println("native prepareForInteraction -> " + prepared + ", container now inside a "
                + container.getParent().getClass().getSimpleName());
        fl.onDestroy();
    }
}
