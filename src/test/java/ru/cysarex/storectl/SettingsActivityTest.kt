/*
 * Robolectric tests for the settings screen and the routes into it. The tests check that the
 * fragment shows both preferences and that a changed orientation applies while settings are still
 * open. Three entry points must start SettingsActivity: MainActivity's drawer item, the bridge's
 * openSettings and Main2Activity's drawer item. The last test covers Main2Activity's two-step back
 * handling and its options menu.
 */
package ru.cysarex.storectl

import android.preference.ListPreference
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest
{
    @Test
    fun settingsShowsBothPreferencesAndAppliesAnOrientationAtOnce()
    {
        val activity = Robolectric.setupActivity(SettingsActivity::class.java)
        // SettingsActivity places the fragment in the content view, so it is found by that id.
        val fragment = activity.fragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        assertNotNull(fragment.findPreference("app_url"))
        (fragment.findPreference("app_orientation") as ListPreference).value = "0"
        // Idling lets the preference change reach the activity, which then sets orientation 0
        // while settings are still showing.
        idle()
        assertEquals(0, activity.requestedOrientation)
    }

    @Test
    fun settingsOpenFromBothDrawersAndFromThePage()
    {
        val main = launch().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_manage, 0)
        (page(main).getJavascriptInterface("Android") as JavaScriptInterface).openSettings()
        val drawer = Robolectric.setupActivity(Main2Activity::class.java)
        drawer.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_manage, 0)
        // nextStartedActivity removes intents in the order they were started, so MainActivity is
        // asked twice, once for the drawer item and once for the page's call.
        for (intent in listOf(shadowOf(main).nextStartedActivity, shadowOf(main).nextStartedActivity, shadowOf(drawer).nextStartedActivity)) {
            assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        }
    }

    @Test
    fun main2BackClosesTheDrawerThenLeavesAndItHasItsMenu()
    {
        val activity = Robolectric.setupActivity(Main2Activity::class.java)
        val actionBar = activity.findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar)
        assertNotNull(actionBar.menu.findItem(R.id.action_settings))
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer opens without animation, but closing it still animates, hence the looper time
        // and the explicit scroll frame below.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        drawer.computeScroll() // the frame that ends the drawer's slide
        idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press only closes the drawer, and the second one finishes the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
