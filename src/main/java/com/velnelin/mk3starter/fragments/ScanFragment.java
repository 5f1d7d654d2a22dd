/*
 * A page with a code field that is filled from the arguments when first created, typed by hand, or
 * set by a scan started from its button. A scan result arrives through onActivityResult and
 * replaces the field's text. getCode reads the field on demand, so it returns whatever the field
 * holds at that moment.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;

/**
 * Shows a message and a code field, prefilled from the CODE argument, that is typed or scanned.
 * TITLE, when given, becomes the activity's title.
 */
public class ScanFragment extends ScanGenericFragment
{
	private static final String TAG = "ScanFragment";

	private EditText edtScanCode = null;

	public ScanFragment()
	{
		Log.d(TAG, "ScanFragment()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		View view = inflater.inflate(R.layout.fragment_scan, container, false);
		TextView txtScanMessage = (TextView) view.findViewById(R.id.txtScanMessage);
		edtScanCode = (EditText) view.findViewById(R.id.edtScanCode);
		ImageButton btnScanCode = (ImageButton) view.findViewById(R.id.btnScanCode);

		Bundle arguments = getArguments();
		// Without arguments, the title, message and code are left as the activity and layout
		// already have them.
		if (arguments != null)
		{
			if (!TextUtils.isEmpty(arguments.getString("TITLE")))
				getActivity().setTitle(arguments.getString("TITLE"));
			txtScanMessage.setText(arguments.getString("MESSAGE"));
			// A restored field keeps what was typed before.
			if (savedInstanceState == null)
				edtScanCode.setText(arguments.getString("CODE"));
		}

		// The button's own ID is passed to startScan, and onActivityResult accepts only results
		// whose EXTRA_DATA equals that same ID.
		btnScanCode.setOnClickListener(v -> startScan(R.id.btnScanCode, getActivity()));

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.d(TAG, String.format("onActivityResult(%d, %d, ...)", requestCode, resultCode));

		// All three conditions must hold. The check on RESULT_OK comes before the intent is read,
		// so a cancelled scan with a null intent is skipped without touching it. A missing
		// EXTRA_DATA reads as -1, which never equals the button ID.
		if (requestCode == PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY && resultCode == Activity.RESULT_OK
				&& intent.getIntExtra("EXTRA_DATA", -1) == R.id.btnScanCode)
			edtScanCode.setText(intent.getStringExtra("SCAN_RESULT"));
	}

	/**
	 * The code typed or scanned.
	 */
	public String getCode()
	{
		// Before onCreateView the field is null, and the empty string is returned instead.
		return edtScanCode != null ? edtScanCode.getText().toString() : PublicMembers.Strings.EMPTY;
	}
}
