package com.velnelin.mk3starter.interfaces;

/**
 * Receives the installation dossier request's result code, response and message.
 */
public interface IWsGetInstallationDossier {
    void onGetInstallationDossier(int result, String response, String message);
}
