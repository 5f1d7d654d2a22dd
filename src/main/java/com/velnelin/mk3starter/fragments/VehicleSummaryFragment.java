/*
 * Shows the current dossier's vehicle type, brand, model, motorization and code as text, with a
 * checkbox the user ticks to confirm the vehicle. onCreateView binds the views. onStart fills them
 * from PublicMembers.Data.CurrentDossier and then tells the host activity, through
 * IFragmentCallbacks.onDataChanged with EnableNext, whether Next may be enabled. Ticking the
 * checkbox writes the confirmation back to the dossier and sends the same EnableNext report again.
 * The Next and Back clicks are passed to the host as GoToNextPage and GoToPreviousPage. The host
 * must implement IFragmentCallbacks, which onAttach enforces.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

public class VehicleSummaryFragment extends GenericFragment
{
	private static final String TAG = "VehicleSummaryFragment";

	/**
	 * Host activity, set in onAttach and cleared in onDetach; each notification checks it for
	 * null, so nothing is sent while the fragment is detached.
	 */
	private IFragmentCallbacks mCallbacks = null;

	private TextView txtVehicleType = null;
	private TextView txtVehicleBrand = null;
	private TextView txtVehicleModel = null;
	private TextView txtVehicleMotorization = null;
	private TextView txtVehicleCode = null;
	private CheckBox chkConfirmVehicle = null;

	public VehicleSummaryFragment()
	{
		Log.d(TAG, "VehicleSummaryFragment()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		View view = inflater.inflate(R.layout.fragment_vehicle_summary, container, false);
		txtVehicleType = (TextView) view.findViewById(R.id.txtVehicleType);
		txtVehicleBrand = (TextView) view.findViewById(R.id.txtVehicleBrand);
		txtVehicleModel = (TextView) view.findViewById(R.id.txtVehicleModel);
		txtVehicleMotorization = (TextView) view.findViewById(R.id.txtVehicleMotorization);
		txtVehicleModel = (TextView) view.findViewById(R.id.txtVehicleModel);
		txtVehicleCode = (TextView) view.findViewById(R.id.txtVehicleCode);
		chkConfirmVehicle = (CheckBox) view.findViewById(R.id.chkConfirmVehicle);

		return view;
	}

	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart()");
		super.onStart();

		// The listener is attached here rather than in onCreateView, so it is set again on every
		// start after the views exist.
		chkConfirmVehicle.setOnClickListener(chkConfirmVehicle_OnClickListener);

		// Must run before enableNext below, because enableNext reads the text and checked state
		// that restoreData has just written into the views.
		restoreData();

		if (mCallbacks != null)
		{
			Bundle b = new Bundle();
			// The host reads the "ENABLED" key; the checkbox listener sends the same key, so both
			// paths report identically.
			b.putBoolean("ENABLED", enableNext());

			mCallbacks.onDataChanged(FragmentNotifies.EnableNext, b);
		}
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume()");
		super.onResume();


	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		Log.d(TAG, "onSaveInstanceState(...)");
		super.onSaveInstanceState(bundle);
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

		// Fails at attach time rather than later, when mCallbacks would be used.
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

		mCallbacks = null;
	}

	/**
	 * The null checks let this run before the views are bound, leaving those views untouched; the
	 * values come from the shared dossier, so they survive the fragment being recreated.
	 */
	private void restoreData()
	{
		Log.d(TAG, "restoreData()");

		if (txtVehicleType != null)
			txtVehicleType.setText(PublicMembers.Data.CurrentDossier.getVehicleTypeDescription());
		if (txtVehicleBrand != null)
			txtVehicleBrand.setText(PublicMembers.Data.CurrentDossier.getVehicleBrandDescription());
		if (txtVehicleModel != null)
			txtVehicleModel.setText(PublicMembers.Data.CurrentDossier.getVehicleModelDescription());
		if (txtVehicleMotorization != null)
			txtVehicleMotorization.setText(PublicMembers.Data.CurrentDossier.getVehicleMotorizationDescription());
		if (txtVehicleCode != null)
			txtVehicleCode.setText(PublicMembers.Data.CurrentDossier.getVehicleCodeDescription());
		// setChecked does not fire the OnClickListener, so restoring the state does not write it
		// back to the dossier a second time.
		if (chkConfirmVehicle != null)
			chkConfirmVehicle.setChecked(PublicMembers.Data.CurrentDossier.isVehicleConfirmed());
	}

	/**
	 * True only when the box is ticked and all five texts are non-empty; for example, a ticked box
	 * with an empty code text gives false. It dereferences the views without null checks, so call
	 * it only after onCreateView.
	 */
	public boolean enableNext()
	{
		return (chkConfirmVehicle.isChecked()
				&& !TextUtils.isEmpty(txtVehicleType.getText())
				&& !TextUtils.isEmpty(txtVehicleBrand.getText())
				&& !TextUtils.isEmpty(txtVehicleModel.getText())
				&& !TextUtils.isEmpty(txtVehicleMotorization.getText())
				&& !TextUtils.isEmpty(txtVehicleCode.getText()));
	}

	@Override
	public void onNextClicked()
	{
		super.onNextClicked();

		// Inform the host activity about user's action
		if (mCallbacks != null)
			mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);

		return;
	}

	@Override
	public void onBackClicked()
	{
		super.onBackClicked();

		// Inform the host activity about user's action
		if (mCallbacks != null)
			mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);

		return;
	}

	private final View.OnClickListener chkConfirmVehicle_OnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The click listener runs after the checkbox has toggled, so isChecked already gives
			// the new state; storing it in the dossier lets restoreData bring it back later.
			PublicMembers.Data.CurrentDossier.setVehicleConfirmed(chkConfirmVehicle.isChecked());

			if (mCallbacks != null)
			{
				Bundle b = new Bundle();
				b.putBoolean("ENABLED", enableNext());

				mCallbacks.onDataChanged(FragmentNotifies.EnableNext, b);
			}
		}
	};
}
