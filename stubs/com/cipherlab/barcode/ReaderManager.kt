// Stand-in for CipherLab's barcode SDK (com.cipherlab.barcode), the device's reader, which no registry serves.
// As the device does, a soft trigger broadcasts SOFTTRIGGER_DATA with the barcode that lies before the reader.
package com.cipherlab.barcode

import android.content.Context
import android.content.Intent

class ReaderManager private constructor(private val context: Context)
{
    // the barcode that lies before the reader, null when none
    var barcode: String? = null

    fun SoftScanTrigger()
    {
        val data: String = barcode ?: return
        val intent = Intent("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")
        intent.putExtra("Decoder_Data", data)
        context.sendBroadcast(intent)
    }

    fun Release()
    {
        instance = null
    }

    companion object
    {
        private var instance: ReaderManager? = null

        // one reader per application
        fun InitInstance(context: Context): ReaderManager
        {
            val reader = instance?.takeIf { it.context == context.applicationContext } ?: ReaderManager(context.applicationContext)
            instance = reader
            return reader
        }
    }
}
