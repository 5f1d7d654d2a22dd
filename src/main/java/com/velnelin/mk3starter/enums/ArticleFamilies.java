/*
 * Maps article family codes to named constants and back: getValue gives a constant's code, and
 * fromInteger turns a code into its constant.
 */
package com.velnelin.mk3starter.enums;

public enum ArticleFamilies {
    /**
     * Unknown's code -1 has no case in fromInteger, so it lands on Unknown through the default, as
     * do gaps such as 7 or 18.
     */
    Unknown(-1),
    TMD2(1),
    NANO_DIAG(2),
    NANO_DIAG_24V(3),
    TMF(4),
    ENGINE_BLOCK(5),
    TEMPERATUR_SENSOR(6),
    SMARTCARD(8),
    CABLE(15),
    MK3(16),
    OBD_PICO(17),
    KIT_TBUS(19),
    DOORS_BLOCK(20),
    DOORS_UNLOCK(21),
    KEYRINGS_BT(22),
    MK0(24),
    MKG(25);

    private final int value;
    ArticleFamilies(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Keep these cases in step with the constructor codes; a constant added above without a case
     * here would never be returned, and its code would come back as Unknown.
     */
    public static ArticleFamilies fromInteger(int value)
    {
        switch(value)
        {
            case 1: return TMD2;
            case 2: return NANO_DIAG;
            case 3: return NANO_DIAG_24V;
            case 4: return TMF;
            case 5: return ENGINE_BLOCK;
            case 6: return TEMPERATUR_SENSOR;
            case 8: return SMARTCARD;
            case 15: return CABLE;
            case 16: return MK3;
            case 17: return OBD_PICO;
            case 19: return KIT_TBUS;
            case 20: return DOORS_BLOCK;
            case 21: return DOORS_UNLOCK;
            case 22: return KEYRINGS_BT;
            case 24: return MK0;
            case 25: return MKG;

            default: return Unknown;
        }
    }
}
