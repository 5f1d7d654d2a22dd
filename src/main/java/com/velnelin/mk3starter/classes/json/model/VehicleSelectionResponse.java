/*
 * Gson model for one selectable vehicle entry, with an ID, a description and a locale ID, plus a
 * selected flag that the app keeps for its own selection state. It can be passed as a Parcel and
 * sorted by description through compareTo.
 */
package com.velnelin.mk3starter.classes.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VehicleSelectionResponse implements Parcelable, Comparable<VehicleSelectionResponse> {

    @SerializedName ( "ID" )
    private int id = 0;
    @SerializedName ( "Description" )
    private String description = "";
    @SerializedName ( "LCID" )
    private int lcid = 0;

    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel always starts unselected whatever
     * the original held.
     */
    private boolean selected = false;

    public VehicleSelectionResponse() {
        // nothing to do
    }

    public VehicleSelectionResponse( int id, String description, int lcid ) {
        this.id = id;
        this.description = description;
        this.lcid = lcid;
    }

    /**
     * Reads id, description and lcid in the same order writeToParcel writes them; selected keeps
     * its initial false.
     */
    public VehicleSelectionResponse( Parcel in ) {
        id = in.readInt();
        description = in.readString();
        lcid = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getLCID() {
        return lcid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt( id );
        dest.writeString( description );
        dest.writeInt( lcid );
    }

    public static final Parcelable.Creator<VehicleSelectionResponse> CREATOR = new Parcelable.Creator<VehicleSelectionResponse>() {
        @Override
        public VehicleSelectionResponse createFromParcel( Parcel in ) {
            return new VehicleSelectionResponse( in );
        }

        @Override
        public VehicleSelectionResponse[] newArray( int size ) {
            return new VehicleSelectionResponse[size];
        }
    };

    @Override
    public int compareTo( VehicleSelectionResponse another ) {
        // Case-sensitive String ordering; a null description on either side throws
        // NullPointerException.
        return getDescription().compareTo( another.getDescription() );
    }

    public boolean isSelected () {
        return this.selected;
    }

    public void setSelected ( boolean selected ) {
        this.selected = selected;
    }
}
