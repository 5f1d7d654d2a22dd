/*
 * Turns WsManager into a client for a single web-service call. When a request finishes, the base
 * class dismisses the progress dialog, and then the response code, body and extra info go to the
 * IWsGetInstallationDossier callback given to the constructor.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsGetInstallationDossier;

public class WsGetInstallationDossier extends WsManager
{
    private static final String TAG = WsGetInstallationDossier.class.getSimpleName();
    private IWsGetInstallationDossier    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsGetInstallationDossier(Context context, IWsGetInstallationDossier callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Super runs first so the dialog is gone before the callback reacts; if the callback is
        // null, the result is dropped.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onGetInstallationDossier(responseCode, response, additionalInfo);
        }
    }
}
