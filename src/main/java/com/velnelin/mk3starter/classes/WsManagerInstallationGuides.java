/*
 * WsManager subclass whose only addition is delivery of the result. After the base class dismisses
 * the dialog, the response code, body and extra info of each finished request go to
 * onInstallationGuides on the callback passed in.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerInstallationGuides;

public class WsManagerInstallationGuides extends WsManager
{
    private static final String TAG = WsManagerInstallationGuides.class.getSimpleName();
    private IWsManagerInstallationGuides    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerInstallationGuides(Context context, IWsManagerInstallationGuides callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Pure delegation, so the dialog behaviour comes unchanged from WsManager.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog is dismissed before onInstallationGuides runs; when no callback was given,
        // the result is not delivered anywhere.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onInstallationGuides(responseCode, response, additionalInfo);
        }
    }
}
