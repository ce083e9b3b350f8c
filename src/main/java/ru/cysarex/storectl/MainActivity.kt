/*
 * Hosts the storectl web application in an XWalkView and bridges it to the device: the page URL
 * comes from shared preferences, a JavaScriptInterface is attached as "Android" once the XWalk
 * runtime is ready, and scanner broadcasts are pushed into the page through its CL_CB function.
 * onCreate reads the URL and sets up audio, vibration, the notification channel, the barcode
 * reader and the broadcast receiver; onXWalkReady configures and loads the view; onStart
 * re-validates the URL each time the activity becomes visible. onDestroy undoes the receiver and
 * reader setup made in onCreate.
 */
package ru.cysarex.storectl

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.Toast
import com.cipherlab.barcode.ReaderManager
import org.json.JSONObject
import org.xwalk.core.XWalkActivity
import org.xwalk.core.XWalkPreferences
import org.xwalk.core.XWalkView

class MainActivity : XWalkActivity(), NavigationView.OnNavigationItemSelectedListener
{
    // Set in onCreate before the web view loads it; onStart may replace it, and installUpdate and
    // JavaScriptInterface.clearCache read it.
    lateinit  var appURL: String

    private lateinit  var am: AudioManager

    private val TAG : String = "STORECTLX"

    private val CHANNEL_ID : String = "STORECTLX"

    private lateinit  var v: Vibrator

    val mp: MediaPlayer = MediaPlayer()

    private lateinit var mReaderManager: ReaderManager

    private lateinit var filter: IntentFilter

    // Handles both scanner actions registered in onCreate in the same way.
    private val myDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action)
            {
                "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP", "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA" -> {
                    // A null extra becomes the text "null" through toString; JSONObject.quote
                    // escapes quotes and backslashes, so a scan of ABC"1 is sent as
                    // javascript:CL_CB("ABC\"1").
                    var data: String? = intent.getStringExtra("Decoder_Data")
                    // pass the scanned data to the page as a quoted JS string literal
                    findViewById<XWalkView>(R.id.wvmain).loadUrl("javascript:CL_CB(" + JSONObject.quote(data.toString()) + ")")
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onXWalkReady() {
        // Runs only once the XWalk runtime is available, so all view setup lives here rather than
        // in onCreate; the interface is added before loadUrl so the first page already sees it.
        var javaScriptInterface: JavaScriptInterface = JavaScriptInterface(this@MainActivity)
            findViewById<XWalkView>(R.id.wvmain).clearCache(true)

        findViewById<XWalkView>(R.id.wvmain).settings.javaScriptEnabled = true
        findViewById<XWalkView>(R.id.wvmain).settings.databaseEnabled = true
        findViewById<XWalkView>(R.id.wvmain).settings.domStorageEnabled = true
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true)
        findViewById<XWalkView>(R.id.wvmain).addJavascriptInterface(javaScriptInterface, "Android")
        findViewById<XWalkView>(R.id.wvmain).loadUrl(appURL)
        findViewById<XWalkView>(R.id.wvmain).navigationHistory.clear()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        val navView: NavigationView = findViewById(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The stored value is used as-is here; only onStart checks it against the predefined list.
        appURL = prefs.getString("app_url", getString(R.string.pref_app_url_default))!!
        Log.v(TAG,"appURL: $appURL")
        am = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Audio is put in call mode with the speakerphone on; the log line below reports whether
        // the speaker setting took effect.
        am.mode = AudioManager.MODE_IN_CALL
        am.setSpeakerphoneOn(true)
        v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        createNotificationChannel()
        Log.v(TAG, "PHONE? " + am.isSpeakerphoneOn)
        mReaderManager = ReaderManager.InitInstance(this)
        filter = IntentFilter()
        filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
        filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance.
        registerReceiver(myDataReceiver, filter)

        // Titles and values are parallel arrays: the title at the index of the matching URL is
        // shown in the toast, and "***" is shown when appURL matches no predefined value.
        val entries: Array<out String> = resources.getStringArray(R.array.pref_app_url_titles)
        val values: Array<out String> = resources.getStringArray(R.array.pref_app_url_values)
        var selectedVariant : String = "***"
        for (i in values.indices)
        {
            if (appURL == values[i])
            {
                selectedVariant = entries[i]
                break
            }
        }
        val toast: Toast = Toast.makeText(this,"Вариант приложения: " + selectedVariant, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()

    }

    override fun onStart() {
        super.onStart()
        var prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val mAppURL: String? = prefs.getString("app_url", getString(R.string.pref_app_url_default))
        val predefinedURLs  = resources.getStringArray(R.array.pref_app_url_values)
        val newAppURL: String

        // Any stored URL outside the predefined values, including null, is replaced here by the
        // default.
        if ( predefinedURLs.contains(mAppURL)) newAppURL = mAppURL!! else newAppURL = getString(R.string.pref_app_url_default)
        // The page is reloaded only when the validated URL differs from the current one, so simply
        // returning from another screen keeps the page state.
        if (newAppURL != appURL)
        {
            findViewById<XWalkView>(R.id.wvmain).loadUrl(newAppURL)
            appURL = newAppURL
            findViewById<XWalkView>(R.id.wvmain).navigationHistory.clear()
        }
        var rot: Int = prefs.getString("app_orientation","1")!!.toInt()
        setRequestedOrientation(rot)
    }

    fun vibrate(len:Long): Unit
    {
        // Devices below API 26 use the older duration-only call; newer ones get a one-shot effect
        // at default amplitude.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            v.vibrate(len)
        }
        else {
            v.vibrate(VibrationEffect.createOneShot(len, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    public fun installUpdate(): Unit
    {
        // The path is appended directly, so appURL must end with "/": an appURL of base/ gives
        // base/static/apk/app.apk, which goes to whatever app handles ACTION_VIEW for that URI.
        val link = appURL + "static/apk/app.apk"
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(link))
        startActivity(i)
    }

    public fun openSettings(): Unit
    {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    public fun notify(textTitle:String,textContent: String): Unit
    {
        val mBuilder = NotificationCompat.Builder(this,CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(textTitle)
            .setContentText(textContent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notificationManager : NotificationManagerCompat = NotificationManagerCompat.from(this)
        // A fixed ID means each new notification replaces the previous one instead of stacking.
        val notificationId = 1
        notificationManager.notify(notificationId,mBuilder.build())
    }

    // Called from onCreate so the channel exists before notify posts to CHANNEL_ID.
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "storectl_channel"
            val descriptionText = "wololo"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    // Headset hook and media next/previous keys fire a software scan and are reported as handled;
    // all other keys keep their default behaviour.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result :Boolean = false
        Log.v(TAG, "KeyDown: " + keyCode)
        when (keyCode)
        {
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                mReaderManager.SoftScanTrigger()
                result = true
            }
            else -> result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId) {
            R.id.nav_manage -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onStop()
    {
        super.onStop()
    }

    // Back never navigates web history and always asks for confirmation: the positive button only
    // dismisses the dialog, and the negative button finishes the activity.
    override fun onBackPressed() {
        val dlgAlert: AlertDialog.Builder = AlertDialog.Builder(this)
        dlgAlert.setMessage("Закрыть программу?")
        dlgAlert.setCancelable(true)
        dlgAlert.setPositiveButton("Нет", null)
        dlgAlert.setNegativeButton("Да",
            DialogInterface.OnClickListener { dialog, which ->
            finish()
        })
        dlgAlert.create().show()
    }

    // Releases what onCreate set up: the scan receiver, the XWalk view and the reader instance.
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(myDataReceiver)
        findViewById<XWalkView>(R.id.wvmain).onDestroy()
        mReaderManager.Release()
    }
}
