/*
 * Request manager for a single call whose result goes to an IWsManagerLogin callback. After the
 * base class dismisses the progress dialog, onLogin receives the response code, body and extra
 * info of each finished request.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerLogin;

public class WsManagerLogin extends WsManager
{
    private static final String TAG = WsManagerLogin.class.getSimpleName();
    private IWsManagerLogin    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerLogin(Context context, IWsManagerLogin callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Only forwards to the base class, which shows the dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog closes before onLogin is called; if no callback exists, the result is simply
        // not passed on.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onLogin(responseCode, response, additionalInfo);
        }
    }
}
