/*
 * Binds three length-limited fields to the plate, VIN and odometer of
 * PublicMembers.Data.CurrentDossier. onStart copies the dossier into the fields, then one shared
 * TextWatcher writes all three trimmed fields back on every edit. After each write, the host's
 * IFragmentCallbacks is told whether Next may be enabled. Next and Back become page-change
 * notifications to the same host. The watcher is attached in onStart and removed in onStop, so
 * edits reach the dossier only while the page is started.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

/**
 * Wizard page where the fitter enters the vehicle's plate, VIN and odometer. They are kept in the
 * current dossier, which EndFragment shows and uploads.
 */
public class VehicleIdentificationFragment extends GenericFragment
{
	private static final String TAG = "VehicleIdentificationFragment";

	private IFragmentCallbacks mCallbacks = null;

	private EditText edtNumPlate = null;
	private EditText edtVIN = null;
	private EditText edtOdometer = null;

	public VehicleIdentificationFragment()
	{
		Log.d(TAG, "VehicleIdentificationFragment()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		View view = inflater.inflate(R.layout.fragment_vehicle_identification, container, false);
		edtNumPlate = (EditText) view.findViewById(R.id.edtNumPlate);
		edtVIN = (EditText) view.findViewById(R.id.edtVIN);
		edtOdometer = (EditText) view.findViewById(R.id.edtOdometer);

		// The filters cap input at the same maxima that enableNext checks. Only the lower bounds
		// can keep Next disabled: the minimum plate length, the exact VIN length and a non-empty
		// odometer.
		edtNumPlate.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PublicMembers.MAX_PLATE_LENGTH) });
		edtVIN.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PublicMembers.VIN_LENGTH) });
		edtOdometer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PublicMembers.MAX_ODOMETER_LENGTH) });

		return view;
	}

	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart()");
		super.onStart();

		// Restored before the watcher is attached, so restoring does not write back.
		edtNumPlate.setText(PublicMembers.Data.CurrentDossier.getNumPlate());
		edtVIN.setText(PublicMembers.Data.CurrentDossier.getVin());
		edtOdometer.setText(PublicMembers.Data.CurrentDossier.getOdometer());

		edtNumPlate.addTextChangedListener(onTextChanged);
		edtVIN.addTextChangedListener(onTextChanged);
		edtOdometer.addTextChangedListener(onTextChanged);

		// Reports once on start because no text change has fired yet; a dossier that already holds
		// valid values enables Next at once.
		notifyEnableNext();
	}

	@Override
	public void onStop()
	{
		Log.d(TAG, "onStop()");
		super.onStop();

		// Without these removals, a stop followed by a start would register the same watcher
		// twice, and every edit would be handled twice.
		edtNumPlate.removeTextChangedListener(onTextChanged);
		edtVIN.removeTextChangedListener(onTextChanged);
		edtOdometer.removeTextChangedListener(onTextChanged);
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d(TAG, "onAttach()");
		super.onAttach(activity);

		// Checking here makes a wrong host fail as soon as the fragment attaches, not at its first
		// notification.
		if (!(activity instanceof IFragmentCallbacks))
		{
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (IFragmentCallbacks) activity;
	}

	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach()");
		super.onDetach();
		// Cleared so that any notification after detach is skipped by the null checks.
		mCallbacks = null;
	}

	/**
	 * Reads the dossier, not the views, so it also answers before the views exist.
	 */
	public boolean enableNext()
	{
		String plate = PublicMembers.Data.CurrentDossier.getNumPlate();
		String vin = PublicMembers.Data.CurrentDossier.getVin();
		String odometer = PublicMembers.Data.CurrentDossier.getOdometer();

		// All three values must be non-null. The VIN must be exactly VIN_LENGTH characters, so a
		// VIN one character short keeps Next disabled even when the plate and odometer are valid.
		// An empty odometer fails the length() > 0 test.
		return plate != null && plate.length() >= PublicMembers.MIN_PLATE_LENGTH && plate.length() <= PublicMembers.MAX_PLATE_LENGTH
				&& vin != null && vin.length() == PublicMembers.VIN_LENGTH
				&& odometer != null && odometer.length() > 0 && odometer.length() <= PublicMembers.MAX_ODOMETER_LENGTH;
	}

	private void notifyEnableNext()
	{
		// With no host attached, the state is neither computed nor sent.
		if (mCallbacks != null)
		{
			Bundle b = new Bundle();
			// The host reads the result under the ENABLED key of an EnableNext notification.
			b.putBoolean("ENABLED", enableNext());

			mCallbacks.onDataChanged(FragmentNotifies.EnableNext, b);
		}
	}

	@Override
	public void onNextClicked()
	{
		// super runs first, then the host is asked to move forward; with no host attached, the
		// page does not change.
		super.onNextClicked();

		if (mCallbacks != null)
			mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
	}

	@Override
	public void onBackClicked()
	{
		super.onBackClicked();

		if (mCallbacks != null)
			mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
	}

	private final TextWatcher onTextChanged = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s)
		{
			// The watcher does not know which field changed, so it rewrites all three. Trimming
			// means " 12345 " is stored as "12345", and a field holding only spaces stores an
			// empty string.
			PublicMembers.Data.CurrentDossier.setNumPlate(edtNumPlate.getText().toString().trim());
			PublicMembers.Data.CurrentDossier.setVin(edtVIN.getText().toString().trim());
			PublicMembers.Data.CurrentDossier.setOdometer(edtOdometer.getText().toString().trim());

			notifyEnableNext();
		}
	};
}
