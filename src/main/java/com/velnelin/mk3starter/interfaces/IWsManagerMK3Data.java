package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MK3Data request's result code, message and response.
 */
public interface IWsManagerMK3Data {
    void onMK3Data(int result, String message, String response);
}
