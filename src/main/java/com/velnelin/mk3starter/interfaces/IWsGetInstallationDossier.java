package com.velnelin.mk3starter.interfaces;

/**
 * Receives the installation dossier request's result code, message and response.
 */
public interface IWsGetInstallationDossier {
    void onGetInstallationDossier(int result, String message, String response);
}
