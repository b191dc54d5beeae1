/*
 * Checks under Robolectric how VideoPlayerResultCollector turns an emitted SuccessResult into
 * WebView content. HTML is loaded with the base URL given at construction, as text/html in UTF-8.
 * A null result loads nothing and logs an error under the "WebView" tag instead.
 */
package com.renlarix.videoplayer

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.renlarix.sdk.exception.SuccessResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VideoPlayerResultCollectorTest {

    /**
     * A WebView needs a real context, so it is built on a set-up Robolectric activity.
     */
    private val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val collector = VideoPlayerResultCollector<String>(webView, "https://player.example.com/")

    @Test
    fun successfulHtmlIsLoadedWithTheBaseUrl() {
        collector.emit(SuccessResult("<p>player</p>"))
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("https://player.example.com/", loaded.baseUrl)
        assertEquals("<p>player</p>", loaded.data)
        assertEquals("text/html", loaded.mimeType)
        assertEquals("UTF-8", loaded.encoding)
    }

    @Test
    fun nullSuccessLogsAnErrorAndLoadsNothing() {
        collector.emit(SuccessResult(null))
        // A null here means loadDataWithBaseURL was never called.
        assertNull(shadowOf(webView).lastLoadDataWithBaseURL)
        val errors = ShadowLog.getLogsForTag("WebView").filter { it.type == Log.ERROR }
        assertEquals(listOf("Can't render VideoPlayer, getSpecificAssetContentFlow returned null"), errors.map { it.msg })
    }
}
