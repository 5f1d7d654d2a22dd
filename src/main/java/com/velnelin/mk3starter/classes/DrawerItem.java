/*
 * Holds the data of one drawer row. The counter stays hidden with the text "0" unless the
 * four-argument constructor supplies other values. After construction, only the title and the
 * count can be changed.
 */
package com.velnelin.mk3starter.classes;

/**
 * One row of a navigation drawer: a title, an icon and an optional counter.
 */
public class DrawerItem
{
    private String mTitle = PublicMembers.Strings.EMPTY;
    private int mIcon = 0;
    private boolean mCounterVisible = false;
    /**
     * The count is text, so the row can show any string given, not only a number.
     */
    private String mCount = "0";

    public DrawerItem(String title, int icon)
    {
        this.mTitle = title;
        this.mIcon = icon;
    }

    /**
     * Sets title and icon through the two-argument constructor first, then overrides the counter
     * defaults.
     */
    public DrawerItem(String title, int icon, boolean counterVisible, String count)
    {
        this(title, icon);
        this.mCounterVisible = counterVisible;
        this.mCount = count;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public int getIcon()
    {
        return mIcon;
    }

    public boolean getCounterVisibility()
    {
        return mCounterVisible;
    }

    public String getCount()
    {
        return mCount;
    }

    public void setCount(String count)
    {
        this.mCount = count;
    }
}
