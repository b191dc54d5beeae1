package com.renlarix.videoplayer

import android.webkit.WebView
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.logError
import com.renlarix.sdk.rx.FlowCollector
import com.safedk.android.internal.partials.MobileFuseNetworkBridge

/**
 * This rendering result collector will fill WebView with result, if it is a SuccessResult,
 * and logs an error if the successful content is null.
 */
class VideoPlayerResultCollector<T>(
    private val webView: WebView,
    private val webviewBaseUrl: String
): FlowCollector {
    override fun emit(result: Either) {
        if (result is SuccessResult) {
            val content = result.value
            if (content != null) {
                MobileFuseNetworkBridge.webviewLoadDataWithBaseURL(webView, webviewBaseUrl, content as String, "text/html", "UTF-8", null)
            } else {
                webView.logError("Can't render VideoPlayer, getSpecificAssetContentFlow returned null")
            }
        }
    }
}
