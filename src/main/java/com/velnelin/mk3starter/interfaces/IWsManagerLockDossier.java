package com.velnelin.mk3starter.interfaces;

/**
 * Receives the lock dossier request's result code, response and message.
 */
public interface IWsManagerLockDossier {
    void onLockDossier(int result, String response, String message);
}
