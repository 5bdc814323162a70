/*
 * Plays Android's side of the app's start under Robolectric: it marks the active network as having
 * internet, resolves an implicit intent to the activity the manifest picks, and builds the
 * launcher's intent. Tests call goOnline before launch when the activity should start online.
 */
package com.velnezo.xy

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

// What Android does for the app, done under Robolectric: the network, and the launcher's start.

const val HOME = "https://link.example/home/"

fun connectivityManager(): ConnectivityManager =
    RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

/** Robolectric's default network has no INTERNET capability: give it one. */
fun goOnline() {
    val connectivityManager = connectivityManager()
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // The capabilities are bound to the current active network, which is the network the app will
    // query.
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}

/** The intent as Android hands it on: to the activity that the manifest's filters pick for it. */
fun resolved(intent: Intent): Intent {
    // The !! fails the test at once if no manifest filter matches the intent.
    val activity = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
    // setClassName changes and returns the same Intent, so the caller's object becomes explicit
    // too.
    return intent.setClassName(activity.packageName, activity.name)
}

/** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity of this package. */
fun launcherIntent(): Intent = resolved(
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().packageName)
).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Creates, starts, resumes and shows MainActivity as Android does for the intent. */
fun launch(intent: Intent = launcherIntent()): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
