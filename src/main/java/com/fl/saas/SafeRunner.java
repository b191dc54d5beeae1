package com.fl.saas;

import android.util.Log;

/**
 * Runs the bridge's work so that nothing it throws reaches the WebView or the host app: anything
 * thrown is logged under the caller's tag instead.
 */
final class SafeRunner {

    private static final String LOG_TAG = "Mraid";

    interface SafeCallable<T> {
        T call() throws Exception;
    }

    private SafeRunner() {
    }

    static void run(String tag, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            logError(tag, e);
        }
    }

    /** Returns the callable's result, or the fallback when it throws. */
    static <T> T call(String tag, SafeCallable<T> callable, T fallback) {
        try {
            return callable.call();
        } catch (Throwable e) {
            logError(tag, e);
            return fallback;
        }
    }

    static void logError(String tag, Throwable e) {
        Log.e(LOG_TAG, tag, e);
    }
}
