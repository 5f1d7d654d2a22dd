/*
 * Gives each attachment upload state an int code; fromInteger reverses getValue for 0 to 2 and
 * returns Unknown for anything else, so it never returns null.
 */
package com.velnelin.mk3starter.enums;

public enum AttachmentStatuses {
    Unknown(-1),
    WaitForUpload(0),
    Uploaded(1),
    Removed(2);

    private final int value;
    AttachmentStatuses(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static AttachmentStatuses fromInteger(int x)
    {
        switch(x) {
            case 0: return WaitForUpload;
            case 1: return Uploaded;
            case 2: return Removed;
            default: return Unknown;
        }
    }
}
