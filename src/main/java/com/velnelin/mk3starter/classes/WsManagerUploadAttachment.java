/*
 * Uses WsManager's request and dialog handling, then hands each finished request's response code,
 * body and extra info to onUploadAttachment on the IWsManagerUploadAttachment callback supplied at
 * construction.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerUploadAttachment;

public class WsManagerUploadAttachment extends WsManager
{
    private static final String TAG = WsManagerUploadAttachment.class.getSimpleName();
    private IWsManagerUploadAttachment    mCallbacks = null;

    // ===== CUSTOM METHODS =====
    public WsManagerUploadAttachment(Context context, IWsManagerUploadAttachment callbacks)
    {
        super(context);
        // Init variables
        mCallbacks = callbacks;
    }


    @Override
    public void onTaskStarted()
    {
        // Delegates unchanged, so the base class still shows the progress dialog.
        super.onTaskStarted();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Super dismisses the dialog before onUploadAttachment runs; when no callback exists, the
        // response is dropped without notice.
        super.onTaskFinished(responseCode, response, additionalInfo);

        if (mCallbacks != null)
        {
            mCallbacks.onUploadAttachment(responseCode, response, additionalInfo);
        }
    }
}
