/*
 * Passes the result code, body and extra message of each finished web request straight to an
 * IWsManagerMK3Data callback through onMK3Data, and ignores task starts.
 */
package com.velnelin.mk3starter.classes

import android.content.Context
import com.velnelin.mk3starter.interfaces.IWsManagerMK3Data

class WsManagerMK3CheckConfigureMKG
/**
 * @param callback parent with the interface implemented, which receives the data back
 */
(context: Context?, callback: IWsManagerMK3Data) :
    WsManager(context) {
    private val TAG = WsManagerMK3CheckConfigureMKG::class.java.simpleName
    // Set only in init from a non-null parameter, so the null check in onTaskFinished never skips
    // the call.
    private var mCallbacks: IWsManagerMK3Data? = null

    init {
        mCallbacks = callback
    }

    override fun onTaskStarted() {}

    override fun onTaskFinished(resultCode: Int, resultContent: String?, extraMessage: String?) {
        if (mCallbacks != null) {
            mCallbacks!!.onMK3Data(resultCode, resultContent, extraMessage)
        }
    }

}
