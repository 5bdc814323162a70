/*
 * Checks MainActivity's screen across its lifecycle: what it shows online and offline, how it
 * reacts to network callbacks, the media permission request at start, cookies saved to and
 * restored from shared preferences, and back navigation. One case starts offline on purpose and
 * then calls the activity's registered network callback by hand.
 */
package com.velnezo.xy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @Test
    fun startShowsWebViewOnHome() {
        goOnline()
        val activity = launch().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(webView.isShown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_app_layout).visibility)
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled && webView.settings.allowFileAccess)
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    @Test
    fun offlineScreenGivesWayToWebViewWhenNetworkReturns() {
        val controller = launch()
        val activity = controller.get()
        assertTrue(activity.findViewById<View>(R.id.internetText).isShown)
        // Offline, the WebView is not in the hierarchy at all, so findViewById returns null rather
        // than a hidden view.
        assertNull(activity.findViewById(R.id.webView))

        goOnline()
        // single() also checks that the activity registered exactly one callback.
        val callback = shadowOf(connectivityManager()).networkCallbacks.single()
        // Calling onAvailable by hand plays the system reporting a network, which adds the WebView
        // and loads HOME.
        callback.onAvailable(connectivityManager().activeNetwork!!)
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(webView.isShown)
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
        assertNotNull(shadowOf(webView).webViewClient)
        webView.loadUrl("https://link.example/cart")
        // A second onAvailable with the WebView already present must not reload HOME, so the cart
        // page stays.
        callback.onAvailable(connectivityManager().activeNetwork!!)
        assertEquals("https://link.example/cart", shadowOf(webView).lastLoadedUrl)

        callback.onLost(connectivityManager().activeNetwork!!)
        assertTrue(activity.findViewById<View>(R.id.no_internet_layout).isShown)
        // Destroying the activity has to unregister its callback, which leaves the shadow's list
        // empty.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(connectivityManager()).networkCallbacks.isEmpty())
    }

    @Test
    fun mediaPermissionIsAskedAtStartWhenNotHeld() {
        goOnline()
        val activity = launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
        // Robolectric records requestPermissions both as the last request and as a started
        // activity with this action; the grant is then passed back by hand.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the grant nothing else is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cookiesAreSavedOnPauseAndDestroyAndSetBackOnStartAndResume() {
        goOnline()
        // The saved cookies live in the MyPrefs file under the key cookies.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val cookies = CookieManager.getInstance()
        val controller = launch()
        cookies.setCookie(HOME, "session=1")
        controller.pause()
        assertEquals("session=1", prefs.getString("cookies", null))

        // The cookies are cleared before each step, so start and then resume must each restore
        // session=1 from the preferences.
        cookies.removeAllCookies(null)
        controller.stop().start()
        assertEquals("session=1", cookies.getCookie(HOME))
        cookies.removeAllCookies(null)
        controller.resume()
        assertEquals("session=1", cookies.getCookie(HOME))

        controller.pause().stop()
        // This cookie is set after stop, so it reaches the preferences only if destroy saves as
        // well.
        cookies.setCookie(HOME, "session=2")
        controller.destroy()
        assertEquals("session=2", prefs.getString("cookies", null))
    }

    @Test
    fun backGoesBackInWebViewHistoryThenLeaves() {
        goOnline()
        val activity = launch().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The shadow fakes the WebView's history and counts its goBack calls.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(!activity.isFinishing)

        // With no history left, back finishes the activity.
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
