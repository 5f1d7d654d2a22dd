package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MK3Data request's result code, response and message.
 */
public interface IWsManagerMK3Data {
    void onMK3Data(int result, String response, String message);
}
