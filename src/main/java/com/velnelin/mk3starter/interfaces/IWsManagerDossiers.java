package com.velnelin.mk3starter.interfaces;

/**
 * Receives the dossiers request's result code, response and message.
 */
public interface IWsManagerDossiers {
    void onDossiers(int result, String response, String message);
}
