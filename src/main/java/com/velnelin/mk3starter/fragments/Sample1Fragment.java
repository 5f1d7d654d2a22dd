/*
 * Inflates the fragment_sample_1 layout and otherwise only logs its constructor and lifecycle
 * calls; it keeps no state and sends nothing to the host activity.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;

/// <summary>
/// Fragment "Sample 1"
/// </summary>
public class Sample1Fragment extends Fragment {
    private static final String TAG = Sample1Fragment.class.getSimpleName();

    /*//region Empty Constructor*/

    // Empty constructor required for fragment subclasses
    public Sample1Fragment() {
        Log.d(TAG, "Sample1Fragment()");
    }
    /*//endregion Empty Constructor*/

    /*//region Override Methods*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_sample_1, container, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");

        super.onDestroyView();
    }

    /*//endregion Override Methods*/
}
