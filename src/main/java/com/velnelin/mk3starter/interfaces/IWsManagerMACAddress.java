package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MAC address request's result code, response and message.
 */
public interface IWsManagerMACAddress {
    void onMACAddress(int result, String response, String message);
}
