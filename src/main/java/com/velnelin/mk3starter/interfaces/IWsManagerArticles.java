package com.velnelin.mk3starter.interfaces;

/**
 * Receives the articles request's result code, response and message.
 */
public interface IWsManagerArticles {
    void onArticles(int result, String response, String message);
}
