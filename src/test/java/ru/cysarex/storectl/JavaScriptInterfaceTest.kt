/*
 * Robolectric tests for the page bridge registered on MainActivity's WebView under the name
 * "Android". Each test calls one bridge method, then checks the effect through a shadow: the media
 * player's data source and state, posted notifications, the vibrator, the WebView's last URL or
 * the next started activity. The beep test hooks into ShadowMediaPlayer before calling beep, so it
 * can capture the chosen sound and the created player.
 */
package ru.cysarex.storectl

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JavaScriptInterfaceTest
{
    // JUnit builds a new test instance for each test method, so every test starts with a freshly
    // launched activity.
    private val activity: MainActivity = launch().get()

    private val bridge = page(activity).getJavascriptInterface("Android") as JavaScriptInterface

    @Test
    fun beepPlaysTheSoundOfTheStatusAndReleasesThePlayer()
    {
        // This maps a file descriptor to a key that depends only on its offset, so a DataSource
        // built again from the same raw resource compares equal to the one the bridge played.
        DataSource.setFileDescriptorTransform { _, offset -> "raw at $offset" }
        val played = LinkedBlockingQueue<DataSource>()
        // Each played source is recorded, and a 150 ms duration is reported so that playback can
        // run to completion.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(150, 0) }
        val sound = { id: Int -> activity.resources.openRawResourceFd(id).use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) } }
        val created = LinkedBlockingQueue<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> created.add(shadow) }
        bridge.beep("error")
        assertEquals(sound(R.raw.beep_error), played.poll(5, TimeUnit.SECONDS))
        val player = created.poll(5, TimeUnit.SECONDS)
        // The queues are polled with timeouts, and this loop waits up to about a second while the
        // player is still INITIALIZED, so the test also holds if beep prepares the player on
        // another thread.
        repeat(100) { if (player.state == ShadowMediaPlayer.State.INITIALIZED) Thread.sleep(10) }
        Thread.sleep(50)
        // Advancing the main looper by a second runs past the 150 ms duration, so completion fires
        // and the released player reaches END.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        // An unknown status falls back to the success sound, and a call with no argument plays the
        // info sound.
        bridge.beep("unknown")
        assertEquals(sound(R.raw.beep_success), played.poll(5, TimeUnit.SECONDS))
        bridge.beep()
        assertEquals(sound(R.raw.beep_info), played.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun notifyPostsInTheAppChannel()
    {
        bridge.notify("Заказ 12", "Собран")
        val manager = activity.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertNotNull(manager.getNotificationChannel("STORECTLX"))
        assertEquals("STORECTLX", notification.channelId)
        assertEquals("Заказ 12", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun vibrateForTheGivenOrDefaultLength()
    {
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        bridge.vibrate(500)
        assertEquals(500, vibrator.milliseconds)
        // With no argument the vibration lasts 200 ms.
        bridge.vibrate()
        assertEquals(200, vibrator.milliseconds)
    }

    @Test
    fun clearCacheReloadsTheApp()
    {
        activity.findViewById<WebView>(R.id.wvmain).loadUrl("http://localhost:8080/orders")
        // The page was on /orders beforehand, so reloading the root URL is what shows the reset.
        bridge.clearCache()
        assertEquals("http://localhost:8080/", page(activity).lastLoadedUrl)
    }

    @Test
    fun appUpdateOpensTheApk()
    {
        bridge.appUpdate()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://localhost:8080/static/apk/app.apk", intent.dataString)
    }
}
