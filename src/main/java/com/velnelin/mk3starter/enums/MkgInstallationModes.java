/*
 * Three installation modes, identified only by name and ordinal; Unknown has ordinal 0.
 */
package com.velnelin.mk3starter.enums;

public enum MkgInstallationModes {
    Unknown,
    Contextual,
    Deferred
}
