package com.velnelin.mk3starter.interfaces;

/**
 * Receives the installation guides request's result code, response and message.
 */
public interface IWsManagerInstallationGuides {
    void onInstallationGuides(int result, String response, String message);
}
