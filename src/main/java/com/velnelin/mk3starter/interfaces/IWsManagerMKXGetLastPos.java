package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MKXGetLastPos request's result code, message and response.
 */
public interface IWsManagerMKXGetLastPos {
    void onMKXGetLastPos(int result, String message, String response);
}
