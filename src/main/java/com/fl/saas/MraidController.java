/*
 * Bridges an MRAID 3.0 creative running in a WebView to the native host. handleInvoke takes calls
 * from the page by method name, answers getters with JSON or quoted text, and drives the state
 * string through loading, default, expanded and hidden. Updates go back to the page through
 * evaluateJs, which posts window.mraid._* calls onto the WebView's thread, and to the host through
 * notifyListener, which hands MraidAction callbacks to the current listener. onMraidJsLoaded must
 * run once the page script is ready: it sends the placement type and initial state, fires ready
 * and starts exposure tracking. Every public method runs its body through SafeRunner, and destroy
 * sets the volatile destroyed flag that stops later page and listener work.
 */
package com.fl.saas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidController {

    /**
     * Holds the application context rather than the one passed in, which is why openUrl must add
     * FLAG_ACTIVITY_NEW_TASK to its intent.
     */
    private final Context context;
    private final WebView webView;
    private final EnvConfig envConfig;
    private final MraidEnv mraidEnv;
    private final PlacementController placementController;
    private final PlacementTypeProvider placementTypeProvider;
    /**
     * When true, no two-part helper or exposure tracker is created, the ready sequence sets
     * "expanded", and close() only runs closeCallback.
     */
    private final boolean isExpandedPlacement;
    private MraidListener listener;
    /**
     * Starts as "loading" and is changed only through setState, which ignores a repeat of the
     * current value.
     */
    private String state = "loading";
    /**
     * Seeded with the screen size by initDefaultProperties, then overwritten key by key by
     * setExpandProperties; getExpandProperties returns it as is.
     */
    private final JSONObject expandProperties = new JSONObject();
    private final JSONObject resizeProperties = new JSONObject();
    private final JsonStore jsonStore = new JsonStore();
    private Disposable disposable;
    private LocationHelper locationHelper;
    private TwoPartHelper twoPartHelper;
    private ExposureTracker exposureTracker;
    /**
     * Guards onMraidJsLoaded so the ready sequence runs once even if the page reports being loaded
     * again.
     */
    private boolean mraidJsLoaded;
    /**
     * Exposure callbacks from the tracker are dropped while this is false, so the page gets none
     * until it calls registerExposureListener.
     */
    private boolean exposureListenerRegistered;
    /**
     * Set by captureDefaultPosition; while it is null, getDefaultPosition falls back to the
     * WebView's current rect.
     */
    private ViewRect defaultPosition;
    // Run on close() instead of the state transitions when the placement starts expanded.
    private Runnable closeCallback;
    private AudioVolumeTracker audioVolumeTracker;
    private boolean audioVolumeListenerRegistered;
    /**
     * Volatile because evaluateJs and notifyListener check it again inside posted runnables that
     * can run after destroy.
     */
    volatile boolean destroyed;

    public MraidController(Context context, WebView webView,
                           PlacementController placementController,
                           PlacementTypeProvider placementTypeProvider,
                           MraidEnv mraidEnv, EnvConfig envConfig, boolean isExpandedPlacement) {
        this.context = context.getApplicationContext();
        this.webView = webView;
        this.placementController = placementController;
        this.placementTypeProvider = placementTypeProvider;
        // Null mraidEnv or envConfig are replaced with defaults, so later calls such as
        // envConfig.getHost() need no null check.
        this.mraidEnv = mraidEnv != null ? mraidEnv : new MraidEnv.Builder().build();
        this.envConfig = envConfig != null ? envConfig : EnvConfig.create(null);
        this.isExpandedPlacement = isExpandedPlacement;
        // initHelpers creates the location and two-part helpers; initDefaultProperties then fills
        // the expand and resize JSON from the screen size.
        SafeRunner.run("MraidController.<init>", new Runnable() {
            public void run() {
                initHelpers();
                initDefaultProperties();
            }
        });
    }

    /**
     * Wraps the string in double quotes, so getVersion answers with the text "3.0" including its
     * quotes.
     */
    static String quoteValue(String s) {
        return quote(s);
    }

    /**
     * Drops the action once destroyed. Inside the runnable, destroyed is checked again and the
     * listener is copied to a local, so the same reference is tested and called even if
     * setListener runs meanwhile. An exception thrown by the listener is logged and does not reach
     * the caller.
     */
    private void notifyListener(final MraidAction action) {
        if (destroyed || action == null) return;
        SafeRunner.run("MraidController.listener", new Runnable() {
            public void run() {
                if (destroyed) return;
                final MraidListener l = listener;
                if (l == null) return;
                try {
                    action.dispatch(l);
                } catch (Throwable e) {
                    SafeRunner.logError("MraidController.listener", e);
                }
            }
        });
    }

    /**
     * Runs the script on the WebView's thread via post; destroyed and webView are checked both
     * before posting and when the post runs, since destroy may happen in between. The result
     * callback is null, so anything the script returns is discarded.
     */
    final void evaluateJs(final String script) {
        SafeRunner.run("MraidController.evaluateJs", new Runnable() {
            public void run() {
                if (destroyed || webView == null) return;
                webView.post(new Runnable() {
                    public void run() {
                        SafeRunner.run("MraidController.evaluateJs.post", new Runnable() {
                            public void run() {
                                if (destroyed || webView == null) return;
                                webView.evaluateJavascript(script, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shallow merge: each top-level key of source overwrites the same key in target, and keys
     * missing from source stay. Example: target {width:320,height:480} merged with {height:50}
     * gives {width:320,height:50}. A null source or target leaves everything unchanged.
     */
    private static void mergeJson(final JSONObject target, final JSONObject source) {
        SafeRunner.run("MraidController.mergeJson", new Runnable() {
            public void run() {
                if (source == null || target == null) return;
                try {
                    Iterator<String> keys = source.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        target.put(key, source.get(key));
                    }
                } catch (Throwable e) {
                    SafeRunner.logError("MraidController.mergeJson", e);
                }
            }
        });
    }

    /**
     * A null or empty URL fires an "open" error instead of launching. Otherwise an ACTION_VIEW
     * intent is started; on success the host gets onOpen and exposure is refreshed, and any
     * failure from startActivity, such as no activity able to handle the URL, is logged and fires
     * "Cannot open URL".
     */
    private void openUrl(final String url) {
        SafeRunner.run("MraidController.openUrl", new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    fireError("URL is empty", "open");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    notifyListener(new MraidAction() {
                        public void dispatch(MraidListener l) {
                            l.onOpen(url);
                        }
                    });
                    if (exposureTracker != null) exposureTracker.refresh();
                } catch (Throwable e) {
                    SafeRunner.logError("MraidController.openUrl", e);
                    fireError("Cannot open URL", "open");
                }
            }
        });
    }

    private static String quote(final String s) {
        return SafeRunner.call("MraidController.quote", new SafeRunner.SafeCallable<String>() {
            public String call() {
                return "\"" + s + "\"";
            }
        }, "\"\"");
    }

    /**
     * Sends the WebView's current width and height to the page, e.g. a 320 by 50 view yields
     * window.mraid._fireSizeChange(320,50);, then refreshes exposure because the visible area may
     * have changed.
     */
    private void fireSizeChange() {
        SafeRunner.run("MraidController.fireSizeChange", new Runnable() {
            public void run() {
                ViewRect pos = ViewGeometry.viewRect(webView);
                evaluateJs("window.mraid._fireSizeChange("
                        + pos.width + "," + pos.height + ");");
                if (exposureTracker != null) exposureTracker.refresh();
            }
        });
    }

    /**
     * Prefers the snapshot taken by captureDefaultPosition and otherwise measures the WebView now.
     */
    private ViewRect getDefaultPosition() {
        return SafeRunner.call("MraidController.getDefaultPosition", new SafeRunner.SafeCallable<ViewRect>() {
            public ViewRect call() {
                if (defaultPosition != null) return defaultPosition;
                return ViewGeometry.viewRect(webView);
            }
        }, null);
    }

    /**
     * Does nothing when newState equals the current state, so a repeated transition sends neither
     * _setState to the page nor onStateChange to the host. newState is placed inside single quotes
     * as is, so callers pass only the fixed state names.
     */
    private void setState(final String newState) {
        SafeRunner.run("MraidController.setState", new Runnable() {
            public void run() {
                if (TextUtils.equals(state, newState)) return;
                state = newState;
                evaluateJs("window.mraid._setState('" + newState + "');");
                notifyListener(new MraidAction() {
                    public void dispatch(MraidListener l) {
                        l.onStateChange(newState);
                    }
                });
            }
        });
    }

    /**
     * Returns the helper's location JSON. When there is no helper or it has no location, the
     * answer is {"lat":-1,"lon":-1}, the same text passed to SafeRunner.call as its fallback.
     */
    private String getLocationJson() {
        return SafeRunner.call("MraidController.getLocationJson", new SafeRunner.SafeCallable<String>() {
            public String call() throws JSONException {
                if (locationHelper == null) {
                    JSONObject err = new JSONObject();
                    err.put("lat", -1);
                    err.put("lon", -1);
                    return err.toString();
                }
                JSONObject loc = locationHelper.getLocation();
                return loc != null ? loc.toString() : "{\"lat\":-1,\"lon\":-1}";
            }
        }, "{\"lat\":-1,\"lon\":-1}");
    }

    /**
     * tel, sms and inlineVideo always answer true. calendar and storePicture need both their
     * config flag and a non-null host, and location needs a helper that is enabled and available.
     * Empty or unknown names answer false.
     */
    private boolean supports(final String feature) {
        return SafeRunner.call("MraidController.supports", new SafeRunner.SafeCallable<Boolean>() {
            public Boolean call() {
                if (TextUtils.isEmpty(feature)) return false;
                switch (feature) {
                    case "tel":
                    case "sms":
                    case "inlineVideo":
                        return true;
                    case "calendar":
                        return envConfig.isCalendarEnabled()
                                && envConfig.getHost() != null;
                    case "location":
                        return locationHelper != null
                                && locationHelper.isEnabled()
                                && locationHelper.isAvailable();
                    case "storePicture":
                        return envConfig.isStorePictureEnabled()
                                && envConfig.getHost() != null;
                    default:
                        return false;
                }
            }
        }, false);
    }

    /**
     * Expand defaults to the full screen size, modal, without custom close; resize defaults to a
     * zero-size rect at offset 0,0 that may not go offscreen. These are what the two getters
     * report before the page sets anything.
     */
    private void initDefaultProperties() {
        SafeRunner.run("MraidController.initDefaultProperties", new Runnable() {
            public void run() {
                try {
                    ViewRect screen = ViewGeometry.screenRect(context);
                    expandProperties.put("width", screen.width);
                    expandProperties.put("height", screen.height);
                    expandProperties.put("useCustomClose", false);
                    expandProperties.put("isModal", true);
                    resizeProperties.put("width", 0);
                    resizeProperties.put("height", 0);
                    resizeProperties.put("offsetX", 0);
                    resizeProperties.put("offsetY", 0);
                    resizeProperties.put("allowOffscreen", false);
                } catch (Throwable e) {
                    SafeRunner.logError("MraidController.initDefaultProperties", e);
                }
            }
        });
    }

    /**
     * A location helper and a Disposable are always created. The two-part helper is created only
     * for a placement that does not start expanded and whose config has a host, so close() and
     * unload must allow for it being null.
     */
    private void initHelpers() {
        SafeRunner.run("MraidController.initHelpers", new Runnable() {
            public void run() {
                locationHelper = new LocationHelper(context, envConfig.getLocationSetting());
                disposable = new Disposable();
                if (!isExpandedPlacement && envConfig.getHost() != null) {
                    twoPartHelper = new TwoPartHelper(envConfig,
                            mraidEnv, placementTypeProvider);
                    // If the two-part view is dismissed while this placement is expanded, the
                    // inline view is collapsed back to default, its new size is sent to the page
                    // and the host gets onClose; in any other state the dismissal is ignored.
                    twoPartHelper.setDismissCallback(new TwoPartHelper.DismissCallback() {
                        public void onDismiss() {
                            SafeRunner.run("MraidController.twoPartDismiss", new Runnable() {
                                public void run() {
                                    if (!"expanded".equals(state)) return;
                                    placementController.collapse();
                                    setState("default");
                                    fireSizeChange();
                                    notifyListener(new MraidAction() {
                                        public void dispatch(MraidListener l) {
                                            l.onClose();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates and starts the tracker only once; a repeated register just refreshes the existing
     * one. Volume changes reach the page only while audioVolumeListenerRegistered is set, and a
     * null volume is sent as JavaScript null.
     */
    private void startAudioVolumeTracking() {
        SafeRunner.run("MraidController.startAudioVolumeTracking", new Runnable() {
            public void run() {
                if (audioVolumeTracker != null) {
                    audioVolumeTracker.refresh();
                    return;
                }
                audioVolumeTracker = new AudioVolumeTracker(context,
                        new AudioVolumeTracker.VolumeListener() {
                            public void onVolumeChanged(final Float volume) {
                                SafeRunner.run("MraidController.onVolumeChanged", new Runnable() {
                                    public void run() {
                                        if (!audioVolumeListenerRegistered) return;
                                        String jsVal = volume == null ? "null" : String.valueOf(volume);
                                        evaluateJs("window.mraid._fireAudioVolumeChange("
                                                + jsVal + ");");
                                        notifyListener(new MraidAction() {
                                            public void dispatch(MraidListener l) {
                                                l.onAudioVolumeChange(volume);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                audioVolumeTracker.start();
            }
        });
    }

    /**
     * Creates at most one tracker and none for a placement that starts expanded. The tracker runs
     * from the ready sequence on, but its values reach the page only after
     * registerExposureListener; each exposure value and geometry JSON go to _fireExposureChange
     * with null as the third argument.
     */
    private void startExposureTracking() {
        SafeRunner.run("MraidController.startExposureTracking", new Runnable() {
            public void run() {
                if (exposureTracker != null || isExpandedPlacement) return;
                exposureTracker = new ExposureTracker(webView,
                        new ExposureTracker.ExposureListener() {
                            public void onExposureChanged(final float exposure, final ViewRect geometry) {
                                SafeRunner.run("MraidController.onExposureChanged", new Runnable() {
                                    public void run() {
                                        if (!exposureListenerRegistered) return;
                                        String geoJson = geometry != null
                                                ? geometry.toJson().toString() : "null";
                                        evaluateJs("window.mraid._fireExposureChange("
                                                + exposure + "," + geoJson + ",null);");
                                        notifyListener(new MraidAction() {
                                            public void dispatch(MraidListener l) {
                                                l.onExposureChange(exposure);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                exposureTracker.start();
            }
        });
    }

    /**
     * Stops and discards the tracker, so a later registerAudioVolumeListener builds a new one.
     */
    private void stopAudioVolumeTracking() {
        SafeRunner.run("MraidController.stopAudioVolumeTracking", new Runnable() {
            public void run() {
                if (audioVolumeTracker != null) {
                    audioVolumeTracker.stop();
                    audioVolumeTracker = null;
                }
            }
        });
    }

    /**
     * Dismisses a showing two-part view first, then moves to "hidden" and hides the placement
     * whatever the current state, and tells the host onUnload.
     */
    private void unload() {
        SafeRunner.run("MraidController.unload", new Runnable() {
            public void run() {
                if (twoPartHelper != null && twoPartHelper.isShowing()) {
                    twoPartHelper.dismiss();
                }
                setState("hidden");
                placementController.hide();
                notifyListener(new MraidAction() {
                    public void dispatch(MraidListener l) {
                        l.onUnload();
                    }
                });
            }
        });
    }

    /**
     * Records the WebView's current rect; getDefaultPosition returns this snapshot from then on
     * instead of measuring again.
     */
    public void captureDefaultPosition() {
        SafeRunner.run("MraidController.captureDefaultPosition", new Runnable() {
            public void run() {
                defaultPosition = ViewGeometry.viewRect(webView);
            }
        });
    }

    /**
     * The two-part helper, when one exists, is handed the same listener.
     */
    public void setListener(final MraidListener listener) {
        SafeRunner.run("MraidController.setListener", new Runnable() {
            public void run() {
                MraidController.this.listener = listener;
                if (twoPartHelper != null) twoPartHelper.setListener(listener);
            }
        });
    }

    /** The owner of a placement that starts expanded hands in how it is dismissed. */
    public void setCloseCallback(final Runnable closeCallback) {
        SafeRunner.run("MraidController.setCloseCallback", new Runnable() {
            public void run() {
                MraidController.this.closeCallback = closeCallback;
            }
        });
    }

    /**
     * FireErrorTask escapes the message and action, sends them to window.mraid._fireError and then
     * calls onError on the listener.
     */
    public void fireError(String message, String action) {
        SafeRunner.run("MraidController.fireError",
                new FireErrorTask(this, message, action));
    }

    /**
     * Entry point for calls from the page: args is parsed as a JSON object, with null or empty
     * args giving {}, and method picks the branch. Getters return JSON or quoted text, while
     * setters and actions return null. Malformed args JSON or any exception inside a branch is
     * logged, reported to the page through fireError with the exception message, and null is
     * returned; after destroy every call returns null.
     */
    public String handleInvoke(final String method, final String args) {
        return SafeRunner.call("MraidController.handleInvoke", new SafeRunner.SafeCallable<String>() {
            public String call() {
                if (destroyed) return null;
                try {
                    JSONObject p = TextUtils.isEmpty(args)
                            ? new JSONObject() : new JSONObject(args);
                    switch (method) {
                        case "getVersion":
                            return quoteValue("3.0");

                        case "supports":
                            return String.valueOf(supports(p.optString("feature")));

                        case "getCurrentPosition":
                            return ViewGeometry.viewRect(webView).toJson().toString();

                        case "getDefaultPosition":
                            return getDefaultPosition().toJson().toString();

                        // Both names answer with the full screen rect.
                        case "getMaxSize":
                        case "getScreenSize":
                            return ViewGeometry.screenRect(context).toJson().toString();

                        case "getExpandProperties":
                            return expandProperties.toString();

                        // Merged rather than replaced, so a page sending only
                        // {useCustomClose:true} keeps the screen-size width and height.
                        case "setExpandProperties":
                            mergeJson(expandProperties, p);
                            return null;

                        case "getResizeProperties":
                            return resizeProperties.toString();

                        case "setResizeProperties":
                            mergeJson(resizeProperties, p);
                            return null;

                        case "getLocation":
                            return getLocationJson();

                        case "open":
                            openUrl(p.optString("url"));
                            return null;

                        case "close":
                            close();
                            return null;

                        case "expand":
                        case "resize":
                        case "playVideo":
                        case "storePicture":
                        case "createCalendarEvent":
                            return null;

                        case "registerExposureListener":
                            // The flag is set before the refresh because the tracker's callback
                            // discards values while it is false.
                            exposureListenerRegistered = true;
                            if (exposureTracker != null) exposureTracker.refresh();
                            return null;

                        case "unregisterExposureListener":
                            exposureListenerRegistered = false;
                            return null;

                        case "registerAudioVolumeListener":
                            // The flag is set before the tracker starts, so the first volume it
                            // reports is not dropped by the callback's check.
                            audioVolumeListenerRegistered = true;
                            startAudioVolumeTracking();
                            return null;

                        case "unregisterAudioVolumeListener":
                            audioVolumeListenerRegistered = false;
                            // Unregistering stops the audio tracker entirely, unlike exposure,
                            // whose tracker keeps running with its output muted.
                            stopAudioVolumeTracking();
                            return null;

                        case "unload":
                            unload();
                            return null;

                        default:
                            fireError("Unknown method: " + method, method);
                            return null;
                    }
                } catch (Throwable e) {
                    SafeRunner.logError("MraidController.handleInvoke " + method, e);
                    fireError(e.getMessage(), method);
                    return null;
                }
            }
        }, null);
    }

    /**
     * Checks run in order: a placement that starts expanded only runs closeCallback; otherwise a
     * showing two-part view is dismissed and nothing else happens here; otherwise expanded or
     * resized collapses to default and reports the new size; otherwise default goes to hidden and
     * the host gets onClose. In loading or hidden nothing happens.
     */
    public void close() {
        SafeRunner.run("MraidController.close", new Runnable() {
            public void run() {
                if (isExpandedPlacement) {
                    if (closeCallback != null) closeCallback.run();
                    return;
                }
                if (twoPartHelper != null && twoPartHelper.isShowing()) {
                    twoPartHelper.dismiss();
                    return;
                }
                if ("expanded".equals(state)
                        || "resized".equals(state)) {
                    placementController.collapse();
                    setState("default");
                    fireSizeChange();
                    return;
                }
                if ("default".equals(state)) {
                    setState("hidden");
                    placementController.hide();
                    notifyListener(new MraidAction() {
                        public void dispatch(MraidListener l) {
                            l.onClose();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets destroyed first so page scripts and listener calls already queued are dropped, then
     * stops the trackers, disposes and releases the helpers, dismisses a showing two-part view
     * with dismiss(false) and drops the close callback. destroyed is never cleared, so
     * handleInvoke returns null from then on.
     */
    public void destroy() {
        SafeRunner.run("MraidController.destroy", new Runnable() {
            public void run() {
                destroyed = true;
                listener = null;
                if (exposureTracker != null) {
                    exposureTracker.stop();
                    exposureTracker = null;
                }
                stopAudioVolumeTracking();
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                if (locationHelper != null) {
                    locationHelper.release();
                    locationHelper = null;
                }
                if (twoPartHelper != null && twoPartHelper.isShowing()) {
                    twoPartHelper.dismiss(false);
                }
                twoPartHelper = null;
                closeCallback = null;
            }
        });
    }

    /**
     * Holds one error message and action; run sends both, escaped for single-quoted JavaScript
     * strings, to the page and then to the listener through ErrorAction. It does nothing after
     * destroy.
     */
    static class FireErrorTask implements Runnable {
        final MraidController controller;
        final String action;
        final String message;

        FireErrorTask(MraidController controller, String message, String action) {
            this.controller = controller;
            this.message = message;
            this.action = action;
        }

        public void run() {
            if (controller.destroyed) return;
            controller.evaluateJs(
                    "window.mraid._fireError('"
                            + MraidEnv.escapeForJs(message) + "','"
                            + MraidEnv.escapeForJs(action) + "');");
            controller.notifyListener(new ErrorAction(this));
        }
    }

    /**
     * Adapts a FireErrorTask to MraidAction so notifyListener can deliver onError with the task's
     * message and action.
     */
    static class ErrorAction implements MraidAction {
        final FireErrorTask task;

        ErrorAction(FireErrorTask task) {
            this.task = task;
        }

        public void dispatch(MraidListener l) {
            l.onError(task.message, task.action);
        }
    }

    /**
     * One deferred listener call, so notifyListener can do the destroyed and null checks and catch
     * exceptions in one place.
     */
    interface MraidAction {
        void dispatch(MraidListener l);
    }

    /**
     * The field itself is never null, since the constructor substitutes a default MraidEnv.
     */
    public MraidEnv getMraidEnv() {
        return SafeRunner.call("MraidController.getMraidEnv", new SafeRunner.SafeCallable<MraidEnv>() {
            public MraidEnv call() {
                return mraidEnv;
            }
        }, null);
    }

    /**
     * Deactivates both trackers without stopping them, so onHostResume can switch them back on;
     * trackers not yet created are left alone.
     */
    public void onHostPause() {
        SafeRunner.run("MraidController.onHostPause", new Runnable() {
            public void run() {
                if (exposureTracker != null) exposureTracker.setActive(false);
                if (audioVolumeTracker != null) audioVolumeTracker.setActive(false);
            }
        });
    }

    public void onHostResume() {
        SafeRunner.run("MraidController.onHostResume", new Runnable() {
            public void run() {
                if (exposureTracker != null) exposureTracker.setActive(true);
                if (audioVolumeTracker != null) audioVolumeTracker.setActive(true);
            }
        });
    }

    /**
     * Runs only once, posted to the WebView's thread. The placement type and initial state are
     * queued before _fireReady so the page's ready handler already sees them, and each evaluateJs
     * posts in call order. The initial size follows, then exposure tracking starts for placements
     * that do not start expanded and the host gets onReady.
     */
    public void onMraidJsLoaded() {
        SafeRunner.run("MraidController.onMraidJsLoaded", new Runnable() {
            public void run() {
                if (mraidJsLoaded) return;
                mraidJsLoaded = true;
                webView.post(new Runnable() {
                    public void run() {
                        SafeRunner.run("MraidController.onMraidJsLoaded.post",
                                new Runnable() {
                                    public void run() {
                                        evaluateJs("window.mraid._setPlacementType('"
                                                + placementTypeProvider.getPlacementType() + "');");
                                        setState(isExpandedPlacement
                                                ? "expanded" : "default");
                                        evaluateJs("window.mraid._fireReady();");
                                        fireSizeChange();
                                        if (!isExpandedPlacement) startExposureTracking();
                                        notifyListener(new MraidAction() {
                                            public void dispatch(MraidListener l) {
                                                l.onReady();
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }
}
