package com.velnelin.mk3starter.enums;

/**
 * The value is the row index of the mode in the installation mode list.
 */
public enum InstallationModes {
    Unknown(-1),
    InstallationWithOrder(0),
    InstallationWithoutOrder(1);

    private final int value;
    InstallationModes(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static InstallationModes fromInteger(int x)
    {
        switch(x) {
            case 0: return InstallationWithOrder;
            case 1: return InstallationWithoutOrder;
            default: return Unknown;
        }
    }
}
