/*
 * Checks that tapping a push notification makes the running MainActivity load the notification's
 * URL. The test builds the intent that the OneSignal receiver activity gets when a notification is
 * opened, creates that activity, and drains the main looper before checking the WebView.
 */
package com.velnezo.xy

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.onesignal.NotificationOpenedReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun openedNotificationLoadsItsLaunchUrl() {
        goOnline()
        val webView = launch().get().findViewById<WebView>(R.id.webView)

        val opened = Intent(RuntimeEnvironment.getApplication(), NotificationOpenedReceiver::class.java)
            .putExtra("onesignalData", """{"alert":"Sale","custom":{"i":"7b0c3f1e-1c2d-4e5f-8a9b-0c1d2e3f4a5b","u":"https://link.example/sale"}}""")
            .putExtra("androidNotificationId", 7)
        Robolectric.buildActivity(NotificationOpenedReceiver::class.java, opened).create()
        // Runs the main-thread work queued while the receiver was created, before the URL is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://link.example/sale", shadowOf(webView).lastLoadedUrl)
    }
}
