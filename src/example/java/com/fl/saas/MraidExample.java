/*
 * Walks an MRAID bridge controller through a fixed sequence of page calls inside a Robolectric
 * activity, with MraidHost acting as ad view, placement and listener. Settings come from
 * EnvConfig.create(null), so there is no host and calendar, storePicture and location are all off.
 * After each call, print drains the main looper and shows the returned answer, the scripts the
 * WebView was asked to evaluate and the listener calls. It then clears both lists so each step
 * shows only its own effects.
 */
package com.fl.saas;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the ad view that owns an MRAID ad: the page's script calls the bridge, the bridge answers. */
@RunWith(RobolectricTestRunner.class)
public class MraidExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MraidHost host = new MraidHost(activity, EnvConfig.create(null));
        MraidController controller = host.controller;

        // Signals the bridge that its script is loaded. The idle that follows runs whatever the
        // bridge posted, before the first print labelled ready.
        controller.onMraidJsLoaded();
        host.idle();
        print(host, "ready", null);
        print(host, "getVersion", controller.handleInvoke("getVersion", null));
        print(host, "supports tel", controller.handleInvoke("supports", "{\"feature\":\"tel\"}"));
        print(host, "supports calendar", controller.handleInvoke("supports", "{\"feature\":\"calendar\"}"));
        print(host, "getScreenSize", controller.handleInvoke("getScreenSize", null));
        controller.handleInvoke("setExpandProperties", "{\"useCustomClose\":true}");
        print(host, "getExpandProperties", controller.handleInvoke("getExpandProperties", null));
        controller.handleInvoke("open", "{\"url\":\"https://example.com/landing\"}");
        print(host, "open", null);
        controller.handleInvoke("vibrate", null);
        print(host, "unknown method", null);
        controller.handleInvoke("registerExposureListener", null);
        print(host, "registerExposureListener", null);
        controller.handleInvoke("close", null);
        print(host, "close", null);
        System.out.println("MraidEnv -> " + controller.getMraidEnv().toJavaScript());
        controller.destroy();
    }

    private static void print(MraidHost host, String step, String answer) {
        host.idle();
        System.out.println(step + (answer != null ? " = " + answer : "")
                + "\n  scripts: " + host.scripts + "\n  listener: " + host.calls);
        host.scripts.clear();
        host.calls.clear();
    }
}
