package com.velnelin.mk3starter.interfaces;

/**
 * Receives the login request's result code, response and message.
 */
public interface IWsManagerLogin {
    void onLogin(int result, String response, String message);
}
