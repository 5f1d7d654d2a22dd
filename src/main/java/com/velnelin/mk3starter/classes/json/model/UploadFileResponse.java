/*
 * Gson model for the server's reply to a file upload, holding identifiers and the URL of the
 * stored file. The numeric IDs start at -1 rather than 0, so an ID the JSON never supplied can be
 * told apart from a real zero. toString prints every field on one line for logging.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

public class UploadFileResponse {

    @SerializedName ( "OrderCode" )
    private String orderCode = "";
    /**
     * Stays -1 after the five-argument constructor, which never assigns it; only the JSON or
     * setDossierID changes it.
     */
    @SerializedName ( "DossierID" )
    private int dossierID = -1;
    @SerializedName ( "FileName" )
    private String fileName = "";
    @SerializedName ( "FileID" )
    private int fileID = -1;
    @SerializedName ( "Url" )
    private String url = "";
    @SerializedName ( "FileCategoryID" )
    private int fileCategoryID = -1;

    public UploadFileResponse() {
        // nothing to do
    }

    /**
     * Leaves dossierID at its initial -1.
     */
    public UploadFileResponse( String orderCode, String fileName, int fileID, String url, int fileCategoryID ) {
        this.orderCode = orderCode;
        this.fileName = fileName;
        this.fileID = fileID;
        this.url = url;
        this.fileCategoryID = fileCategoryID;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode( String orderCode ) {
        this.orderCode = orderCode;
    }

    public int getDossierID() {
        return dossierID;
    }

    public void setDossierID( int dossierID ) {
        this.dossierID = dossierID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public int getFileID() {
        return fileID;
    }

    public void setFileID( int fileID ) {
        this.fileID = fileID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public int getFileCategoryID() {
        return fileCategoryID;
    }

    public void setFileCategoryID( int fileCategoryID ) {
        this.fileCategoryID = fileCategoryID;
    }

    @Override
    public String toString() {
        // For example, orderCode "A1", no dossier and fileID 7 give "OrderCode='A1'; DossierID=-1;
        // FileName=''; FileID=7; ...", with string fields in single quotes and numbers bare.
        return String.format("OrderCode='%s'; DossierID=%d; FileName='%s'; FileID=%d; Url='%s'; FileCategoryID=%d", orderCode, dossierID, fileName, fileID, url, fileCategoryID);
    }
}
