/*
 * Shared helpers for the Robolectric tests: launching MainActivity, its default preferences, the
 * shadow of its WebView and draining the main looper.
 */
package ru.cysarex.storectl

import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView

// starts MainActivity as the launcher does
fun launch(): ActivityController<MainActivity>
{
    val app = RuntimeEnvironment.getApplication()
    // setup() runs the activity through create, start, post-create and resume before it is
    // returned.
    return Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

fun page(activity: MainActivity): ShadowWebView = shadowOf(activity.findViewById<WebView>(R.id.wvmain))

/**
 * This runs every task queued on the main looper, which is how sent broadcasts and dialog clicks
 * get delivered.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
