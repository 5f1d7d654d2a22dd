/*
 * An error enum with four constants: Unknown, Ok, MkgDeviceError and MkxDeviceError.
 */
package com.velnelin.mk3starter.enums;

public enum MkgErrors {
    Unknown,
    Ok,
    MkgDeviceError,
    MkxDeviceError
}
