package com.velnelin.mk3starter.interfaces;

/**
 * Receives the Mkx version request's result code, message and response.
 */
public interface IWsGetMkxVersion {
    void onGetMkxVersion(int result, String message, String response);
}
