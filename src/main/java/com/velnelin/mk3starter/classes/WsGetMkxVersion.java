/*
 * Subclass of WsManager that hands each finished request's response code, body and extra info to
 * the IWsGetMkxVersion callback given to the constructor, once the base class has dismissed the
 * dialog.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsGetMkxVersion;

public class WsGetMkxVersion extends WsManager
{
    private static final String TAG = WsGetMkxVersion.class.getSimpleName();
    private IWsGetMkxVersion    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsGetMkxVersion(Context context, IWsGetMkxVersion callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog is closed first; if no callback was given, nothing receives the response.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onGetMkxVersion(responseCode, response, additionalInfo);
        }
    }
}
