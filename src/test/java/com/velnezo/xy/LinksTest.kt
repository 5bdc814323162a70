/*
 * Checks how MainActivity routes links. It covers which incoming VIEW intents the manifest sends
 * to the activity and what it loads for them, which URLs its WebViewClient hands to other apps
 * instead of loading, what it loads when no app takes a payment or messaging link, and how a
 * download becomes a VIEW intent. Each test runs online with the media permission already granted,
 * so no permission request sits in the started-activity queue ahead of the intents under check.
 */
package com.velnezo.xy

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        goOnline()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /**
     * BROWSABLE makes the intent look like one a browser sends, so only manifest filters that
     * declare that category resolve it.
     */
    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

    @Test
    fun appLinksOfOwnHostOpenInWebView() {
        // Resolving through the manifest shows that the filter for this host also covers plain
        // http, and the full URL with its path is loaded as it is.
        val link = resolved(view("http://link.example/offers/7"))
        assertEquals(MainActivity::class.java.name, link.component!!.className)
        val webView = launch(link).get().findViewById<WebView>(R.id.webView)
        assertEquals("http://link.example/offers/7", shadowOf(webView).lastLoadedUrl)

        val other = view("https://other.example/offers/7")
        // No filter covers another host, so the intent is made explicit by hand, and the activity
        // then loads HOME instead of that URL.
        assertNull(app.packageManager.resolveActivity(other, 0))
        val otherWebView = launch(other.setClass(app, MainActivity::class.java)).get().findViewById<WebView>(R.id.webView)
        assertEquals(HOME, shadowOf(otherWebView).lastLoadedUrl)
    }

    @Test
    fun specialLinksGoToTheirApps() {
        val activity = launch().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val client = shadowOf(webView).webViewClient
        // A true return means the WebView must not load the URL itself; taking the started intent
        // off the queue leaves each check with only its own.
        fun opened(url: String): Intent {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url))
            return shadowOf(activity).nextStartedActivity
        }

        val pay = opened("intent://pay?pa=shop@bank&am=10#Intent;scheme=upi;package=in.pay.app;end")
        assertEquals("upi://pay?pa=shop@bank&am=10", pay.dataString)
        assertEquals("in.pay.app", pay.`package`)
        assertTrue(pay.hasCategory(Intent.CATEGORY_BROWSABLE))
        // These URLs leave the app unchanged, as plain VIEW intents whose data is the URL itself.
        for (url in listOf("upi://pay?pa=shop@bank", "tel:+15550100", "truecallersdk://verify", "https://drive.google.com/file/d/1/view", "whatsapp://send?text=hi")) {
            val intent = opened(url)
            assertEquals(url, Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        // The video URL is also sent out, but it is pinned to the video app's package.
        val video = opened("https://www.youtube.com/watch?v=1")
        assertEquals("com.google.android.youtube", video.`package`)

        // The mailto link needs a resolvable SENDTO handler, so one is registered in the shadow
        // package manager; the started intent keeps the mailto data.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@link.example"))
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Compose" }
        })
        client.shouldOverrideUrlLoading(webView, "mailto:help@link.example")
        assertEquals(mail.dataString, shadowOf(activity).nextStartedActivity.dataString)

        // A URL on the app's own host stays in the WebView: the call returns false and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://link.example/cart"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun paymentAndWhatsAppLinksWithoutAppLoadNotInstalledPage() {
        val webView = launch().get().findViewById<WebView>(R.id.webView)
        // With checkActivities on, starting an activity that nothing handles throws, as on a
        // device without the target app, so the page has to fall back.
        shadowOf(app).checkActivities(true)
        val client = shadowOf(webView).webViewClient
        for (url in listOf("intent://pay?pa=shop@bank#Intent;scheme=upi;end", "upi://pay?pa=shop@bank", "whatsapp://send?text=hi")) {
            // HOME is loaded before each URL, so the asserted fallback must come from this pass
            // and not the one before.
            webView.loadUrl(HOME)
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            assertEquals(url, "https://link.example/appnotinstalled", shadowOf(webView).lastLoadedUrl)
        }
    }

    @Test
    fun downloadOpensUrlInViewer() {
        val activity = launch().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The arguments are the URL, user agent, content disposition, MIME type and length; only
        // the URL has to reach the intent.
        shadowOf(webView).downloadListener.onDownloadStart("https://link.example/bill.pdf", "", "", "application/pdf", 10)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://link.example/bill.pdf", intent.dataString)
    }
}
