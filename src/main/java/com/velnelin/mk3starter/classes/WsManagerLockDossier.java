/*
 * Sends the outcome of a WsManager request to an IWsManagerLockDossier callback. The base class
 * runs the request and the dialog, and onLockDossier receives the response code, body and extra
 * info once the request finishes.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerLockDossier;

public class WsManagerLockDossier extends WsManager
{
    private static final String TAG = WsManagerLockDossier.class.getSimpleName();
    private IWsManagerLockDossier    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerLockDossier(Context context, IWsManagerLockDossier callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Delegates to WsManager, which shows the progress dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Super closes the dialog first, then onLockDossier runs; a null callback means the
        // response is ignored.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onLockDossier(responseCode, response, additionalInfo);
        }
    }
}
