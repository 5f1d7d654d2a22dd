/*
 * Holds one article-code record as Gson reads it from JSON, with each field bound by
 * @SerializedName to a capitalised key such as ArticleCode or FamilyID. Fields start at 0, an
 * empty string or false. Because a public no-arg constructor exists, a key missing from the JSON
 * leaves that starting value in place. The class has no logic: the all-argument constructor and
 * the setters only store values, and the getters return them.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

public class ArticleCodeResponse {

    @SerializedName("ID")
    private int id = 0;

    @SerializedName("ArticleCode")
    private String articleCode = "";

    @SerializedName("Description")
    private String description = "";

    @SerializedName("FamilyID")
    private int familyID = 0;

    @SerializedName("Family")
    private String family = "";

    @SerializedName("ReadSerial")
    private boolean readSerial = false;

    public ArticleCodeResponse() {
    }

    /**
     * Stores the arguments as given with no null check, so passing null replaces the empty-string
     * defaults with null.
     */
    public ArticleCodeResponse(int id,
                               String articleCode,
                               String description,
                               int familyID,
                               String family,
                               boolean readSerial) {

        this.id = id;
        this.articleCode = articleCode;
        this.description = description;
        this.familyID = familyID;
        this.family = family;
        this.readSerial = readSerial;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFamilyID() {
        return familyID;
    }

    public void setFamilyID(int familyID) {
        this.familyID = familyID;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public boolean isReadSerial() {
        return readSerial;
    }

    public void setReadSerial(boolean readSerial) {
        this.readSerial = readSerial;
    }
}
