/*
 * An enum of device types whose only constant is Unknown.
 */
package com.velnelin.mk3starter.enums;

public enum DeviceTypes {
    Unknown
}
