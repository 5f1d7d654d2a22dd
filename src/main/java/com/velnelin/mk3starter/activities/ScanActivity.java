/*
 * Hosts a ScanFragment and returns the code it holds to the calling activity. onCreate adds the
 * fragment under a fixed tag, but only on a fresh start, so a restore does not stack a second
 * copy. The OK handler later finds the fragment by that same tag and puts its getCode() into a
 * CODE extra with RESULT_OK. Cancel, the back key and the up arrow all set RESULT_CANCELED before
 * finishing, and fragment notifications through IFragmentCallbacks are accepted but ignored.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.fragments.ScanFragment;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

/**
 * Hosts the scan fragment and returns the scanned code.
 *
 */
public class ScanActivity extends Activity implements IFragmentCallbacks {

  // Constants ------------------------------------------------------------------------------------------------------------------------------
  private static final String TAG = "ScanActivity";
  /**
   * The same tag is used when the fragment is added in onCreate and when it is looked up in the OK
   * handler. If the two differ, OK finds no fragment and returns no code.
   */
  private static final String TAG_SCAN_FRAGMENT = "SCAN_FRAGMENT"; 

  // Views ----------------------------------------------------------------------------------------------------------------------------------
  private Button btnScanOk = null;                          // The OK button
  private Button btnScanCancel = null;                      // The Cancel button
    
  // Inner classes --------------------------------------------------------------------------------------------------------------------------
  private final View.OnClickListener onButtonClick = (v) -> {
    switch (v.getId()) {
    case R.id.btnScanCancel:
      if (PublicMembers.DEBUG) {
        Toast.makeText(v.getContext(), "Cancel click", Toast.LENGTH_SHORT).show();
      }
      
      // Passing a null intent means the caller receives no extras with the cancel result.
      setResult(Activity.RESULT_CANCELED, null);          
      finish();
      break;
    case R.id.btnScanOk:
      if (PublicMembers.DEBUG) {
        Toast.makeText(v.getContext(), "OK Click", Toast.LENGTH_SHORT).show();
      }          
      // Get the fragment and its code scanned
      ScanFragment scanFragment = (ScanFragment) getFragmentManager().findFragmentByTag(TAG_SCAN_FRAGMENT);
      // If no fragment is found, finish runs without a result being set here. The caller then gets
      // the activity's default result, which is RESULT_CANCELED unless an earlier call changed it.
      if (scanFragment != null) {
        Intent returnIntent = new Intent();
        
        // Add the code scanned
        returnIntent.putExtra("CODE", scanFragment.getCode());
        // The caller reads the scanned value from the CODE extra of this intent.
        setResult(Activity.RESULT_OK, returnIntent);          
      }

      finish();            
      break;
    }
  };
  
  // Activity's override --------------------------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate(...)");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan);
    
    // Get the views
    btnScanOk = (Button) findViewById(R.id.btnScanOk);
    btnScanCancel = (Button) findViewById(R.id.btnScanCancel);      
    
    // Get action bar
    getActionBar().setDisplayHomeAsUpEnabled(true);                
    
    // Hosting the fragment
    if (findViewById(R.id.fragment_container) != null) {
      // However, if we're being restored from a previous state, then we don't need to do anything and should return or else we could end up
      // with overlapping fragments.
      if (savedInstanceState != null) {
        return;
      }                
         
      // Create a new Fragment to be placed in the activity layout
      ScanFragment fragment = new ScanFragment();
     
      // Also add extra data
      fragment.setArguments(getIntent().getExtras());                        
      // Add the fragment to the 'fragment_container' FrameLayout
      getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, TAG_SCAN_FRAGMENT).commit();                
    }
  }
  
  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy()");
    super.onDestroy();
  }
  
  @Override
  protected void onPause() {
    Log.d(TAG, "onPause()");
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    Log.d(TAG, "onResume()");
    super.onResume();
  }
  
  @Override
  protected void onStart() {
    Log.d(TAG, "onStart()");
    // Listeners are attached here, after onCreate has found both buttons.
    super.onStart();
    
    // Set click events
    btnScanOk.setOnClickListener(onButtonClick);
    btnScanCancel.setOnClickListener(onButtonClick);
  }
  
  @Override
  protected void onStop() {
    Log.d(TAG, "onStop()");
    super.onStop();
  }
  
  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed()");
    // Set before super.onBackPressed finishes the activity, so the cancel result is in place when
    // the activity closes. The up arrow also routes here.
    setResult(Activity.RESULT_CANCELED, null);            
    super.onBackPressed();
  }
  
  @Override
  public void onUserInteraction() {
    Log.d(TAG, "onUserInteraction()");
    super.onUserInteraction();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Log.d(TAG, "onCreateOptionsMenu(...)");
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.d(TAG, "onOptionsItemSelected(...)");
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    Log.d(TAG, "onSaveInstanceState(...)");
  }
   
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, String.valueOf(data)));
    super.onActivityResult(requestCode, resultCode, data);
  }

  // IFragmentCallbacks ---------------------------------------------------------------------------------------------------------------------
  @Override
  public void onDataChanged(final FragmentNotifies notify, final Bundle data) { }

 
}
