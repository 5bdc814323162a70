/*
 * Starts the app online once and prints its title, its class and its view tree. Each view gets one
 * indented line with its id, its visibility and, for a WebView, the last URL it was asked to load.
 */
package com.velnezo.xy

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: Robolectric plays Android, the host. Starts MainActivity from the launcher
 * intent, online, and prints what the screen shows. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        goOnline()
        val activity = launch().get()
        println("${activity.title}: ${activity.javaClass.name}")
        // Child 0 of the content frame is the root of the activity's layout.
        print(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), "  ")
    }

    private fun print(view: View, indent: String) {
        // A view without an id prints none, since looking up a name for NO_ID would throw.
        val id = if (view.id == View.NO_ID) "" else " @id/" + view.resources.getResourceEntryName(view.id)
        val shown = if (view.isShown) "shown" else "hidden"
        val url = if (view is WebView) " loaded ${shadowOf(view).lastLoadedUrl}" else ""
        println("$indent${view.javaClass.simpleName}$id $shown$url")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
