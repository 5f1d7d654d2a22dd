/*
 * Builds a list of TMF entries from two resource arrays and shows it through TMFAdapter. Tapping a
 * row returns that row's code to the caller as a RESULT_OK result, then finishes the activity. The
 * action bar's home button acts as Back, so leaving that way goes through onBackPressed and sets
 * no result here.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.TMF;
import com.velnelin.mk3starter.classes.TMFAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the TMF codes with their images; the code picked is returned as the "CODE" extra.
 */
public class TMFActivity extends Activity {

  private static final String TAG = "TMFActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate(...)");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tmf);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    // tmf_codes and tmf_images are parallel arrays matched by index.
    final String[] tmfCodes = getResources().getStringArray(R.array.tmf_codes);
    // The TypedArray is held only while the loop reads resource IDs from it, and is recycled right
    // after.
    TypedArray tmfImages = getResources().obtainTypedArray(R.array.tmf_images);
    List<TMF> tmfList = new ArrayList<>();
    for (int index = 0; index < tmfCodes.length; index++) {
      // The loop runs over tmfCodes.length, so tmf_images needs at least as many entries as
      // tmf_codes; getResourceId gives -1 for an entry that is not a resource reference.
      tmfList.add(new TMF(tmfCodes[index], BitmapFactory.decodeResource(getResources(), tmfImages.getResourceId(index, -1))));
    }
    tmfImages.recycle();

    ListView lstTMF = (ListView) findViewById(R.id.lstTMF);
    lstTMF.setAdapter(new TMFAdapter(this, R.layout.fragment_tmf_row, tmfList));
    // position is used directly as an index into tmfCodes, which matches the tapped row only while
    // TMFAdapter shows tmfList in the order it was built.
    lstTMF.setOnItemClickListener((parent, view, position, id) -> {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("CODE", tmfCodes[position]);
      setResult(Activity.RESULT_OK, returnIntent);
      finish();
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the up arrow enabled in onCreate; returning true marks the item handled
    // so the superclass is not asked.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
