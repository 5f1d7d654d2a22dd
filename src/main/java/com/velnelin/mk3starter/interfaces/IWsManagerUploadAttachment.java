package com.velnelin.mk3starter.interfaces;

/**
 * Receives the upload attachment request's result code, message and response.
 */
public interface IWsManagerUploadAttachment {
    void onUploadAttachment(int result, String message, String response);
}
