/*
 * Describes one article of a dossier, mixing values read from JSON with values set later through
 * setters. Gson fills the family, article and version data and two proposed values, SN and
 * MACAddress. serialNumber, MACAddressEdited, image and the two status enums carry no annotation
 * and start empty, null or Unknown until a setter changes them. The getter and setter named
 * MACAddress work on the edited field, not the proposed one, so the proposed value stays as
 * received. clone gives the shallow copy that DossierResponse.clone makes of each article.
 */
package com.velnelin.mk3starter.classes.json.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.velnelin.mk3starter.enums.ArticleBluetoothStatuses;
import com.velnelin.mk3starter.enums.ArticleStatuses;

public class DossierArticleResponse implements Cloneable {

    @SerializedName("FamilyID")
    private int familyID = 0;

    /**
     * The JSON key FamilyDescription lands in a field named articleDescription.
     */
    @SerializedName("FamilyDescription")
    private String articleDescription = "";

    /**
     * Filled from the JSON key CheckDeviceSN, not from ReadSerial as in ArticleCodeResponse and
     * ArticleFamilyResponse.
     */
    @SerializedName("CheckDeviceSN")
    private boolean readSerial = false;

    private Bitmap image = null;

    /**
     * Counterpart of serialNumberProposed. No constructor sets it, so it stays empty until
     * setSerialNumber is called.
     */
    private String serialNumber = "";

    // dato effettivamente scritto
    private String MACAddressEdited = "";

    /**
     * Both status enums begin at Unknown and no constructor sets them, so only their setters
     * change them.
     */
    private ArticleStatuses articleStatus = ArticleStatuses.Unknown;

    private ArticleBluetoothStatuses articleBluetoothStatus = ArticleBluetoothStatuses.Unknown;

    @SerializedName("ArticleID")
    private int articleID = 0;

    @SerializedName("ArticleCode")
    private String articleCode = "";

    // valore suggerito
    @SerializedName("SN")
    private String serialNumberProposed = "";

    @SerializedName("Version")
    private String version = "";

    @SerializedName("MACAddress")
    private String MACAddressProposed = "";

    public DossierArticleResponse() {

    }

    /**
     * Sets only the article identity and the proposed values. Family data, image, serial number
     * and statuses keep their defaults.
     */
    public DossierArticleResponse(final int articleID,
                                  final String articleCode,
                                  final String serialNumberProposed,
                                  final String version,
                                  final String MACAddressProposed) {

        this.articleID = articleID;
        this.articleCode = articleCode;
        this.serialNumberProposed = serialNumberProposed;
        this.version = version;
        this.MACAddressProposed = MACAddressProposed;
    }

    /**
     * Adds the family data and the image to the five values of the shorter constructor.
     * serialNumber, MACAddressEdited and both statuses still keep their defaults.
     */
    public DossierArticleResponse(final int familyID,
                                  final String articleDescription,
                                  final boolean readSerial,
                                  final Bitmap image,
                                  final int articleID,
                                  final String articleCode,
                                  final String serialNumberProposed,
                                  final String version,
                                  final String MACAddressProposed) {

        this.familyID = familyID;
        this.articleDescription = articleDescription;
        this.readSerial = readSerial;
        this.image = image;

        this.articleID = articleID;
        this.articleCode = articleCode;
        this.serialNumberProposed = serialNumberProposed;
        this.version = version;
        this.MACAddressProposed = MACAddressProposed;
    }

    public int getFamilyID() {
        return familyID;
    }

    public void setFamilyID(int familyID) {
        this.familyID = familyID;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public boolean isReadSerial() {
        return readSerial;
    }

    public void setReadSerial(boolean readSerial) {
        this.readSerial = readSerial;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getArticleID() {
        return articleID;
    }

    public void setArticleID(int articleID) {
        this.articleID = articleID;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    public String getSerialNumberProposed() {
        return serialNumberProposed;
    }

    public void setSerialNumberProposed(String serialNumberProposed) {
        this.serialNumberProposed = serialNumberProposed;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the edited MAC address, which starts empty. The value received from JSON is read
     * through getMACAddressProposed.
     */
    public String getMACAddress() {
        return MACAddressEdited;
    }

    /**
     * Writes only MACAddressEdited and leaves MACAddressProposed untouched.
     */
    public void setMACAddress(String MACAddress) {
        this.MACAddressEdited = MACAddress;
    }

    public String getMACAddressProposed() {
        return MACAddressProposed;
    }

    public void setMACAddressProposed(String MACAddressProposed) {
        this.MACAddressProposed = MACAddressProposed;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ArticleStatuses getArticleStatus() {
        return articleStatus;
    }

    public void setArticleStatus(ArticleStatuses articleStatus) {
        this.articleStatus = articleStatus;
    }

    public ArticleBluetoothStatuses getArticleBluetoothStatus() {
        return articleBluetoothStatus;
    }

    public void setArticleBluetoothStatus(ArticleBluetoothStatuses articleBluetoothStatus) {
        this.articleBluetoothStatus = articleBluetoothStatus;
    }

    /**
     * Object.clone copies each field, so strings and enums act as independent values, but the copy
     * and the original share the same Bitmap object in image. CloneNotSupportedException is
     * declared but cannot arise here, because the class implements Cloneable.
     */
    @Override
    public DossierArticleResponse clone() throws CloneNotSupportedException {
        return (DossierArticleResponse) super.clone();
    }

}
