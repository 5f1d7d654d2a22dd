package com.velnelin.mk3starter.interfaces;

/**
 * Receives the installation guides request's result code, message and response.
 */
public interface IWsManagerInstallationGuides {
    void onInstallationGuides(int result, String message, String response);
}
