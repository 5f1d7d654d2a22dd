/*
 * Gives each dossier state an int code; fromInteger maps 0, 1 and 2 back to Open, Save and
 * Complete, and every other value, -1 included, to Unknown.
 */
package com.velnelin.mk3starter.enums;

public enum DossierStatuses {
    Unknown(-1),
    Open(0),
    Save(1),
    Complete(2);

    private final int value;
    DossierStatuses(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static DossierStatuses fromInteger(int x)
    {
        switch(x) {
            case 0: return Open;
            case 1: return Save;
            case 2: return Complete;
            default: return Unknown;
        }
    }
}
