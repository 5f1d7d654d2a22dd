/*
 * Shows the last known position of the scanned MK0 device on a Google map, with a button to leave
 * for a new dossier. onCreateView adds a MapFragment through the child fragment manager and
 * requests the map asynchronously. onMapReady then centres the camera on the first entry of
 * PublicMembers.Data.MK0.LastPositions and drops a marker there, labelled with the serial and a
 * converted date. Next is always reported as disabled; Next sends Finish and Back returns to the
 * previous page.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.LastPositionResponse;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

public class Mk0MapFragment extends GenericFragment implements OnMapReadyCallback
{
    private final static String TAG = Mk0MapFragment.class.getSimpleName();

    private Context mContext = null;
    private Button btnExitFromMap = null;
    private IFragmentCallbacks mCallbacks = null;
    /**
     * Set only in onMapReady, so it stays null until the map has been delivered.
     */
    private GoogleMap mMap = null;
    private MapFragment mMapFragment = null;

    public Mk0MapFragment()
    {
        Log.d(TAG, "CheckInstallationFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        btnExitFromMap = (Button) rootView.findViewById(R.id.btnExitFromMap);
        mContext = getActivity();
        // A new MapFragment replaces whatever is in R.id.map each time the view is built.
        mMapFragment = new MapFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.map, mMapFragment);
        fragmentTransaction.commit();
        // The map arrives later through the callback, so all camera and marker work happens in
        // onMapReady, not here.
        mMapFragment.getMapAsync(this::onMapReady);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated(...)");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart()");
        super.onStart();
        restoreData();
        // Attached on every start; the exit button sends StartNewDossier to the host.
        btnExitFromMap.setOnClickListener(onButtonClick);
        if (mCallbacks != null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");
    }

    @Override
    public void onDestroyView()
    {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        if (!(activity instanceof IFragmentCallbacks))
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach()
    {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Always false: this page is left through its own button or Back, so onStart tells the host to
     * keep Next off.
     */
    public boolean enableNext()
    {
        return false;
    }

    private void restoreData()
    {
        Log.d(TAG, "restoreData()");
    }

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.Finish, null);
    }

    @Override
    public void onBackClicked()
    {
        super.onBackClicked();
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }

    private final View.OnClickListener onButtonClick = view ->
    {
        switch (view.getId())
        {
            case R.id.btnExitFromMap:
            {
                if (mCallbacks != null)
                    mCallbacks.onDataChanged(FragmentNotifies.StartNewDossier, null);
                break;
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        // Hides the map toolbar that the map shows when a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // With no stored positions the map keeps its default view and gets no marker.
        if (PublicMembers.Data.MK0.LastPositions.size() > 0)
        {
            // Only the first position is shown, even when the list holds more.
            LastPositionResponse lastPosition = PublicMembers.Data.MK0.LastPositions.get(0);
            // Coordinates are read with index 1 as latitude and index 0 as longitude, so {9.19,
            // 45.46} gives LatLng(45.46, 9.19).
            LatLng location = new LatLng(lastPosition.getCoordinates()[1], lastPosition.getCoordinates()[0]);

            // Centre and zoom level 15 are applied in one move, without animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));

            BitmapDescriptor markerIcon =
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher);

            // The position's date passes through DateTimeHelper.ConvertFromUtcToLocal, and the
            // result becomes the marker snippet shown under the serial title.
            String localDateTime = HelperFunctions.DateTimeHelper.ConvertFromUtcToLocal(lastPosition.getDate());

            mMap.addMarker(new MarkerOptions()
                    .position(location)
                    .title(lastPosition.getSn())
                    .snippet(localDateTime)
                    .icon(markerIcon));
        }
    }
}
