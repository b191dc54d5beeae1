/*
 * Runs the AppLovin MAX custom adapter for the FL SDK under Robolectric and checks which MAX
 * callbacks each load, show and destroy produces, and in what order. Every listener comes from
 * max.as, and its calls land as strings in max.calls. setUp builds a fresh adapter and clears the
 * adapter's static once-per-process flag. It then initializes the adapter and empties the recorded
 * calls. Native tests point the SDK's image URLs at PNG files in a temporary folder or at a local
 * socket, and FLSDK.failNextRequest drives the failure paths.
 */
package com.fl.saas.custom.max;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapters.MaxHost;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.fl.saas.adx.api.FLSDK;
import com.fl.saas.adx.api.mixNative.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaxCustomFLMediationAdapterTest {

    /**
     * Gives each test its own files for the PNGs that writeImage produces; JUnit deletes them
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds each callback as its name, plus its bracketed arguments where the assertion compares
     * them, for example "onCompletion[INITIALIZED_SUCCESS, null]".
     */
    private final MaxHost.Recorder max = new MaxHost.Recorder();
    /**
     * The shared params carry placement "fl-placement"; setUp adds app_id, and a Params built
     * without it fails initialization.
     */
    private final MaxHost.Params params = new MaxHost.Params("fl-placement");
    private Activity activity;
    private MaxCustomFLMediationAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The activity is set up fully, so android.R.id.content exists for the app-open and native
        // view checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MaxCustomFLMediationAdapter(AppLovinSdk.getInstance(activity));
        params.serverParameters.putString("app_id", "fl-app");
        // Without this reset, a flag left set by an earlier test in the same JVM would make
        // initialize report that test's stored status.
        newProcess();
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        // Drops setUp's own onCompletion so each test's expected list starts empty.
        max.calls.clear();
    }

    @After
    public void tearDown() {
        // Clears the image URLs so one native test's images do not reach the next; null for both
        // means no icon and no main image.
        FLSDK.setNativeImageUrls(null, null);
    }

    /** Initialization is once per process; this lets a test start as a new process would. */
    private static void newProcess() throws Exception {
        // Reads the private static field by name, so renaming it breaks setUp and with it every
        // test.
        Field initialized = MaxCustomFLMediationAdapter.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    private void idle() {
        // Runs the tasks queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeFailsForAnEmptyAppIdAndLaterCallsReportTheStoredStatus() throws Exception {
        newProcess();
        MaxHost.Params noAppId = new MaxHost.Params("fl-placement");
        adapter.initialize(noAppId, activity, max.as(MaxAdapter.OnCompletionListener.class));
        // The second call passes valid params, yet it reports INITIALIZED_FAILURE with a null
        // message: once the flag is set, the stored status wins over new params.
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        assertEquals(Arrays.asList("onCompletion[INITIALIZED_FAILURE, appId is empty]",
                "onCompletion[INITIALIZED_FAILURE, null]"), max.calls);

        max.calls.clear();
        // Only a fresh process start lets the valid app id take effect.
        newProcess();
        adapter.initialize(params, activity, max.as(MaxAdapter.OnCompletionListener.class));
        assertEquals(Collections.singletonList("onCompletion[INITIALIZED_SUCCESS, null]"), max.calls);
    }

    @Test
    public void interstitialLoadsAndShows() {
        MaxInterstitialAdapterListener listener = max.as(MaxInterstitialAdapterListener.class);
        adapter.loadInterstitialAd(params, activity, listener);
        // Displayed and hidden are both recorded by the time show returns, so the assertion needs
        // no looper idling.
        adapter.showInterstitialAd(params, activity, listener);
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden"),
                max.calls);
    }

    @Test
    public void appOpenShowsIntoTheActivityAndNeedsOne() {
        MaxAppOpenAdapterListener listener = max.as(MaxAppOpenAdapterListener.class);
        adapter.loadAppOpenAd(params, activity, listener);
        // A null activity fails with MISSING_ACTIVITY, and the ad stays loaded: the later show
        // with an activity still displays it.
        adapter.showAppOpenAd(params, null, listener);
        assertSame(MaxAdapterError.MISSING_ACTIVITY, max.args("onAppOpenAdDisplayFailed")[0]);

        ViewGroup content = activity.findViewById(android.R.id.content);
        adapter.showAppOpenAd(params, activity, listener);
        assertEquals(Arrays.asList("onAppOpenAdLoaded", "onAppOpenAdDisplayFailed[" + MaxAdapterError.MISSING_ACTIVITY + "]",
                "onAppOpenAdDisplayed", "onAppOpenAdHidden"), max.calls);
        // The ad frame is the newest child of the content view and holds exactly one view.
        ViewGroup adFrame = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, adFrame.getChildCount());
    }

    @Test
    public void rewardedPaysTheRewardBeforeHidden() {
        MaxRewardedAdapterListener listener = max.as(MaxRewardedAdapterListener.class);
        adapter.loadRewardedAd(params, activity, listener);
        adapter.showRewardedAd(params, activity, listener);
        // The reward arrives between displayed and hidden; its arguments vary, so only the
        // callback's name prefix is checked.
        assertEquals(4, max.calls.size());
        assertEquals(Arrays.asList("onRewardedAdLoaded", "onRewardedAdDisplayed"), max.calls.subList(0, 2));
        assertTrue(max.calls.get(2).startsWith("onUserRewarded["));
        assertEquals("onRewardedAdHidden", max.calls.get(3));
    }

    @Test
    public void bannerHandsOverTheSdkView() {
        adapter.loadAdViewAd(params, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        // The first argument of onAdViewAdLoaded is the SDK's view, and displayed follows straight
        // after loaded.
        View view = (View) max.args("onAdViewAdLoaded")[0];
        assertNotNull(view);
        assertEquals("onAdViewAdDisplayed", max.calls.get(1));
    }

    private String writeImage(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 PNG is enough for an image to decode and a drawable to exist.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI string, the form setNativeImageUrls takes here.
        return file.toURI().toString();
    }

    private MaxNativeAd loadNative() throws Exception {
        adapter.loadNativeAd(params, activity, max.as(MaxNativeAdAdapterListener.class));
        // The native load completes off the calling thread while its images are fetched, so the
        // test waits for the callback rather than reading the calls at once.
        assertTrue(max.await("onNativeAdLoaded"));
        return (MaxNativeAd) max.args("onNativeAdLoaded")[0];
    }

    @Test
    public void nativeAdCarriesTheAssetsAndTheMainImageAsMediaView() throws Exception {
        FLSDK.setNativeImageUrls(writeImage("icon.png"), writeImage("main.png"));
        MaxNativeAd ad = loadNative();
        // Title and body are built from the placement id, so "fl-placement" gives "Title
        // fl-placement".
        assertEquals("Title fl-placement", ad.getTitle());
        assertEquals("Description fl-placement", ad.getBody());
        assertEquals("Open", ad.getCallToAction());
        assertEquals("mediatom", ad.getAdvertiser());
        assertNotNull(ad.getIcon());
        assertNotNull(ad.getMainImage());
        // The media view is an ImageView that shares the main image's drawable object, not a copy.
        assertSame(ad.getMainImage().getDrawable(), ((ImageView) ad.getMediaView()).getDrawable());
    }

    @Test
    public void nativeAdWithoutImagesHasNoMediaView() throws Exception {
        // With no URLs set, the icon and the media view are both null.
        MaxNativeAd ad = loadNative();
        assertNull(ad.getIcon());
        assertNull(ad.getMediaView());
    }

    @Test
    public void prepareForInteractionWrapsTheContainer() throws Exception {
        MaxNativeAd ad = loadNative();
        FrameLayout parent = activity.findViewById(android.R.id.content);
        FrameLayout attached = new FrameLayout(activity);
        FrameLayout.LayoutParams size = new FrameLayout.LayoutParams(300, 250);
        // Siblings on both sides let the index check prove that the wrapper took the container's
        // exact slot.
        parent.addView(new View(activity));
        parent.addView(attached, size);
        parent.addView(new View(activity));
        assertTrue(ad.prepareForInteraction(Collections.<View>emptyList(), attached));
        // The wrapper is a NativeAdView, and the container becomes its child.
        NativeAdView wrapper = (NativeAdView) attached.getParent();
        // The wrapper stands where the container stood, sized as it was.
        assertSame(wrapper, parent.getChildAt(1));
        assertSame(size, wrapper.getLayoutParams());

        // A container with no parent keeps its place: its children move into the wrapper, which
        // leaves its earlier parent and goes inside the container.
        FrameLayout detached = new FrameLayout(activity);
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        detached.addView(first);
        detached.addView(second);
        // Only the first TextView is passed as clickable, and the wrapper keeps both children in
        // their original order.
        assertTrue(ad.prepareForInteraction(Collections.<View>singletonList(first), detached));
        assertEquals(1, detached.getChildCount());
        assertSame(wrapper, detached.getChildAt(0));
        assertTrue(wrapper.indexOfChild(first) >= 0 && wrapper.indexOfChild(first) < wrapper.indexOfChild(second));

        // onDestroy detaches the wrapper, and every later prepareForInteraction returns false.
        adapter.onDestroy();
        assertNull(wrapper.getParent());
        assertFalse(ad.prepareForInteraction(Collections.<View>emptyList(), detached));
    }

    @Test
    public void onDestroyWhileTheIconIsFetchedEndsTheLoadAsNoFill() throws Exception {
        // Port 0 picks a free port; the 5 s accept timeout keeps the test from hanging if no fetch
        // arrives.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(5000);
            FLSDK.setNativeImageUrls("http://localhost:" + server.getLocalPort() + "/icon.png", null);
            adapter.loadNativeAd(params, activity, max.as(MaxNativeAdAdapterListener.class));
            // accept returns only once the adapter has connected for the icon, so the destroy
            // below lands mid-fetch.
            Socket iconFetch = server.accept();
            adapter.onDestroy();
            // Closing the connection ends the fetch without an image; because the adapter is
            // destroyed by then, the load reports NO_FILL.
            iconFetch.close();
        }
        assertTrue(max.await("onNativeAdLoadFailed"));
        assertEquals(MaxAdapterError.NO_FILL.getCode(), ((MaxError) max.args("onNativeAdLoadFailed")[0]).getCode());
    }

    @Test
    public void emptyPlacementIdsAreBadRequests() {
        // An empty placement id fails each of the five formats with BAD_REQUEST, and each failure
        // is recorded before its load call returns.
        MaxHost.Params noPlacement = new MaxHost.Params("");
        adapter.loadInterstitialAd(noPlacement, activity, max.as(MaxInterstitialAdapterListener.class));
        adapter.loadAppOpenAd(noPlacement, activity, max.as(MaxAppOpenAdapterListener.class));
        adapter.loadRewardedAd(noPlacement, activity, max.as(MaxRewardedAdapterListener.class));
        adapter.loadAdViewAd(noPlacement, MaxAdFormat.BANNER, activity, max.as(MaxAdViewAdapterListener.class));
        adapter.loadNativeAd(noPlacement, activity, max.as(MaxNativeAdAdapterListener.class));
        for (String failed : Arrays.asList("onInterstitialAdLoadFailed", "onAppOpenAdLoadFailed",
                "onRewardedAdLoadFailed", "onAdViewAdLoadFailed", "onNativeAdLoadFailed")) {
            // The callback name is the assertion message, so a failure says which format broke.
            assertSame(failed, MaxAdapterError.BAD_REQUEST, max.args(failed)[0]);
        }
    }

    @Test
    public void sdkErrorsAreNoFillWithTheSdkCode() {
        // Each failure is set just before the load it targets, and each load gets its own code:
        // 4001 for the interstitial, 4002 for the native ad.
        FLSDK.failNextRequest(4001, "no ad");
        adapter.loadInterstitialAd(params, activity, max.as(MaxInterstitialAdapterListener.class));
        FLSDK.failNextRequest(4002, "no native ad");
        adapter.loadNativeAd(params, activity, max.as(MaxNativeAdAdapterListener.class));

        MaxError interstitial = (MaxError) max.args("onInterstitialAdLoadFailed")[0];
        // The MAX code is NO_FILL, and the SDK's code and message travel as the mediated network
        // code and message.
        assertEquals(MaxAdapterError.NO_FILL.getCode(), interstitial.getCode());
        assertEquals(4001, interstitial.getMediatedNetworkErrorCode());
        assertEquals("no ad", interstitial.getMediatedNetworkErrorMessage());
        assertEquals(4002, ((MaxError) max.args("onNativeAdLoadFailed")[0]).getMediatedNetworkErrorCode());
    }

    @Test
    public void showsFailWithAdNotReadyBeforeLoadAndAfterOnDestroy() {
        MaxInterstitialAdapterListener interstitial = max.as(MaxInterstitialAdapterListener.class);
        adapter.showInterstitialAd(params, activity, interstitial);
        MaxError notLoaded = (MaxError) max.args("onInterstitialAdDisplayFailed")[0];
        // Showing before any load gives AD_DISPLAY_FAILED, with AD_NOT_READY's code as the
        // mediated code.
        assertEquals(MaxAdapterError.AD_DISPLAY_FAILED.getCode(), notLoaded.getCode());
        assertEquals(MaxAdapterError.AD_NOT_READY.getCode(), notLoaded.getMediatedNetworkErrorCode());

        MaxRewardedAdapterListener rewarded = max.as(MaxRewardedAdapterListener.class);
        MaxAppOpenAdapterListener appOpen = max.as(MaxAppOpenAdapterListener.class);
        adapter.loadInterstitialAd(params, activity, interstitial);
        adapter.loadRewardedAd(params, activity, rewarded);
        adapter.loadAppOpenAd(params, activity, appOpen);
        // After onDestroy all three loaded ads are gone, and each show yields exactly one display
        // failure, in call order.
        adapter.onDestroy();
        max.calls.clear();
        adapter.showInterstitialAd(params, activity, interstitial);
        adapter.showRewardedAd(params, activity, rewarded);
        adapter.showAppOpenAd(params, activity, appOpen);
        assertEquals(3, max.calls.size());
        assertTrue(max.calls.toString(), max.calls.get(0).startsWith("onInterstitialAdDisplayFailed")
                && max.calls.get(1).startsWith("onRewardedAdDisplayFailed")
                && max.calls.get(2).startsWith("onAppOpenAdDisplayFailed"));
    }
}
