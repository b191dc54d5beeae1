package com.fl.saas;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad view's part, as the examples and tests play it: it owns the WebView (which writes down
 * the scripts it is asked to run), places the ad and listens to the bridge.
 */
public class MraidHost implements PlacementController, PlacementTypeProvider, MraidListener {

    public final List<String> calls = new ArrayList<>();
    public final List<String> scripts = new ArrayList<>();
    public final WebView webView;
    public final MraidController controller;

    public MraidHost(Activity activity, EnvConfig envConfig) {
        webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }

            // Robolectric's WebView keeps no frame of its own; a real one takes the bounds it is
            // laid out in.
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                setLeft(left);
                setTop(top);
                setRight(right);
                setBottom(bottom);
            }
        };
        activity.setContentView(webView);
        controller = new MraidController(activity, webView, this, this,
                new MraidEnv.Builder().setAppId("app-1").build(), envConfig, false);
        controller.setListener(this);
    }

    /** Runs what the bridge posted to the main thread, and a layout pass. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Override public String getPlacementType() { return "inline"; }
    @Override public void collapse() { calls.add("collapse"); }
    @Override public void hide() { calls.add("hide"); }
    @Override public void onReady() { calls.add("onReady"); }
    @Override public void onStateChange(String state) { calls.add("onStateChange " + state); }
    @Override public void onOpen(String url) { calls.add("onOpen " + url); }
    @Override public void onClose() { calls.add("onClose"); }
    @Override public void onUnload() { calls.add("onUnload"); }
    @Override public void onError(String message, String action) { calls.add("onError " + message + " / " + action); }
    @Override public void onExposureChange(float exposure) { calls.add("onExposureChange " + exposure); }
    @Override public void onAudioVolumeChange(Float volume) { calls.add("onAudioVolumeChange " + volume); }
}
