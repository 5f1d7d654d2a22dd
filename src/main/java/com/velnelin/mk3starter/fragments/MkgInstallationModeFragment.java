/*
 * Shows one wizard page where the user picks one of two MKG installation modes with radio buttons,
 * keeping the choice in the shared static PublicMembers.Data.MKG.InstallationMode rather than in
 * the fragment. onAttach requires the host activity to implement IFragmentCallbacks, onCreateView
 * binds the views, and onStart wires the listener, restores the buttons from the shared mode and
 * reports whether Next may be enabled. A changed selection rewrites the shared mode and sends a
 * fresh EnableNext notification. Next and Back presses are forwarded to the host as page
 * navigation notifications.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.MkgInstallationModes;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

public class MkgInstallationModeFragment extends GenericFragment
{
	private static final String TAG = "MkgInstallationModeFragment";
	
	// Variables & constants ----------------------------------------------------------------------------------------------------------------------------
	
	private Context mContext = null;
	/**
	 * Host activity set in onAttach and cleared in onDetach; every notification checks it for
	 * null, so nothing is sent while detached.
	 */
	private IFragmentCallbacks mCallbacks = null;
	
	// UI members ---------------------------------------------------------------------------------------------------------------------------------
	
	private RadioGroup rdgInstallationMode = null;
	private RadioButton rdbContextual = null;
	private RadioButton rdbDeferred = null;
	
	// Events handling ----------------------------------------------------------------------------------------------------------------------------
	
	private RadioGroup.OnCheckedChangeListener rdgInstallationMode_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			Log.d(TAG, "onCheckedChanged(...)");
			
			// Resolves the checked id back to a button within the group; if the result is neither
			// known button, the shared mode is left as it was.
			RadioButton rdbSelected = (RadioButton)group.findViewById(rdgInstallationMode.getCheckedRadioButtonId());
			if (rdbSelected == rdbContextual)
			{
				PublicMembers.Data.MKG.InstallationMode = MkgInstallationModes.Contextual;
				rdbContextual.setChecked(true);
			}
			else if (rdbSelected == rdbDeferred)
			{
				PublicMembers.Data.MKG.InstallationMode = MkgInstallationModes.Deferred;
				rdbDeferred.setChecked(true);
			}
			
			if (mCallbacks != null)
			{
				Bundle bundle = new Bundle();
	      	    // The host reads the ENABLED flag from the bundle; its value is recomputed from
	      	    // the mode just stored, so Next follows the selection.
	      	    bundle.putBoolean("ENABLED", enableNext());
	      	    mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
			}
		}
	};

	// Constructor(s) -----------------------------------------------------------------------------------------------------------------------------
  	
	/**
	 * Constructor of the class.
	 */
	public MkgInstallationModeFragment()
	{
		Log.d(TAG, "MkgInstallationModeFragment()");
	}

	// Fragment overrides -------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		
		// The view is not attached to the container here; the fragment framework attaches it.
		View view = inflater.inflate(R.layout.fragment_installation_mode_mkg, container, false);
		
		mContext = getActivity();
		
		// Initialize UI members
		rdgInstallationMode = (RadioGroup)view.findViewById(R.id.rdgInstallationMode);
		rdbContextual = (RadioButton)view.findViewById(R.id.rdbContextual);
		rdbDeferred = (RadioButton)view.findViewById(R.id.rdbDeferred);
		
		return view;
	}
	
	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart()");
		
		super.onStart();
		
		// The listener is attached before restoreData, so checking a restored button fires the
		// listener, which writes the same mode back and sends an EnableNext notification ahead of
		// the one sent just below.
		rdgInstallationMode.setOnCheckedChangeListener(rdgInstallationMode_onCheckedChangeListener);
		restoreData();
		
		// Reports the Next state for the restored data even when restoreData checked nothing, such
		// as when the mode is Unknown.
		if (mCallbacks != null)
		{
			Bundle bundle = new Bundle();
      	    bundle.putBoolean("ENABLED", enableNext());
      	    mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Log.d(TAG, "onViewCreated(...)");
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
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
		
		// Fails fast on attach, because every notification this page sends goes through the host's
		// callbacks.
		if (!(activity instanceof IFragmentCallbacks))
	      	throw new ClassCastException("Activity must implement PageFragmentCallbacks");

	    mCallbacks = (IFragmentCallbacks)activity;
	}
	
	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach()");
		super.onDetach();
		
		mCallbacks = null;
	}

	// Private methods ----------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Restores data to UI.
	 */
	private void restoreData()
	{
		Log.d(TAG, "restoreData()");
	
		// The buttons exist only after onCreateView has run, so restoring before then does
		// nothing.
		if ((rdbContextual != null) && (rdbDeferred != null))
		{
			switch (PublicMembers.Data.MKG.InstallationMode)
			{
				case Contextual:
					rdbContextual.setChecked(true);
					break;
				
				case Deferred:
					rdbDeferred.setChecked(true);
					break;
				
				// Unchecks both buttons so no mode appears chosen; the Next state then depends
				// only on the DEBUG flag.
				case Unknown:
				default:
					rdbContextual.setChecked(false);
					rdbDeferred.setChecked(false);
					break;
			}
		}
	}
	
	// Public interface ---------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Determines whether the Next button must be enabled taking the current data into account.
	 * 
	 * @return True to enable the Next button; false, otherwise.
	 */
	public boolean enableNext()
	{
		// DEBUG forces Next on; otherwise any chosen mode enables it, so Unknown with DEBUG false
		// returns false and Contextual returns true.
		return PublicMembers.DEBUG || PublicMembers.Data.MKG.InstallationMode != MkgInstallationModes.Unknown;
	}
	
	/**
	 * Called when the Next button is pressed.
	 */
	@Override
	public void onNextClicked()
	{
		super.onNextClicked();
		
		if (mCallbacks != null)
		{
			// No bundle is needed; the notification kind alone tells the host to advance a page.
			mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
		}
	}

	/**
	 * Called when the Back button is pressed.
	 */
	@Override
	public void onBackClicked()
	{
		super.onBackClicked();
		
		if (mCallbacks != null)
		{
			// Same as Next, but asks the host to return to the previous page; the shared mode is
			// kept.
			mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
		}
	}
}
