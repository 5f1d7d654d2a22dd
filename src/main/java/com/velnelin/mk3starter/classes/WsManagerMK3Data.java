/*
 * Forwards the result of a WsManager request to an IWsManagerMK3Data callback. After the base
 * class closes the dialog, onMK3Data receives the response code, body and extra info of each
 * finished request.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerMK3Data;

public class WsManagerMK3Data extends WsManager
{
    private static final String TAG = WsManagerMK3Data.class.getSimpleName();
    private IWsManagerMK3Data    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerMK3Data(Context context, IWsManagerMK3Data callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Delegation only, which keeps the base dialog behaviour.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Calling super first closes the dialog before onMK3Data runs; when the callback is null,
        // the response goes nowhere.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onMK3Data(responseCode, response, additionalInfo);
        }
    }
}
