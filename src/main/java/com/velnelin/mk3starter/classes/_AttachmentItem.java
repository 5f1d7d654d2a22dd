/*
 * Exposes a title and a bitmap through getters; the title starts as PublicMembers.Strings.EMPTY
 * and the image as null.
 */
package com.velnelin.mk3starter.classes;

import android.graphics.Bitmap;

/**
 * A titled image shown by _AttachmentAdapter.
 */
public class _AttachmentItem
{
    private String mTitle = PublicMembers.Strings.EMPTY;
    private Bitmap mImage = null;

    public String getTitle()
    {
        return mTitle;
    }

    public Bitmap getImage()
    {
        return mImage;
    }
}
