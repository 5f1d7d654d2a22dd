// Stand-in for the map library's GoogleMap: keeps the camera target and the markers, and writes
// them into its view as text so a person sees where the marker is.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraUpdate mCamera = null;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();

    GoogleMap(TextView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        show();
    }

    /**
     * Unlike the Maps SDK, where addMarker returns a Marker, this returns nothing; it only records
     * the options and rewrites the text.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (mCamera != null)
            text.append(String.format(Locale.US, "Camera %.6f, %.6f zoom %.0f\n", mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom));
        for (MarkerOptions marker : mMarkers)
            text.append(String.format(Locale.US, "Marker %s (%s) at %.6f, %.6f\n", marker.getTitle(), marker.getSnippet(), marker.getPosition().latitude, marker.getPosition().longitude));
        mView.setText(text);
    }

    public static class UiSettings {
        private boolean mMapToolbarEnabled = true;

        /**
         * Only stores the flag; unlike the SDK, no toolbar changes.
         */
        public void setMapToolbarEnabled(boolean enabled) {
            mMapToolbarEnabled = enabled;
        }
    }
}
