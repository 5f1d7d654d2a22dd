// Stand-in for the map library's MapFragment: no map tiles, a plain text view that shows the camera
// target and the markers of the GoogleMap it hands to onMapReady once its view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private GoogleMap mMap = null;
    private OnMapReadyCallback mCallback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        mMap = new GoogleMap(view);
        if (mCallback != null) mCallback.onMapReady(mMap);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mCallback = callback;
        if (mMap != null) callback.onMapReady(mMap);
    }
}
