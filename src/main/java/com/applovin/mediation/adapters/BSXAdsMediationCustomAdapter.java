/*
 * Connects AppLovin MAX mediation to the Blueseasx SDK for banner, interstitial and rewarded ads.
 * initialize starts the SDK once per process, using static state shared by all adapter instances.
 * Each load method first checks that the SDK is initialized, then forwards consent flags, builds a
 * request with a gpid and the mediation info, and registers an inner listener. That listener turns
 * SDK callbacks into MAX listener calls, using toMaxError for error codes. Interstitial and
 * rewarded load callbacks store the loaded ad in adapter fields, so a show call needs an earlier
 * successful load on the same instance; onDestroy releases those fields.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.blueseasx.sdk.Ad;
import com.blueseasx.sdk.AdError;
import com.blueseasx.sdk.AdListener;
import com.blueseasx.sdk.AdLoadCallback;
import com.blueseasx.sdk.BSXAdView;
import com.blueseasx.sdk.BSXAdViewListener;
import com.blueseasx.sdk.BlueseasxSDK;
import com.blueseasx.sdk.Consent;
import com.blueseasx.sdk.InterstitialAd;
import com.blueseasx.sdk.MediationInfo;
import com.blueseasx.sdk.RewardAdListener;
import com.blueseasx.sdk.RewardVideoAd;
import com.blueseasx.sdk.ad.banner.BannerAdRequest;
import com.blueseasx.sdk.ad.interstitial.InterstitialAdRequest;
import com.blueseasx.sdk.ad.reward.RewardVideoAdRequest;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BSXAdsMediationCustomAdapter
    extends MediationAdapterBase
    implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter
{
    /**
     * Key that getGpid looks up, in turn, in server parameters, custom parameters and local extra
     * parameters.
     */
    private static final String KEY_GPID = "gpid";

    /**
     * Shared by every adapter instance: the first initialize call flips it and starts the SDK, and
     * every later call only reports the current status.
     */
    private static final AtomicBoolean         initialized = new AtomicBoolean();
    /**
     * Shared status, set to INITIALIZING before the SDK init starts and replaced by the success or
     * failure callback; a second initialize call that arrives before a callback therefore reports
     * INITIALIZING.
     */
    private static       MaxAdapter.InitializationStatus status;
    /**
     * Attached to every banner, interstitial and rewarded request; its third value is the same
     * string that getAdapterVersion returns.
     */
    private static final MediationInfo         MEDIATION_INFO = new MediationInfo("max_custom", AppLovinSdk.VERSION, "1.9.0.0");

    /**
     * Inclusive code ranges read by toMaxError; a code outside all of them, and outside the
     * literal ranges there, maps to UNSPECIFIED.
     */
    private static final int LOAD_INVALID_MIN            = 20000;   //  invalid
    private static final int LOAD_INVALID_MAX            = 20002;
    private static final int LOAD_NO_FILL_MIN            = 20003;   //  load fail
    private static final int LOAD_NO_FILL_MAX            = 29999;
    private static final int SHOW_FAILED_MIN             = 30000;   //  show fail
    private static final int SHOW_FAILED_MAX             = 30999;

    /**
     * Replaced by a new view on each banner load; onDestroy clears its listener and drops the
     * reference.
     */
    private BSXAdView          adView;
    /**
     * Stays null until InterstitialAdListener.onAdLoaded stores the loaded ad; showInterstitialAd
     * and the displayed callback read it.
     */
    private InterstitialAd     interstitialAd;
    private RewardVideoAd      rewardedAd;
    /**
     * Load listeners are kept so that the show methods can attach the same object to the loaded
     * ad, which routes display, click and close events to the MAX listener given at load time.
     */
    private AdViewListener              adViewListener;
    private InterstitialAdListener      interstitialAdListener;
    private RewardedAdListener          rewardedAdListener;

    public BSXAdsMediationCustomAdapter(final AppLovinSdk sdk)
    {
        super(sdk);
    }

    /**
     * Builds the extra data for MAX displayed callbacks; a null ad gives an empty bundle, so a
     * display event still reports even with no stored ad.
     */
    private static Bundle getAdData(final Ad ad)
    {
        Bundle data = new Bundle(1);
        if (ad != null)
        {
            data.putString("creative_id", ad.getCreativeId());
        }
        return data;
    }

    /**
     * Gets its result from the first source that has a value, in this order: server parameters,
     * custom parameters, local extras. For example, an empty server value with custom gpid "x"
     * returns "x" and logs the custom source. A null tracker only skips logging. The result is
     * never null, since each miss falls back to "".
     */
    private static String getGpid(final MediationAdapterBase tracker,
                                    final MaxAdapterResponseParameters parameters)
    {
        if (parameters == null)
        {
            return "";
        }

        //  serverParameters
        String gpid = "";
        final Bundle serverParameters = parameters.getServerParameters();
        if (serverParameters != null)
        {
            gpid = serverParameters.getString(KEY_GPID);
        }
        // TextUtils.isEmpty counts both a missing key (null) and "" as absent, so the lookup moves
        // on to the next source.
        if (!TextUtils.isEmpty(gpid))
        {
            if (tracker != null)
            {
                tracker.log("Blueseasx server parameters, " + KEY_GPID + "->" + gpid);
            }
            return gpid;
        }

        //  customParameters
        final Bundle customParameters = parameters.getCustomParameters();
        if (customParameters != null)
        {
            gpid = customParameters.getString(KEY_GPID);
        }
        if (!TextUtils.isEmpty(gpid))
        {
            if (tracker != null)
            {
                tracker.log("Blueseasx custom parameters, " + KEY_GPID + "->" + gpid);
            }
            return gpid;
        }

        //  LocalExtraParameters
        final Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();
        if (localExtraParameters == null)
        {
            return "";
        }
        final Object gpidObj = localExtraParameters.get(KEY_GPID);
        // instanceof also rejects null and non-String values such as an Integer. Unlike the two
        // sources above, a String found here is returned even when it is empty.
        if (gpidObj instanceof String)
        {
            if (tracker != null)
            {
                tracker.log("Blueseasx local extra parameters, " + KEY_GPID + "->" + gpidObj);
            }
            return (String)gpidObj;
        }
        return "";
    }

    /**
     * Picks a MAX base error from the SDK code. Traced examples: 20005 gives NO_FILL, 20001 or 101
     * gives the error built from -5603, 30500 gives AD_DISPLAY_FAILED and 500 gives UNSPECIFIED.
     * The ranges do not overlap, so the order of the checks does not change the result.
     */
    private static MaxAdapterError toMaxError(final AdError adError)
    {
        final int errorCode = adError.getCode();

        MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;
        if (errorCode >= LOAD_NO_FILL_MIN && errorCode <= LOAD_NO_FILL_MAX)
        {
            adapterError = MaxAdapterError.NO_FILL;
        }
        else if (
                (errorCode >= 100 && errorCode <= 103)
                        || (errorCode >= 110 && errorCode <= 112)
                        || (errorCode >= LOAD_INVALID_MIN && errorCode <= LOAD_INVALID_MAX)
        )
        {
            adapterError = new MaxAdapterError(-5603);
        }
        else if (errorCode >= SHOW_FAILED_MIN && errorCode <= SHOW_FAILED_MAX)
        {
            adapterError = MaxAdapterError.AD_DISPLAY_FAILED;
        }

        // Wraps the chosen base error with the SDK's own code and message, so MAX still receives
        // the original third-party code along with the category.
        return new MaxAdapterError(adapterError, errorCode, adError.getMessage());
    }

    /**
     * Forwards only flags that MAX has set. A null Boolean means unknown and leaves the SDK's
     * consent for that framework unchanged.
     */
    private void updateUserConsent(final MaxAdapterParameters parameters)
    {
        final Context context = getApplicationContext();
        final Boolean userConsent = parameters.hasUserConsent();
        if (userConsent != null)
        {
            BlueseasxSDK.setUserConsent(context, Consent.GDPR, userConsent);
        }
        final Boolean doNotSell = parameters.isDoNotSell();
        if (doNotSell != null)
        {
            // The CCPA value is inverted: doNotSell true is passed as consent false, and doNotSell
            // false as consent true.
            BlueseasxSDK.setUserConsent(context, Consent.CCPA, !doNotSell);
        }
    }

    @Override
    public String getAdapterVersion()
    {
        // Must stay equal to the version inside MEDIATION_INFO, which is sent with every request.
        return "1.9.0.0";
    }

    @Override
    public String getSdkVersion()
    {
        return BlueseasxSDK.getVersionName();
    }

    /**
     * Only the first call across all instances starts SDK init, and only that call's listener gets
     * the asynchronous result, with the failure message on error. Later calls complete at once
     * with the shared status and a null message, even after a failure. The app id comes from the
     * "app_id" server parameter.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters,
                           final Activity activity,
                           final OnCompletionListener onCompletionListener)
    {
        if (initialized.compareAndSet(false, true))
        {
            status = MaxAdapter.InitializationStatus.INITIALIZING;
            final String appId = parameters.getServerParameters().getString("app_id");
            log("Initializing Blueseasx Ads SDK with app id: " + appId + "...");

            BlueseasxSDK.init(getApplicationContext(), appId, new BlueseasxSDK.OnInitListener()
            {
                @Override
                public void onInitFailed(final int errorCode, final String errorMessage)
                {
                    log("Blueseasx Ads SDK failed to initialize");

                    status = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
                    onCompletionListener.onCompletion(status, errorMessage);
                }

                @Override
                public void onInitialized()
                {
                    log("Blueseasx Ads SDK initialized");

                    status = MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS;
                    onCompletionListener.onCompletion(status, null);
                }
            });
        }
        else
        {
            onCompletionListener.onCompletion(status, null);
        }
    }

    /**
     * Banner path: the result arrives later through AdViewListener, which hands the new view to
     * MAX once it loads. Each call builds a fresh BSXAdView on the given activity.
     */
    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters,
                             final MaxAdFormat adFormat,
                             final Activity activity,
                             final MaxAdViewAdapterListener listener)
    {
        String placementId = parameters.getThirdPartyAdPlacementId();

        log("Loading adview for placement id: " + placementId + "...");

        // Checks the SDK's own state rather than the static flag, so a load made while init is
        // pending or after it failed is rejected with NOT_INITIALIZED.
        if (!BlueseasxSDK.isInitialized())
        {
            log("Blueseasx Ads SDK not successfully initialized: failing adview load for placement id: " + placementId);
            listener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // Consent is re-applied before every request, so each request uses the flags of its own
        // parameters.
        updateUserConsent(parameters);


        adView = new BSXAdView(activity);
        // The listener keeps this exact view so that onAdLoaded passes MAX the view that was
        // loaded.
        adViewListener = new AdViewListener(adView, placementId, listener);
        adView.setAdViewListener(adViewListener);

        final BannerAdRequest request = new BannerAdRequest.Builder(placementId)
                .setGpid(getGpid(this, parameters))
                .setMediationInfo(MEDIATION_INFO)
                .build();
        adView.loadAd(request);
    }

    /**
     * The listener is stored before the request is sent. The loaded ad then arrives in
     * InterstitialAdListener.onAdLoaded, which fills interstitialAd for showInterstitialAd.
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener listener)
    {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Blueseasx Loading interstitial ad for placement id: " + placementId + "...");

        if (!BlueseasxSDK.isInitialized())
        {
            log("Blueseasx Ads SDK not successfully initialized: "
                    + "failing interstitial ad load for placement id: " + placementId);
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        updateUserConsent(parameters);

        // Overwrites any earlier listener, so a later show routes events to the MAX listener of
        // the most recent load.
        interstitialAdListener = new InterstitialAdListener(placementId, listener);
        final InterstitialAdRequest request = new InterstitialAdRequest.Builder(placementId)
                .setGpid(getGpid(this, parameters))
                .setMediationInfo(MEDIATION_INFO)
                .build();
        BlueseasxSDK.loadInterstitialAd(request, interstitialAdListener);
    }

    /**
     * Same flow as the interstitial load; the loaded ad reaches rewardedAd through
     * RewardedAdListener.onAdLoaded.
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener listener)
    {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Loading rewarded ad for placement id: " + placementId + "...");

        if (!BlueseasxSDK.isInitialized())
        {
            log("Blueseasx Ads SDK not successfully initialized: "
                    + "failing rewarded ad load for placement id: " + placementId);
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        updateUserConsent(parameters);

        // A new listener per load starts with hasGrantedReward false, so a reward earned on an
        // earlier ad does not carry over.
        rewardedAdListener = new RewardedAdListener(placementId, listener);
        final RewardVideoAdRequest request = new RewardVideoAdRequest.Builder(placementId)
                .setGpid(getGpid(this, parameters))
                .setMediationInfo(MEDIATION_INFO)
                .build();
        BlueseasxSDK.loadRewardVideoAd(request, rewardedAdListener);
    }

    @Override
    public void onDestroy()
    {
        log("Blueseasx Destroy called for adapter " + this);

        // Each ad is destroyed once and its field cleared, so a repeat onDestroy does nothing.
        // The banner has no destroy of its own, so its listener is cleared and the field released.
        if (adView != null)
        {
            adView.setAdViewListener(null);
            adView = null;
            adViewListener = null;
        }

        if (interstitialAd != null)
        {
            interstitialAd.destroy();
            interstitialAd = null;
            interstitialAdListener = null;
        }

        if (rewardedAd != null)
        {
            rewardedAd.destroy();
            rewardedAd = null;
            rewardedAdListener = null;
        }
    }

    /**
     * Reads interstitialAd, which a successful load must already have set. An expired ad is not
     * shown and is reported as AD_DISPLAY_FAILED, carrying the AD_EXPIRED code and message.
     */
    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener listener)
    {
        String placementId = parameters.getThirdPartyAdPlacementId();
        log("Blueseasx Showing interstitial ad for placement id: " + placementId + "...");

        if (interstitialAd.isExpired())
        {
            log("Blueseasx Unable to show interstitial ad for placement id: " + placementId + " - ad expired");
            listener.onInterstitialAdDisplayFailed(
                    new MaxAdapterError(
                            MaxAdapterError.AD_DISPLAY_FAILED,
                            MaxAdapterError.AD_EXPIRED.getCode(),
                            MaxAdapterError.AD_EXPIRED.getMessage())
            );
        }
        else
        {
            // Attaches the stored load listener, not this call's listener, so display, click and
            // hide events go to the listener given at load time; this call's listener only
            // receives the expiry failure.
            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.show(activity);
        }
    }

    /**
     * Same expiry handling as showInterstitialAd. configureReward is called before show, ahead of
     * the close callback that reads getReward.
     */
    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener listener)
    {
        String placementId = parameters.getThirdPartyAdPlacementId();
        log("Blueseasx Showing rewarded ad for placement id: " + placementId + "...");

        if (rewardedAd.isExpired())
        {
            log("Blueseasx Unable to show rewarded ad for placement id: " + placementId + " - ad expired");
            listener.onRewardedAdDisplayFailed(
                    new MaxAdapterError(
                            MaxAdapterError.AD_DISPLAY_FAILED,
                            MaxAdapterError.AD_EXPIRED.getCode(),
                            MaxAdapterError.AD_EXPIRED.getMessage())
            );
        }
        else
        {
            configureReward(parameters);
            rewardedAd.setAdListener(rewardedAdListener);
            rewardedAd.show(activity);
        }
    }

    /**
     * Relays banner events to the MAX listener given at load. It holds its own view reference, so
     * callbacks still refer to the view they were created for after the adapter field is replaced.
     */
    private class AdViewListener
            implements BSXAdViewListener
    {
        private final BSXAdView adView;
        private final String placementId;
        private final MaxAdViewAdapterListener listener;

        private AdViewListener(final BSXAdView adView, final String placementId, final MaxAdViewAdapterListener listener)
        {
            this.adView = adView;
            this.placementId = placementId;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded()
        {
            log("Blueseasx banner ad loaded for placement id: " + placementId + ", creative_id=");
            listener.onAdViewAdLoaded(adView);
        }

        @Override
        public void onAdLoadError(final AdError adError)
        {
            // Load errors go through the same code mapping as the other formats; for example,
            // 20010 reaches MAX as NO_FILL.
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx banner ad (" + placementId + ") failed to load with error: " + mappedAdError);
            listener.onAdViewAdLoadFailed(mappedAdError);
        }

        @Override
        public void onAdDisplayed()
        {
            log("Blueseasx banner ad displayed recorded for placement id: " + placementId);
            // Passes the banner view itself to getAdData as the Ad whose creative id is reported.
            listener.onAdViewAdDisplayed(BSXAdsMediationCustomAdapter.getAdData(adView));
        }

        @Override
        public void onAdDisplayFailed(AdError adError)
        {
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx banner ad (" + placementId + ") failed to show with error: " + mappedAdError);
            listener.onAdViewAdDisplayFailed(mappedAdError);
        }

        @Override
        public void onAdClicked()
        {
            log("Blueseasx banner ad click recorded for placement id: " + placementId);
            listener.onAdViewAdClicked();
        }
    }

    /**
     * One instance serves as the load callback and, once attached in showInterstitialAd, as the
     * display listener, so both phases report to the same MAX listener.
     */
    private class InterstitialAdListener
        implements AdLoadCallback<InterstitialAd>, AdListener
    {
        private final String placementId;
        private final MaxInterstitialAdapterListener listener;

        private InterstitialAdListener(final String placementId, final MaxInterstitialAdapterListener listener)
        {
            this.placementId = placementId;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(final InterstitialAd ad)
        {
            log("Blueseasx Interstitial ad loaded for placement id: " + placementId + ", creativeId=" + ad.getCreativeId());

            // The ad is stored before MAX is told it loaded, so a show request made from MAX's
            // loaded callback finds a non-null ad.
            interstitialAd = ad;
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdLoadError(final AdError adError)
        {
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx Interstitial ad (" + placementId + ") failed to load with error: " + mappedAdError);
            listener.onInterstitialAdLoadFailed(mappedAdError);
        }

        @Override
        public void onAdDisplayed()
        {
            log("Blueseasx Interstitial ad displayed recorded for placement id: " + placementId);
            // Reads the adapter field rather than a callback argument, so it reports the creative
            // id of the last stored interstitial.
            listener.onInterstitialAdDisplayed(BSXAdsMediationCustomAdapter.getAdData(interstitialAd));
        }

        @Override
        public void onAdDisplayFailed(final AdError adError)
        {
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx Interstitial ad (" + placementId + ") failed to show with error: " + mappedAdError);
            listener.onInterstitialAdDisplayFailed(mappedAdError);
        }

        /**
         * Only logged: MAX's displayed event comes from onAdDisplayed instead.
         */
        @Override
        public void onAdOpened()
        {
            log("Blueseasx Interstitial ad opened for placement id: " + placementId);
        }

        @Override
        public void onAdClosed()
        {
            log("Blueseasx Interstitial ad hidden for placement id: " + placementId);
            // Closing is reported to MAX as hidden.
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdClicked()
        {
            log("Blueseasx Interstitial ad click recorded for placement id: " + placementId);
            listener.onInterstitialAdClicked();
        }
    }

    /**
     * Like InterstitialAdListener, this serves both load and display, and it also tracks the
     * reward so that it can be reported when the ad closes.
     */
    private class RewardedAdListener
        implements AdLoadCallback<RewardVideoAd>, RewardAdListener
    {
        private final String placementId;
        private final MaxRewardedAdapterListener listener;

        /**
         * Set by onAdRewarded and read in onAdClosed to decide whether MAX receives
         * onUserRewarded.
         */
        private boolean hasGrantedReward;

        private RewardedAdListener(final String placementId, final MaxRewardedAdapterListener listener)
        {
            this.placementId = placementId;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(final RewardVideoAd ad)
        {
            log("Blueseasx Rewarded ad loaded for placement id: " + placementId + ", creativeId=" + ad.getCreativeId());

            // Stored before notifying MAX, for the same reason as the interstitial: a show request
            // from the loaded callback needs the ad in place.
            rewardedAd = ad;
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onAdLoadError(final AdError adError)
        {
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx Rewarded ad (" + placementId + ") failed to load with error: " + mappedAdError);
            listener.onRewardedAdLoadFailed(mappedAdError);
        }

        @Override
        public void onAdDisplayed()
        {
            log("Blueseasx Rewarded ad displayed recorded for placement id: " + placementId);
            // Like the interstitial, this reports the creative id of the ad in the adapter field.
            listener.onRewardedAdDisplayed(BSXAdsMediationCustomAdapter.getAdData(rewardedAd));
        }

        @Override
        public void onAdDisplayFailed(final AdError adError)
        {
            final MaxAdapterError mappedAdError = BSXAdsMediationCustomAdapter.toMaxError(adError);
            log("Blueseasx Rewarded ad (" + placementId + ") failed to show with error: " + mappedAdError);
            listener.onRewardedAdDisplayFailed(mappedAdError);
        }

        @Override
        public void onAdOpened()
        {
            log("Blueseasx Rewarded ad opened for placement id: " + placementId);
        }

        @Override
        public void onAdClosed()
        {
            // The reward is sent before the hidden event. It fires when the SDK reported a reward,
            // or when shouldAlwaysRewardUser returns true; in that case a user who closed early is
            // still rewarded.
            if (hasGrantedReward || shouldAlwaysRewardUser())
            {
                final MaxReward reward = getReward();
                log("Blueseasx Rewarded user with reward: " + reward);
                listener.onUserRewarded(reward);
            }

            log("Blueseasx Rewarded ad hidden for placement id: " + placementId);
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdClicked()
        {
            log("Blueseasx Rewarded ad click recorded for placement id: " + placementId);
            listener.onRewardedAdClicked();
        }

        /**
         * Only records the flag; MAX hears about the reward in onAdClosed, which sends at most one
         * onUserRewarded per close.
         */
        @Override
        public void onAdRewarded()
        {
            log("Blueseasx User earned reward for placement id: " + placementId);
            hasGrantedReward = true;
        }
    }
}
