package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MAC address request's result code, message and response.
 */
public interface IWsManagerMACAddress {
    void onMACAddress(int result, String message, String response);
}
