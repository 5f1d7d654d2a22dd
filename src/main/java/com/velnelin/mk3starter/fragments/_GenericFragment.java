/*
 * Minimal fragment that inflates the fragment_generic layout and only logs its lifecycle calls,
 * with no state or callbacks of its own.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnelin.mk3starter.R;

public class _GenericFragment extends Fragment
{
	private static final String TAG = "_GenericFragment";

	public _GenericFragment ()
	{
		Log.d(TAG, "GenericFragment()");
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_generic, container, false);
	}

	@Override
	public void onSaveInstanceState (Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		Log.d(TAG, "onSaveInstanceState(...)");
	}

	@Override
	public void onDestroyView ()
	{
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView ();
	}
}
