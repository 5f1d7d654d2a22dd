/*
 * Three Bluetooth outcomes for an article, identified only by name and ordinal.
 */
package com.velnelin.mk3starter.enums;

public enum ArticleBluetoothStatuses {
    Unknown,
    Ok,
    Error
}
