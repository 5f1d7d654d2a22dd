/*
 * Reads an MK0 serial number through an embedded ScanFragment, then asks a web service for that
 * device's last positions and, on success, moves the host to the next page. Next copies the
 * scanned code into PublicMembers.Data.MK0.SerialNumber and starts the request. The reply arrives
 * in onMKXGetLastPos, which drops the manager reference and passes the result to
 * parseResponse_MKXGetLastPos. That method either stores the parsed positions in
 * PublicMembers.Data.MK0.LastPositions, where the map page reads them, or shows a dialog. A
 * request still running when state is saved is aborted, flagged in the bundle and sent again in
 * the next onStart.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerMKXGetLastPos;
import com.velnelin.mk3starter.classes.json.model.LastPositionResponse;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerMKXGetLastPos;

import java.util.ArrayList;
import java.util.Arrays;

public class Mk0ScanFragment extends GenericFragment implements IWsManagerMKXGetLastPos
{
    private final static String TAG = Mk0ScanFragment.class.getSimpleName();
    /**
     * Tag under which the embedded scan page is held in the child fragment manager.
     */
    private static final String TAG_SCAN_FRAGMENT = "SCAN_FRAGMENT";

    private ScanFragment mScanFragment = null;
    private Context mContext = null;
    private IFragmentCallbacks mCallbacks = null;
    /**
     * True when a request was cut off by onSaveInstanceState; it is restored from the bundle in
     * onCreateView and consumed by onStart.
     */
    private boolean mRequestInterrupted = false;
    /**
     * Non-null only while a request is pending: set in getLastPos and cleared in onMKXGetLastPos.
     */
    private WsManagerMKXGetLastPos mWsManagerMKXGetLastPos = null;

    public Mk0ScanFragment()
    {
        Log.d(TAG, "Mk0ScanFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout.fragment_scan_mk0, container, false);
        mContext = getActivity();

        // Create a new scan fragment and add it to the fragment container
        if (rootView.findViewById(R.id.fragment_container) != null)
        {
            // Created only when the layout has fragment_container; otherwise mScanFragment stays
            // null and getLastPos only logs an error.
            mScanFragment = new ScanFragment();

            Bundle bundle = new Bundle();
            bundle.putString("TITLE", getResources().getString(R.string.mk0_identification));
            bundle.putString("MESSAGE", "");
            bundle.putString("CODE", PublicMembers.Data.MK0.SerialNumber);
            mScanFragment.setArguments(bundle);

            // Tagged TAG_SCAN_FRAGMENT and held by this page's child manager, so it goes with the
            // page; replace drops the one restored with a rebuilt view.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mScanFragment, TAG_SCAN_FRAGMENT).commit();
        }

        // Verifica se è interrotta la richiesta dal Web Service
        if (savedInstanceState != null && savedInstanceState.containsKey("REQUEST_INTERRUPTED"))
            mRequestInterrupted = savedInstanceState.getBoolean("REQUEST_INTERRUPTED");

        return rootView;
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart()");
        super.onStart();
        restoreData();
        if (mCallbacks != null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
        }

        // Resends the request aborted by the last onSaveInstanceState. The flag is cleared before
        // the call, so one interruption leads to exactly one retry.
        if (mRequestInterrupted)
        {
            // Restart Web Service Request
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, "Restart WS Login Request!!!", Toast.LENGTH_SHORT).show();

            mRequestInterrupted = false;
            getLastPos();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated(...)");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");

        // Verifica se è interrotta la richiesta al Web Service
        if (mWsManagerMKXGetLastPos != null)
            mWsManagerMKXGetLastPos.abort();

        // Read after abort(): it is true only if a manager existed and reports its request as
        // interrupted, and false when no request was pending.
        mRequestInterrupted = (mWsManagerMKXGetLastPos != null && mWsManagerMKXGetLastPos.isRequestInterrupted());
        outState.putBoolean("REQUEST_INTERRUPTED", mRequestInterrupted);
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
        if (!(activity instanceof IFragmentCallbacks))
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");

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
     * Always true, because Next is the action that starts the lookup.
     */
    public boolean enableNext()
    {
        return true;
    }

    private void restoreData()
    {
        Log.d(TAG, "restoreData()");
    }

    @Override
    public void onNextClicked()
    {
        super.onNextClicked();
        // The code now in the scan page becomes the serial used to build the request URL.
        PublicMembers.Data.MK0.SerialNumber = mScanFragment.getCode();
        // A request is sent only while a host is attached.
        if (mCallbacks != null)
            getLastPos();
    }

    @Override
    public void onBackClicked()
    {
        super.onBackClicked();
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }

    private void getLastPos()
    {
        // mScanFragment is null when the layout had no fragment_container, and then no request is
        // sent.
        if (mScanFragment != null)
        {
            // A new manager is built for each request, with this fragment as the listener that
            // receives onMKXGetLastPos.
            mWsManagerMKXGetLastPos = new WsManagerMKXGetLastPos(mContext, this);
            // The URL is the base plus "/" plus the URL-encoded serial, e.g. serial "A1" gives
            // "<base>/A1".
            // The two resource strings are the wait and searching texts.
            mWsManagerMKXGetLastPos.get(String.format("%s/%s",
                    PublicMembers.URL.MKX_GET_LAST_POS_REQUEST, Uri.encode(PublicMembers.Data.MK0.SerialNumber)), "",
                    getResources().getString(R.string.wait), getResources().getString(R.string.searching));
        }
        else
            Log.e(TAG, "checkLocation, mScanFragment is null");
    }

    private void parseResponse_MKXGetLastPos(int resultCode, String response, String message)
    {
        Log.d(TAG, String.format("parseResponse_MKXGetLastPos(\"%s\", \"%s\", \"%s\")", resultCode, response, message));
        String errorMessage = "";
        try
        {
            // Parsing result
            WebServiceResults result = WebServiceResults.fromInteger(resultCode);
            // Each non-success branch only sets errorMessage; the shared block after the try shows
            // it.
            switch (result)
            {
                case Success:
                {
                    if (PublicMembers.DEBUG)
                        Toast.makeText(mContext, "parseResponse MKXGetLastPos #" + PublicMembers.Data.MK0.SerialNumber, Toast.LENGTH_SHORT).show();

                    // An empty body on Success counts as having no positions and leads to the
                    // error dialog.
                    if (!TextUtils.isEmpty(response))
                    {
                        Gson gson = new Gson();
                        // Gson expects a JSON array of positions, and malformed JSON throws into
                        // the catch below.
                        LastPositionResponse[] lastPositionResponse = gson.fromJson(response, LastPositionResponse[].class);
                        // The array is copied into a new ArrayList, which replaces any positions
                        // left from an earlier serial.
                        PublicMembers.Data.MK0.LastPositions = new ArrayList<>(Arrays.asList(lastPositionResponse));

                        // A valid but empty array such as "[]" shows a warning instead of the
                        // error dialog, and the page does not advance.
                        if (PublicMembers.Data.MK0.LastPositions.isEmpty())
                        {
                            MessageBox.Show(mContext, getResources().getString(R.string.warning),
                                    getResources().getString(R.string.error_ws_no_positions), true, MessageBox.Types.OkOnly, MessageBox.Styles.Warning);
                        }
                        else
                            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
                    }
                    else
                        errorMessage = getResources().getString(R.string.error_ws_no_positions);
                    break;
                }
                case Failed:
                {
                    errorMessage = getResources().getString(R.string.error_ws_request_failed);
                    break;
                }
                case ServiceError:
                {
                    errorMessage = getResources().getString(R.string.error_ws_service_error);
                    break;
                }
                case NotFound:
                {
                    errorMessage = getResources().getString(R.string.error_ws_sn_not_found);
                    break;
                }
                case Forbidden:
                {
                    errorMessage = getResources().getString(R.string.error_ws_sn_not_found);
                    break;
                }
                case Unauthorized:
                {
                    errorMessage = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                }
                default:
                {
                    errorMessage = getResources().getString(R.string.error_unexpected);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception in the switch, a parse failure included, ends here with the generic
            // unexpected-error text.
            errorMessage = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, e.getMessage());
        }

        // An empty errorMessage means either the move to the next page or the empty-list warning
        // has already happened, so nothing more is shown.
        if (!TextUtils.isEmpty(errorMessage))
        {
            // The general failure text and the specific reason are joined by a blank line, for
            // example "<failure text>\n\n<reason>".
            String msgText = String.format("%s\n\n%s", getResources().getString(R.string.error_mkx_get_last_pos_failed), errorMessage);
            MessageBox.Show(mContext, getResources().getString(R.string.error), msgText, true,
                    MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }

    /**************************
     * INTERFACE INTERACTIONS *
     **************************/

    @Override
    public void onMKXGetLastPos(int result, String response, String errorMessage)
    {
        // Cleared before parsing, so a later onSaveInstanceState finds no pending request to abort
        // and saves the flag as false.
        mWsManagerMKXGetLastPos = null;
        parseResponse_MKXGetLastPos(result, response, errorMessage);
    }
}
