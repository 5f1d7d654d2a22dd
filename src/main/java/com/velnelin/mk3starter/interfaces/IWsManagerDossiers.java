package com.velnelin.mk3starter.interfaces;

/**
 * Receives the dossiers request's result code, message and response.
 */
public interface IWsManagerDossiers {
    void onDossiers(int result, String message, String response);
}
