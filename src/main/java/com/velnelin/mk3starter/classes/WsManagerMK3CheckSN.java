/*
 * WsManager variant that reports to an IWsManagerMK3CheckSN callback. The base class runs the
 * request and the dialog, and onMK3CheckSN then receives the finished response code, body and
 * extra info.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerMK3CheckSN;

public class WsManagerMK3CheckSN extends WsManager
{
    private static final String TAG = WsManagerMK3CheckSN.class.getSimpleName();
    private IWsManagerMK3CheckSN    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerMK3CheckSN(Context context, IWsManagerMK3CheckSN callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Does nothing beyond the base class, which shows the dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog is dismissed before onMK3CheckSN runs; if no callback was supplied, the
        // result is dropped.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onMK3CheckSN(responseCode, response, additionalInfo);
        }
    }
}
