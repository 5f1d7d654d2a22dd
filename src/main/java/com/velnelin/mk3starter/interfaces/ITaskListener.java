/*
 * Receives a task's start, then its result code, response and message.
 */
package com.velnelin.mk3starter.interfaces;

public interface ITaskListener {
    void onTaskStarted();
    void onTaskFinished(int result, String response, String message);
}
