/*
 * Pairs each attachment trigger with an int code; fromInteger reverses getValue, and any code
 * outside 0 to 2, including Unknown's own -1, yields Unknown.
 */
package com.velnelin.mk3starter.enums;

public enum AttachmentActions {
    Unknown(-1),
    OnClick(0),
    OnLongClick(1),
    OnTakePhoto(2);

    private final int value;
    AttachmentActions(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static AttachmentActions fromInteger(int x)
    {
        switch(x) {
            case 0: return OnClick;
            case 1: return OnLongClick;
            case 2: return OnTakePhoto;
            default: return Unknown;
        }
    }
}
