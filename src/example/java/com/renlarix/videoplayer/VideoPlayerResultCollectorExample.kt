/*
 * Feeds a VideoPlayerResultCollector three results in turn and prints what each left behind. For a
 * success with HTML it prints the WebView's last loadDataWithBaseURL call, and for a success with
 * a null value the error entries in Robolectric's log. For a result that is neither, it prints the
 * WebView's data again.
 */
package com.renlarix.videoplayer

import android.app.Activity
import android.webkit.WebView
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.SuccessResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Plays the video player: hands the collector each result its asset flow gives. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerResultCollectorExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        activity.setContentView(webView)
        val collector = VideoPlayerResultCollector<String>(webView, "https://player.example.com/")

        collector.emit(SuccessResult("<html><body>video player</body></html>"))
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        println("success with HTML -> WebView got ${loaded.data} at ${loaded.baseUrl} (${loaded.mimeType}, ${loaded.encoding})")

        collector.emit(SuccessResult(null))
        println("success with null -> logged: ${ShadowLog.getLogs().filter { it.type == android.util.Log.ERROR }.map { it.msg }}")

        // An anonymous Either subclass stands for a result that is not a SuccessResult. If the
        // printed data is still the first HTML, no new data was loaded.
        collector.emit(object : Either() {})
        println("not a success -> WebView still holds ${shadowOf(webView).lastLoadDataWithBaseURL.data}")
    }
}
