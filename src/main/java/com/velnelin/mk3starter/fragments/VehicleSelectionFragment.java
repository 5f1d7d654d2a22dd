/*
 * Drives one page where the user narrows a vehicle down through five cascading spinners (type,
 * brand, model, motorization, code), or ticks a box marking the vehicle as unidentified. Each
 * level's choices come from a web request whose URL carries the id of the item selected one level
 * up. The JSON reply is sorted, given a leading "-- None --" entry with id 0, stored in the shared
 * PublicMembers.Data lists and bound to the spinner. Picking an item clears every level below it
 * before the next level is requested, and after each change the host activity is told through
 * IFragmentCallbacks whether Next may be enabled. mCurrentRequest records which level is in
 * flight, so the reply parser and the no-network retry both act on the right list.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.activities.MainActivity;
import com.velnelin.mk3starter.classes.AsyncTaskWebServiceGet;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.VehicleSelectionResponse;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.ITaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements ITaskListener so the AsyncTaskWebServiceGet created in startWebRequest reports back
 * through onTaskStarted and onTaskFinished. The selection state lives in PublicMembers.Data rather
 * than in this fragment, which lets restoreData rebuild every spinner after the view is recreated.
 */
public class VehicleSelectionFragment extends GenericFragment implements ITaskListener {

    private static final String TAG = VehicleSelectionFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach. Every notification checks it for null first, so
     * nothing is sent while the fragment is detached.
     */
    private IFragmentCallbacks mCallbacks = null;

    private Spinner spnVehicleType = null;
    private Spinner spnVehicleBrand = null;
    private Spinner spnVehicleModel = null;
    private Spinner spnVehicleMotorization = null;
    private Spinner spnVehicleCode = null;
    private CheckBox chkUnidentifiedVehicle = null;

    /**
     * Created lazily on the first onTaskStarted and reused for later requests. onTaskFinished
     * dismisses it once the reply has been parsed.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * True means onStart fetches vehicle types from the server instead of restoring from
     * PublicMembers.Data. It is written to the saved instance state, and onSaveInstanceState
     * forces it back to true when it cancels a request that had not finished.
     */
    private boolean mFirstRequest = true;
    /**
     * Holds only the most recently started task. Each call to startWebRequest replaces it, and
     * onSaveInstanceState reads it to cancel a pending or running request.
     */
    private AsyncTaskWebServiceGet mAsyncTaskWebServiceGet = null;
    /**
     * The level whose reply is awaited. Callers set it before startWebRequest so parseResponse
     * fills the matching list and the retry handler rebuilds the same URL. It stays Unknown until
     * the first request, and neither parseResponse nor the retry handler has a branch for Unknown.
     */
    private Requests mCurrentRequest = Requests.Unknown;

    // *****************************************************************************************
    // Costruttore
    // *****************************************************************************************
    public VehicleSelectionFragment() {
        Log.d(TAG, "VehicleSelectionFragment()");
    }

    /**
     * Looks up the five spinners and the checkbox, then decides whether onStart will fetch again.
     * A fetch happens only when both the restored flag and the FORWARD argument are true;
     * getBoolean yields false when FORWARD is absent, but getArguments() itself must not be null.
     * For example, with FORWARD false the flag becomes false, and onStart restores from the shared
     * lists instead.
     */
    @Override
    // *****************************************************************************************
    // onCreateView
    // *****************************************************************************************
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout.fragment_vehicle_selection, container, false);

        spnVehicleType = rootView.findViewById(R.id.spnVehicleType);
        spnVehicleBrand = rootView.findViewById(R.id.spnVehicleBrand);
        spnVehicleModel = rootView.findViewById(R.id.spnVehicleModel);
        spnVehicleMotorization = rootView.findViewById(R.id.spnVehicleMotorization);
        spnVehicleCode = rootView.findViewById(R.id.spnVehicleCode);
        chkUnidentifiedVehicle = rootView.findViewById(R.id.chkUnidentifiedVehicle);

        // Without saved state the field keeps its current value. That is true for a new instance
        // and false once onStart has issued the first request on this instance.
        if (savedInstanceState != null) mFirstRequest = savedInstanceState.getBoolean("mFirstRequest");
        boolean _Forward = getArguments().getBoolean("FORWARD");

        mFirstRequest = mFirstRequest && _Forward;

        // Return the fragment view/layout
        return rootView;
    }

    /**
     * Listeners are attached before any data is loaded, so selections made by restoreData or by a
     * reply reach the same handlers. The handlers filter those selections out with their event
     * counter and the user-interaction check. After loading, the current Next enablement is
     * reported.
     */
    @Override
    // *****************************************************************************************
    // onStart
    // *****************************************************************************************
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        Log.d(TAG, "mFirstRequest = " + mFirstRequest);

        // --------------------------------------------------------------------------------------------
        // Subscribe to events
        // --------------------------------------------------------------------------------------------
        Log.d(TAG, "Prima di sottoscrivere gli eventi degli Spinner ... ");
        spnVehicleType.setOnItemSelectedListener(spnVehicleType_OnItemSelectedListener);
        spnVehicleBrand.setOnItemSelectedListener(spnVehicleBrand_OnItemSelectedListener);
        spnVehicleModel.setOnItemSelectedListener(spnVehicleModel_OnItemSelectedListener);
        spnVehicleMotorization.setOnItemSelectedListener(spnVehicleMotorization_OnItemSelectedListener);
        spnVehicleCode.setOnItemSelectedListener(spnVehicleCode_OnItemSelectedListener);
        chkUnidentifiedVehicle.setOnCheckedChangeListener(chkUnidentifiedVehicle_OnCheckedChangeListener);
        Log.d(TAG, "Dopo aver sottoscritto gli eventi degli Spinner ... ");
        // --------------------------------------------------------------------------------------------

        // --------------------------------------------------------------------------------------------
        // Requests
        // --------------------------------------------------------------------------------------------
        if (mFirstRequest) {
            // Cleared before the request starts, so a later onStart on this instance restores data
            // instead of fetching again, unless onSaveInstanceState resets the flag.
            mFirstRequest = false;
            // Set before the request so that both the reply and any retry after the no-network
            // dialog are handled as vehicle types.
            mCurrentRequest = Requests.Types;
            startWebRequest(String.format("%s/%s", PublicMembers.URL.VEHICLE_TYPE_REQUEST, PublicMembers.Language));
        } else {
            restoreData();
        }

        // Sent on both paths, so the activity's Next state matches enableNext for whatever the
        // spinners now show. On the restore path restoreData has already sent the same
        // notification once.
        if (mCallbacks != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    @Override
    // *****************************************************************************************
    // onResume
    // *****************************************************************************************
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    /**
     * A request that is pending or running is cancelled, and mFirstRequest is set to true so the
     * recreated fragment starts over from the vehicle-type request, when FORWARD allows. This
     * applies whichever level was in flight: a cancelled brand request also restarts from types.
     */
    @Override
    // *****************************************************************************************
    // onSaveInstanceState
    // *****************************************************************************************
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState(...)");

        super.onSaveInstanceState(savedInstanceState);

        if (mAsyncTaskWebServiceGet != null) {
            switch (mAsyncTaskWebServiceGet.getStatus()) {
                case RUNNING:
                case PENDING:
                    mAsyncTaskWebServiceGet.cancel(true);
                    mFirstRequest = true;
                    break;
            }
        }

        savedInstanceState.putBoolean("mFirstRequest", mFirstRequest);
    }

    @Override
    // *****************************************************************************************
    // onDestroyView
    // *****************************************************************************************
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    /**
     * Throws ClassCastException straight away if the host activity does not implement
     * IFragmentCallbacks, because every page notification goes through that interface.
     */
    @Override
    // *****************************************************************************************
    // onAttach
    // *****************************************************************************************
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    // *****************************************************************************************
    // onDetach
    // *****************************************************************************************
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        // After this, the null checks around mCallbacks skip every notification until the fragment
        // is attached again.
        mCallbacks = null;
    }

    // *****************************************************************************************
    // restoreData
    // *****************************************************************************************
    private void restoreData() {
        // Rebuilds all five spinners from the lists in PublicMembers.Data, each keeping its
        // flagged item. It then restores the checkbox, sets the spinners' enabled state and
        // reports Next enablement.
        Log.d(TAG, "restoreData()");

        loadVehicleTypes();

        loadVehicleBrands();

        loadVehicleModels();

        loadVehicleMotorizations();

        loadVehicleCodes();

        // The checkbox listener is already attached in onStart, so setChecked fires it when the
        // state actually changes; it writes the same value back and toggles the spinners. The
        // explicit setEnabled calls below cover the case where the state is unchanged and no
        // callback fires.
        if (chkUnidentifiedVehicle != null) chkUnidentifiedVehicle.setChecked(PublicMembers.Data.UnidentifiedVehicle);

        spnVehicleType.setEnabled(!PublicMembers.Data.UnidentifiedVehicle);
        spnVehicleBrand.setEnabled(!PublicMembers.Data.UnidentifiedVehicle);
        spnVehicleModel.setEnabled(!PublicMembers.Data.UnidentifiedVehicle);
        spnVehicleMotorization.setEnabled(!PublicMembers.Data.UnidentifiedVehicle);
        spnVehicleCode.setEnabled(!PublicMembers.Data.UnidentifiedVehicle);

        if (mCallbacks != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    /**
     * Names which level a web request fetches. Unknown is only the initial value and matches no
     * branch in parseResponse or in the retry handler.
     */
    private enum Requests {
        Unknown,
        Types,
        Brands,
        Models,
        Motorizations,
        Codes
    }

    // *****************************************************************************************
    // clearSpinner
    // *****************************************************************************************
    private void clearSpinner(Requests request) {
        // Empties the shared lists of every level below the one given and rebinds those spinners
        // to empty adapters, so no choice made under a previous parent remains. For example,
        // Models clears motorizations and codes but leaves types, brands and models alone. Codes
        // or Unknown clear nothing and only re-send Next enablement. For any other level the codes
        // list ends up empty, so enableNext returns false unless the unidentified box is ticked.
        Log.d(TAG, "clearSpinner() request = " + request);

        switch (request) {
            case Types:
                // Clear Vehicle Brands, Vehicle Models, Vehicle Motorizations and Vehicle Codes
                PublicMembers.Data.VehicleBrands.clear();
                loadVehicleBrands();
                PublicMembers.Data.VehicleModels.clear();
                loadVehicleModels();
                PublicMembers.Data.VehicleMotorizations.clear();
                loadVehicleMotorizations();
                PublicMembers.Data.VehicleCodes.clear();
                loadVehicleCodes();
                break;
            case Brands:
                // Clear Vehicle Models, Vehicle Motorizations and Vehicle Codes
                PublicMembers.Data.VehicleModels.clear();
                loadVehicleModels();
                PublicMembers.Data.VehicleMotorizations.clear();
                loadVehicleMotorizations();
                PublicMembers.Data.VehicleCodes.clear();
                loadVehicleCodes();
                break;
            case Models:
                // Clear Vehicle Motorizations and Vehicle Codes
                PublicMembers.Data.VehicleMotorizations.clear();
                loadVehicleMotorizations();
                PublicMembers.Data.VehicleCodes.clear();
                loadVehicleCodes();
                break;
            case Motorizations:
                // Clear Vehicle Codes
                PublicMembers.Data.VehicleCodes.clear();
                loadVehicleCodes();
                break;
        }

        if (mCallbacks != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    }

    // *****************************************************************************************
    // startWebRequest
    // *****************************************************************************************
    private void startWebRequest(String url) {
        // With no network it shows a Cancel/Retry error box; a Retry rebuilds the URL from
        // mCurrentRequest, so callers must set that field before calling. Otherwise it starts a
        // new AsyncTaskWebServiceGet with this fragment as listener, and the result arrives in
        // onTaskFinished on this fragment.
        Log.d(TAG, String.format("startWebRequest(%s)", url));

        if (!HelperFunctions.isNetworkAvailable(getActivity())) {
            MessageBox.Show(getActivity(), getResources().getString(R.string.no_internet), getResources().getString(R.string.no_internet_info), false, MessageBox.Types.CancelRetry, MessageBox.Styles.Error, onMessageBoxNoInternetClick);
            return;
        }

        // Each call replaces the field, so onSaveInstanceState can cancel only the latest task.
        mAsyncTaskWebServiceGet = new AsyncTaskWebServiceGet(this, "YOUR_USERNAME", "YOUR_PASSWORD");
        mAsyncTaskWebServiceGet.execute(url, "");
    }

    // *****************************************************************************************
    // onMessageBoxNoInternetClick
    // *****************************************************************************************
    private final DialogInterface.OnClickListener onMessageBoxNoInternetClick = (dialog, which) -> {
        // Any button other than BUTTON_POSITIVE closes the dialog without retrying.
        if (which != DialogInterface.BUTTON_POSITIVE) return;

        // The retry recomputes the parent id from the selected flags in the shared lists, not from
        // a spinner position. If no parent item is flagged, the id stays 0, the same id the "--
        // None --" entry carries.
        switch (mCurrentRequest) {
            case Types:
                startWebRequest(String.format("%s/%s", PublicMembers.URL.VEHICLE_TYPE_REQUEST, PublicMembers.Language));
                break;
            case Brands:
                int _vehicle_type_selected_id = 0;
                for (int x=0; x < PublicMembers.Data.VehicleTypes.size(); x++) {
                    if (PublicMembers.Data.VehicleTypes.get(x).isSelected()) {
                        _vehicle_type_selected_id = PublicMembers.Data.VehicleTypes.get(x).getId();
                        break;
                    }
                }
                // Every URL has the form base/parentId/language. For example, a selected type with
                // id 7 gives VEHICLE_BRAND_REQUEST + "/7/" + Language.
                startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_BRAND_REQUEST, _vehicle_type_selected_id, PublicMembers.Language));
                break;
            case Models:
                int _vehicle_brand_selected_id = 0;
                for (int x=0; x < PublicMembers.Data.VehicleBrands.size(); x++) {
                    if (PublicMembers.Data.VehicleBrands.get(x).isSelected()) {
                        _vehicle_brand_selected_id = PublicMembers.Data.VehicleBrands.get(x).getId();
                        break;
                    }
                }
                startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_MODEL_REQUEST, _vehicle_brand_selected_id, PublicMembers.Language));
                break;
            case Motorizations:
                int _vehicle_model_selected_id = 0;
                for (int x=0; x < PublicMembers.Data.VehicleModels.size(); x++) {
                    if (PublicMembers.Data.VehicleModels.get(x).isSelected()) {
                        _vehicle_model_selected_id = PublicMembers.Data.VehicleModels.get(x).getId();
                        break;
                    }
                }
                startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_MOTORIZATION_REQUEST, _vehicle_model_selected_id, PublicMembers.Language));
                break;
            case Codes:
                int _vehicle_motorization_selected_id = 0;
                for (int x=0; x < PublicMembers.Data.VehicleMotorizations.size(); x++) {
                    if (PublicMembers.Data.VehicleMotorizations.get(x).isSelected()) {
                        _vehicle_motorization_selected_id = PublicMembers.Data.VehicleMotorizations.get(x).getId();
                        break;
                    }
                }
                startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_CODE_REQUEST, _vehicle_motorization_selected_id, PublicMembers.Language));
                break;
        }
    };

    // *****************************************************************************************
    // spnVehicleType_OnItemSelectedListener
    // *****************************************************************************************
    private final AdapterView.OnItemSelectedListener spnVehicleType_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // The counter belongs to this listener object, which is created once per fragment
        // instance. So only the first callback in the fragment's whole life is skipped, not the
        // first after each onStart.
        int contEvents = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "spnVehicleType_OnItemSelectedListener(...)");

            contEvents++;
            Log.d(TAG, "contEvents = " + contEvents);
            // The first callback is ignored, such as the one a Spinner delivers for its initial
            // selection after an adapter is set.
            if (contEvents <= 1) return;

            // Selections the code makes through setSelection in the load methods are also ignored
            // unless MainActivity reports user interaction. The cast requires the host activity to
            // be a MainActivity.
            if (!((MainActivity)VehicleSelectionFragment.this.getActivity()).isUserIsInteracting()) return;

            int _vehicle_type_selected_id = 0;

            // Lower levels are cleared before the new type is recorded. Brands, models,
            // motorizations and codes from the previous type are therefore gone even when "-- None
            // --" is picked.
            clearSpinner(Requests.Types);

            // Flags exactly the chosen position and reads its id. Positions equal list indexes
            // because loadVehicleTypes builds the adapter from this same list, in the same order.
            for (int x=0; x < PublicMembers.Data.VehicleTypes.size(); x++) {
                PublicMembers.Data.VehicleTypes.get(x).setSelected(x == position);
                if (x == position) _vehicle_type_selected_id = PublicMembers.Data.VehicleTypes.get(x).getId();
            }

            // Index 0 is the "-- None --" entry that parseResponse inserts. Choosing it leaves the
            // lower levels empty and sends no request.
            if (position == 0) return; // -- None --

            // Set before the request so the reply is parsed into the brand list.
            mCurrentRequest = Requests.Brands;

            startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_BRAND_REQUEST, _vehicle_type_selected_id, PublicMembers.Language));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // *****************************************************************************************
    // spnVehicleBrand_OnItemSelectedListener
    // *****************************************************************************************
    private final AdapterView.OnItemSelectedListener spnVehicleBrand_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        int contEvents = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "spnVehicleBrand_OnItemSelectedListener(...)");

            contEvents++;
            Log.d(TAG, "contEvents = " + contEvents);
            if (contEvents <= 1) return;

            if (!((MainActivity)VehicleSelectionFragment.this.getActivity()).isUserIsInteracting()) return;

            int _vehicle_brand_selected_id = 0;

            // Same pattern one level down: it clears models, motorizations and codes, flags the
            // chosen brand, and then requests models for that brand's id unless "-- None --" was
            // chosen.
            clearSpinner(Requests.Brands);

            for (int x=0; x < PublicMembers.Data.VehicleBrands.size(); x++) {
                PublicMembers.Data.VehicleBrands.get(x).setSelected(x == position);
                if (x == position) _vehicle_brand_selected_id = PublicMembers.Data.VehicleBrands.get(x).getId();
            }

            if (position == 0) return; // -- None --

            mCurrentRequest = Requests.Models;

            startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_MODEL_REQUEST, _vehicle_brand_selected_id, PublicMembers.Language));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // *****************************************************************************************
    // spnVehicleModel_OnItemSelectedListener
    // *****************************************************************************************
    private final AdapterView.OnItemSelectedListener spnVehicleModel_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        int contEvents = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "spnVehicleModel_OnItemSelectedListener(...)");

            contEvents++;
            Log.d(TAG, "contEvents = " + contEvents);
            if (contEvents <= 1) return;

            if (!((MainActivity)VehicleSelectionFragment.this.getActivity()).isUserIsInteracting()) return;

            int _vehicle_model_selected_id = 0;

            // Clears motorizations and codes, flags the chosen model, and requests motorizations
            // for its id unless position 0 was chosen.
            clearSpinner(Requests.Models);

            for (int x=0; x < PublicMembers.Data.VehicleModels.size(); x++) {
                PublicMembers.Data.VehicleModels.get(x).setSelected(x == position);
                if (x == position) _vehicle_model_selected_id = PublicMembers.Data.VehicleModels.get(x).getId();
            }

            if (position == 0) return; // -- None --

            mCurrentRequest = Requests.Motorizations;

            startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_MOTORIZATION_REQUEST, _vehicle_model_selected_id, PublicMembers.Language));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // *****************************************************************************************
    // spnVehicleMotorization_OnItemSelectedListener
    // *****************************************************************************************
    private final AdapterView.OnItemSelectedListener spnVehicleMotorization_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        int contEvents = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "spnVehicleMotorization_OnItemSelectedListener(...)");

            contEvents++;
            Log.d(TAG, "contEvents = " + contEvents);
            if (contEvents <= 1) return;

            if (!((MainActivity)VehicleSelectionFragment.this.getActivity()).isUserIsInteracting()) return;

            int _vehicle_motorization_selected_id = 0;

            // Clears only the codes, then flags the chosen motorization.
            clearSpinner(Requests.Motorizations);

            for (int x=0; x < PublicMembers.Data.VehicleMotorizations.size(); x++) {
                PublicMembers.Data.VehicleMotorizations.get(x).setSelected(x == position);
                if (x == position) _vehicle_motorization_selected_id = PublicMembers.Data.VehicleMotorizations.get(x).getId();
            }

            // Unlike the levels above, it reports enablement again after the flags are updated.
            // With the codes just cleared, enableNext is false unless the unidentified box is
            // ticked, so Next stays off until codes arrive and one is chosen.
            if (mCallbacks != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ENABLED", enableNext());
                mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
            }

            if (position == 0) return; // -- None --

            // Set before the request so the reply is parsed into the code list.
            mCurrentRequest = Requests.Codes;

            startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.VEHICLE_CODE_REQUEST, _vehicle_motorization_selected_id, PublicMembers.Language));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // *****************************************************************************************
    // spnVehicleCode_OnItemSelectedListener
    // *****************************************************************************************
    private final AdapterView.OnItemSelectedListener spnVehicleCode_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        int contEvents = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "spnVehicleCode_OnItemSelectedListener(...)");

            contEvents++;
            Log.d(TAG, "contEvents = " + contEvents);
            if (contEvents <= 1) return;

            if (!((MainActivity)VehicleSelectionFragment.this.getActivity()).isUserIsInteracting()) return;

            // Codes are the last level, so no request follows. The chosen code is flagged and
            // enablement is reported. For example, with codes [None, A, B], picking position 2
            // flags B, and enableNext returns true.
            for (int x=0; x < PublicMembers.Data.VehicleCodes.size(); x++) {
                PublicMembers.Data.VehicleCodes.get(x).setSelected(x == position);
            }

            if (mCallbacks != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ENABLED", enableNext());
                mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // *****************************************************************************************
    // chkUnidentifiedVehicle_OnCheckedChangeListener
    // *****************************************************************************************
    private final CompoundButton.OnCheckedChangeListener chkUnidentifiedVehicle_OnCheckedChangeListener = (buttonView, isChecked) -> {
        // Ticking disables all five spinners without clearing their lists or flags, so unticking
        // brings back the earlier choices. The shared flag set below makes enableNext true by
        // itself.
        spnVehicleType.setEnabled(!isChecked);
        spnVehicleBrand.setEnabled(!isChecked);
        spnVehicleModel.setEnabled(!isChecked);
        spnVehicleMotorization.setEnabled(!isChecked);
        spnVehicleCode.setEnabled(!isChecked);

        PublicMembers.Data.UnidentifiedVehicle = isChecked;

        if (mCallbacks != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }
    };

    // *****************************************************************************************
    // loadVehicleTypes
    // *****************************************************************************************
    private void loadVehicleTypes() {
        // Builds the adapter from the descriptions in list order and then re-selects the flagged
        // item. If several items are flagged the last one wins; if none is, setSelection is not
        // called. It does nothing but log when the spinner has not been looked up yet in
        // onCreateView.
        int index = -1;
        List<String> list = new ArrayList<>();

        Log.d(TAG, "loadVehicleTypes()");

        if (spnVehicleType == null) return;

        for (int x=0; x < PublicMembers.Data.VehicleTypes.size(); x++) {
            list.add(PublicMembers.Data.VehicleTypes.get(x).getDescription());
            if (PublicMembers.Data.VehicleTypes.get(x).isSelected()) index = x;
        }

        spnVehicleType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        if (index > -1) {
            Log.d(TAG, "spnVehicleType.setSelection");
            spnVehicleType.setSelection(index);
        }
    }

    // *****************************************************************************************
    // loadVehicleBrands
    // *****************************************************************************************
    private void loadVehicleBrands() {
        // Same logic for brands. clearSpinner calls it after emptying the list, which leaves the
        // spinner with no items.
        int index = -1;
        List<String> list = new ArrayList<>();

        Log.d(TAG, "loadVehicleBrands()");

        if (spnVehicleBrand == null) return;

        for (int x=0; x < PublicMembers.Data.VehicleBrands.size(); x++) {
            list.add(PublicMembers.Data.VehicleBrands.get(x).getDescription());
            if (PublicMembers.Data.VehicleBrands.get(x).isSelected()) index = x;
        }

        spnVehicleBrand.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        if (index > -1) spnVehicleBrand.setSelection(index);
    }

    // *****************************************************************************************
    // loadVehicleModels
    // *****************************************************************************************
    private void loadVehicleModels() {
        // Same logic for models; an empty list gives an empty spinner.
        int index = -1;
        List<String> list = new ArrayList<>();

        Log.d(TAG, "loadVehicleModels()");

        if (spnVehicleModel == null) return;

        for (int x=0; x < PublicMembers.Data.VehicleModels.size(); x++) {
            list.add(PublicMembers.Data.VehicleModels.get(x).getDescription());
            if (PublicMembers.Data.VehicleModels.get(x).isSelected()) index = x;
        }

        spnVehicleModel.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        if (index > -1) spnVehicleModel.setSelection(index);
    }

    // *****************************************************************************************
    // loadVehicleMotorizations
    // *****************************************************************************************
    private void loadVehicleMotorizations() {
        // Same logic for motorizations; an empty list gives an empty spinner.
        int index = -1;
        List<String> list = new ArrayList<>();

        Log.d(TAG, "loadVehicleMotorizations()");

        if (spnVehicleMotorization == null) return;

        for (int x=0; x < PublicMembers.Data.VehicleMotorizations.size(); x++) {
            list.add(PublicMembers.Data.VehicleMotorizations.get(x).getDescription());
            if (PublicMembers.Data.VehicleMotorizations.get(x).isSelected()) index = x;
        }

        spnVehicleMotorization.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        if (index > -1) spnVehicleMotorization.setSelection(index);
    }

    // *****************************************************************************************
    // loadVehicleCodes
    // *****************************************************************************************
    private void loadVehicleCodes() {
        // Same logic for codes. The flag it re-selects here is the one enableNext checks.
        int index = -1;
        List<String> list = new ArrayList<>();

        Log.d(TAG, "loadVehicleCodes()");

        if (spnVehicleCode == null) return;

        for (int x=0; x < PublicMembers.Data.VehicleCodes.size(); x++) {
            list.add(PublicMembers.Data.VehicleCodes.get(x).getDescription());
            if (PublicMembers.Data.VehicleCodes.get(x).isSelected()) index = x;
        }

        spnVehicleCode.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        if (index > -1) spnVehicleCode.setSelection(index);
    }

    // *****************************************************************************************
    // parseResponse
    // *****************************************************************************************
    private void parseResponse(int response_code, String response, String message) {
        // Dispatches on mCurrentRequest. A Success code with a non-empty body replaces that
        // level's shared list with the parsed, sorted items plus a leading "-- None --", then
        // rebinds the spinner. Any other result code, or an empty body, shows an error box and
        // leaves the list unchanged. An exception from parsing, sorting or rebinding falls through
        // to the catch below.
        Log.d(TAG, String.format("parseResponse(\"%s\", \"%s\")", response_code, response));

        try {

            switch (mCurrentRequest) {

                // --------------------------------------------------------------------------------------------------------------------
                case Types:

                    switch (WebServiceResults.fromInteger(response_code)) {

                        case Success:
                            // Parse JSON
                            Gson gson = new Gson();
                            if (!TextUtils.isEmpty(response)) {
                                // Arrays.asList returns a fixed-size list, so it is copied into an
                                // ArrayList before the add at index 0. That insertion comes after
                                // sorting, which keeps "-- None --" at index 0 whatever the sort
                                // order; the listeners and enableNext rely on that position.
                                PublicMembers.Data.VehicleTypes = new ArrayList<>(Arrays.asList(gson.fromJson(response, VehicleSelectionResponse[].class)));

                                // Sort Vehicle Types
                                Collections.sort(PublicMembers.Data.VehicleTypes);

                                // Add Default Vehicle Type
                                PublicMembers.Data.VehicleTypes.add(0, new VehicleSelectionResponse(0, "-- None --", 1040));

                                // Load Vehicle Types
                                loadVehicleTypes();
                            } else {
                                // Success with an empty body counts as a failure, and the previous
                                // type list stays in place.
                                MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                                Log.e(TAG, "Failed");
                            }
                            break;

                        default:
                            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                            break;
                    }
                    break;
                // --------------------------------------------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------------------------------------------
                case Brands:

                    switch (WebServiceResults.fromInteger(response_code)) {

                        case Success:
                            // Parse JSON
                            Gson gson = new Gson();
                            if (!TextUtils.isEmpty(response)) {
                                // Brands are handled like types: parsed and copied into a growable
                                // list, sorted, given "-- None --" at index 0, then bound.
                                PublicMembers.Data.VehicleBrands = new ArrayList<>(Arrays.asList(gson.fromJson(response, VehicleSelectionResponse[].class)));

                                // Sort Vehicle Brands
                                Collections.sort(PublicMembers.Data.VehicleBrands);

                                // Add Default Vehicle Brand
                                PublicMembers.Data.VehicleBrands.add(0, new VehicleSelectionResponse(0, "-- None --", 1040));

                                // Load Vehicle Brands
                                loadVehicleBrands();
                            } else {
                                MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                                Log.e(TAG, "Failed");
                            }
                            break;

                        default:
                            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                            break;
                    }
                    break;
                // --------------------------------------------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------------------------------------------
                case Models:

                    switch (WebServiceResults.fromInteger(response_code)) {

                        case Success:
                            // Parse JSON
                            Gson gson = new Gson();
                            if (!TextUtils.isEmpty(response)) {
                                // Models are handled the same way, with the placeholder kept at
                                // index 0.
                                PublicMembers.Data.VehicleModels = new ArrayList<>(Arrays.asList(gson.fromJson(response, VehicleSelectionResponse[].class)));

                                // Sort Vehicle Models
                                Collections.sort(PublicMembers.Data.VehicleModels);

                                // Add Default Vehicle Model
                                PublicMembers.Data.VehicleModels.add(0, new VehicleSelectionResponse(0, "-- None --", 1040));

                                // Load Vehicle Models
                                loadVehicleModels();
                            } else {
                                MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                                Log.e(TAG, "Failed");
                            }
                            break;

                        default:
                            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                            break;
                    }
                    break;
                // --------------------------------------------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------------------------------------------
                case Motorizations:

                    switch (WebServiceResults.fromInteger(response_code)) {

                        case Success:
                            // Parse JSON
                            Gson gson = new Gson();
                            if (!TextUtils.isEmpty(response)) {
                                // Motorizations are handled the same way, with the placeholder
                                // kept at index 0.
                                PublicMembers.Data.VehicleMotorizations = new ArrayList<>(Arrays.asList(gson.fromJson(response, VehicleSelectionResponse[].class)));

                                // Sort Vehicle Motorizations
                                Collections.sort(PublicMembers.Data.VehicleMotorizations);

                                // Add Default Vehicle Motorization
                                PublicMembers.Data.VehicleMotorizations.add(0, new VehicleSelectionResponse(0, "-- None --", 1040));

                                // Load Vehicle Motorizations
                                loadVehicleMotorizations();
                            } else {
                                MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                                Log.e(TAG, "Failed");
                            }
                            break;

                        default:
                            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                            break;
                    }
                    break;
                // --------------------------------------------------------------------------------------------------------------------

                // --------------------------------------------------------------------------------------------------------------------
                case Codes:
                    switch (WebServiceResults.fromInteger(response_code)) {

                        case Success:
                            // Parse JSON
                            Gson gson = new Gson();
                            if (!TextUtils.isEmpty(response)) {
                                // Codes are handled the same way. Once bound, a flagged code past
                                // index 0 is what enableNext looks for.
                                PublicMembers.Data.VehicleCodes = new ArrayList<>(Arrays.asList(gson.fromJson(response, VehicleSelectionResponse[].class)));

                                // Sort Vehicle Codes
                                Collections.sort(PublicMembers.Data.VehicleCodes);

                                // Add Default Vehicle Code
                                PublicMembers.Data.VehicleCodes.add(0, new VehicleSelectionResponse(0, "-- None --", 1040));

                                // Load Vehicle Codes
                                loadVehicleCodes();
                            } else {
                                // For codes, an empty Success body reports error_unexpected
                                // instead of the updating_failed message the other levels use.
                                MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_unexpected), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                                Log.e(TAG, "Failed");
                            }
                            break;

                        default:
                            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.updating_failed), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                            break;
                    }
                    break;
                // --------------------------------------------------------------------------------------------------------------------

            }
        } catch (Exception e) {
            // Reached for anything thrown in the switch, for example a Gson parse error on
            // malformed JSON. The shared list keeps whatever value it had before the failing step.
            MessageBox.Show(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_unexpected), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Next is enabled whenever the unidentified-vehicle box is checked, whatever the code list
     * holds; otherwise only when a code past "-- None --" (index 0) is selected.
     */
    public boolean enableNext() {
        // x ends at the first selected code, or at the list size when none is selected
        int x;
        // For example, with codes [None, A, B]: flagging A gives x = 1; flagging only None gives x
        // = 0; flagging nothing gives x = 3.
        for (x = 0; x < PublicMembers.Data.VehicleCodes.size(); x++) {
            if (PublicMembers.Data.VehicleCodes.get(x).isSelected()) break;
        }
        // Of those cases, only x = 1 passes both bounds and returns true. An empty code list gives
        // x = 0, so the result then depends only on UnidentifiedVehicle.
        return (x > 0 && x < PublicMembers.Data.VehicleCodes.size()) || PublicMembers.Data.UnidentifiedVehicle;
    }

    // *****************************************************************************************
    // onTaskStarted
    // *****************************************************************************************
    @Override
    public void onTaskStarted() {
        Log.d(TAG, "onTaskStarted()");
        // A single dialog is reused across requests. Its title and message are set again before
        // every show.
        if (mProgressDialog == null) mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.updating));
        mProgressDialog.setTitle(getResources().getString(R.string.wait));
        mProgressDialog.show();
    }

    // *****************************************************************************************
    // onTaskFinished
    // *****************************************************************************************
    @Override
    public void onTaskFinished(int response_code, String response, String message) {
        Log.d(TAG, String.format("onTaskFinished(\"%s\", \"%s\")", response_code, response));

        // The reply is parsed before the progress dialog is dismissed, so the spinner is rebound,
        // or the error box shown, first.
        parseResponse(response_code, response, message);

        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    // *****************************************************************************************
    // onNextClicked
    // *****************************************************************************************
    @Override
    public void onNextClicked() {
        // After the base class handles the click, the activity is asked to move to the next page
        // with no bundle. Whether Next could be pressed depends on the EnableNext notifications
        // sent earlier.
        super.onNextClicked();

        if (mCallbacks != null) mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
    }

    // *****************************************************************************************
    // onBackClicked
    // *****************************************************************************************
    @Override
    public void onBackClicked() {
        super.onBackClicked();

        // After the base class handles the click, the activity is asked to go back one page, again
        // with no bundle.
        if (mCallbacks != null) mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }
}
