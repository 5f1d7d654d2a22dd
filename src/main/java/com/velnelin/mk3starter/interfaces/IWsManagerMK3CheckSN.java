package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MK3CheckSN request's result code, response and message.
 */
public interface IWsManagerMK3CheckSN {
    void onMK3CheckSN(int result, String response, String message);
}
