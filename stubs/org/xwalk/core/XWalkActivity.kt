// Stand-in for Crosswalk's XWalkActivity (org.xwalk.core), a web runtime that no registry serves:
// an Activity that calls onXWalkReady() once its views exist.
package org.xwalk.core

import android.app.Activity
import android.os.Bundle

abstract class XWalkActivity : Activity()
{
    protected abstract fun onXWalkReady()

    override fun onPostCreate(savedInstanceState: Bundle?)
    {
        super.onPostCreate(savedInstanceState)
        // Here onXWalkReady always runs in onPostCreate, whereas Crosswalk calls it only once its
        // runtime has loaded.
        onXWalkReady()
    }
}
