/*
 * Mutable Gson model for a device's most recent position report, read from lowercase JSON keys
 * such as "coordinates" and "speed". Unlike the other position model it is not Parcelable and has
 * a setter for every field. clear() resets the instance so the same object can be refilled rather
 * than replaced.
 */
package com.velnelin.mk3starter.classes.json.model;

import com.google.gson.annotations.SerializedName;

public class LastPositionResponse {

    @SerializedName ( "date" )
    private String date = "";
    @SerializedName ( "coordinates" )
    private double[] coordinates = null;
    @SerializedName ( "msl" )
    private int msl = 0;
    @SerializedName ( "speed" )
    private double speed = 0;
    @SerializedName ( "angle" )
    private double angle = 0;
    @SerializedName ( "idType" )
    private int idType = 0;
    @SerializedName ( "sn" )
    private String sn = "";
    @SerializedName ( "sid" )
    private int sid = 0;
    @SerializedName ( "payloadType" )
    private String payloadType = "";
    @SerializedName ( "v" )
    private String v = "";
    @SerializedName ( "orpt" )
    private String orpt = "";
    @SerializedName ( "orid" )
    private String orid = "";

    public LastPositionResponse() {
        // nothing to do
    }
    
    public LastPositionResponse( String date, double[] coordinates, int msl, double speed, double angle, int idType, String sn, int sid, String payloadType, String v, String orpt, String orid ) {
        this.date = date;
        this.coordinates = coordinates;
        this.msl = msl;
        this.speed = speed;
        this.angle = angle;
        this.idType = idType;
        this.sn = sn;
        this.sid = sid;
        this.payloadType = payloadType;
        this.v = v;
        this.orpt = orpt;
        this.orid = orid;
    }

    public String getDate() {
        return date;
    }
    
    public void setDate( String date ) {
        this.date = date;
    }
    
    public double[] getCoordinates() {
        return coordinates;
    }
    
    public void setCoordinates( double[] coordinates ) {
        this.coordinates = coordinates;
    }
    
    public int getMsl() {
        return msl;
    }
    
    public void setMsl( int msl ) {
        this.msl = msl;
    }
    
    public double getSpeed() {
        return speed;
    }
    
    /**
     * Takes an int and widens it to double, so a fractional speed can only come from the JSON or
     * the full constructor.
     */
    public void setSpeed( int speed ) {
        this.speed = speed;
    }
    
    public double getAngle() {
        return angle;
    }
    
    /**
     * Like setSpeed, accepts only whole numbers even though the field holds a double.
     */
    public void setAngle( int angle ) {
        this.angle = angle;
    }
    
    public int getIdType() {
        return idType;
    }
    
    public void setIdType( int idType ) {
        this.idType = idType;
    }
    
    public String getSn() {
        return sn;
    }
    
    public void setSn( String sn ) {
        this.sn = sn;
    }
    
    public int getSid() {
        return sid;
    }
    
    public void setSid( int sid ) {
        this.sid = sid;
    }
    
    public String getPayloadType() {
        return payloadType;
    }
    
    public void setPayloadType( String payloadType ) {
        this.payloadType = payloadType;
    }
    
    public String getV() {
        return v;
    }
    
    public void setV( String v ) {
        this.v = v;
    }
    
    public String getOrpt() {
        return orpt;
    }
    
    public void setOrpt( String orpt ) {
        this.orpt = orpt;
    }
    
    public String getOrid() {
        return orid;
    }
    
    public void setOrid( String orid ) {
        this.orid = orid;
    }

    /**
     * Returns the fields to empty or zero values so one instance can be reused; afterwards
     * coordinates is null, so any reader must check it before indexing.
     */
    public void clear() {
        date = "";
        coordinates = null;
        msl = 0;
        speed = 0;
        angle = 0;
        idType = 0;
        sn = "";
        sid = 0;
        payloadType = "";
        v = null;
        orpt = "";
        orid = "";
    }

}
