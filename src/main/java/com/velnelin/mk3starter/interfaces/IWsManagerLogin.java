package com.velnelin.mk3starter.interfaces;

/**
 * Receives the login request's result code, message and response.
 */
public interface IWsManagerLogin {
    void onLogin(int result, String message, String response);
}
