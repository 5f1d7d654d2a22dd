/*
 * Assigns each page an int code and converts codes back with fromInteger; unlike the article and
 * status enums, an unmatched code gives null rather than Unknown, which has its own code 0.
 */
package com.velnelin.mk3starter.enums;

public enum PageTypes {
    Unknown(0),
    Welcome(1),
    InstallationMode(2),
    DossierSearch(3),
    DossierSelection(4),
    VehicleSelection(5),
    VehicleSummary(6),
    VehicleIdentification(7),
    ArticlesConfiguration(8),
    MyDossiers(9),
    CheckInstallation(10),
    DossierAttachments(11),
    Help(12),
    StartConfiguration(13),
    /**
     * Codes jump from 13 to 20 and from 23 to 98, so fromInteger returns null for values such as
     * 14 or 50.
     */
    End(20),
    Mk0ArticleConfiguration(21),
    Map(22),
    MkgArticleConfiguration(23),
    BluetoothTest(98),
    Sample_1(99);

    private final int value;
    PageTypes(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static PageTypes fromInteger(int x)
    {
        switch(x) {
            case 0: return Unknown;
            case 1: return Welcome;
            case 2: return InstallationMode;
            case 3: return DossierSearch;
            case 4: return DossierSelection;
            case 5: return VehicleSelection;
            case 6: return VehicleSummary;
            case 7: return VehicleIdentification;
            case 8: return ArticlesConfiguration;
            case 9: return MyDossiers;
            case 10: return CheckInstallation;
            case 11: return DossierAttachments;
            case 12: return Help;
            case 13: return StartConfiguration;
            case 20: return End;
            case 21: return Mk0ArticleConfiguration;
            case 22: return Map;
            case 23: return MkgArticleConfiguration;
            case 98: return BluetoothTest;
            case 99: return Sample_1;
            // Callers must handle null here: fromInteger(14) falls through to this default and
            // returns null, while fromInteger(0) returns Unknown.
            default: return null;
        }
    }
}
