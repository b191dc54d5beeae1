/*
 * Stand-in for SafeDK's MobileFuseNetworkBridge, which no registry serves. SafeDK routes an ad
 * network's WebView calls through this bridge; this replacement only hands each call on to the
 * WebView unchanged.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

public class MobileFuseNetworkBridge {

    public static void webviewLoadDataWithBaseURL(WebView webView, String baseUrl, String data,
                                                  String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
