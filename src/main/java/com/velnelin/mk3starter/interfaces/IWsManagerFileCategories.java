package com.velnelin.mk3starter.interfaces;

/**
 * Receives the file categories request's result code, response and message.
 */
public interface IWsManagerFileCategories {
    void onFileCategories(int result, String response, String message);
}
