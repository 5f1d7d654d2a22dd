/*
 * Pairs a description with a bitmap for one photo; both are plain fields with getters and setters,
 * and each constructor logs its call under the TAG label.
 */
package com.velnelin.mk3starter.classes;

import android.graphics.Bitmap;

public class TMF
{
    private static final String TAG = "TMF";
    /**
     * Starts as the empty string and a null image, so an instance made with the no-argument
     * constructor has no bitmap until setImage is called.
     */
    private String mDescription = PublicMembers.Strings.EMPTY;
    private Bitmap mImage = null;

    public TMF()
    {
        Log.d(TAG, "TMF()");
    }

    /**
     * Creates a photo.
     * @param description Identifies photo description.
     * @param image Contains the bitmap representing image reference.
     */
    public TMF(String description, Bitmap image)
    {
        Log.d(TAG, String.format("TMF(%s, ...)", description));
        this.mDescription = description;
        this.mImage = image;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    public void setImage(Bitmap image)
    {
        this.mImage = image;
    }
}
