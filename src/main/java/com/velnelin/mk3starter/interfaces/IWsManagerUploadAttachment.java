package com.velnelin.mk3starter.interfaces;

/**
 * Receives the upload attachment request's result code, response and message.
 */
public interface IWsManagerUploadAttachment {
    void onUploadAttachment(int result, String response, String message);
}
