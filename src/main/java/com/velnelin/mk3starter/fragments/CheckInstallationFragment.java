/*
 * Shows a checklist of installation checks and tells the hosting activity whether every item is
 * ticked, so the host can enable its Next step. The items live in the shared static list
 * Data.CheckInstallations. onCreateView seeds that list from a string array resource only when it
 * is empty and hands it to a CheckInstallationAdapter, so ticks survive the view being rebuilt.
 * Row clicks, the adapter's button callback and onStart each recompute enableNext and send the
 * result as an EnableNext notification with a boolean "ENABLED" extra. The callback reference is
 * taken in onAttach and cleared in onDetach.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.CheckInstallation;
import com.velnelin.mk3starter.classes.CheckInstallationAdapter;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

import java.util.ArrayList;

import static com.velnelin.mk3starter.classes.PublicMembers.Data;

public class CheckInstallationFragment extends GenericFragment implements ICustomButtonListener {

    private static final String TAG = "CheckInstallationFragment";
    private Context mContext = null;
    private IFragmentCallbacks mCallbacks = null;

    private ListView lstCheckInstallation = null;
    private CheckInstallationAdapter mCheckInstallationAdapter = null;

    public CheckInstallationFragment() {
        Log.d(TAG, "CheckInstallationFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");

        View rootView = inflater.inflate(R.layout.fragment_check_installation, container, false);

        mContext = this.getActivity();

        lstCheckInstallation = (ListView) rootView.findViewById(R.id.lstCheckInstallation);
        // Must run before the adapter is built: loading can replace Data.CheckInstallations with a
        // new list object, and the adapter receives whichever object the field holds at that
        // moment.
        loadCheckInstallationItems();

        // Adapter
        mCheckInstallationAdapter = new CheckInstallationAdapter(mContext, R.layout.fragment_checkinstallation_row, Data.CheckInstallations);
        lstCheckInstallation.setAdapter(mCheckInstallationAdapter);

        return rootView;
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart()");

        super.onStart();

        //
        // Ripristina i dati salvati
        //
        restoreData();

        //
        // Event Handlers
        //
        lstCheckInstallation.setOnItemClickListener(lstCheckInstallation_OnItemClickListener);
        // Routes the adapter's per-row button clicks to onButtonClickListner below.
        mCheckInstallationAdapter.setCustomButtonListner(this);

        // Sends the current state on every start, so the host's Next control matches items ticked
        // during an earlier visit.
        if (mCallbacks != null) {
            Bundle oBundle = new Bundle();
            oBundle.putBoolean("ENABLED", enableNext());

            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, oBundle);
        }
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated(...)");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState(...)");
    }

    @Override
    public void onDestroyView(){
        Log.d(TAG, "onDestroyView()");

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");

        super.onAttach(activity);
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach(){
        Log.d(TAG, "onDetach()");

        super.onDetach();

        // After detach the handlers' null checks skip notifying the host.
        mCallbacks = null;
    }

    //
    // Event Handlers
    //
    private final AdapterView.OnItemClickListener lstCheckInstallation_OnItemClickListener = (adapterView, view, position, id) -> {
        CheckInstallation oLastSelected = mCheckInstallationAdapter.getItem(position);
        // Toggles the model item inside the shared static list, so the tick outlives this
        // fragment; notifyDataSetChanged then redraws the rows.
        oLastSelected.setChecked(!oLastSelected.isChecked());

        mCheckInstallationAdapter.notifyDataSetChanged();

        if (mCallbacks != null) {
            Bundle oBundle = new Bundle();
            oBundle.putBoolean("ENABLED", enableNext());

            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, oBundle);
        }
    };

    @Override
    public void onButtonClickListner(int position, Object value) {
        // value is cast to CheckInstallation, so the adapter must pass that type; the item itself
        // is not changed here, only the rows are redrawn and EnableNext re-sent.
        CheckInstallation checkInstallation = (CheckInstallation) value;

        if (PublicMembers.DEBUG) {
            Toast.makeText(mContext, "Item Button clicked: #" + position + " [" + checkInstallation.getDescription()+ "]", Toast.LENGTH_SHORT).show();
        }

        mCheckInstallationAdapter.notifyDataSetChanged();

        if (mCallbacks != null){
            Bundle oNotifyData = new Bundle();
            oNotifyData.putBoolean("ENABLED", enableNext());

            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, oNotifyData);
        }
    }

    //
    // Private Methods
    //
    private void restoreData(){
        // Only logs; nothing is read back.
        Log.d(TAG, "restoreData()");
    }

    /**
     * Seeds the list once: if it already has items they are kept with their ticks; otherwise it
     * gets one unticked item per string in R.array.checkinstallation_items, in array order.
     */
    private void loadCheckInstallationItems(){
        Log.d(TAG, "loadCheckInstallationItems()");

        //
        // Carica la lista di tutti i Check
        //
        if (Data.CheckInstallations.size() == 0) {
            Data.CheckInstallations = new ArrayList<CheckInstallation>();
            String[] arrayNames = getResources().getStringArray(R.array.checkinstallation_items);
            for (String checkInstallationName : arrayNames) {
                CheckInstallation oCheckInstallation = new CheckInstallation(checkInstallationName, false);
                Data.CheckInstallations.add(oCheckInstallation);
            }
        }
    }

    /**
     * True only when the list is non-null, non-empty and every item is ticked; for example, three
     * items with two ticked gives false, and an empty list also gives false.
     */
    public boolean enableNext() {
        if (Data.CheckInstallations == null || Data.CheckInstallations.size() == 0) {
            return false;
        }

        for (CheckInstallation oModel : Data.CheckInstallations) {
            if (!oModel.isChecked()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // Forwards the Next click to the host; the null check skips it once onDetach has cleared
        // mCallbacks.
        if (mCallbacks != null){
            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
        }
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();

        if (mCallbacks != null){
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
        }
    }
}
