package com.velnelin.mk3starter.interfaces;

/**
 * Receives the articles request's result code, message and response.
 */
public interface IWsManagerArticles {
    void onArticles(int result, String message, String response);
}
