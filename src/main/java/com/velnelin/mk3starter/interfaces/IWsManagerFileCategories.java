package com.velnelin.mk3starter.interfaces;

/**
 * Receives the file categories request's result code, message and response.
 */
public interface IWsManagerFileCategories {
    void onFileCategories(int result, String message, String response);
}
