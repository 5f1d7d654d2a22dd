// Stand-in for the map library's MarkerOptions: position, title, snippet and icon of a marker.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng mPosition = null;
    private String mTitle = null;
    private String mSnippet = null;
    private BitmapDescriptor mIcon = null;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /**
     * The icon is stored, but unlike the SDK no getIcon reads it back.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
