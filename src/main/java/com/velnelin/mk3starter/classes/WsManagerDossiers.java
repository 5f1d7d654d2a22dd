/*
 * Connects WsManager to an IWsManagerDossiers callback. Once the base class has dismissed the
 * progress dialog, each finished request's response code, body and extra info are passed to
 * onDossiers.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerDossiers;

public class WsManagerDossiers extends WsManager
{
    private static final String TAG = WsManagerDossiers.class.getSimpleName();
    private IWsManagerDossiers    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerDossiers(Context context, IWsManagerDossiers callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Delegates unchanged, which keeps the base class's dialog handling.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Calling super first closes the dialog before onDossiers runs; without a callback, the
        // response is discarded.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onDossiers(responseCode, response, additionalInfo);
        }
    }

}
