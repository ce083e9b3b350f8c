/*
 * Robolectric tests for MainActivity's lifecycle and inputs. They cover which app variant is
 * loaded from the "app_url" preference and announced in a toast, and how settings are reapplied on
 * return. Barcodes from the reader's two broadcasts and from trigger keys are checked to reach the
 * page as an escaped JavaScript call. The close-confirmation dialog and the release of the
 * receiver and reader on destroy are also tested. Preferences are written before launch or before
 * the activity resumes, because the activity reads them at those points.
 */
package ru.cysarex.storectl

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.TextView
import com.cipherlab.barcode.ReaderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest
{
    @Test
    fun startLoadsTheDefaultVariantWithTheBridge()
    {
        val activity = launch().get()
        assertEquals("http://localhost:8080/", page(activity).lastLoadedUrl)
        assertTrue(page(activity).getJavascriptInterface("Android") is JavaScriptInterface)
        // The default URL is announced by its variant name.
        assertEquals("Вариант приложения: Рабочий", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startNamesAnUnknownVariantAndFallsBackToTheDefault()
    {
        // This URL matches no variant, so the toast shows "***" and the default URL is loaded;
        // commit() writes synchronously, so the value is there before launch.
        prefs().edit().putString("app_url", "http://localhost:9/").commit()
        val activity = launch().get()
        assertEquals("Вариант приложения: ***", ShadowToast.getTextOfLatestToast())
        assertEquals("http://localhost:8080/", page(activity).lastLoadedUrl)
    }

    @Test
    fun backFromSettingsLoadsANewVariantAndAppliesTheOrientation()
    {
        val controller = launch()
        // A history entry is pushed so that clearing the history on return can be observed.
        page(controller.get()).pushEntryToHistory("http://localhost:8080/orders")
        prefs().edit().putString("app_url", "http://localhost:8081/").putString("app_orientation", "0").commit()
        // This sequence imitates coming back from the settings screen, which makes the activity
        // reload the URL and orientation it reads from preferences.
        controller.pause().stop().restart().resume()
        assertEquals("http://localhost:8081/", page(controller.get()).lastLoadedUrl)
        assertEquals(0, controller.get().findViewById<android.webkit.WebView>(R.id.wvmain).copyBackForwardList().size)
        assertEquals(0, controller.get().requestedOrientation)
    }

    @Test
    fun barcodesOfBothBroadcastsReachThePageQuoted()
    {
        val activity = launch().get()
        // The quote and backslash must be escaped for the JavaScript string: 46"01\ reaches the
        // page as "46\"01\\".
        activity.sendBroadcast(Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP").putExtra("Decoder_Data", "46\"01\\"))
        idle()
        assertEquals("javascript:CL_CB(\"46\\\"01\\\\\")", page(activity).lastLoadedUrl)
        activity.sendBroadcast(Intent("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA").putExtra("Decoder_Data", "2000000000015"))
        idle()
        assertEquals("javascript:CL_CB(\"2000000000015\")", page(activity).lastLoadedUrl)
    }

    @Test
    fun triggerKeysScanAndOtherKeysGoOn()
    {
        val activity = launch().get()
        // The stub keeps one reader per application context, so this returns the same reader the
        // activity uses.
        val reader = ReaderManager.InitInstance(activity)
        reader.barcode = "4601234567893"
        // Key code 87 counts as a trigger: onKeyDown consumes it and the soft scan broadcasts the
        // barcode set above.
        assertTrue(activity.onKeyDown(87, KeyEvent(KeyEvent.ACTION_DOWN, 87)))
        idle()
        assertEquals("javascript:CL_CB(\"4601234567893\")", page(activity).lastLoadedUrl)
        reader.barcode = "123"
        // Any other key is not consumed and does not scan, so the last URL stays at the earlier
        // barcode.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        idle()
        assertEquals("javascript:CL_CB(\"4601234567893\")", page(activity).lastLoadedUrl)
    }

    @Test
    fun backAsksBeforeClosing()
    {
        val activity = launch().get()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Закрыть программу?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button keeps the app open, and the negative button closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyUnregistersTheReceiverAndReleasesTheReader()
    {
        val controller = launch()
        val reader = ReaderManager.InitInstance(controller.get())
        controller.pause().stop().destroy()
        val app = RuntimeEnvironment.getApplication()
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")))
        // Destroying releases the reader, so a later InitInstance has to build a new one.
        assertNotSame(reader, ReaderManager.InitInstance(app))
    }
}
