package com.velnelin.mk3starter.interfaces;

/**
 * Receives the lock dossier request's result code, message and response.
 */
public interface IWsManagerLockDossier {
    void onLockDossier(int result, String message, String response);
}
