/*
 * Models a dossier: vehicle data, articles, tests and an optional extra article read from JSON. It
 * also keeps working state without @SerializedName, such as userID, dossierStatus, selected,
 * fileCategories, odometer and testDescription. Constructors and setters keep list references as
 * passed, so a caller's list and this object stay linked. clear() resets the same instance and
 * empties its lists in place, while clone() builds a copy whose three lists and their elements are
 * new objects, so the copy can be edited without touching the source. isMk0Dossier scans the
 * articles to classify the dossier.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;
import com.velnelin.mk3starter.enums.ArticleFamilies;
import com.velnelin.mk3starter.enums.DossierStatuses;

import java.util.ArrayList;
import java.util.List;

public class DossierResponse implements Cloneable {

    /**
     * The working-state fields from here to testDescription start at 0, Unknown, false, an empty
     * list and empty strings, and clear() restores each of them.
     */
    private int userID = 0;

    private DossierStatuses dossierStatus = DossierStatuses.Unknown;

    private boolean selected = false;

    /**
     * If this is set to null, clear() and clone() throw NullPointerException when they reach it.
     */
    private List<FileCategoryResponse> fileCategories = new ArrayList<>();

    private boolean vehicleConfirmed = false;

    /**
     * Kept as a String rather than a number, so no parsing happens here, and clear() resets it to
     * empty.
     */
    private String odometer = "";

    private String testDescription = "";

    /**
     * Starts at -1 rather than 0, and clear() puts it back to -1. A dossier that was never read
     * from JSON or given an ID keeps -1.
     */
    @SerializedName("ID")
    private int id = -1;

    @SerializedName("DossierCode")
    private String dossierCode = "";

    @SerializedName("OrderCode")
    private String orderCode = "";

    @SerializedName("NumPlate")
    private String numPlate = "";

    @SerializedName("VIN")
    private String vin = "";

    @SerializedName("VehicleTypeID")
    private int vehicleTypeID = 0;

    @SerializedName("VehicleTypeDescription")
    private String vehicleTypeDescription = "";

    @SerializedName("VehicleBrandID")
    private int vehicleBrandID = 0;

    @SerializedName("VehicleBrandDescription")
    private String vehicleBrandDescription = "";

    @SerializedName("VehicleModelID")
    private int vehicleModelID = 0;

    @SerializedName("VehicleModelDescription")
    private String vehicleModelDescription = "";

    @SerializedName("VehicleMotorizationID")
    private int vehicleMotorizationID = 0;

    @SerializedName("VehicleMotorizationDescription")
    private String vehicleMotorizationDescription = "";

    @SerializedName("VehicleCodeID")
    private int vehicleCodeID = 0;

    @SerializedName("VehicleCodeDescription")
    private String vehicleCodeDescription = "";

    @SerializedName("XMLConfiguration")
    private String xmlConfiguration = "";

    /**
     * isMk0Dossier, clear() and clone() all iterate this list, so each of them needs it non-null.
     * The initial empty ArrayList covers a missing Articles key.
     */
    @SerializedName("Articles")
    private List<DossierArticleResponse> articles = new ArrayList<>();

    /**
     * clone() copies each test one by one, and an empty list gives an empty copy.
     */
    @SerializedName("Tests")
    private List<DossierTestResponse> tests = new ArrayList<>();

    /**
     * Read from JSON separately from fileCategories, and nothing here keeps the flag and the list
     * in step.
     */
    @SerializedName("HasFileCategories")
    private boolean hasFileCategories = false;

    /**
     * A single DossierArticleResponse that stays null until the JSON supplies MKX_Data or the full
     * constructor sets it. clear() sets it back to null, and clone() copies only the reference.
     */
    @SerializedName("MKX_Data")
    private DossierArticleResponse mkx_data = null;

    /**
     * Has a getter but no setter, so it changes only through the 21-argument constructor,
     * deserialization, or clear(), which empties it.
     */
    @SerializedName("MKG_Secret")
    private String mkg_secret = "";

    // default
    public DossierResponse() {
    }

    /**
     * Stores every argument by reference, so articles and tests become the caller's lists and a
     * later clear() also empties them for the caller. Working-state fields, mkx_data and
     * mkg_secret keep their defaults.
     */
    public DossierResponse(int id, String dossierCode, String orderCode, String numPlate, String vin, int vehicleTypeID,
                           String vehicleTypeDescription, int vehicleBrandID, String vehicleBrandDescription,
                           int vehicleModelID, String vehicleModelDescription, int vehicleMotorizationID,
                           String vehicleMotorizationDescription, int vehicleCodeID, String vehicleCodeDescription,
                           String xmlConfiguration, List<DossierArticleResponse> articles, List<DossierTestResponse> tests,
                           boolean hasFileCategories) {

        this.id = id;
        this.dossierCode = dossierCode;
        this.orderCode = orderCode;
        this.numPlate = numPlate;
        this.vin = vin;

        this.vehicleTypeID = vehicleTypeID;
        this.vehicleTypeDescription = vehicleTypeDescription;

        this.vehicleBrandID = vehicleBrandID;
        this.vehicleBrandDescription = vehicleBrandDescription;

        this.vehicleModelID = vehicleModelID;
        this.vehicleModelDescription = vehicleModelDescription;

        this.vehicleMotorizationID = vehicleMotorizationID;
        this.vehicleMotorizationDescription = vehicleMotorizationDescription;

        this.vehicleCodeID = vehicleCodeID;
        this.vehicleCodeDescription = vehicleCodeDescription;

        this.xmlConfiguration = xmlConfiguration;
        this.articles = articles;
        this.tests = tests;
        this.hasFileCategories = hasFileCategories;
    }

    public DossierResponse(int id, String dossierCode, String orderCode, String numPlate, String vin, int vehicleTypeID,
                           String vehicleTypeDescription, int vehicleBrandID, String vehicleBrandDescription,
                           int vehicleModelID, String vehicleModelDescription, int vehicleMotorizationID,
                           String vehicleMotorizationDescription, int vehicleCodeID, String vehicleCodeDescription,
                           String xmlConfiguration, List<DossierArticleResponse> articles, List<DossierTestResponse> tests,
                           boolean hasFileCategories, DossierArticleResponse mkx_data, String mkg_secret) {

        // Passes the 19 shared values to the other constructor, then adds the two extra values.
        this(id, dossierCode, orderCode, numPlate, vin, vehicleTypeID,
                vehicleTypeDescription, vehicleBrandID, vehicleBrandDescription, vehicleModelID,
                vehicleModelDescription, vehicleMotorizationID, vehicleMotorizationDescription,
                vehicleCodeID, vehicleCodeDescription, xmlConfiguration, articles, tests, hasFileCategories);

        this.mkx_data = mkx_data;
        this.mkg_secret = mkg_secret;
    }

    /**
     * Sets only orderCode: id stays -1 and the strings and lists stay empty.
     */
    public DossierResponse(String orderCode) {

        this.orderCode = orderCode;
    }

    /**
     * Returns the stored reference, which may be null, so callers must check for null before
     * reading article fields from it.
     */
    public DossierArticleResponse getMKX_Data() {
        return mkx_data;
    }

    public String getMkg_secret() {
        return mkg_secret;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public DossierStatuses getDossierStatus() {
        return dossierStatus;
    }

    public void setDossierStatus(DossierStatuses dossierStatus) {
        this.dossierStatus = dossierStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<FileCategoryResponse> getFileCategories() {
        return fileCategories;
    }

    public void setFileCategories(List<FileCategoryResponse> fileCategories) {
        this.fileCategories = fileCategories;
    }

    public boolean isVehicleConfirmed() {
        return vehicleConfirmed;
    }

    public void setVehicleConfirmed(boolean vehicleConfirmed) {
        this.vehicleConfirmed = vehicleConfirmed;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getTestDescription() {
        return testDescription;
    }

    public void setTestDescription(String testDescription) {
        this.testDescription = testDescription;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDossierCode() {
        return dossierCode;
    }

    public void setDossierCode(String dossierCode) {
        this.dossierCode = dossierCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getNumPlate() {
        return numPlate;
    }

    public void setNumPlate(String numPlate) {
        this.numPlate = numPlate;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getVehicleTypeID() {
        return vehicleTypeID;
    }

    public void setVehicleTypeID(int vehicleTypeID) {
        this.vehicleTypeID = vehicleTypeID;
    }

    public String getVehicleTypeDescription() {
        return vehicleTypeDescription;
    }

    public void setVehicleTypeDescription(String vehicleTypeDescription) {
        this.vehicleTypeDescription = vehicleTypeDescription;
    }

    public int getVehicleBrandID() {
        return vehicleBrandID;
    }

    public void setVehicleBrandID(int vehicleBrandID) {
        this.vehicleBrandID = vehicleBrandID;
    }

    public String getVehicleBrandDescription() {
        return vehicleBrandDescription;
    }

    public void setVehicleBrandDescription(String vehicleBrandDescription) {
        this.vehicleBrandDescription = vehicleBrandDescription;
    }

    public int getVehicleModelID() {
        return vehicleModelID;
    }

    public void setVehicleModelID(int vehicleModelID) {
        this.vehicleModelID = vehicleModelID;
    }

    public String getVehicleModelDescription() {
        return vehicleModelDescription;
    }

    public void setVehicleModelDescription(String vehicleModelDescription) {
        this.vehicleModelDescription = vehicleModelDescription;
    }

    public int getVehicleMotorizationID() {
        return vehicleMotorizationID;
    }

    public void setVehicleMotorizationID(int vehicleMotorizationID) {
        this.vehicleMotorizationID = vehicleMotorizationID;
    }

    public String getVehicleMotorizationDescription() {
        return vehicleMotorizationDescription;
    }

    public void setVehicleMotorizationDescription(String vehicleMotorizationDescription) {
        this.vehicleMotorizationDescription = vehicleMotorizationDescription;
    }

    public int getVehicleCodeID() {
        return vehicleCodeID;
    }

    public void setVehicleCodeID(int vehicleCodeID) {
        this.vehicleCodeID = vehicleCodeID;
    }

    public String getVehicleCodeDescription() {
        return vehicleCodeDescription;
    }

    public void setVehicleCodeDescription(String vehicleCodeDescription) {
        this.vehicleCodeDescription = vehicleCodeDescription;
    }

    public String getXmlConfiguration() {
        return xmlConfiguration;
    }

    public void setXmlConfiguration(String xmlConfiguration) {
        this.xmlConfiguration = xmlConfiguration;
    }

    public List<DossierArticleResponse> getArticles() {
        return articles;
    }

    public void setArticles(List<DossierArticleResponse> articles) {
        this.articles = articles;
    }

    public List<DossierTestResponse> getTests() {
        return tests;
    }

    public void setTests(List<DossierTestResponse> tests) {
        this.tests = tests;
    }

    public boolean isHasFileCategories() {
        return hasFileCategories;
    }

    public void setHasFileCategories(boolean hasFileCategories) {
        this.hasFileCategories = hasFileCategories;
    }

    /**
     * Returns true as soon as one article's familyID equals ArticleFamilies.MK0.getValue(), and
     * false for an empty list or no match. With a non-matching article followed by an MK0 one, the
     * loop returns true at the second. mkx_data is not examined.
     */
    public boolean isMk0Dossier() {

        for (DossierArticleResponse article : articles) {
            if (article.getFamilyID() == ArticleFamilies.MK0.getValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets every field to its declared initial value on this same instance, so any other
     * reference to this object sees the reset. The three lists are emptied with clear() instead of
     * being replaced, which also empties any list a caller passed in through a constructor or
     * setter.
     */
    public void clear() {

        userID = 0;
        dossierStatus = DossierStatuses.Unknown;
        selected = false;
        id = -1;
        dossierCode = "";
        orderCode = "";
        numPlate = "";
        vin = "";
        odometer = "";
        testDescription = "";

        vehicleTypeID = 0;
        vehicleTypeDescription = "";

        vehicleBrandID = 0;
        vehicleBrandDescription = "";

        vehicleModelID = 0;
        vehicleModelDescription = "";

        vehicleMotorizationID = 0;
        vehicleMotorizationDescription = "";

        vehicleCodeID = 0;
        vehicleCodeDescription = "";

        xmlConfiguration = "";


        articles.clear();
        tests.clear();
        fileCategories.clear();

        vehicleConfirmed = false;
        hasFileCategories = false;

        mkg_secret = "";
        // mkx_data is dropped, not cleared, so an article object obtained earlier from getMKX_Data
        // keeps its values.
        mkx_data = null;
    }

    /**
     * Starts from Object.clone, which copies scalars and strings and, at first, the same list and
     * mkx_data references as the original. The three lists are then replaced by new lists holding
     * clones of each element, so adding, removing or editing an article, test or file category in
     * the copy leaves the original untouched. mkx_data is not cloned, so both objects share it,
     * and the article clones also share their Bitmap images.
     */
    @Override
    public DossierResponse clone() throws CloneNotSupportedException {

        List<DossierArticleResponse> articlesCopy = new ArrayList<>();
        List<DossierTestResponse> testsCopy = new ArrayList<>();
        List<FileCategoryResponse> fileCategoryResponsesCopy = new ArrayList<>();

        DossierResponse copy = (DossierResponse)super.clone();

        for (DossierArticleResponse article : articles) {
            DossierArticleResponse articleCopy = article.clone();

            articlesCopy.add(articleCopy);
        }

        // Replaces the list reference copied by super.clone; without this step the copy and the
        // original would share one list.
        copy.setArticles(articlesCopy);

        for (DossierTestResponse test : tests) {
            DossierTestResponse testCopy = test.clone();

            testsCopy.add(testCopy);
        }

        // Same step for tests. DossierTestResponse.clone is shallow, which is enough because its
        // fields are strings and a boolean.
        copy.setTests(testsCopy);

        for (FileCategoryResponse fileCategoryResponse : fileCategories) {
            FileCategoryResponse fileCategoryResponseCopy = fileCategoryResponse.clone();

            fileCategoryResponsesCopy.add(fileCategoryResponseCopy);
        }

        // Each FileCategoryResponse clone also copies its own contentFiles list, so this step
        // reaches one level deeper than the other two.
        copy.setFileCategories(fileCategoryResponsesCopy);

        return copy;
    }

}
