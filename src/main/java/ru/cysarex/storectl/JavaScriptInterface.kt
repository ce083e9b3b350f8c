/*
 * Exposes native device actions to the page loaded in MainActivity's XWalkView: each
 * @JavascriptInterface method can be called from page script and either forwards to MainActivity
 * (settings, notifications, vibration, cache reload, update download) or plays a feedback sound.
 * Sound playback runs on its own thread with a fresh MediaPlayer per call, and that player is
 * released once the clip finishes, so overlapping beeps never share player state.
 */
package ru.cysarex.storectl

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.util.Log
import org.xwalk.core.JavascriptInterface
import org.xwalk.core.XWalkView

class JavaScriptInterface (private val activity: MainActivity) {

    private val TAG : String = "WMSJS"

    @JavascriptInterface
    fun openSettings(): Unit
    {
        activity.openSettings()
    }

    /**
     * Overloads let script call beep with or without a status; the no-argument form below plays
     * the "info" sound.
     */
    @JavascriptInterface
    fun beep(status:String): Unit
    {
        _beep(status)
    }
    @JavascriptInterface
    fun beep(): Unit
    {
        _beep("info")
    }

    /**
     * Maps status to a raw sound resource and plays it asynchronously; any unrecognised status
     * falls back to the success sound, so beep("warning") plays beep_success.
     */
    fun _beep(status:String): Unit
    {
        Thread(object:Runnable
        {
            override public  fun run()
            {
                var mp: MediaPlayer = MediaPlayer()
                if (mp.isPlaying()) {
                    mp.stop()
                }
                mp.reset()
                var sndId: Int = when (status)
                {
                    "ready" -> R.raw.beep_ready
                    "success" -> R.raw.beep_success
                    "error" -> R.raw.beep_error
                    "finished" -> R.raw.beep_finished
                    "info" -> R.raw.beep_info
                    "back" -> R.raw.beep_back
                    else -> R.raw.beep_success
                }
                Log.v(TAG, "sndId? " + sndId)
                Log.v(TAG, "mp created? " + mp)
                var afd: AssetFileDescriptor? = activity.resources.openRawResourceFd(sndId)
                if (afd != null) {
                    Log.v(TAG, "Got AFD")
                    try {
                        mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                    catch (e: IllegalStateException) {
                        Log.v(TAG, "ILLEGAL STATE F**K UP")
                    }
                    Log.v(TAG, "Set MP datasource")
                    // The descriptor is closed as soon as the data source is set; playback starts
                    // only from the prepared callback, and the completion callback releases the
                    // player.
                    afd.close()
                    mp.prepareAsync()
                    mp.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        public override fun onPrepared(player: MediaPlayer): Unit {
                            mp.start()
                        }
                    })
                    mp.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        public override fun onCompletion(player: MediaPlayer): Unit {
                            mp.release()
                        }
                    })
                    Log.v(TAG, "MP play?")
                }
            }
        }).start()
    }

    @JavascriptInterface
    fun notify(textTitle:String,textContent: String): Unit
    {
        activity.notify(textTitle,textContent)
    }

    @JavascriptInterface
    fun vibrate(len:Long): Unit
    {
        activity.vibrate(len)
    }

    @JavascriptInterface
    fun vibrate(): Unit
    {
        activity.vibrate(200)
    }

    /**
     * Drops the view's cache and reloads from the activity's current appURL, so the page is
     * fetched again rather than served from cache.
     */
    @JavascriptInterface
    fun clearCache(): Unit
    {
        activity.findViewById<XWalkView>(R.id.wvmain).clearCache(true)
        activity.findViewById<XWalkView>(R.id.wvmain).loadUrl(activity.appURL)
    }

    @JavascriptInterface
    fun appUpdate(): Unit
    {
        Log.v(TAG,"trying to invoke app update")
        activity.installUpdate()
    }
}
