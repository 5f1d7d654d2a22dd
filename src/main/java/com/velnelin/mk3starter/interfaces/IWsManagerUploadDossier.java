package com.velnelin.mk3starter.interfaces;

/**
 * Receives the upload dossier request's result code, message and response.
 */
public interface IWsManagerUploadDossier {
    void onUploadDossier(int result, String message, String response);
}
