/*
 * Builds the settings screen from the preferences XML resource as soon as the fragment is created.
 */
package ru.cysarex.storectl

import android.os.Bundle
import android.preference.PreferenceFragment

class SettingsFragment : PreferenceFragment()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
    }
}
