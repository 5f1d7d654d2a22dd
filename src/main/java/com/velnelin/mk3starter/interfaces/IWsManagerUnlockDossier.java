package com.velnelin.mk3starter.interfaces;

/**
 * Receives the unlock dossier request's result code, message and response.
 */
public interface IWsManagerUnlockDossier {
    void onUnlockDossier(int result, String message, String response);
}
