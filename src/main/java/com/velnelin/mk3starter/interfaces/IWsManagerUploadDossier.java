package com.velnelin.mk3starter.interfaces;

/**
 * Receives the upload dossier request's result code, response and message.
 */
public interface IWsManagerUploadDossier {
    void onUploadDossier(int result, String response, String message);
}
