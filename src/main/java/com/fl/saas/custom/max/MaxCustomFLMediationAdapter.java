/*
 * Connects the AppLovin MAX mediation adapter interfaces to the FL ad SDK for five formats:
 * interstitial, app open, rewarded, banner-style ad view and native. Each load method reads the
 * third-party placement id and builds the matching FL object with a listener that forwards its
 * callbacks to the MAX listener. It keeps that object in a field so the later show method and
 * onDestroy can reach it. Initialization is guarded by a static flag, so SDK setup runs once while
 * the class is loaded. Native ads download their icon and main image on a background executor,
 * then build the MAX native ad on the UI thread; its prepareForInteraction wraps the publisher's
 * container in an FL native ad view before registering clicks.
 */
package com.fl.saas.custom.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.impl.sdk.utils.StringUtils;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxAppOpenAdapter;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxNativeAdAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fl.saas.adx.api.AdParams;
import com.fl.saas.adx.api.FLBanner;
import com.fl.saas.adx.api.FLConfig;
import com.fl.saas.adx.api.FLInterstitial;
import com.fl.saas.adx.api.FLSDK;
import com.fl.saas.adx.api.FLSpread;
import com.fl.saas.adx.api.FLVideo;
import com.fl.saas.adx.api.mixNative.NativeAd;
import com.fl.saas.adx.api.mixNative.NativeAdView;
import com.fl.saas.adx.api.mixNative.NativeLoadListener;
import com.fl.saas.adx.api.mixNative.NativePrepareInfo;
import com.fl.saas.adx.base.exception.FLError;
import com.fl.saas.adx.base.interfaces.AdViewBannerListener;
import com.fl.saas.adx.base.interfaces.AdViewInterstitialListener;
import com.fl.saas.adx.base.interfaces.AdViewSpreadListener;
import com.fl.saas.adx.base.interfaces.AdViewVideoListener;
import com.fl.saas.adx.base.interfaces.SpreadLoadListener;
import com.fl.saas.adx.util.DeviceUtil;
import com.fl.saas.adx.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance holds at most one ad object per format, so a second load of the same format
 * replaces the field, and show and onDestroy only see the latest one.
 */
public class MaxCustomFLMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxAppOpenAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter {

    private FLSpread flSpread;
    private FLVideo flVideo;
    private FLInterstitial flInterstitial;
    private FLBanner flBanner;
    /**
     * Set by the native load callback and read later by the UI-thread builder and by
     * MaxMediatomNativeAd, so a newer load replaces what an earlier ad's prepareForInteraction
     * will use.
     */
    private NativeAd mNativeAd;
    /**
     * Created on the first prepareForInteraction and reused on later calls until onDestroy clears
     * it.
     */
    private NativeAdView mediatomNativeAdView;
    /**
     * Handed over by the spread load callback; showAppOpenAd checks readiness and shows through
     * this object, not through flSpread.
     */
    private SpreadLoadListener.SpreadAd mSpreadAd;
    /**
     * Static, so it is shared by every adapter instance, and only the first initialize call runs
     * SDK setup.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Outcome stored by the first initialize call and replayed to every later caller.
     */
    private static InitializationStatus status;

    public MaxCustomFLMediationAdapter(final AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getSdkVersion() {
        // Read straight from the FL config singleton; no initialization check is made here.
        return FLConfig.getInstance().getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        // Fixed string reported to MAX as the adapter's version, separate from the SDK version
        // above.
        return "2.9.0.0.1";
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        // compareAndSet lets exactly one caller win, even across threads. Every later call,
        // including one after a failed setup, skips setup and gets the stored status, so a failed
        // init is not retried.
        if (initialized.compareAndSet(false, true)) {
            status = InitializationStatus.INITIALIZING;

            // A missing app_id key yields null from the Bundle, which TextUtils.isEmpty treats as
            // empty, so it takes the failure branch below.
            String appId = parameters.getServerParameters().getString("app_id");
            log("Initializing SDK with app id: " + appId + "...");

            if (!TextUtils.isEmpty(appId)) {
                try {
                    // getContext passes the application context of the activity, or the adapter's
                    // own when no activity is given.
                    FLConfig.getInstance().init(getContext(activity), appId, "", false);
                    log("SDK initialization successful");
                    status = InitializationStatus.INITIALIZED_SUCCESS;
                    onCompletionListener.onCompletion(status, null);
                } catch (Throwable th) {
                    e("SDK initialization failed", th);
                    status = InitializationStatus.INITIALIZED_FAILURE;
                    onCompletionListener.onCompletion(status, th.getMessage());
                }
            } else {
                log("SDK failed to initialize with message: appId is empty");
                status = InitializationStatus.INITIALIZED_FAILURE;
                onCompletionListener.onCompletion(status, "appId is empty");
            }
        } else {
            // Later callers get whatever status the first call stored, with a null message even if
            // that call failed.
            onCompletionListener.onCompletion(status, null);
        }
    }

    private Context getContext(Activity activity) {
        // A null activity falls back to the application context from the adapter base.
        return activity != null ? activity.getApplicationContext() : getApplicationContext();
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        // An empty or missing placement id skips the SDK request and fails at once with
        // BAD_REQUEST.
        String key = parameters.getThirdPartyAdPlacementId();
        if (!TextUtils.isEmpty(key)) {
            // Kept in a field because showInterstitialAd checks isReady and shows through this
            // same object.
            flInterstitial = new FLInterstitial.Builder(activity)
                    .setKey(key)
                    .setInterstitialListener(new AdViewInterstitialListener() {
                @Override
                public void onAdClick(String adId) {
                    log("Interstitial ad onAdClick");
                    if (listener != null) {
                        listener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    log("Interstitial ad onAdClosed");
                    if (listener != null) {
                        listener.onInterstitialAdHidden();
                    }
                }

                @Override
                public void onAdDisplay() {
                    log("Interstitial ad onAdDisplay");
                    if (listener != null) {
                        listener.onInterstitialAdDisplayed();
                    }
                }

                @Override
                public void onAdReady() {
                    log("Interstitial ad onAdReady");
                    if (listener != null) {
                        // onAdReady is what MAX treats as load success; display, click and close
                        // arrive later through the same listener.
                        listener.onInterstitialAdLoaded();
                    }
                }

                @Override
                public void onAdFailed(FLError error) {
                    if (listener != null) {
                        // Every SDK failure is mapped to NO_FILL, with the SDK's code and message
                        // kept as the third-party details. For example, an error with code 5 and
                        // message "timeout" reaches MAX as NO_FILL carrying 5 and "timeout".
                        MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, error.getCode(), error.getMsg());
                        log("Interstitial ad failed to load with error: " + adError);
                        listener.onInterstitialAdLoadFailed(adError);
                    }
                }

            }).build();

            // Loading starts here; success or failure comes back only through the listener set
            // above.
            flInterstitial.requestInterstitial();
        } else if (listener != null) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void loadAppOpenAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxAppOpenAdapterListener listener) {
        String key = parameters.getThirdPartyAdPlacementId();
        if (!TextUtils.isEmpty(key)) {
            // Two listeners split the work: the load listener delivers the SpreadAd used for
            // showing, while the spread listener reports click, close, display and failure.
            flSpread = new FLSpread.Builder(activity)
                    .setKey(key)
                    .setSpreadLoadListener(new SpreadLoadListener() {
                        @Override
                        public void onADLoaded(SpreadAd spreadAd) {
                            // Saved before MAX is told the ad loaded, so showAppOpenAd can find it
                            // as soon as that notification goes out.
                            mSpreadAd = spreadAd;
                            log("Open ad onAdReady");
                            if (listener != null) {
                                listener.onAppOpenAdLoaded();
                            }
                        }
                    })
                    .setSpreadListener(new AdViewSpreadListener() {

                        @Override
                        public void onAdClick(String adId) {
                            log("Open ad onAdClick");
                            if (listener != null) {
                                listener.onAppOpenAdClicked();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            log("Open ad onAdClose");
                            if (listener != null) {
                                listener.onAppOpenAdHidden();
                            }
                        }

                        @Override
                        public void onAdDisplay() {
                            log("Open ad onAdDisplay");
                            if (listener != null) {
                                listener.onAppOpenAdDisplayed();
                            }
                        }

                        @Override
                        public void onAdFailed(FLError error) {
                            if (listener != null) {
                                MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, error.getCode(), error.getMsg());
                                log("Open ad failed to load with error: " + adError);
                                listener.onAppOpenAdLoadFailed(adError);
                            }
                        }
                    }).build();

            // The load result arrives through onADLoaded or onAdFailed above.
            flSpread.requestSpread();
        } else if (listener != null) {
            listener.onAppOpenAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        String key = parameters.getThirdPartyAdPlacementId();
        if (!TextUtils.isEmpty(key)) {
            // Built muted. Prepared maps to loaded and reward maps to a MAX reward; skip and
            // completion are only logged.
            flVideo = new FLVideo.Builder(activity)
                    .setKey(key)
                    .setMute(true)
                    .setVideoListener(new AdViewVideoListener() {

                        @Override
                        public void onAdClick(String adId) {
                            log("Rewarded ad onAdClick");
                            if (listener != null) {
                                listener.onRewardedAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            log("Rewarded ad onAdShow");
                            if (listener != null) {
                                listener.onRewardedAdDisplayed();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            log("Rewarded ad onAdClose");
                            if (listener != null) {
                                listener.onRewardedAdHidden();
                            }
                        }

                        // onVideoPrepared, not onAdShow, signals load success to MAX.
                        @Override
                        public void onVideoPrepared() {
                            log("Rewarded ad onVideoPrepared");
                            if (listener != null) {
                                listener.onRewardedAdLoaded();
                            }
                        }

                        @Override
                        public void onAdFailed(FLError error) {
                            if (listener != null) {
                                MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, error.getCode(), error.getMsg());
                                log("Rewarded ad failed to load with error: " + adError);
                                listener.onRewardedAdLoadFailed(adError);
                            }
                        }


                        @Override
                        public void onVideoReward(double reward) {
                            log("Rewarded ad onVideoReward");
                            if (listener != null) {
                                MaxReward maxReward = getReward();
                                log("Rewarded user with reward: " + maxReward);
                                listener.onUserRewarded(maxReward);
                            }
                        }

                        // Logged only; reward delivery depends solely on onVideoReward.
                        @Override
                        public void onSkipVideo() {
                            log("Rewarded ad onSkipVideo");
                        }

                        @Override
                        public void onVideoCompleted() {
                            log("Rewarded ad onVideoCompleted");
                        }
                    }).build();

            flVideo.requestRewardVideo();
        } else if (listener != null) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        String key = parameters.getThirdPartyAdPlacementId();
        if (!TextUtils.isEmpty(key)) {
            flBanner = new FLBanner.Builder(activity)
                    .setKey(key)
                    .setExpressWidth(320)
                    .setExpressHeight(50)
                    .setBannerListener(new AdViewBannerListener() {
                        @Override
                        public void onAdClick(String adId) {
                            log("AdView ad onAdClick");
                            if (listener != null) {
                                listener.onAdViewAdClicked();
                            }
                        }

                        @Override
                        public void onClosed() {
                            log("AdView ad onClosed");
                            if (listener != null) {
                                listener.onAdViewAdHidden();
                            }
                        }

                        @Override
                        public void onAdExposure() {
                            log("AdView ad onAdExposure");
                            if (listener != null) {
                                listener.onAdViewAdDisplayed();
                            }
                        }

                        @Override
                        public void onReceived(View view) {
                            log("AdView ad onReceived");
                            if (listener != null) {
                                // The received view is passed to MAX as the ad view to place; this
                                // adapter keeps no reference to it.
                                listener.onAdViewAdLoaded(view);
                            }
                        }

                        @Override
                        public void onAdFailed(FLError error) {
                            if (listener != null) {
                                MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, error.getCode(), error.getMsg());
                                log("AdView ad failed to load with error: " + adError);
                                listener.onAdViewAdLoadFailed(adError);
                            }
                        }
                    }).build();

            flBanner.requestBanner();
        } else if (listener != null) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, final MaxNativeAdAdapterListener listener) {
        String key = parameters.getThirdPartyAdPlacementId();
        if (!TextUtils.isEmpty(key)) {
            FLSDK.loadMixNative(activity, new AdParams.Builder(key).build(), new NativeLoadListener() {

                @Override
                public void onNativeAdLoaded(final NativeAd nativeAd) {
                    if (nativeAd != null) {
                        // Stored before image work starts. The UI-thread step re-reads this field
                        // rather than the callback argument, so a newer load or onDestroy changes
                        // what it sees.
                        mNativeAd = nativeAd;
                        // The blocking image waits below run on the caching executor instead of
                        // the thread that delivered the callback.
                        getCachingExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {

                                Future<Drawable> iconTask = null;
                                // The icon is fetched only when the ad material exists and its URL
                                // is a valid string; otherwise iconTask stays null and no wait
                                // happens.
                                if (nativeAd.getAdMaterial() != null &&
                                        StringUtils.isValidString(nativeAd.getAdMaterial().getIconUrl())) {
                                    String iconUrl = nativeAd.getAdMaterial().getIconUrl();
                                    log("Adding native ad icon (" + iconUrl + ") to queue to be fetched");
                                    iconTask = createDrawableFuture(iconUrl, DeviceUtil.getContext().getResources());
                                }

                                // Wait for the icon download.
                                int imageTaskTimeoutSeconds = BundleUtils.getInt("image_task_timeout_seconds", 10, parameters.getServerParameters());
                                Drawable iconDrawable = null;
                                if (iconTask != null) {
                                    try {
                                        // Waits at most the image_task_timeout_seconds server
                                        // value, default 10. A timeout or failure is logged and
                                        // leaves iconDrawable null, so the ad is built without an
                                        // icon.
                                        iconDrawable = iconTask.get(imageTaskTimeoutSeconds, TimeUnit.SECONDS);
                                    } catch (final Throwable th) {
                                        e("Image fetching tasks failed", th);
                                    }
                                }
                                // An image wrapper is made only around a real drawable; null tells
                                // the builder there is no icon.
                                final MaxNativeAd.MaxNativeAdImage icon = (iconDrawable != null) ? new MaxNativeAd.MaxNativeAdImage(iconDrawable) : null;

                                // The main image download is started only after the icon wait
                                // ends, so the waits add up: with the default that is up to 10 +
                                // 10 = 20 seconds.
                                Future<Drawable> mainImageTask = null;
                                if (nativeAd.getAdMaterial() != null &&
                                        StringUtils.isValidString(nativeAd.getAdMaterial().getMainImageUrl())) {
                                    String mainImageUrl = nativeAd.getAdMaterial().getMainImageUrl();
                                    log("Adding native ad icon (" + mainImageUrl + ") to queue to be fetched");
                                    mainImageTask = createDrawableFuture(mainImageUrl, DeviceUtil.getContext().getResources());
                                }

                                // Wait for the main image download.
                                imageTaskTimeoutSeconds = BundleUtils.getInt("image_task_timeout_seconds", 10, parameters.getServerParameters());
                                Drawable mainImageDrawable = null;
                                if (mainImageTask != null) {
                                    try {
                                        // A timeout or failure here leaves mainImageDrawable null,
                                        // and the media view then depends on the SDK's own view.
                                        mainImageDrawable = mainImageTask.get(imageTaskTimeoutSeconds, TimeUnit.SECONDS);
                                    } catch (final Throwable th) {
                                        e("Image fetching tasks failed", th);
                                    }
                                }
                                final MaxNativeAd.MaxNativeAdImage mainImage = (mainImageDrawable != null) ? new MaxNativeAd.MaxNativeAdImage(mainImageDrawable) : null;

                                // Views must be created on the UI thread, so building the MAX ad
                                // and the fallback ImageView happens here.
                                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checks the shared field again, because onDestroy may
                                            // have released and nulled it during the image
                                            // downloads; that case is reported as no fill with
                                            // code 0.
                                            if (mNativeAd == null || mNativeAd.getAdMaterial() == null) {
                                                if (listener != null) {
                                                    MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, 0, "no fill");
                                                    log("Native ad failed to load with error: " + adError);
                                                    listener.onNativeAdLoadFailed(adError);
                                                }
                                                return;
                                            }

                                            log("Creating native ad with assets");

                                            // Title, body and call to action come straight from
                                            // the ad material; the advertiser is a fixed string.
                                            MaxNativeAd.Builder builder = new MaxNativeAd.Builder()
                                                    .setAdFormat(MaxAdFormat.NATIVE)
                                                    .setTitle(mNativeAd.getAdMaterial().getTitle())
                                                    .setBody(mNativeAd.getAdMaterial().getDescription())
                                                    .setAdvertiser("mediatom")
                                                    .setCallToAction(mNativeAd.getAdMaterial().getCallToAction())
                                                    .setIcon(icon)
                                                    .setMainImage(mainImage);

                                            // A media view from the SDK is used first. Otherwise
                                            // the downloaded main image is shown center-cropped in
                                            // a new ImageView, and with neither no media view is
                                            // set.
                                            if (mNativeAd.getAdMaterial().getAdMediaView() != null) {
                                                builder.setMediaView(mNativeAd.getAdMaterial().getAdMediaView());
                                            } else if (mainImage != null && mainImage.getDrawable() != null) {
                                                ImageView mainImageView = new ImageView(activity);
                                                mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                mainImageView.setImageDrawable(mainImage.getDrawable());

                                                builder.setMediaView(mainImageView);
                                            }

                                            // The subclass is what MAX later calls to register
                                            // views, which ties rendering back to mNativeAd.
                                            MaxNativeAd maxNativeAd = new MaxMediatomNativeAd(builder);
                                            listener.onNativeAdLoaded(maxNativeAd, null);
                                        }
                                    });
                            }
                        });
                    } else if (listener != null) {
                        // A null ad from a success callback is reported the same way as an empty
                        // fill: NO_FILL with code 0.
                        MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, 0, "no fill");
                        log("Native ad failed to load with error: " + adError);
                        listener.onNativeAdLoadFailed(adError);
                    }
                }

                @Override
                public void onAdFailed(FLError error) {
                    if (listener != null) {
                        MaxAdapterError adError = new MaxAdapterError(MaxAdapterError.NO_FILL, error.getCode(), error.getMsg());
                        log("Native ad failed to load with error: " + adError);
                        listener.onNativeAdLoadFailed(adError);
                    }
                }
            });
        } else if (listener != null) {
            listener.onNativeAdLoadFailed(MaxAdapterError.BAD_REQUEST);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys every held ad object and nulls its field, so a later show call falls into that
        // format's not-ready branch.
        if (flInterstitial != null) {
            flInterstitial.destroy();
            flInterstitial = null;
        }
        if (flSpread != null) {
            flSpread.destroy();
            flSpread = null;
        }
        if (flVideo != null) {
            flVideo.destroy();
            flVideo = null;
        }
        if (flBanner != null) {
            flBanner.destroy();
            flBanner = null;
        }
        if (mNativeAd != null) {
            mNativeAd.release();
            mNativeAd = null;
        }
        if (mediatomNativeAdView != null) {
            ViewHelper.removeParent(mediatomNativeAdView);
            // Clearing the field makes the next prepareForInteraction create a fresh NativeAdView.
            mediatomNativeAdView = null;
        }
        // mSpreadAd gets no destroy call of its own; dropping the reference is what makes
        // showAppOpenAd treat it as not ready.
        mSpreadAd = null;
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {

        // Shows only when the object from the last load reports ready. Otherwise MAX gets
        // AD_DISPLAY_FAILED carrying the AD_NOT_READY code and message.
        if (flInterstitial != null && flInterstitial.isReady()) {
            log("Showing interstitial ad for placement: " + parameters.getThirdPartyAdPlacementId() + "...");
            flInterstitial.show(activity);
        } else {
            log("Interstitial ad is not ready: " + parameters.getThirdPartyAdPlacementId() + "...");
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED,
                    MaxAdapterError.AD_NOT_READY.getCode(), MaxAdapterError.AD_NOT_READY.getMessage()));
        }
    }

    @Override
    public void showAppOpenAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxAppOpenAdapterListener listener) {
        // The activity is needed for its content view, so a null activity fails with
        // MISSING_ACTIVITY before readiness is checked.
        if (activity == null) {
            log("App open ad display failed: Activity is null");
            listener.onAppOpenAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        if (mSpreadAd != null && mSpreadAd.isAdReady()) {
            log("Showing app open ad...");
            // A new FrameLayout is appended to the activity's content view on each show, and the
            // splash ad renders into it above the existing content.
            FrameLayout frameLayout = new FrameLayout(getContext(activity));
            ViewGroup container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            container.addView(frameLayout);
            mSpreadAd.show(frameLayout);
        } else {
            log("open ad is not ready: " + parameters.getThirdPartyAdPlacementId() + "...");
            listener.onAppOpenAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED,
                    MaxAdapterError.AD_NOT_READY.getCode(), MaxAdapterError.AD_NOT_READY.getMessage()));
        }
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        // Same readiness rule as interstitials, applied to the rewarded video object from the last
        // load.
        if (flVideo != null && flVideo.isReady()) {
            log("Showing interstitial ad for placement: " + parameters.getThirdPartyAdPlacementId() + "...");
            flVideo.show(activity);
        } else {
            log("Interstitial ad is not ready: " + parameters.getThirdPartyAdPlacementId() + "...");
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED,
                    MaxAdapterError.AD_NOT_READY.getCode(), MaxAdapterError.AD_NOT_READY.getMessage()));
        }
    }

    /**
     * Native ad handed to MAX; its only custom behavior is wiring the publisher's views into the
     * SDK's native ad view.
     */
    private class MaxMediatomNativeAd extends MaxNativeAd {

        MaxMediatomNativeAd(final Builder builder) {
            super(builder);
        }

        @Override
        public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
            // Needs both a loaded ad and a container; otherwise it returns false so MAX knows
            // registration failed.
            if (mNativeAd != null && container != null) {
                d("Preparing views for interaction: " + clickableViews + " with container: " + container);

                if (mediatomNativeAdView == null) {
                    // Built on the top activity from DeviceUtil rather than on the container's
                    // context.
                    mediatomNativeAdView = new NativeAdView(DeviceUtil.getTopActivity());
                }

                ViewGroup parentViewGroup = null;
                ViewParent containerParent = container.getParent();
                // Detached first so it can be added again below without still having a parent, as
                // when prepare runs more than once.
                ViewHelper.removeParent(mediatomNativeAdView);
                if (containerParent instanceof ViewGroup) {
                    // Wrap the container in the native ad view at its place in the parent.
                    parentViewGroup = (ViewGroup) containerParent;
                    // For example, a container at index 2 of a LinearLayout is removed and placed
                    // inside the wrapper at MATCH_PARENT. The wrapper then goes back at index 2
                    // with the container's old layout params, so sibling order is kept.
                    int index = parentViewGroup.indexOfChild(container);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    parentViewGroup.removeView(container);
                    mediatomNativeAdView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The wrapper takes the container's index and layout params, and the
                    // container fills the wrapper.
                    parentViewGroup.addView(mediatomNativeAdView, index, layoutParams);
                } else {
                    // No parent: move the container's children into the native ad view instead.
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    // Children are always taken from index 0 until none remain, so their order is
                    // kept: children A, B, C end up in the wrapper as A, B, C.
                    List<View> originChildView = new ArrayList<View>();
                    while (container.getChildCount() > 0) {
                        View child = container.getChildAt(0);
                        container.removeViewAt(0);
                        originChildView.add(child);
                    }
                    for (int i = 0; i < originChildView.size(); i++) {
                        // A child's own layout params are reused only when wrapper and container
                        // are the same class, since params made for one ViewGroup type may not
                        // suit another; otherwise addView supplies defaults.
                        if (mediatomNativeAdView.getClass() == container.getClass()) {
                            mediatomNativeAdView.addView(originChildView.get(i), originChildView.get(i).getLayoutParams());
                        } else {
                            mediatomNativeAdView.addView(originChildView.get(i));
                        }
                    }
                    // The container's layout params are tried first for the wrapper, which is now
                    // its only child; if addView throws, it retries with default params and logs
                    // the error.
                    try {
                        container.addView(mediatomNativeAdView, layoutParams);
                    } catch (Throwable th) {
                        container.addView(mediatomNativeAdView);
                        e("Failed to add native ad container", th);
                    }
                }

                // Rendering and click registration happen only after the wrapper is in the
                // hierarchy. The clickable views MAX passes become the click views, with the top
                // activity set as the activity.
                mNativeAd.renderAdContainer(mediatomNativeAdView, null);
                NativePrepareInfo prepareInfo = new NativePrepareInfo();
                prepareInfo.setActivity(DeviceUtil.getTopActivity());
                prepareInfo.setClickView(clickableViews.toArray(new View[0]));
                mNativeAd.prepare(prepareInfo);
            } else {
                e("Failed to register native ad view for interaction. Native ad is null");
                return false;
            }
            return true;
        }
    }
}
