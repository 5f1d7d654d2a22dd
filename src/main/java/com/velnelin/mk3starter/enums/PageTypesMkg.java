/*
 * Gives each page an int code; declaration order differs from code order, so ordinal() does not
 * equal getValue(): Welcome is declared second but has code 5, and ArticleConfiguration is
 * declared third with code 1.
 */
package com.velnelin.mk3starter.enums;

public enum PageTypesMkg {
    Unknown(0),
    Welcome(5),
    ArticleConfiguration(1),
    InstallationMode(2),
    Help(3),
    StartConfiguration(4),
    DossierSearch(6),
    DossierSelection(7),
    End(8),
    BluetoothTest(9),
    MyDossiers(10);

    private final int value;
    PageTypesMkg(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static PageTypesMkg fromInteger(int x)
    {
        switch(x) {
            case 0: return Unknown;
            case 1: return ArticleConfiguration;
            case 2: return InstallationMode;
            case 3: return Help;
            case 4: return StartConfiguration;
            case 5: return Welcome;
            case 6: return DossierSearch;
            case 7: return DossierSelection;
            case 8: return End;
            case 9: return BluetoothTest;
            case 10: return MyDossiers;
            // Any code outside 0 to 10 returns null, not Unknown, so callers must check the
            // result.
            default: return null;
        }
    }
}
