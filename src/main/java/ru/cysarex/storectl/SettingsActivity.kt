/*
 * Shows SettingsFragment as the preference screen and keeps the screen orientation in step with
 * the app_orientation preference. The orientation is applied on creation and again whenever the
 * preference changes while this activity is registered as a listener.
 */
package ru.cysarex.storectl

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceActivity
import android.preference.PreferenceManager

class SettingsActivity : PreferenceActivity(), SharedPreferences.OnSharedPreferenceChangeListener
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        var prefs : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        var rot : Int = prefs.getString("app_orientation","1")!!.toInt()
        setRequestedOrientation(rot)
        prefs.registerOnSharedPreferenceChangeListener(this)
        fragmentManager
            .beginTransaction()
            .replace(android.R.id.content, SettingsFragment())
            .commit()
    }

    // Only app_orientation is acted on; changes to other keys are ignored.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String)
    {
        when(key)
        {
            "app_orientation" -> {
                var rot : Int = sharedPreferences.getString(key,"1")!!.toInt()
                setRequestedOrientation(rot)
            }
        }
    }
}
