/*
 * Shows order positions in a list, either fetched by a web POST or restored from the shared
 * PublicMembers.Data.Positions list. onCreateView binds the adapter and settles mFirstRequest from
 * saved state and the "FORWARD" argument, then onStart uses that flag to choose between
 * startWebRequest and restoreData. The request reports back through ITaskListener: onTaskStarted
 * shows a progress dialog, and onTaskFinished parses the JSON, rebinds the list, copies it into
 * the shared store and asks the host to enable its next step. The host activity must implement
 * IFragmentCallbacks, which onAttach enforces.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.AsyncTaskWebServicePost;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PositionsAdapter;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.PositionResponse;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.ITaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _OrderSummaryFragment extends Fragment implements ITaskListener {

    private static final String TAG = _OrderSummaryFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so it can be null when a task finishes;
     * onTaskFinished checks it first.
     */
    private IFragmentCallbacks mCallbacks = null;
    private ListView lstPositions = null;
    private PositionsAdapter mPositionsAdapter = null;
    /**
     * Backs the adapter; restoreData fills it in place, while onTaskFinished swaps in a new list
     * and so also builds a new adapter.
     */
    private List<PositionResponse> mPositions = new ArrayList<>();
    private ProgressDialog progressDialog = null;
    /**
     * True means onStart fetches from the web, false means it restores the shared data; reset to
     * false once a fetch starts.
     */
    private boolean mFirstRequest = true;
    private AsyncTaskWebServicePost mAsyncTaskWebServicePost = null;

    public _OrderSummaryFragment(){
        Log.d(TAG, "PositionsFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout._fragment_order_summary, container, false);

        // Runs before the adapter is built so the debug rows show at once; does nothing unless
        // DEBUG is set.
        addDummyData();

        lstPositions = (ListView) rootView.findViewById(R.id.lstPositions);
        mPositionsAdapter = new PositionsAdapter(getActivity(), mPositions);
        lstPositions.setAdapter(mPositionsAdapter);

        // A saved value replaces the initial true, and the argument can then only turn it off:
        // saved true with FORWARD false gives false, so onStart restores. The arguments bundle
        // must be set, since it is read with no null check.
        if (savedInstanceState != null)
            mFirstRequest = savedInstanceState.getBoolean("mFirstRequest");
        mFirstRequest = (mFirstRequest && getArguments().getBoolean("FORWARD"));

        return rootView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        Log.d(TAG, "mFirstRequest = " + mFirstRequest);
        if (mFirstRequest) {
            // Cleared before the request so a later onStart, such as on returning to the screen,
            // restores instead of fetching again.
            mFirstRequest = false;
            startWebRequest();
        }else
            restoreData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState(...)");
        super.onSaveInstanceState(outState);

        // An unfinished request is cancelled and the flag is set to true, so the recreated
        // fragment fetches again instead of restoring data that never arrived.
        if(mAsyncTaskWebServicePost != null)
            switch (mAsyncTaskWebServicePost.getStatus()) {
                case RUNNING:
                case PENDING:
                    mAsyncTaskWebServicePost.cancel(true);
                    // A task runs once; the next request builds a new one
                    mAsyncTaskWebServicePost = null;
                    mFirstRequest = true;
                    break;
            }
        outState.putBoolean("mFirstRequest", mFirstRequest);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        // Fails at attach time, so later code can cast the host without checks.
        if (!(activity instanceof IFragmentCallbacks))
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        mCallbacks = (IFragmentCallbacks)activity;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        mCallbacks = null;
    }

    private void restoreData(){
        Log.d(TAG, "restoreData()");
        // Refills the adapter's own list and notifies it, so the same adapter stays bound.
        if(lstPositions != null) {
            if(!mPositions.isEmpty())
                mPositions.clear();

            mPositions.addAll(PublicMembers.Data.Positions);
            mPositionsAdapter.notifyDataSetChanged();
        }
    }

    private void addDummyData(){
        if(!PublicMembers.DEBUG)
            return;

        // Each of the 5 debug rows reuses this array and puts its index i in every numeric field.
        double[] values = {123.0, 456.0};
        for (int i = 0; i < 5; i++) {
            PositionResponse res = new PositionResponse("01.01.01", values, i, i, i, i, "AHA", i, "UHU");
            this.mPositions.add(res);
        }
    }

    private void startWebRequest(){
        Log.d(TAG, "startWebRequest()");

        // Both lists are emptied before the request, so a restore before a response arrives shows
        // nothing.
        if(!mPositions.isEmpty())
            mPositions.clear();

        if(!PublicMembers.Data.Positions.isEmpty())
            PublicMembers.Data.Positions.clear();

        if(HelperFunctions.isNetworkAvailable(getActivity()))
        {
            // A task is built only when none exists; after onSaveInstanceState cancels and drops
            // one, the next call builds a fresh one.
            if(mAsyncTaskWebServicePost == null)
                mAsyncTaskWebServicePost = new AsyncTaskWebServicePost(this, "mk3starter", "<PASSWORD>");

            String json = "" +
                    "[\"TBBAT000305\",\"TBBAT000288\",\"TBBAT000287\",\"TBBAT000238\"]"  +
                    "";

            // Posts the fixed JSON array of four codes as the body; the task calls onTaskStarted
            // and later onTaskFinished.
            mAsyncTaskWebServicePost.execute(PublicMembers.URL.ORDER_REQUEST, json);
        }
        else
            MessageBox.Show(getActivity(),
                    getResources().getString(R.string.no_internet),
                    getResources().getString(R.string.no_internet_info),
                    false,
                    MessageBox.Types.CancelRetry,
                    MessageBox.Styles.Error,
                    onMessageBoxNoInternetClick);
    }

    @Override
    public void onTaskStarted() {
        Log.d(TAG, "onTaskStarted()");

        // Built once and reused for later requests.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.updating));
        progressDialog.setTitle(getResources().getString(R.string.wait));
        progressDialog.show();
    }

    @Override
    public void onTaskFinished(int result, String response, String message) {
        Log.d(TAG, String.format("onTaskFinished(\"%s\", \"%s\")", result, response));

        try {
            // Any code of 0 or above counts as success; negative codes only log "Failed".
            if (result > -1) {
                Gson gson = new Gson();

                if(!mPositions.isEmpty())
                    mPositions.clear();

                // An empty response leaves the list empty, and it is still published and the next
                // step is still enabled.
                if(!TextUtils.isEmpty(response))
                    mPositions = new ArrayList<>(Arrays.asList(gson.fromJson(response, PositionResponse[].class)));

                // A new adapter is needed because mPositions now refers to a new list.
                mPositionsAdapter = new PositionsAdapter(getActivity(), mPositions);
                lstPositions.setAdapter(mPositionsAdapter);

                // A fresh shared list, so clearing the local one later does not empty it.
                PublicMembers.Data.Positions = new ArrayList<>();
                PublicMembers.Data.Positions.addAll(mPositions);

                if (mCallbacks != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ENABLED", true);
                    mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
                }
            }
            else
                Log.e(TAG, "Failed");

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs on success, failure and parse exceptions alike, so the dialog never stays open.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }



    /**
     * Retry runs the request again and rechecks the network; Cancel or any other button just
     * closes the box.
     */
    private final DialogInterface.OnClickListener onMessageBoxNoInternetClick = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                startWebRequest();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }
    };
}
