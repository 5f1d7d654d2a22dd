package com.velnelin.mk3starter.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The MESSAGE header codes that pick the error text of MK3Data, MK3CheckSN and the dossier upload.
 */
public class WebServiceErrorsDescriptionTest {

    @Test
    public void everyCodeIsRecognisedAndAnythingElseIsUnknown() {
        for (WebServiceErrorsDescription description : WebServiceErrorsDescription.values())
            if (description != WebServiceErrorsDescription.UNKNOWN)
                assertEquals(description, WebServiceErrorsDescription.fromString(description.getValue()));
        assertEquals(WebServiceErrorsDescription.UNKNOWN, WebServiceErrorsDescription.fromString("mk3data_sn_used"));
    }
}
