package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MK3CheckSN request's result code, message and response.
 */
public interface IWsManagerMK3CheckSN {
    void onMK3CheckSN(int result, String message, String response);
}
