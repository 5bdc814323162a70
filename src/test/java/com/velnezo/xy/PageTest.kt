/*
 * Calls the callbacks that a page triggers in MainActivity's WebViewClient and WebChromeClient
 * directly, then checks how the activity responds. It covers the script run when a page finishes,
 * file chooser results, geolocation prompts and camera or microphone requests. Each test starts
 * from a launched online activity that already holds the media permission, so the only requests
 * and started activities recorded are the ones the test causes. Permission answers are fed back
 * through onRequestPermissionsResult with the request code the activity chose.
 */
package com.velnezo.xy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the page asks of the app through its WebViewClient and WebChromeClient. */
@RunWith(RobolectricTestRunner::class)
class PageTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    @Before
    fun start() {
        goOnline()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity = launch().get()
        webView = activity.findViewById(R.id.webView)
    }

    @Test
    fun pageFinishedPinsNavigationBarAndLoadsImages() {
        // Image loading is turned off first, so the assertion passes only if onPageFinished
        // switches it back on.
        webView.settings.loadsImagesAutomatically = false
        shadowOf(webView).webViewClient.onPageFinished(webView, HOME)
        // The check only needs the evaluated script to fix the navigation bar's position.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("navigationBar.style.position = 'fixed'"))
        assertTrue(webView.settings.loadsImagesAutomatically)
    }

    private fun chooseFile(): Array<Array<Uri>?> {
        // The single slot is seeded with an empty array, so a null found later proves the activity
        // answered null rather than not answering at all.
        val received = arrayOf<Array<Uri>?>(arrayOf())
        // FileChooserParams is null, so the activity has to open its picker without reading them.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { received[0] = it }, null)
        return received
    }

    @Test
    fun fileUploadHandsPickedFileToPageAndNullOnCancelOrRefusal() {
        val picked = chooseFile()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "*/*", picker.action to picker.type)
        // A single chooser request starts only one picker.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val file = Uri.parse("content://files/bill.pdf")
        // The picked URI comes back as the result's data and reaches the page as a one-element
        // array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked[0])

        val cancelled = chooseFile()
        // A cancelled picker still has to answer the page, and it answers with null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(cancelled[0])

        // Below Android 13 the picker waits on the storage permission (request 2): its refusal
        val refused = chooseFile()
        // The refusal is fed in under request code 2 with no picker result at all, and the chooser
        // opened just above must get null.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(refused[0])
    }

    @Test
    fun geolocationIsAskedThenReloadsHomeOrGrantedWhenHeld() {
        val allowed = mutableListOf<Boolean>()
        // Every allow flag the activity passes is collected, so an empty list means no answer has
        // been given yet.
        val callback = GeolocationPermissions.Callback { _, allow, _ -> allowed += allow }
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(HOME, callback)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        // Without the permission the prompt is held back: fine location is requested and the
        // callback is not called yet.
        assertTrue(allowed.isEmpty())

        // Another URL is loaded first, so the reload of HOME after the grant can be seen.
        webView.loadUrl("https://link.example/map")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)

        // Once the app holds the permission, the prompt is answered at once with allow set to
        // true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(HOME, callback)
        assertEquals(listOf(true), allowed)
    }

    /**
     * A PermissionRequest stub that records the one grant or deny it receives, for a given origin
     * and resource list.
     */
    private class Request(private val origin: String, private val resources: Array<String>) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() = resources
        // WebView's request takes one answer: a second one throws
        override fun grant(resources: Array<String>?) { check(granted == null && !denied); granted = resources }
        override fun deny() { check(granted == null && !denied); denied = true }
    }

    @Test
    fun cameraAndMicrophoneAreGrantedToOwnOriginOnly() {
        // The page asks for both video and audio capture, and the runtime request covers only
        // CAMERA, but the page is granted its full resource list.
        val capture = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        val own = Request("https://link.example", capture)
        shadowOf(webView).webChromeClient.onPermissionRequest(own)
        val camera = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), camera.requestedPermissions)
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertArrayEquals(capture, own.granted)

        // A request from another origin is denied, and nothing is granted.
        val other = Request("https://other.example", capture)
        shadowOf(webView).webChromeClient.onPermissionRequest(other)
        assertTrue(other.denied)
        assertNull(other.granted)
    }
}
