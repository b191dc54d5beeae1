/*
 * Robolectric tests for the MRAID bridge controller, driven through an MraidHost. The host owns
 * the WebView, implements the listener and placement interfaces, and records both the scripts the
 * controller evaluates and the callbacks it makes. Each test calls handleInvoke as the ad's script
 * would, then idles the host so posted work runs, and compares the recorded scripts and calls.
 * Settings passed to newHost change which features and which location the controller offers.
 */
package com.fl.saas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MraidControllerTest {

    private Activity activity;
    private MraidHost host;
    private MraidController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default host has no settings, so optional features stay off.
        host = newHost(null);
    }

    private MraidHost newHost(JSONObject settings) {
        // Replaces both the host and controller fields, so a later invoke in the same test talks
        // to the new controller.
        host = new MraidHost(activity, EnvConfig.create(settings));
        controller = host.controller;
        // Lets the work queued while building the host run before the test records anything.
        host.idle();
        return host;
    }

    private void ready() {
        controller.onMraidJsLoaded();
        host.idle();
        // Clears what readiness produced, so assertions see only the test's own scripts and calls.
        host.scripts.clear();
        host.calls.clear();
    }

    private String invoke(String method, String args) {
        // The answer comes back at once as JSON text, or null. The idle call then flushes any
        // scripts and callbacks the call posted.
        String answer = controller.handleInvoke(method, args);
        host.idle();
        return answer;
    }

    @Test
    public void readySetsPlacementTypeStateAndSizeOnce() {
        controller.onMraidJsLoaded();
        // The second load must add nothing.
        controller.onMraidJsLoaded();
        host.idle();
        ViewRect size = ViewGeometry.viewRect(host.webView);
        // Readiness sends placement type, default state, ready and the size in dp, in this order.
        // The listener hears the state change before ready.
        assertEquals(Arrays.asList("window.mraid._setPlacementType('inline');", "window.mraid._setState('default');",
                "window.mraid._fireReady();", "window.mraid._fireSizeChange(" + size.width + "," + size.height + ");"),
                host.scripts);
        assertEquals(Arrays.asList("onStateChange default", "onReady"), host.calls);
        assertTrue(size.width > 0 && size.height > 0);
    }

    @Test
    public void queryCallsAnswerFromTheViewTheScreenAndTheProperties() throws Exception {
        ready();
        // Answers are JSON texts, so the version comes back quoted.
        assertEquals("\"3.0\"", invoke("getVersion", null));
        String current = ViewGeometry.viewRect(host.webView).toJson().toString();
        // Current and default position both equal the view's rect, and screen and max size both
        // equal the screen rect.
        assertEquals(current, invoke("getCurrentPosition", null));
        assertEquals(current, invoke("getDefaultPosition", null));
        String screen = ViewGeometry.screenRect(activity).toJson().toString();
        assertEquals(screen, invoke("getScreenSize", null));
        assertEquals(screen, invoke("getMaxSize", null));

        // Only useCustomClose and width are set. Height defaults to the screen height, and isModal
        // reads true.
        invoke("setExpandProperties", "{\"useCustomClose\":true,\"width\":100}");
        JSONObject expand = new JSONObject(invoke("getExpandProperties", null));
        assertEquals(100, expand.getInt("width"));
        assertEquals(ViewGeometry.screenRect(activity).height, expand.getInt("height"));
        assertTrue(expand.getBoolean("useCustomClose") && expand.getBoolean("isModal"));
        // Resize properties that are not given default to 0 or false, and the answer lists its
        // keys in a fixed order.
        invoke("setResizeProperties", "{\"width\":300,\"offsetX\":5}");
        assertEquals("{\"width\":300,\"height\":0,\"offsetX\":5,\"offsetY\":0,\"allowOffscreen\":false}",
                invoke("getResizeProperties", null));
        // Without the location setting, the answer is -1 for both values.
        assertEquals("{\"lat\":-1,\"lon\":-1}", invoke("getLocation", null));
        // Query and property calls push no script to the ad.
        assertEquals(Collections.emptyList(), host.scripts);
    }

    @Test
    public void locationIsGivenWhenEnabledAndPermitted() throws Exception {
        newHost(new JSONObject("{\"location\":true}"));
        ready();
        // The setting alone is not enough: with no permission and no provider, supports is false
        // and the location stays at -1.
        assertEquals("false", invoke("supports", "{\"feature\":\"location\"}"));
        assertEquals("{\"lat\":-1,\"lon\":-1}", invoke("getLocation", null));

        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location and adding an enabled GPS provider with a known fix makes the
        // location available, and getLocation reports that fix's latitude and longitude.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        location.setTime(1000);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals("true", invoke("supports", "{\"feature\":\"location\"}"));
        assertEquals("{\"lat\":52.5,\"lon\":13.4}", invoke("getLocation", null));
    }

    @Test
    public void supportsFollowsTheFeatureRules() throws Exception {
        // Tel, sms and inlineVideo are on by default. Calendar, storePicture, location, unknown
        // names and the empty name are off, as is a call with no arguments.
        for (String feature : Arrays.asList("tel", "sms", "inlineVideo")) {
            assertEquals(feature, "true", invoke("supports", "{\"feature\":\"" + feature + "\"}"));
        }
        for (String feature : Arrays.asList("calendar", "storePicture", "location", "vr", "")) {
            assertEquals(feature, "false", invoke("supports", "{\"feature\":\"" + feature + "\"}"));
        }
        assertEquals("false", invoke("supports", null));
        // The calendar and storePicture settings count only once a host is also set, and each
        // enables only its own feature.
        newHost(new JSONObject("{\"calendar\":true,\"storePicture\":true}"));
        assertEquals("false", invoke("supports", "{\"feature\":\"calendar\"}"));
        newHost(new JSONObject("{\"host\":\"ads.example.com\",\"calendar\":true}"));
        assertEquals("true", invoke("supports", "{\"feature\":\"calendar\"}"));
        assertEquals("false", invoke("supports", "{\"feature\":\"storePicture\"}"));
        newHost(new JSONObject("{\"host\":\"ads.example.com\",\"storePicture\":true}"));
        assertEquals("true", invoke("supports", "{\"feature\":\"storePicture\"}"));
    }

    @Test
    public void openStartsAViewIntentAndAnEmptyUrlIsAnError() {
        ready();
        // Open starts an ACTION_VIEW activity for the URL and tells the listener.
        invoke("open", "{\"url\":\"https://example.com/landing\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/landing", started.getDataString());
        assertEquals(Collections.singletonList("onOpen https://example.com/landing"), host.calls);

        host.calls.clear();
        // Without a url, nothing starts. The error goes both to the ad script, with 'open' as the
        // action, and to the listener.
        invoke("open", "{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Collections.singletonList("window.mraid._fireError('URL is empty','open');"), host.scripts);
        assertEquals(Collections.singletonList("onError URL is empty / open"), host.calls);
    }

    @Test
    public void closeHidesTheDefaultAdOnce() {
        // Before the bridge is ready, close has no effect.
        invoke("close", null);
        assertEquals(Collections.emptyList(), host.calls);
        ready();
        // The first close hides the ad and notifies in this order: state change, hide, close. The
        // second close finds the ad hidden and does nothing.
        invoke("close", null);
        invoke("close", null);
        assertEquals(Collections.singletonList("window.mraid._setState('hidden');"), host.scripts);
        assertEquals(Arrays.asList("onStateChange hidden", "hide", "onClose"), host.calls);
    }

    @Test
    public void closeOfAPlacementThatStartsExpandedRunsItsOwnersCallback() {
        // Built with two null arguments and its last argument true. Close then runs only the
        // owner's close callback; it pushes no state script and makes no listener call.
        controller = new MraidController(activity, host.webView, host, host, null, null, true);
        controller.setCloseCallback(() -> host.calls.add("dismiss"));
        ready();
        invoke("close", null);
        assertEquals(Collections.singletonList("dismiss"), host.calls);
        assertEquals(Collections.emptyList(), host.scripts);
    }

    @Test
    public void unloadHidesTheAd() {
        ready();
        // Unload takes the same hiding steps as close but ends with onUnload.
        invoke("unload", null);
        assertEquals(Collections.singletonList("window.mraid._setState('hidden');"), host.scripts);
        assertEquals(Arrays.asList("onStateChange hidden", "hide", "onUnload"), host.calls);
    }

    @Test
    public void exposureIsReportedWhileRegisteredAndTheHostRuns() {
        ready();
        // Registering reports at once: a fully visible view gives 100.0 with the view's rect and
        // null as the last value.
        invoke("registerExposureListener", null);
        ViewRect rect = ViewGeometry.viewRect(host.webView);
        assertEquals(Collections.singletonList("window.mraid._fireExposureChange(100.0,"
                + rect.toJson() + ",null);"), host.scripts);
        assertEquals(Collections.singletonList("onExposureChange 100.0"), host.calls);

        host.calls.clear();
        // Hiding the view is reported as 0.0 with a null rect.
        host.webView.setVisibility(View.GONE);
        host.idle();
        assertEquals("window.mraid._fireExposureChange(0.0,null,null);", host.scripts.get(host.scripts.size() - 1));
        assertEquals("onExposureChange 0.0", host.calls.get(host.calls.size() - 1));

        host.calls.clear();
        // While the host is paused, visibility changes are not reported; on resume the current
        // 100.0 is reported.
        controller.onHostPause();
        host.webView.setVisibility(View.VISIBLE);
        host.idle();
        assertEquals(Collections.emptyList(), host.calls);
        controller.onHostResume();
        host.idle();
        assertEquals("onExposureChange 100.0", host.calls.get(host.calls.size() - 1));

        host.calls.clear();
        // After unregistering, hiding the view reports nothing.
        invoke("unregisterExposureListener", null);
        host.webView.setVisibility(View.GONE);
        host.idle();
        assertEquals(Collections.emptyList(), host.calls);
    }

    private void setVolume(AudioManager audio, int volume) {
        // Sets the music stream volume and sends the broadcast the volume tracker listens for,
        // then idles so any report is delivered.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity.sendBroadcast(new Intent(AudioVolumeTracker.VOLUME_CHANGED_ACTION));
        host.idle();
    }

    @Test
    public void audioVolumeIsReportedWhileRegistered() {
        ready();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Registering reports the current volume as a percentage of the stream maximum, so full
        // volume gives 100.0 and volume 0 gives 0.0.
        invoke("registerAudioVolumeListener", null);
        assertEquals(Collections.singletonList("window.mraid._fireAudioVolumeChange(100.0);"), host.scripts);

        setVolume(audio, 0);
        assertEquals(Arrays.asList("onAudioVolumeChange 100.0", "onAudioVolumeChange 0.0"), host.calls);

        host.calls.clear();
        // After unregistering, a volume change reports nothing.
        invoke("unregisterAudioVolumeListener", null);
        setVolume(audio, max);
        assertEquals(Collections.emptyList(), host.calls);
    }

    @Test
    public void errorsReachTheAdEscapedAndTheListener() {
        ready();
        // An unknown method and unparsable arguments both become errors that name the method as
        // the action. The parse message comes from the JSON library, so only its start and end are
        // checked.
        invoke("vibrate", null);
        invoke("getVersion", "{not json");
        // Single quotes and backslashes are escaped for the JavaScript string literal, while the
        // listener gets the text unescaped.
        controller.fireError("it's \\ broken", "play'Video");
        host.idle();
        assertEquals("window.mraid._fireError('Unknown method: vibrate','vibrate');", host.scripts.get(0));
        assertTrue(host.scripts.get(1).startsWith("window.mraid._fireError('") && host.scripts.get(1).endsWith("','getVersion');"));
        assertEquals("window.mraid._fireError('it\\'s \\\\ broken','play\\'Video');", host.scripts.get(2));
        assertEquals("onError it's \\ broken / play'Video", host.calls.get(2));
    }

    @Test
    public void destroyStopsAnswersScriptsAndListeners() {
        ready();
        invoke("registerAudioVolumeListener", null);
        host.scripts.clear();
        host.calls.clear();
        // After destroy, queries answer null, and close, errors and volume changes produce neither
        // scripts nor calls.
        controller.destroy();
        assertNull(invoke("getVersion", null));
        invoke("close", null);
        controller.fireError("late", "close");
        setVolume((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE), 1);
        assertEquals(Collections.emptyList(), host.scripts);
        assertEquals(Collections.emptyList(), host.calls);
    }

    @Test
    public void envScriptEscapesTheAppIdAndLeavesOutAnEmptyOne() {
        // The app id is escaped the same way as error text. An empty app id is left out, and coppa
        // is written as false when it is not set.
        assertEquals("window.MRAID_ENV={version:'3.0',sdk:'DemoAdSdk',sdkVersion:'1.0.0',appId:'it\\'s \\\\ app',coppa:true};",
                new MraidEnv.Builder().setAppId("it's \\ app").setCoppa(true).build().toJavaScript());
        assertEquals("window.MRAID_ENV={version:'3.0',sdk:'DemoAdSdk',sdkVersion:'1.0.0',coppa:false};",
                new MraidEnv.Builder().setAppId("").build().toJavaScript());
    }
}
