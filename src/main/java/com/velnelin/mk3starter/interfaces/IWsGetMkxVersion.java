package com.velnelin.mk3starter.interfaces;

/**
 * Receives the Mkx version request's result code, response and message.
 */
public interface IWsGetMkxVersion {
    void onGetMkxVersion(int result, String response, String message);
}
