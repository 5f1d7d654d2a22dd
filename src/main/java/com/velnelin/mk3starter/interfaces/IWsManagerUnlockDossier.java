package com.velnelin.mk3starter.interfaces;

/**
 * Receives the unlock dossier request's result code, response and message.
 */
public interface IWsManagerUnlockDossier {
    void onUnlockDossier(int result, String response, String message);
}
