/*
 * Holds one installation-guide record that Gson fills from JSON keys such as "FileURL" and "MD5",
 * and carries it between Android components as a Parcel. writeToParcel and the Parcel constructor
 * must handle the nine fields in the same order, because Parcel reads are positional and carry no
 * field names. compareTo orders records by their description text, so sorting a list of guides
 * arranges them alphabetically by description.
 */
package com.velnelin.mk3starter.classes.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InstallationGuideResponse implements Parcelable, Comparable<InstallationGuideResponse> {
    
    /**
     * Gson sets only the keys present in the JSON, so any absent key leaves the initial value
     * shown here, for example "" for strings and 0 for numbers.
     */
    @SerializedName ( "Date" )
    private String date = "";
    @SerializedName ( "VehicleModelID" )
    private int vehicleModelID = 0;
    @SerializedName ( "FileURL" )
    private String fileURL = "";
    @SerializedName ( "FileName" )
    private String fileName = "";
    @SerializedName ( "MD5" )
    private String md5 = "";
    @SerializedName ( "Description" )
    private String description = "";
    @SerializedName ( "LCID" )
    private int lcid = 0;
    /**
     * Both arrays stay null when the JSON has no such key; the Parcel write and read below carry a
     * null array through as null, so callers must check before indexing.
     */
    @SerializedName ( "ArticleCode" )
    private int[] articleCode = null;
    @SerializedName ( "ArticleFamily" )
    private int[] articleFamily = null;
    
    public InstallationGuideResponse() {
        // nothing to do
    }
    
    public InstallationGuideResponse( String date, int vehicleModelID, String fileURL, String fileName, String md5, String description, int lcid, int[] articleCode,
                                      int[] articleFamily ) {
        
        this.date = date;
        this.vehicleModelID = vehicleModelID;
        this.fileURL = fileURL;
        this.fileName = fileName;
        this.md5 = md5;
        this.description = description;
        this.lcid = lcid;
        this.articleCode = articleCode;
        this.articleFamily = articleFamily;
    }
    
    /**
     * Reads each value in exactly the order writeToParcel writes it; a field added to the class
     * must go in at the same position in both methods, or every later value is read into the wrong
     * field.
     */
    public InstallationGuideResponse( Parcel in ) {
        date = in.readString();
        vehicleModelID = in.readInt();
        fileURL = in.readString();
        fileName = in.readString();
        md5 = in.readString();
        description = in.readString();
        lcid = in.readInt();
        articleCode = in.createIntArray();
        articleFamily = in.createIntArray();
    }
    
    /**
     * Sets only the description; every other field keeps its initial value, so such an instance
     * still sorts through compareTo like a full record.
     */
    public InstallationGuideResponse( String description ) {
        this.description = description;
    }
    
    public String getDate() {
        return date;
    }
    
    public int getVehicleModelID() {
        return vehicleModelID;
    }
    
    public String getFileURL() {
        return fileURL;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getMD5() {
        return md5;
    }
    
    public int getLCID() {
        return lcid;
    }
    
    /**
     * Returns the stored array itself rather than a copy, so changes made by the caller are seen
     * by this object too.
     */
    public int[] getArticleCode() {
        return articleCode;
    }
    
    public int[] getArticleFamily() {
        return articleFamily;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( date );
        dest.writeInt( vehicleModelID );
        dest.writeString( fileURL );
        dest.writeString( fileName );
        dest.writeString( md5 );
        dest.writeString( description );
        dest.writeInt( lcid );
        dest.writeIntArray( articleCode );
        dest.writeIntArray( articleFamily );
    }

    public static final Parcelable.Creator<InstallationGuideResponse> CREATOR = new Parcelable.Creator<InstallationGuideResponse>() {
        @Override
        public InstallationGuideResponse createFromParcel( Parcel in ) {
            return new InstallationGuideResponse( in );
        }

        @Override
        public InstallationGuideResponse[] newArray( int size ) {
            return new InstallationGuideResponse[size];
        }
    };

    @Override
    public int compareTo( InstallationGuideResponse another ) {
        // Uses case-sensitive String ordering, so "Zeta" sorts before "alpha"; a null description
        // on either side makes this call throw NullPointerException.
        return getDescription().compareTo( another.getDescription() );
    }
}
