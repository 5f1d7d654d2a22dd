/*
 * Subclass of WsManager that passes each finished request's response code, body and extra info to
 * the IWsManagerMACAddress callback given at construction, after the base class has dismissed the
 * progress dialog.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerMACAddress;

public class WsManagerMACAddress extends WsManager
{
    private static final String TAG = WsManagerMACAddress.class.getSimpleName();
    private IWsManagerMACAddress    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerMACAddress(Context context, IWsManagerMACAddress callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Delegates without change, so the base progress dialog still appears.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Super runs first so the dialog is closed before onMACAddress; with a null callback,
        // nothing receives the response.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onMACAddress(responseCode, response, additionalInfo);
        }
    }
}
