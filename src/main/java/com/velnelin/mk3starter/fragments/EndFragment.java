/*
 * Shows the final summary of the current dossier and handles saving and uploading it. The Save
 * button writes the dossier and its attachments to the local SQLite database, marks it Save and
 * disables Back. It then posts a hand-built JSON body to the upload web service. The result
 * returns through onUploadDossier and becomes Complete on success or Open on any error. Status
 * changes go through setDossierStatus, which keeps the shared current dossier, its entry in the
 * dossier list and the database in step; the summary's status row is refreshed and the database
 * file copied after them. Next and New are refused while the dossier is Open, and an upload cut
 * short by onSaveInstanceState is sent again on the next onStart.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.SummaryItemAdapter;
import com.velnelin.mk3starter.classes.WsManagerUploadDossier;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.classes.json.model.DossierTestResponse;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceErrorsDescription;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerUploadDossier;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the last wizard page and as the listener for the upload manager, so web service results
 * come back into this fragment through onUploadDossier.
 */
public class EndFragment extends GenericFragment implements IWsManagerUploadDossier {
    private static final String TAG = "EndFragment";

    private Context mContext = null;
    private IFragmentCallbacks mCallbacks = null;

    private Button btnSave = null;
    private Button btnNew = null;

    private DatabaseHelper databaseHelper = null;

    /**
     * True when an upload was aborted because the fragment's state was being saved; it survives
     * re-creation through the REQUEST_INTERRUPTED key and is consumed once in onStart.
     */
    private boolean mRequestInterrupted = false;

    /**
     * Set just before a request is posted and cleared when its result arrives, so
     * onSaveInstanceState only aborts a request that has not answered yet.
     */
    private WsManagerUploadDossier mWsManagerUploadDossier = null;

    private ListView lstSummaryItems = null;
    private SummaryItemAdapter mSummaryItemAdapter = null;
    /**
     * Rows for the summary list, built by restoreData. One-element arrays carry only a title and
     * two-element arrays a label and value. Index 3 is always the status row that the save and
     * upload paths overwrite.
     */
    private List<String[]> mSummaryItems = null;

    /**
     * Shared by both buttons and told apart by view id, so a new button needs its own case here as
     * well as a listener in onStart.
     */
    private final View.OnClickListener onButtonClick = (v) -> {
        switch (v.getId()) {
            case R.id.btnSave:
                saveDossier(false);
                break;

            case R.id.btnNew:
                // Starting a new dossier is only allowed once the current one has left Open (Save
                // or Complete), the same rule onNextClicked applies to Finish.
                if (PublicMembers.Data.CurrentDossier.getDossierStatus() == DossierStatuses.Open) {
                    MessageBox.Show(mContext,
                                    getResources().getString(R.string.warning),
                                    String.format("%s\n\n%s",
                                                    getResources().getString(R.string.unsaved_dossier),
                                                    getResources().getString(R.string.save_dossier_before_exit)),
                                    true, MessageBox.Types.OkOnly, MessageBox.Styles.Warning);
                    // Returning here keeps the current dossier in place; the activity is only
                    // notified when the check passes.
                    return;
                }

                if (mCallbacks != null)
                    mCallbacks.onDataChanged(FragmentNotifies.StartNewDossier, null);

                break;
        }
    };

    /**
     * Answers the VIN or plate conflict dialog. Yes re-sends the same dossier with ForceUpdate set
     * to 1, and the dossier stays in Save while that request runs. Any other answer rolls the page
     * back to an editable Open dossier. uploadDossier also calls it directly with a null dialog to
     * take the rollback path.
     */
    private final DialogInterface.OnClickListener onMessageBoxSaveDossierClick = (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Force save
            uploadDossier(true);
            return;
        }

        // Reverting to Open re-enables Save and tells the activity to allow Back again, undoing
        // what saveDossier locked.
        setDossierStatus(DossierStatuses.Open);
        btnSave.setEnabled(true);

        if (mCallbacks != null) {
            Bundle data = new Bundle();
            data.putBoolean("ENABLED", true);
            mCallbacks.onDataChanged(FragmentNotifies.EnableBack, data);
        }

        // Row 3 is the status row built in restoreData, so the list shows the new status after the
        // adapter is notified.
        mSummaryItems.get(3)[1] = PublicMembers.Data.CurrentDossier.getDossierStatus().toString();
        mSummaryItemAdapter.notifyDataSetChanged();

        // Update SQLite Database file
        HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");
    };

    /**
     * A public no-argument constructor is needed because the framework re-creates fragments by
     * reflection after a configuration change or process restore.
     */
    public EndFragment() {
        Log.d(TAG, "EndFragment()");
    }

    // region Fragment overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");

        View view = inflater.inflate(R.layout.fragment_end, container, false);

        // The hosting activity is kept as the context for dialogs, the database helper and the
        // upload manager; it stays null until onCreateView runs.
        mContext = getActivity();

        btnSave = view.findViewById(R.id.btnSave);
        btnNew = view.findViewById(R.id.btnNew);

        lstSummaryItems = view.findViewById(R.id.lstSummaryItems);

        // On a first creation there is no saved bundle, and mRequestInterrupted keeps its false
        // default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REQUEST_INTERRUPTED"))
                mRequestInterrupted = savedInstanceState.getBoolean("REQUEST_INTERRUPTED");
        }

        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");

        // The listeners, database helper and summary list are set up here rather than in
        // onCreateView, so they are rebuilt each time the fragment becomes visible again.
        super.onStart();

        btnSave.setOnClickListener(onButtonClick);
        btnNew.setOnClickListener(onButtonClick);

        // Initialize database
        databaseHelper = new DatabaseHelper(mContext.getApplicationContext());

        // enableNext always returns true, so the activity is always told the Next button may be
        // enabled on this page.
        if (mCallbacks != null) {
            Bundle data = new Bundle();
            data.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
        }

        // Must run before any upload restart, because the save and upload paths write into
        // mSummaryItems and mSummaryItemAdapter.
        restoreData();

        // An upload aborted while saving state is sent again
        if (mRequestInterrupted) {
            // Cleared before resending so a later onStart does not post the same dossier a second
            // time. The resend uses ForceUpdate 0 even when the aborted request was a forced one.
            mRequestInterrupted = false;
            uploadDossier(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated(...)");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState(...)");

        // The pending request is aborted first so the manager can report whether it was cut off;
        // its answer is then saved in the bundle.
        if (mWsManagerUploadDossier != null)
            mWsManagerUploadDossier.abort();

        // With no request in flight the flag is false, so nothing is resent on the next start.
        mRequestInterrupted = mWsManagerUploadDossier != null && mWsManagerUploadDossier.isRequestInterrupted();
        outState.putBoolean("REQUEST_INTERRUPTED", mRequestInterrupted);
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
        // Callbacks come only from the activity; a host that does not implement IFragmentCallbacks
        // fails at attach time instead of later on each notification.
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");

        super.onDetach();
        // After detach every notification is skipped, which is why each call to mCallbacks is
        // guarded by a null check.
        mCallbacks = null;
    }
    //endregion

    private void saveDossier(boolean forceUpdate) {
        // Save Dossier into SQLite Database
        if (!(databaseHelper.addDossier(PublicMembers.Data.CurrentDossier)
                & databaseHelper.addAttachment(PublicMembers.Data.CurrentUser.getID(),
                                                PublicMembers.Data.CurrentDossier.getId(),
                                                PublicMembers.Data.CurrentDossier.getFileCategories()))) {
            // The two writes are joined with a non-short-circuit &, so the attachments are written
            // even when the dossier write fails, and any failure stops the save before the status
            // changes.
            Log.w(TAG, "Save database KO!");

            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    String.format("%s\n\n%s",
                            getResources().getString(R.string.error_save_dossier),
                            getResources().getString(R.string.error_update_database)),
                    true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            return;
        }

        Log.d(TAG, "Save database OK!");

        // Now you can set Dossier status to Save and prevent back to previous page
        setDossierStatus(DossierStatuses.Save);
        // From here the dossier is in Save, so Save stays disabled and Back is blocked until an
        // upload error or a declined conflict reopens it.
        btnSave.setEnabled(false);

        if (mCallbacks != null) {
            Bundle data = new Bundle();
            data.putBoolean("ENABLED", false);
            mCallbacks.onDataChanged(FragmentNotifies.EnableBack, data);
        }

        mSummaryItems.get(3)[1] = PublicMembers.Data.CurrentDossier.getDossierStatus().toString();
        mSummaryItemAdapter.notifyDataSetChanged();

        // Update SQLite Database file
        HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");

        // Try to upload Dossier to the web service
        uploadDossier(forceUpdate);
    }

    private void uploadDossier(boolean forceUpdate) {
        Log.d(TAG, "uploadDossier()");

        try {
            // Uses the device's default time zone and locale and keeps milliseconds; it is sent as
            // the dossier's Date field.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());

            StringBuilder postData = new StringBuilder();
            postData.append("{");
            // The body is assembled by hand: strings go through JSONObject.quote, which adds the
            // quotes and escapes them, while numeric ids go in through %d as bare numbers.
            postData.append(String.format("\"ID\":%d,", PublicMembers.Data.CurrentDossier.getId()));
            postData.append(String.format("\"OrderCode\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.getOrderCode())));
            postData.append(String.format("\"UserID\":%d,", PublicMembers.Data.CurrentUser.getID()));
            postData.append(String.format("\"Date\":\"%s\",", date));
            postData.append(String.format("\"XMLConfigurationComplete\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.getXmlConfiguration())));
            // The odometer value is written with %s and no quoting, so its string form becomes a
            // bare JSON value.
            postData.append(String.format("\"VehicleOdometer\":%s,", PublicMembers.Data.CurrentDossier.getOdometer()));
            postData.append(String.format("\"NumPlate\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.getNumPlate())));
            postData.append(String.format("\"VIN\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.getVin())));
            postData.append(String.format("\"TestDescription\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.getTestDescription())));
            postData.append(String.format("\"VehicleTypeID\":%d,", PublicMembers.Data.CurrentDossier.getVehicleTypeID()));
            postData.append(String.format("\"VehicleBrandID\":%d,", PublicMembers.Data.CurrentDossier.getVehicleBrandID()));
            postData.append(String.format("\"VehicleModelID\":%d,", PublicMembers.Data.CurrentDossier.getVehicleModelID()));
            postData.append(String.format("\"VehicleMotorizationID\":%d,", PublicMembers.Data.CurrentDossier.getVehicleMotorizationID()));
            postData.append(String.format("\"VehicleCodeID\":%d,", PublicMembers.Data.CurrentDossier.getVehicleCodeID()));
            // A conflict answered with Yes sends 1 here, and every other upload sends 0.
            postData.append(String.format("\"ForceUpdate\":%d,", forceUpdate ? 1 : 0));

            postData.append("\"Articles\":[");
            for (DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles())
                postData.append(String.format("{\"ArticleCode\":%s, \"SN\":%s},", JSONObject.quote(article.getArticleCode()), JSONObject.quote(article.getSerialNumber())));
            // Removes the comma after the last article, so two articles give [{...},{...}]. With
            // no articles the buffer ends in [ and is left untouched, giving an empty array.
            if (postData.toString().endsWith(","))
                postData = new StringBuilder(postData.substring(0, postData.length() - 1));
            postData.append("],");

            postData.append("\"TestResults\":[");
            for (DossierTestResponse test : PublicMembers.Data.CurrentDossier.getTests())
                postData.append(String.format("{\"Parameter\":%s, \"TestResult\":\"%s\"},",
                        JSONObject.quote(test.getParameter()),
                        "1"));    // Every test result is sent as 1
            // Applies the same trailing comma rule to the test list, so an empty test list is sent
            // as [].
            if (postData.toString().endsWith(","))
                postData = new StringBuilder(postData.substring(0, postData.length() - 1));
            postData.append("],");

            // Fixed overall result and standard description
            postData.append(String.format("\"Result\":%d,", 2));
            postData.append(String.format("\"ResultDescription\":\"%s\"", "Result description"));
            postData.append("}");

            Log.d(TAG, postData.toString());

            // A new manager is created for each upload and replaces the previous reference. It
            // shows the wait and updating texts while posting and reports back through
            // onUploadDossier.
            mWsManagerUploadDossier = new WsManagerUploadDossier(mContext, this);

            // Post data to upload new Dossier
            mWsManagerUploadDossier.post(PublicMembers.URL.UPLOAD_DOSSIER_REQUEST,
                    postData.toString(),
                    getResources().getString(R.string.wait),
                    getResources().getString(R.string.updating));
        } catch (Exception e) {
            // Reached when building or posting the body throws, for example from a missing dossier
            // value or a resource lookup.
            Log.e(TAG, e.getMessage());

            // Nothing was sent: the dossier goes back to Open, as when a conflict is not forced
            onMessageBoxSaveDossierClick.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            // Shown after the rollback so the user sees the failure with the Save button already
            // enabled again.
            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    String.format("%s\n\n%s", getResources().getString(R.string.error_sync_failed), getResources().getString(R.string.error_unexpected)),
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);
        }
    }

    /**
     * Maps the service's result code, and for NotFound and Conflict its error text, to a message.
     * An empty message means success, or a conflict dialog that now owns the outcome; any other
     * message rolls the dossier back to Open and shows an error.
     */
    private void parseResponse_UploadDossier(int resultCode, String resultDescription, String errorDescription) {
        Log.d(TAG, String.format("parseResponse_UploadDossier(\"%s\", \"%s\", \"%s\")", resultCode, resultDescription, errorDescription));

        // Error message to show to user
        String detailMessage = "";

        try {
            // Any exception while mapping or handling the result is caught below and reported as
            // error_unexpected.
            WebServiceResults result = WebServiceResults.fromInteger(resultCode);

            switch (result) {
                case Success:
                    // Update dossier status into SQLite Database
                    if (databaseHelper.updateDossierStatus(PublicMembers.Data.CurrentDossier.getId(), DossierStatuses.Complete)) {
                        // Update SQLite Database file
                        HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");

                        // The success dialog is shown only after the status update to Complete has
                        // been written to the database and the file copied; if that write fails,
                        // the result is treated as an error.
                        MessageBox.Show(mContext,
                                getResources().getString(R.string.title),
                                getResources().getString(R.string.save_success),
                                true,
                                MessageBox.Types.OkOnly,
                                MessageBox.Styles.Ok);

                        // Set Dossier status
                        setDossierStatus(DossierStatuses.Complete);

                        // Updates the status row to Complete. Back stays disabled and Save stays
                        // off, so the dossier cannot be edited after a successful upload.
                        mSummaryItems.get(3)[1] = PublicMembers.Data.CurrentDossier.getDossierStatus().toString();
                        mSummaryItemAdapter.notifyDataSetChanged();
                    } else {
                        detailMessage = getResources().getString(R.string.error_save_dossier);
                    }
                    break;

                case Unauthorized:
                    detailMessage = getResources().getString(R.string.error_ws_unauthorized);
                    break;

                case NotFound:
                    // NotFound carries a specific reason in errorDescription; reasons that are not
                    // listed fall back to error_undetermined.
                    WebServiceErrorsDescription error = WebServiceErrorsDescription.fromString(errorDescription);

                    switch (error) {
                        case MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND:
                            detailMessage = getResources().getString(R.string.error_ws_dossier_not_found);
                            break;

                        case MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND:
                            detailMessage = getResources().getString(R.string.error_ws_article_not_found);
                            break;

                        case MK3STARTERUPLOADDOSSIER_SN_USED:
                            detailMessage = getResources().getString(R.string.error_ws_sn_used);
                            break;

                        default:
                            detailMessage = getResources().getString(R.string.error_undetermined);
                            break;
                    }
                    break;

                case ServiceError:
                    detailMessage = getResources().getString(R.string.error_ws_service_error);
                    break;

                case Conflict:
                    WebServiceErrorsDescription conflictError = WebServiceErrorsDescription.fromString(errorDescription);
                    switch (conflictError) {
                        case MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT:
                            // Returning leaves the dossier in Save and skips the rollback below;
                            // what happens next is decided by onMessageBoxSaveDossierClick once
                            // the user answers.
                            MessageBox.Show(mContext,
                                    getResources().getString(R.string.warning),
                                    getResources().getString(R.string.error_ws_dossier_vin_conflict),
                                    true,
                                    MessageBox.Types.YesNo,
                                    MessageBox.Styles.Warning,
                                    onMessageBoxSaveDossierClick);
                            return;

                        case MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT:
                            MessageBox.Show(mContext,
                                    getResources().getString(R.string.warning),
                                    getResources().getString(R.string.error_ws_dossier_plate_conflict),
                                    true,
                                    MessageBox.Types.YesNo,
                                    MessageBox.Styles.Warning,
                                    onMessageBoxSaveDossierClick);
                            return;

                        default:
                            detailMessage = getResources().getString(R.string.error_undetermined);
                            break;
                    }
                    break;

                case ParameterError:
                    detailMessage = getResources().getString(R.string.error_ws_request_parameter_error);
                    break;

                case Failed:
                    detailMessage = getResources().getString(R.string.error_ws_request_failed);
                    break;

                default:
                    // Any result value without its own case ends here with the generic sync_failed
                    // text, and that still triggers the rollback.
                    detailMessage = getResources().getString(R.string.sync_failed);
                    break;
            }
        } catch (Exception e) {
            detailMessage = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, e.getMessage());
        }

        // Every error path sets a non-empty message, so this block is the single place where a
        // failed upload reverts the status, re-enables Save and Back, and refreshes the row.
        if (!TextUtils.isEmpty(detailMessage)) {
            // This code is important to reset dossier status
            setDossierStatus(DossierStatuses.Open);
            btnSave.setEnabled(true);

            if (mCallbacks != null) {
                Bundle data = new Bundle();
                data.putBoolean("ENABLED", true);
                mCallbacks.onDataChanged(FragmentNotifies.EnableBack, data);
            }

            mSummaryItems.get(3)[1] = PublicMembers.Data.CurrentDossier.getDossierStatus().toString();
            mSummaryItemAdapter.notifyDataSetChanged();

            // Update SQLite Database file
            HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");

            // Show error MessageBox to user
            detailMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_sync_failed), detailMessage);
            // The specific reason is shown under the common error_sync_failed heading, separated
            // by a blank line.
            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    detailMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);

            Log.e(TAG, "Failed");
        }
    }

    /**
     * Keeps three copies of the status in step: the current dossier, the first entry in the shared
     * dossier list with the same id, and the database row. If no list entry matches, only the
     * current dossier and the database change.
     */
    private void setDossierStatus(DossierStatuses status) {
        PublicMembers.Data.CurrentDossier.setDossierStatus(status);

        for (DossierResponse dossier : PublicMembers.Data.Dossiers) {
            if (dossier.getId() == PublicMembers.Data.CurrentDossier.getId()) {
                dossier.setDossierStatus(PublicMembers.Data.CurrentDossier.getDossierStatus());
                break;
            }
        }

        // The result of this write is ignored; only the Success branch checks its own separate
        // database update.
        databaseHelper.updateDossierStatus(PublicMembers.Data.CurrentDossier.getId(), status);
    }

    /**
     * Rebuilds the summary from the shared current dossier each time the fragment starts. The
     * order of the rows matters, because index 3 must stay the status row.
     */
    private void restoreData() {
        Log.d(TAG, "restoreData()");

        try {
            mSummaryItems = new ArrayList<>();
            mSummaryItems.add(new String[]{getResources().getString(R.string.dossier)});
            // String.valueOf writes a missing description or plate as the text null instead of
            // throwing.
            mSummaryItems.add(new String[]{"ID", String.valueOf(PublicMembers.Data.CurrentDossier.getId())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.code), String.format("%s [%s]", PublicMembers.Data.CurrentDossier.getOrderCode(), PublicMembers.Data.CurrentDossier.getDossierCode())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.status), String.valueOf(PublicMembers.Data.CurrentDossier.getDossierStatus())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.vehicle_selection_summary)});
            mSummaryItems.add(new String[]{getResources().getString(R.string.vehicle_type), String.valueOf(PublicMembers.Data.CurrentDossier.getVehicleTypeDescription())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.brand), String.valueOf(PublicMembers.Data.CurrentDossier.getVehicleBrandDescription())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.model), String.valueOf(PublicMembers.Data.CurrentDossier.getVehicleModelDescription())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.motor), String.valueOf(PublicMembers.Data.CurrentDossier.getVehicleMotorizationDescription())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.motor_code), String.valueOf(PublicMembers.Data.CurrentDossier.getVehicleCodeDescription())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.vehicle_identification)});
            mSummaryItems.add(new String[]{getResources().getString(R.string.plate), String.valueOf(PublicMembers.Data.CurrentDossier.getNumPlate())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.vin), String.valueOf(PublicMembers.Data.CurrentDossier.getVin())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.odometer), String.valueOf(PublicMembers.Data.CurrentDossier.getOdometer())});
            mSummaryItems.add(new String[]{getResources().getString(R.string.devices)});

            // Each article adds one row after the devices heading, pairing its description with
            // its serial number.
            for (DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles()) {
                mSummaryItems.add(new String[] { article.getArticleDescription(), article.getSerialNumber() });
            }

            mSummaryItemAdapter = new SummaryItemAdapter(mContext, R.layout.fragment_end_row_value, mSummaryItems);

            lstSummaryItems.setAdapter(mSummaryItemAdapter);
        } catch (Exception e) {
            // If anything here throws, the list and adapter may be left partly built or null, and
            // the later status row updates depend on them.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onUploadDossier(int resultCode, String resultDescription, String errorDescription) {
        // Cleared before parsing so a state save during the result dialogs does not abort a
        // request that has already answered.
        mWsManagerUploadDossier = null;
        parseResponse_UploadDossier(resultCode, resultDescription, errorDescription);
    }

    /**
     * Next is never disabled here; onNextClicked checks the dossier status instead.
     */
    public boolean enableNext() {
        return true;
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // The same Open check as the New button: finishing is refused until the dossier has been
        // saved.
        if (PublicMembers.Data.CurrentDossier.getDossierStatus() == DossierStatuses.Open) {
            MessageBox.Show(mContext,
                            getResources().getString(R.string.warning),
                            String.format("%s\n\n%s",
                                            getResources().getString(R.string.unsaved_dossier),
                                            getResources().getString(R.string.save_dossier_before_exit)),
                            true, MessageBox.Types.OkOnly, MessageBox.Styles.Warning);
            return;
        }

        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.Finish, null);
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();

        // Back is always forwarded. Whether it is allowed is controlled by the EnableBack
        // notifications sent from the save and rollback paths.
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }
}
