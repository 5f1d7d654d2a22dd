package com.velnelin.mk3starter.fragments;

import android.app.Fragment;

public class GenericFragment extends Fragment {
    protected static final String TAG = "GenericFragment";

    /**
     * Method called when user click Next Button on Activity
     */
    public void onNextClicked() {}

    /**
     * Method called when user click Back Button on Activity
     */
    public void onBackClicked() {}
}
