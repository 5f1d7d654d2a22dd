/*
 * Lets the user enter a code by hand or by scanning it with an external barcode scanner app, then
 * returns that code to the calling activity. onCreate wires both buttons to one listener and shows
 * an optional MESSAGE extra. The scan button launches the scanner with startActivityForResult, and
 * onActivityResult copies the scanned text into the edit field. The OK button returns whatever the
 * field holds as the RESULT extra with RESULT_OK and finishes. The edit field is the only state
 * shared between the scan path and the OK path.
 */
package com.velnelin.mk3starter.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;

public class CodeActivity extends Activity {

	private static final String TAG = CodeActivity.class.getSimpleName();

	/**
	 * Intent action handled by an external scanner app; if none is installed, startScan catches
	 * ActivityNotFoundException and only logs it.
	 */
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	/**
	 * Assigned in onCreate; scanning writes into it and endScan reads from it, so neither may run
	 * before onCreate.
	 */
	private EditText edtCode = null;

	// #region Activity Lyfecicle

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate(...)");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_code);

		ActionBar actionBar = getActionBar();
		// Shows the up arrow; pressing it reaches onOptionsItemSelected, which passes it to the
		// superclass.
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		edtCode = (EditText) findViewById(R.id.edtCode);
		Button btnScan = (Button) findViewById(R.id.btnScan);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		btnScan.setOnClickListener(onButtonClick);
		btnOk.setOnClickListener(onButtonClick);

		// The MESSAGE extra is optional; without extras the label keeps its layout text.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String message = extras.getString("MESSAGE");
			txtMessage.setText(message);
		}

	}

	// #endregion

	// #region Option Menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu(...)");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_camera_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.activity_camera_action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// #endregion

	// #region Event Handlers

	private final View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// One listener serves both buttons and dispatches on the clicked view's id.
			switch (view.getId()) {

			case R.id.btnOk:
				endScan();
				break;

			case R.id.btnScan:
				startScan();
				break;

			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a result for the shared capture request code that returned RESULT_OK is used; a
		// cancelled scan leaves the field as it was.
		if (requestCode == PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY && resultCode == RESULT_OK) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			edtCode.setText(contents);

			Toast toast = Toast.makeText(this, "Content:" + contents +
					" Format:" + format, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void startScan() {
		Log.d(TAG, "startScan()");
		try {
			Intent intent = new Intent(ACTION_SCAN);
			intent.putExtra("SCAN_MODE", "SCAN_MODE");
			// A zero display duration asks the scanner to hand back its result at once instead of
			// showing it first.
			intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);

			startActivityForResult(intent, PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY);
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG, "Scanner not found!");
		}
	}

	private void endScan() {
		// The returned code is the field's text as it stands, possibly empty; it is not validated
		// here.
		String code = edtCode.getText().toString();
		
		Intent data=new Intent();
		data.putExtra("RESULT", code);

		// The caller reads the code from the RESULT extra of this Intent in its own
		// onActivityResult.
		setResult(RESULT_OK, data);
		finish();
	}

	// #endregion

}
