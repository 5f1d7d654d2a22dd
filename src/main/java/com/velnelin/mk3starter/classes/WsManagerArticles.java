/*
 * Lets a WsManager request report to an IWsManagerArticles callback. The base class handles the
 * request and the progress dialog, and the finished response code, body and extra info are then
 * passed to onArticles.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerArticles;

public class WsManagerArticles extends WsManager
{
    private static final String TAG = WsManagerArticles.class.getSimpleName();
    private IWsManagerArticles    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerArticles(Context context, IWsManagerArticles callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Only delegates, so the base class still shows the progress dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The dialog is dismissed before onArticles runs; a null callback drops the result.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onArticles(responseCode, response, additionalInfo);
        }
    }
}
