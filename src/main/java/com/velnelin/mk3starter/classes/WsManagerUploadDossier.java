/*
 * Adapts the generic web-service task lifecycle to dossier uploads: the base class's start and
 * finish handling runs first, then the finish result (code, response text, extra info) goes to the
 * callbacks given at construction.
 */
package com.velnelin.mk3starter.classes;

import android.content.Context;

import com.velnelin.mk3starter.interfaces.IWsManagerUploadDossier;

public class WsManagerUploadDossier extends WsManager
{
  private static final String TAG = WsManagerUploadDossier.class.getSimpleName();
  private IWsManagerUploadDossier mCallbacks = null;

  public WsManagerUploadDossier(Context context,
                                IWsManagerUploadDossier callbacks)
  {
    super(context);
    mCallbacks = callbacks;
  }

  @Override
  public void onTaskStarted()
  {
    super.onTaskStarted();
  }

  @Override
  public void onTaskFinished(int resultCode,
                             String response,
                             String additionalInfo)
  {
    super.onTaskFinished(resultCode, response, additionalInfo);

    // Callbacks may be null, in which case only the base class handles the result.
    if (mCallbacks != null)
    {
      mCallbacks.onUploadDossier(resultCode, response, additionalInfo);
    }
  }
}
