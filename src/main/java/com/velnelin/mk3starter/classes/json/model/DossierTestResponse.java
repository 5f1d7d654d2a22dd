/*
 * Holds one test entry of a dossier as read from JSON: a parameter name, the return value it
 * accepts and a mandatory flag, each mapped by @SerializedName. DossierResponse.clone clones each
 * entry into the tests list of its copy.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

public class DossierTestResponse implements Cloneable {

    @SerializedName("Parameter")
    private String parameter = "";

    @SerializedName("AcceptedReturnValue")
    private String acceptedReturnValue = "";

    @SerializedName("Mandatory")
    private boolean mandatory = false;

    public DossierTestResponse() {
    }

    /**
     * Stores the values as passed, so null arguments replace the empty-string defaults.
     */
    public DossierTestResponse(String parameter,
                               String acceptedReturnValue,
                               boolean mandatory) {

        this.parameter = parameter;
        this.acceptedReturnValue = acceptedReturnValue;
        this.mandatory = mandatory;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getAcceptedReturnValue() {
        return acceptedReturnValue;
    }

    public void setAcceptedReturnValue(String acceptedReturnValue) {
        this.acceptedReturnValue = acceptedReturnValue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * A shallow Object.clone gives a fully independent copy here, since the fields are immutable
     * strings and a boolean.
     */
    @Override
    public DossierTestResponse clone() throws CloneNotSupportedException {
        return (DossierTestResponse) super.clone();
    }
}
