package com.velnelin.mk3starter.interfaces;

/**
 * Receives the MKXGetLastPos request's result code, response and message.
 */
public interface IWsManagerMKXGetLastPos {
    void onMKXGetLastPos(int result, String response, String message);
}
