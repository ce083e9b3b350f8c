// Stand-in for Crosswalk's XWalkView (org.xwalk.core), a web runtime that no registry serves:
// the platform's WebView, with the navigation history and onDestroy() that the app calls.
package org.xwalk.core

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class XWalkView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
{
    val navigationHistory: NavigationHistory = NavigationHistory()

    inner class NavigationHistory
    {
        fun clear()
        {
            clearHistory()
        }
    }

    fun onDestroy()
    {
        destroy()
    }
}
