/*
 * Carries one article family read from JSON: its ID, Description and ReadSerial flag, each mapped
 * by @SerializedName. Defaults are 0, an empty string and false, and the constructors and
 * accessors only store and return these values.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

public class ArticleFamilyResponse {

    @SerializedName("ID")
    private int id = 0;

    @SerializedName("Description")
    private String description = "";

    @SerializedName("ReadSerial")
    private boolean readSerial = false;

    public ArticleFamilyResponse() {
    }

    /**
     * Assigns the arguments directly, so a null description is kept as null.
     */
    public ArticleFamilyResponse(int id,
                                 String description,
                                 boolean readSerial) {
        this.id = id;
        this.description = description;
        this.readSerial = readSerial;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isReadSerial() {
        return readSerial;
    }

    public void setReadSerial(boolean readSerial) {
        this.readSerial = readSerial;
    }
}
