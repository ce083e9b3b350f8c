// Stand-in for Crosswalk's XWalkPreferences (org.xwalk.core), a web runtime that no registry serves:
// remote debugging is handed on to the platform's WebView.
package org.xwalk.core

import android.webkit.WebView

object XWalkPreferences
{
    const val REMOTE_DEBUGGING: String = "remote-debugging"

    fun setValue(key: String, enabled: Boolean)
    {
        // Every key other than remote debugging is ignored here, whereas Crosswalk also applies
        // its other preference keys.
        if (key == REMOTE_DEBUGGING) {
            WebView.setWebContentsDebuggingEnabled(enabled)
        }
    }
}
