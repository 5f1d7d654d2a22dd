/*
 * Gson model for a single position report that can also be passed between Android components as a
 * Parcel. Speed and angle are held as ints here, unlike the double fields of the last-position
 * model. writeToParcel and the Parcel constructor must process the nine fields in the same order,
 * since the Parcel keeps no field names.
 */
package com.velnelin.mk3starter.classes.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PositionResponse implements Parcelable {

    @SerializedName ( "date" )
    private String date = "";
    @SerializedName ( "coordinates" )
    private double[] coordinates = null;
    @SerializedName ( "msl" )
    private int msl = 0;
    @SerializedName ( "speed" )
    private int speed = 0;
    @SerializedName ( "angle" )
    private int angle = 0;
    @SerializedName ( "attribute" )
    private int attribute = 0;
    @SerializedName ( "sn" )
    private String sn = "";
    @SerializedName ( "sid" )
    private int sid = 0;
    @SerializedName ( "inserted" )
    private String inserted = "";

    public PositionResponse() {
        // nothing to do
    }

    /**
     * Stores the coordinates array reference as given, so later changes by the caller show through
     * getCoordinates.
     */
    public PositionResponse( String date, double[] coordinates, int msl, int speed, int angle, int attribute, String sn, int sid, String inserted ) {
        this.date = date;
        this.coordinates = coordinates;
        this.msl = msl;
        this.speed = speed;
        this.angle = angle;
        this.attribute = attribute;
        this.sn = sn;
        this.sid = sid;
        this.inserted = inserted;
    }

    /**
     * Mirrors writeToParcel field by field; createDoubleArray gives back null when a null array
     * was written, so coordinates can still be null after a round trip.
     */
    public PositionResponse( Parcel in ) {
        date = in.readString();
        coordinates = in.createDoubleArray();
        msl = in.readInt();
        speed = in.readInt();
        angle = in.readInt();
        attribute = in.readInt();
        sn = in.readString();
        sid = in.readInt();
        inserted = in.readString();
    }

    public String getDate() {
        return date;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public int getMsl() {
        return msl;
    }

    public int getSpeed() {
        return speed;
    }

    public int getAngle() {
        return angle;
    }

    public int getAttribute() {
        return attribute;
    }

    public String getSn() {
        return sn;
    }

    public int getSid() {
        return sid;
    }

    public String getInserted() {
        return inserted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( date );
        // The array is written with its own length, which lets createDoubleArray rebuild it at the
        // right size on the reading side.
        dest.writeDoubleArray( coordinates );
        dest.writeInt( msl );
        dest.writeInt( speed );
        dest.writeInt( angle );
        dest.writeInt( attribute );
        dest.writeString( sn );
        dest.writeInt( sid );
        dest.writeString( inserted );
    }

    public static final Parcelable.Creator<PositionResponse> CREATOR = new Parcelable.Creator<PositionResponse>() {
        @Override
        public PositionResponse createFromParcel( Parcel in ) {
            return new PositionResponse( in );
        }

        @Override
        public PositionResponse[] newArray( int size ) {
            return new PositionResponse[size];
        }
    };
}
