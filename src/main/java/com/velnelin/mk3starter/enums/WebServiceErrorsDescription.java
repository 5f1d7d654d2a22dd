/*
 * Maps error identifier strings to constants: each constant stores its identifier as a string,
 * getValue returns it, and fromString matches an incoming identifier exactly and falls back to
 * UNKNOWN when nothing matches.
 */
package com.velnelin.mk3starter.enums;

public enum WebServiceErrorsDescription {
    /**
     * UNKNOWN has no case in fromString; it is returned only through the default branch, for any
     * string that matches no identifier below.
     */
    UNKNOWN(""),
    MK3DATA_PARAMETERS_ERROR("MK3DATA_PARAMETERS_ERROR"),
    MK3DATA_ARTICLE_NOT_FOUND("MK3DATA_ARTICLE_NOT_FOUND"),
    MK3DATA_SN_NOT_FOUND("MK3DATA_SN_NOT_FOUND"),
    MK3DATA_FAMILY_NOT_ALLOWED("MK3DATA_FAMILY_NOT_ALLOWED"),
    MK3DATA_SN_USED("MK3DATA_SN_USED"),
    MK3DATA_SN_FORMAT_ERROR("MK3DATA_SN_FORMAT_ERROR"),
    MK3CHECKSN_PARAMETERS_ERROR("MK3CHECKSN_PARAMETERS_ERROR"),
    MK3CHECKSN_ARTICLE_NOT_FOUND("MK3CHECKSN_ARTICLE_NOT_FOUND"),
    MK3CHECKSN_SN_USED("MK3CHECKSN_SN_USED"),
    MK3CHECKSN_SN_FORMAT_ERROR("MK3CHECKSN_SN_FORMAT_ERROR"),
    MK3STARTERUPLOADDOSSIER_PARAMETERS_ERROR("MK3STARTERUPLOADDOSSIER_PARAMETERS_ERROR"),
    MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND("MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND"),
    MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND("MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND"),
    MK3STARTERUPLOADDOSSIER_SN_USED("MK3STARTERUPLOADDOSSIER_SN_USED"),
    MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT("MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT"),
    MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT("MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT");

    /**
     * Holds the exact identifier text that fromString compares against; every constant except
     * UNKNOWN stores its own name, so getValue equals name() for those.
     */
    private final String value;
    WebServiceErrorsDescription(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "mk3data_sn_used" or a value with trailing spaces
     * returns UNKNOWN. A null argument throws NullPointerException, because a switch on a String
     * calls hashCode on it.
     */
    public static WebServiceErrorsDescription fromString(String x)
    {
        switch(x) {
            case "MK3DATA_PARAMETERS_ERROR":
                return MK3DATA_PARAMETERS_ERROR;
            case "MK3DATA_ARTICLE_NOT_FOUND":
                return MK3DATA_ARTICLE_NOT_FOUND;
            case "MK3DATA_SN_NOT_FOUND":
                return MK3DATA_SN_NOT_FOUND;
            case "MK3DATA_FAMILY_NOT_ALLOWED":
                return MK3DATA_FAMILY_NOT_ALLOWED;
            case "MK3DATA_SN_USED":
                return MK3DATA_SN_USED;
            case "MK3DATA_SN_FORMAT_ERROR":
                return MK3DATA_SN_FORMAT_ERROR;
            case "MK3CHECKSN_PARAMETERS_ERROR":
                return MK3CHECKSN_PARAMETERS_ERROR;
            case "MK3CHECKSN_ARTICLE_NOT_FOUND":
                return MK3CHECKSN_ARTICLE_NOT_FOUND;
            case "MK3CHECKSN_SN_USED":
                return MK3CHECKSN_SN_USED;
            case "MK3CHECKSN_SN_FORMAT_ERROR":
                return MK3CHECKSN_SN_FORMAT_ERROR;
            case "MK3STARTERUPLOADDOSSIER_PARAMETERS_ERROR":
                return MK3STARTERUPLOADDOSSIER_PARAMETERS_ERROR;
            case "MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND":
                return MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND;
            case "MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND":
                return MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND;
            case "MK3STARTERUPLOADDOSSIER_SN_USED":
                return MK3STARTERUPLOADDOSSIER_SN_USED;
            case "MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT":
                return MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT;
            case "MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT":
                return MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT;
            // Adding a constant needs a case here too, or fromString will map its identifier to
            // UNKNOWN.
            default: return UNKNOWN;
        }
    }
}
