/*
 * A search-type enum in which fromInteger maps every integer to Unknown.
 */
package com.velnelin.mk3starter.enums;

public enum DossierSearchingTypes {
    Unknown;

    public static DossierSearchingTypes fromInteger(int x)
    {
        return Unknown;
    }
}
