/*
 * Hosts the app's web pages in one WebView and links them to the device. onCreate wires
 * everything: push setup, WebView settings, a download handler, a default-network callback that
 * swaps between the web layout and a no-internet layout, and a chrome client that turns page
 * requests for location, camera and files into Android permission prompts or picker activities.
 * The answers come back through onRequestPermissionsResult, onActivityResult and the
 * cameraPermission launcher, which read the pending request or callback kept in fields.
 * AppWebViewClient hands non-web schemes and some hosts to other apps. Lifecycle methods copy the
 * current page's cookies into private preferences and back.
 */
package com.velnezo.xy

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

class MainActivity : AppCompatActivity() {
    /**
     * Page request for capture devices, stored by onPermissionRequest so the cameraPermission
     * launcher can grant it after the user answers. Only onPermissionRequest assigns it, so a
     * later grant acts on whichever request arrived last.
     */
    private var camRequest: PermissionRequest? = null
    private var internetLayout: LinearLayout? = null
    private var retryBtn: Button? = null
    /**
     * Request codes route results. FILE_UPLOAD_REQUEST_CODE is used both for the storage
     * permission prompt and for the picker activity. That works because permission answers go to
     * onRequestPermissionsResult and picker results go to onActivityResult.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1
    private val CAMERA_PERMISSION_REQUEST_CODE = 3
    /**
     * The page's file-chooser callback, held between onShowFileChooser and the result. Every path
     * that answers it then sets it back to null, so each callback gets one answer.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    private val FILE_UPLOAD_REQUEST_CODE = 2
    private val MEDIA_PERMISSION_REQUEST_CODE = 4
    /**
     * Set after the first storage prompt. From then on, requestFileUploadPermission answers the
     * page with null instead of prompting again, for the life of this activity instance.
     */
    private var fileUploadPermissionsRequested = false
    /**
     * Assigned in onCreate and unregistered in onDestroy. Because it is lateinit, onDestroy
     * depends on onCreate having reached that assignment.
     */
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    private lateinit var errorLayout: LinearLayout
    private lateinit var webView: WebView
    private var textView: TextView? = null
    /**
     * Steps run in a fixed order: layout, push, WebView setup, connectivity check, media
     * permission check, then the launching intent's URL. Several steps call loadUrl. The last one
     * to run decides the first page, so an app link from the intent replaces the home page.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        errorLayout = findViewById(R.id.no_app_layout)
        errorLayout.visibility = View.GONE
        // The library gets this context first. The app ID and subscription options are applied
        // after it.
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)

        OneSignal.promptForPushNotifications()
        // Tapping a notification loads its launch URL into this activity's WebView, replacing the
        // page on screen.
        OneSignal.setNotificationOpenedHandler { result: OSNotificationOpenedResult ->
            val targetUrl = result.notification.launchURL
            Log.d("launchURLCheck", "Launch URL: $targetUrl")

            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.putExtra("url", targetUrl)
            webView.loadUrl(targetUrl)
        }
        // setupWebView turns on JavaScript, DOM storage and file access and starts the home page.
        // The clients are attached further down.
        webView = findViewById(R.id.webView)
        setupWebView()

        // Enable cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // Set DownloadListener
        webView.setDownloadListener { url, _, _, _, _ ->
            // Handle download
            val downloadIntent = Intent(Intent.ACTION_VIEW)
            downloadIntent.data = Uri.parse(url)
            startActivity(downloadIntent)
        }

        // Check network connectivity
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network that has internet capability, the no-internet layout replaces the
        // main one. The WebView object keeps its settings, so showWebView can put it back later.
        if (isNetworkAvailable(connectivityManager)) {
            // Network is connected, show web view
            showWebView()
        } else {
            setContentView(R.layout.activity_no_internet)
            // Network is not connected, show no internet view
        }

        // Register network state callback
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // Network is available, show web view in place of the no internet view
                runOnUiThread {
                    // The swap happens only while the no-internet layout is on screen. onAvailable
                    // also fires at registration when a network already exists, and this check
                    // stops that call from reloading the home page.
                    if (findViewById<View>(R.id.no_internet_layout) != null) showWebView()
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // Network is lost, show no internet view
                runOnUiThread { setContentView(R.layout.activity_no_internet) }
            }
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)

        // When media read permission is missing, it is requested and the home page is not reloaded
        // here. The answer arrives under MEDIA_PERMISSION_REQUEST_CODE, which
        // onRequestPermissionsResult leaves to the superclass.
        if (checkSelfPermission(
                Manifest.permission.READ_MEDIA_IMAGES
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES
                ),
                MEDIA_PERMISSION_REQUEST_CODE
            )
        } else {
            // Permission is already granted, proceed with your logic
            webView.loadUrl("https://link.example/home/")
        }

        // Load the URL based on intent data
        val intentUrl = intent.data
        // Only http or https links on the home page's host, as isAppUrl decides, are loaded from
        // the launching intent. A link to any other host is ignored and the home page stays.
        if (intentUrl != null && isAppUrl(intentUrl)) {
            webView.loadUrl(intentUrl.toString())
        }

        // showWebView also attaches a fresh AppWebViewClient every time it runs.
        webView.webViewClient = AppWebViewClient()

        webView.webChromeClient = object : WebChromeClient() {
            // If the Android location permission is missing, the OS prompt is shown and the page's
            // callback is dropped. A later grant reloads the home page, so the page asks again and
            // reaches the else branch. Once granted, the origin is allowed without being
            // remembered (retain is false).
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(
                        this@MainActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_CODE
                    )
                } else {
                    callback?.invoke(origin, true, false)
                }
            }

            // Only requests whose origin passes isAppUrl go on. Any other origin is denied. The
            // request is stored so the camera launcher can grant it later.
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null || !isAppUrl(request.origin)) {
                    request?.deny()
                    return
                }
                // Save the request and wait for the user to grant permission.
                camRequest = request
                // A video resource launches the Android camera prompt. The launcher's result then
                // grants the whole stored request, audio included.
                for (resource in request.resources) {
                    if (resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                        cameraPermission.launch(Manifest.permission.CAMERA)
                    }
                }
                // An audio-only request is granted at once. A request with video waits for the
                // launcher. A request with neither capture resource falls to the default handling,
                // which denies it.
                if (request.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) == true || request.resources?.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE) == true) {
                    // With video, the camera permission's result grants the request, once
                    if (request.resources?.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE) != true) request.grant(request.resources)
                } else {
                    super.onPermissionRequest(request)
                }
            }

            // Stores the page callback and picks a route by Android version. Below 13, the storage
            // permission gates the in-app picker. From 13 on, a GET_CONTENT intent is started
            // directly. Returning true tells the WebView the callback will be answered later.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                fileUploadCallback = filePathCallback

                // Check for file upload permissions; Android 13 and newer has none to ask, its picker follows
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                        this@MainActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Permissions already granted, launch file picker
                    launchFilePicker()
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Request permissions
                    requestFileUploadPermission()
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val acceptType =
                        arrayOf("image/*", "video/*", "audio/*", "text/*", "application/pdf")

                    val pickerIntent =
                        Intent(Intent.ACTION_GET_CONTENT)
                    pickerIntent.type = "*/*"
                    pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, acceptType)
                    pickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The result comes back to onActivityResult under FILE_UPLOAD_REQUEST_CODE.
                    startActivityForResult(pickerIntent, FILE_UPLOAD_REQUEST_CODE)
                }
                return true
            }
        }
    }

    /**
     * Saves the cookies for the current page URL as one string. getCookie returns null when there
     * are none, and putString with null removes the stored key.
     */
    override fun onPause() {
        super.onPause()

        // Save cookies before the activity goes into the background
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(webView.url)

        // Store the cookies in shared preferences or another persistent storage
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("cookies", cookies)
        editor.apply()
    }

    /**
     * Saves cookies the same way as onPause, then stops the network callback so it no longer
     * touches this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Save cookies before the activity is destroyed
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(webView.url)

        // Store the cookies in shared preferences or another persistent storage
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("cookies", cookies)
        editor.apply()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
    }
    /**
     * Runs right after onStart on each return to the foreground, so the same saved string is
     * applied twice for the current page URL.
     */
    override fun onResume() {
        super.onResume()

        // Retrieve cookies from shared preferences or another persistent storage
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val cookies = sharedPreferences.getString("cookies", null)

        // Set the cookies to the WebView
        if (cookies != null) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(webView.url, cookies)
        }
    }

    /**
     * webView is assigned in onCreate, which always runs before onStart, so it is set here.
     */
    override fun onStart() {
        super.onStart()

        // Retrieve cookies from shared preferences or another persistent storage
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val cookies = sharedPreferences.getString("cookies", null)

        // Set the cookies to the WebView
        if (cookies != null) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(webView.url, cookies)
        }
    }

    // Function to show web view
    private fun showWebView() {
        // Put the web view's layout back on screen, where the no-internet screen may stand
        setContentView(webView.parent as View)
        // JavaScript and the client are reapplied on every return. The home page is reloaded, so
        // the page the user had open is replaced.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = AppWebViewClient()
        webView.loadUrl("https://link.example/home/")
    }

    /**
     * Accepts only http or https with a host equal to the home URL's host, ignoring case. For
     * example, the same host in upper case passes. A subdomain of it, an ftp URI, a null URI or a
     * URI with no host fails.
     */
    private fun isAppUrl(uri: Uri?): Boolean {
        if (uri == null) return false
        val scheme = uri.scheme?.lowercase()
        if (scheme != "https" && scheme != "http") return false
        val appHost = Uri.parse("https://link.example/home/").host
        return appHost != null && appHost.equals(uri.host, ignoreCase = true)
    }

    // Function to check network connectivity
    private fun isNetworkAvailable(connectivityManager: ConnectivityManager): Boolean {
        // From API 23 on, it reads the active network's capabilities. The result is true when the
        // network claims internet capability, which is not the same as a validated connection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            // For API levels below 23, use the deprecated method
            connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }

    private fun requestFileUploadPermission() {
        // The first call prompts the user. The answer arrives in onRequestPermissionsResult under
        // FILE_UPLOAD_REQUEST_CODE, which opens the picker or answers null.
        if (!fileUploadPermissionsRequested) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                FILE_UPLOAD_REQUEST_CODE
            )
            fileUploadPermissionsRequested = true
        } else {
            // Asked once and refused: answer the page, so that it can open the chooser again
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }
    }

    /**
     * Wraps a GET_CONTENT intent for any type in the system chooser. No multiple-selection extra
     * is set, and onActivityResult reads back a single URI.
     */
    private fun launchFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*" // You can set a specific MIME type if needed
        startActivityForResult(Intent.createChooser(intent, "Select File"), FILE_UPLOAD_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the in-app picker and the Android 13 intent return here. The page needs an answer
        // even on cancel; until it gets one, the WebView will not open another chooser.
        if (requestCode == FILE_UPLOAD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                var results: Array<Uri>? = null

                // Check if the user selected a file
                if (data != null) {
                    // A single picked item becomes a one-element array. For example, one chosen
                    // image becomes arrayOf(thatUri).
                    results = arrayOf(data.data!!)
                }

                // Send the file to the web page
                fileUploadCallback?.onReceiveValue(results)
            } else {
                // File selection canceled
                fileUploadCallback?.onReceiveValue(null)
            }
            fileUploadCallback = null
        }
    }

    // Handle permission request result
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // grantResults can be empty when the prompt is interrupted, so each branch checks the size
        // before reading index 0.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reloading the home page lets the page ask for location again, and this time it
                // reaches the granted branch in onGeolocationPermissionsShowPrompt.
                webView.loadUrl("https://link.example/home/")
            }
        }

        if (requestCode == FILE_UPLOAD_REQUEST_CODE) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                // Permissions granted, launch file picker
                launchFilePicker()
            } else {
                // Permissions not granted, handle accordingly
                fileUploadCallback?.onReceiveValue(null)
                fileUploadCallback = null
            }
        }
    }

    /**
     * Calls the activity's own back handling directly, bypassing the WebView history check in
     * onBackPressed.
     */
    private fun redirectToPreviousScreen() {
        super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
    }
    /**
     * Runs after every page load, from onPageFinished. The script pins the element with the given
     * id to the bottom edge at full width. It does nothing if no such element exists.
     */
    private fun fixNavigationBarPosition() {
        // Add JavaScript to adjust the navigation bar position
        webView.evaluateJavascript(
            """
            // Replace 'navigation-bar-id' with the actual ID of your navigation bar container
            var navigationBar = document.getElementById('navigation-bar-id');
            if (navigationBar) {
                navigationBar.style.position = 'fixed';
                navigationBar.style.bottom = '0';
                navigationBar.style.left = '0';
                navigationBar.style.width = '100%';
            }
        """,
            null
        )
    }

    /**
     * Any exception, not only the not-found one, counts as not installed.
     */
    private fun isYouTubeAppInstalled(): Boolean {
        try {
            packageManager.getPackageInfo("com.google.android.youtube", 0)
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Only NameNotFoundException maps to false; other exceptions propagate. From Android 11, a
     * package hidden by package-visibility rules also reads as absent unless the manifest makes it
     * visible.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returning true means the app handled the URL and the WebView stays on its page. Returning
     * false lets the WebView load it. Checks run in order and the first match wins; for example,
     * an http link whose host contains drive goes out before the youtube host check.
     */
    private inner class AppWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.d("youtubeURL", "The url is: $url")

            // Handling deep links
            if (url != null && url.startsWith("intent://pay?pa", ignoreCase = true)) {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    startActivity(intent)
                    return true
                } catch (e: Exception) {
                    if (view != null) {
                        view.loadUrl("https://link.example/appnotinstalled")
                    }
                    return true
                }
            }

            // A upi: link goes to whichever app handles the scheme. If none is installed, the
            // not-installed page loads.
            if (url != null && url.startsWith("upi:", ignoreCase = true)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    if (view != null) {
                        view.loadUrl("https://link.example/appnotinstalled")
                    }
                    return true
                }
            }

            // Handling Truecaller and phone calls
            val uri = Uri.parse(url)
            // Phone links and the named SDK scheme go straight to a VIEW intent.
            if (url != null && (url.startsWith("tel:") || url.startsWith("truecallersdk:"))) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
                return true
            }

            // Handling email links
            if (url != null && url.contains("mailto:")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = uri

                // Check if there is an email client available to handle the intent
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
                return true
            }

            // Handling Google Drive links
            if (url != null && uri.host?.contains("drive") == true) {
                val viewIntent = Intent(Intent.ACTION_VIEW)
                viewIntent.data = uri
                startActivity(viewIntent)
                return true
            }

            // Handling YouTube links
            if (uri.host?.contains("youtube") == true) {
                // The intent is pinned to the package named in the code, so only that app can
                // receive it.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.youtube")
                startActivity(intent)
                return true
            }

            // Handling WhatsApp links
            if (url != null && url.startsWith("whatsapp")) {
                try {
                    Log.d("whatsapp", "whatsapp is installed")
                    val whatsappIntent = Intent(Intent.ACTION_VIEW)
                    whatsappIntent.data = Uri.parse(url)
                    startActivity(whatsappIntent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    if (view != null) {
                        view.loadUrl("https://link.example/appnotinstalled")
                    }
                    return true
                }
            }

            // Handling other links
            return false
        }
        /**
         * Steps back one entry in WebView history, such as from the not-installed page to the page
         * before it.
         */
        private fun returnFromNotInstalledScreen() {
            webView.goBack()
        }
        @RequiresApi(Build.VERSION_CODES.N)
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Fix the position of the navigation bar
            // Enable images loading
            fixNavigationBarPosition()
            if (!webView.settings.loadsImagesAutomatically) {
                webView.settings.loadsImagesAutomatically = true
            }
        }
    }

    /**
     * Registered as a property initialiser, so it exists before the activity starts, as the
     * Activity Result API requires. A grant passes the stored request's full resource list to
     * grant.
     */
    val cameraPermission: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                camRequest?.grant(camRequest?.resources)
            }
        }

    /**
     * First tries the store app, through a market: URI pinned to the store package. If that app is
     * absent, it opens the web store page for this package name.
     */
    private fun redirectToPlayStore() {
        try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)
            )
            marketIntent.setPackage("com.android.vending")
            startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            )
            startActivity(webIntent)
        }
    }

    /**
     * Back is routed to WebView history here only while the WebView is GONE. Otherwise the key
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                if (webView.visibility == View.GONE) {
                    webView.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * DOM storage enables page storage such as localStorage. File access lets the WebView read
     * file URLs. Called once from onCreate.
     */
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
        }
        webView.loadUrl("https://link.example/home/")
    }
}
