/*
 * Holds one attachment record as plain fields with getters and setters. A no-argument object
 * starts with -1 for each number, empty strings and the Unknown status, so none of its fields is
 * null until a setter or the full constructor stores one. Values are stored as given, without
 * checks, and toString writes every field out in a single line.
 */
package com.velnelin.mk3starter.classes;

import com.velnelin.mk3starter.enums.AttachmentStatuses;

public class Attachment {
    /**
     * Numeric IDs start at -1 until they are set.
     */
    private int id = -1;
    private int userID = -1;
    private int dossierID = -1;
    private String dossierCode = "";
    private String orderCode = "";
    private int typeID = -1;
    private String typeDescription = "";
    private String fileName = "";
    /**
     * Starts as Unknown rather than null.
     */
    private AttachmentStatuses status = AttachmentStatuses.Unknown;
    private String note = "";

    public Attachment() {}

    /**
     * Copies each argument into its field as given; nulls are stored too.
     */
    public Attachment(int id, int userID, int dossierID, String dossierCode, String orderCode, int typeID, String typeDescription, String fileName, AttachmentStatuses status, String note) {
        this.id = id;
        this.userID = userID;
        this.dossierID = dossierID;
        this.dossierCode = dossierCode;
        this.orderCode = orderCode;
        this.typeID = typeID;
        this.typeDescription = typeDescription;
        this.fileName = fileName;
        this.status = status;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getDossierID() {
        return dossierID;
    }

    public void setDossierID(int dossierID) {
        this.dossierID = dossierID;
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

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public AttachmentStatuses getStatus() {
        return status;
    }

    public void setStatus(AttachmentStatuses status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // With default values this gives "Id=-1; UserID=-1; DossierID=-1; DossierCode=''; …;
        // Note=''". Status shows the enum's toString.
        return String.format("Id=%d; UserID=%d; DossierID=%d; DossierCode='%s'; OrderCode='%s'; TypeID=%d; TypeDescription='%s'; FileName='%s'; Status='%s'; Note='%s'", id, userID, dossierID, dossierCode, orderCode, typeID, typeDescription, fileName, status, note);
    }
}
