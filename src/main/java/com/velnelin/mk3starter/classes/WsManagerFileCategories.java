/*
 * Uses WsManager for its request and dialog handling and adds only the result delivery: each
 * finished response code, body and extra info go to the IWsManagerFileCategories callback supplied
 * at construction.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerFileCategories;

public class WsManagerFileCategories extends WsManager
{
    private static final String TAG = WsManagerFileCategories.class.getSimpleName();
    private IWsManagerFileCategories    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerFileCategories(Context context, IWsManagerFileCategories callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Adds nothing to the base behaviour; the progress dialog is still shown.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // The order matters: the dialog closes before onFileCategories runs, and a null callback
        // leaves the result unused.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onFileCategories(responseCode, response, additionalInfo);
        }
    }
}
