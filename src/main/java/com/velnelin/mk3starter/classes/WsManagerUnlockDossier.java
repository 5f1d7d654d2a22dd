/*
 * Subclass of WsManager whose result goes to an IWsManagerUnlockDossier callback. Once a request
 * finishes and the base class has dismissed the dialog, onUnlockDossier receives the response
 * code, body and extra info.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier;

public class WsManagerUnlockDossier extends WsManager
{
    private static final String TAG = WsManagerUnlockDossier.class.getSimpleName();
    private IWsManagerUnlockDossier    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerUnlockDossier(Context context, IWsManagerUnlockDossier callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Pure delegation, so the dialog behaviour comes from WsManager.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog closes first and then onUnlockDossier runs; if no callback was given, the
        // result is not delivered.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onUnlockDossier(responseCode, response, additionalInfo);
        }
    }
}
