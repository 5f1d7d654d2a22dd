/*
 * Launches the bundled ZXing CaptureActivity so subclasses can scan a code, tagging the request
 * with the button that asked for it. The result comes back through this fragment's activity-result
 * path under PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY, which is how subclasses can tell
 * scan results apart from other results.
 */
package com.velnelin.mk3starter.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.google.zxing.client.android.CaptureActivity
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.PublicMembers

open class ScanGenericFragment : GenericFragment() {

    protected fun startScan(buttonId: Int, context: Context?) {
        Log.d(TAG, "startScan()")
        try {
            val startScanIntent = Intent(context, CaptureActivity::class.java)
            startScanIntent.action = "com.google.zxing.client.android.SCAN"
            startScanIntent.putExtra("SCAN_MODE", "SCAN_MODE")
            startScanIntent.putExtra(
                "RESULT_DISPLAY_DURATION_MS",
                0L
            )
            // Reading resources needs the fragment attached to a context, so this is called only
            // while attached.
            startScanIntent.putExtra("PROMPT_MESSAGE", resources.getString(R.string.scan_message))
            startScanIntent.putExtra("EXTRA_DATA", buttonId)
            // buttonId travels in EXTRA_DATA so the result handler can tell which button started
            // the scan.
            startActivityForResult(startScanIntent, PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY)
        } catch (e: ActivityNotFoundException) {
            // A missing scanner is only logged; the caller gets no result and no message.
            Log.e(TAG, "Scanner not found!")
        }

    }


}
