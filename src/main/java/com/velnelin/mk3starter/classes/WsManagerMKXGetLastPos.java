/*
 * Adds result delivery to WsManager: each finished request's response code, body and extra info
 * are passed to onMKXGetLastPos on the callback given to the constructor, after the base class has
 * dismissed the progress dialog.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerMKXGetLastPos;

public class WsManagerMKXGetLastPos extends WsManager
{
    private static final String TAG = WsManagerMKXGetLastPos.class.getSimpleName();
    private IWsManagerMKXGetLastPos    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerMKXGetLastPos(Context context, IWsManagerMKXGetLastPos callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Only calls the base class, which shows the progress dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The order keeps the dialog closed before onMKXGetLastPos is called; a null callback
        // silently drops the response.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onMKXGetLastPos(responseCode, response, additionalInfo);
        }
    }
}
