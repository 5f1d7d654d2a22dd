/*
 * Lists the current user's locally stored dossiers with status Open or Save, leaving out the
 * dossier currently in progress, and lets the user unlock, upload or delete each one from a
 * long-press context menu. DatabaseHelper fills mMyDossiers, which DossierAdapter displays. A
 * long-press or a tap records the row in mCurrentDossier, which the menu actions, the confirmation
 * dialogs and both web-service callbacks later read. Unlock and upload requests go through
 * WsManagerUnlockDossier and WsManagerUploadDossier, which call back onUnlockDossier and
 * onUploadDossier; those pass to parse methods that update the database, reload the list and show
 * a MessageBox. The hosting activity must implement IFragmentCallbacks, which receives the
 * EnableNext, Finish and GoToPreviousPage notifications.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.DossierAdapter;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier;
import com.velnelin.mk3starter.classes.WsManagerUploadDossier;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.classes.json.model.DossierTestResponse;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceErrorsDescription;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier;
import com.velnelin.mk3starter.interfaces.IWsManagerUploadDossier;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/// <summary>
/// Fragment "My dossiers"
/// </summary>
public class MyDossiersFragment extends GenericFragment implements IWsManagerUnlockDossier,
        IWsManagerUploadDossier {
    private static final String TAG = MyDossiersFragment.class.getSimpleName();
    private Context mContext = null;
    private IFragmentCallbacks mCallbacks = null;
    private ListView lstMyDossiers = null;
    private TextView txtMyDossiersNoResults = null;
    private DossierAdapter mDossierAdapter = null;
    private DatabaseHelper databaseHelper = null;
    /**
     * Backing list handed to mDossierAdapter. loadMyDossiers clears and refills this same
     * instance, so the adapter never needs replacing and only needs notifyDataSetChanged.
     */
    private final List<DossierResponse> mMyDossiers = new ArrayList<>();
    /**
     * Dossier picked by the last long-press or row tap. The context menu actions, both dialog
     * listeners and both response parsers act on it, so it must be set before any of them run.
     */
    private DossierResponse mCurrentDossier = null;

    private WsManagerUnlockDossier mWsManagerUnlockDossier = null;
    /**
     * Order code of the last unlock request, read only by the debug toast shown when the unlock
     * succeeds.
     */
    private String unlockedOrder = "";

    private WsManagerUploadDossier mWsManagerUploadDossier = null;

    /*//region Empty Constructor*/

    // Empty constructor required for fragment subclasses
    public MyDossiersFragment() {
        Log.d(TAG, "MyDossiersFragment()");
    }
    /*//endregion Empty Constructor*/

    /*//region Override Methods*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");
        View rootView = inflater.inflate(R.layout.fragment_my_dossiers, container, false);

        // The hosting activity serves as the context for the adapter, dialogs and toasts; onStart
        // uses its application context to create the database helper.
        mContext = getActivity();

        lstMyDossiers = rootView.findViewById(R.id.lstMyDossiers);
        txtMyDossiersNoResults = rootView.findViewById(R.id.txtMyDossiersNoResults);

        // The adapter wraps mMyDossiers itself, so rows added or removed later appear once
        // notifyDataSetChanged is called.
        mDossierAdapter = new DossierAdapter(mContext, R.layout.fragment_dossiers_row,
                mMyDossiers);
        lstMyDossiers.setAdapter(mDossierAdapter);

        return rootView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        // Listeners are attached here, not in onCreateView, and rely on lstMyDossiers having been
        // inflated there first.
        lstMyDossiers.setOnItemClickListener(lstMyDossiers_OnItemClickListener);
        registerForContextMenu(lstMyDossiers);

        // Create the DatabaseHelper object
        databaseHelper = new DatabaseHelper(mContext.getApplicationContext());

        // Load all dossiers
        loadMyDossiers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");

        // A pending unlock request is aborted once the fragment's state is saved; onUnlockDossier
        // nulls the field, so only a request still in flight is hit.
        if (mWsManagerUnlockDossier != null)
            mWsManagerUnlockDossier.abort();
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
        // Attaching to an activity that does not implement IFragmentCallbacks throws at once, so
        // the later casts and callback uses can rely on the interface.
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        // Cleared on detach; every later use of mCallbacks checks for null first.
        mCallbacks = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        List<String> items = new ArrayList<>();
        AdapterView.AdapterContextMenuInfo info;

        if (view.getId() == lstMyDossiers.getId()) {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The pressed row becomes mCurrentDossier so onContextItemSelected and the dialog
            // listeners can act on it after the menu closes.
            mCurrentDossier = mMyDossiers.get(info.position);
            contextMenu.setHeaderTitle(mCurrentDossier.getOrderCode());

            // Menu contents depend on status: a Save dossier gets Sync then Delete, an Open
            // dossier gets Unlock then Delete, and any other status gets only Delete.
            switch (mCurrentDossier.getDossierStatus()) {
                case Save:
                    // Dossier saved locally
                    items.add(getResources().getString(R.string.sync));
                    break;
                case Open:
                    // Dossier not locked by another user
                    items.add(getResources().getString(R.string.unlock));
                    break;
                default:
                    break;
            }

            items.add(getResources().getString(R.string.delete));

            for (int i = 0; i < items.size(); i++) {
                // Item ids are positions 0, 1, … and the same id means different actions for
                // different statuses, so onContextItemSelected tells items apart by title, not by
                // id.
                contextMenu.add(Menu.NONE, i, i, items.get(i));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The title is compared with the same localized strings used to build the menu, so a title
        // and its matching branch must use the same string resource.
        String menuItemName = item.getTitle().toString(); // get the title of menu item

        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Clicked " + menuItemName, Toast.LENGTH_SHORT)
                    .show();

        if (menuItemName.equals(getResources().getString(R.string.unlock))) {
            // Unlock dossier
            if (mCurrentDossier.getOrderCode().equals(PublicMembers.Data.CurrentDossier.getOrderCode())) {
                String message = getResources().getString(R.string.unlock_impossibile);
                MessageBox.Show(mContext, getResources().getString(R.string.warning), message, true,
                        MessageBox.Types.OkOnly,
                        MessageBox.Styles.Warning);
            } else {
                unlockDossier(mCurrentDossier.getOrderCode());
            }
        } else if (menuItemName.equals(getResources().getString(R.string.sync))) {
            // Upload dossier
            if (mCurrentDossier.getOrderCode().equals(PublicMembers.Data.CurrentDossier.getOrderCode())) {
                String message = getResources().getString(R.string.sync_impossibile);
                MessageBox.Show(mContext, getResources().getString(R.string.warning), message, true,
                        MessageBox.Types.OkOnly,
                        MessageBox.Styles.Warning);
            } else
                uploadDossier(false);
        } else if (menuItemName.equals(getResources().getString(R.string.delete))) {
            // Delete dossier
            switch (mCurrentDossier.getDossierStatus()) {
                // Both Save and Open dossiers need Yes/No confirmation with a status-specific
                // warning; the actual delete happens in onMessageBoxDossierDeleteClick. Other
                // statuses do nothing.
                case Save:
                    // Dossier saved locally
                    MessageBox.Show(mContext,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.dossier_saved_delete_warning),
                            true,
                            MessageBox.Types.YesNo,
                            MessageBox.Styles.Warning,
                            onMessageBoxDossierDeleteClick);
                    break;
                case Open:
                    // Dossier not locked by another user
                    MessageBox.Show(mContext,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.dossier_locked_delete_warning),
                            true,
                            MessageBox.Types.YesNo,
                            MessageBox.Styles.Warning,
                            onMessageBoxDossierDeleteClick);
                    break;
                default:
                    break;
            }
        }

        // Every selection is reported as handled, whichever branch ran.
        return true;
    }
    /*//endregion Override Methods*/

    /*//region Private Methods*/
    private void restoreData() {
        // Only logs the call.
        Log.d(TAG, "restoreData()");
    }

    private void deletePhoto(int dossierID) {
        Log.d(TAG, String.format("deletePhoto(%d)", dossierID));

        // The photo directory is found from the dossier id, and the result of deleteDirectory is
        // only logged, so a failed delete does not stop the caller.
        String path = HelperFunctions.getStoragePhotoDir(mContext, dossierID);
        Log.d(TAG, String.format("Delete directory \"%s\" return ...", path));
        Log.d(TAG, String.format("... %s", HelperFunctions.deleteDirectory(path)));
    }

    private void loadMyDossiers() {
        // Rebuilt from scratch: Open dossiers first, then Save dossiers, both for the current user
        // only.
        mMyDossiers.clear();
        mMyDossiers.addAll(this.databaseHelper.getDossiers(PublicMembers.Data.CurrentUser
                .getID(), DossierStatuses.Open));
        mMyDossiers.addAll(this.databaseHelper.getDossiers(PublicMembers.Data.CurrentUser
                .getID(), DossierStatuses.Save));

        if (mMyDossiers.size() > 0) {
            // At most one entry is removed, the first whose order code matches the dossier in
            // progress. Example: two Open and one Save dossier, one Open matching the current
            // order code, leaves two rows.
            for (int i = 0; i < mMyDossiers.size(); i++) {
                DossierResponse dossier = mMyDossiers.get(i);
                if (dossier.getOrderCode().equals(PublicMembers.Data.CurrentDossier.getOrderCode())) {
                    // Removing by index inside the loop is fine because the loop breaks right
                    // after, so no index is skipped.
                    mMyDossiers.remove(i);
                    break;
                }
            }
        }

        // Each remaining dossier's articles are passed to updateArticles before the adapter
        // refresh.
        for (DossierResponse dossier : mMyDossiers)
            this.databaseHelper.updateArticles(dossier.getArticles());

        mDossierAdapter.notifyDataSetChanged();

        // Exactly one of the empty-state text and the list is visible: size 0 shows the text,
        // anything above shows the list.
        int visibility = mMyDossiers.size() == 0 ? View.VISIBLE : View.GONE;
        txtMyDossiersNoResults.setVisibility(visibility);
        visibility = mMyDossiers.size() > 0 ? View.VISIBLE : View.GONE;
        lstMyDossiers.setVisibility(visibility);
    }

    /*//region Unlock dossier*/
    private void unlockDossier(String orderCode) {
        // Kept for the success toast in parseResponse_UnlockDossier.
        unlockedOrder = orderCode;

        // The body carries the user id, the order code and the device code; only the numeric user
        // id goes in unquoted.
        String postBody = String.format("{\"UserID\": %d, \"OrderCode\": \"%s\", \"UserDeviceCode\": \"%s\"}",
                PublicMembers.Data.CurrentUser.getID(),
                orderCode,
                HelperFunctions.getUserDeviceCode());
        Log.d(TAG, postBody);

        // A new manager is built for each request and kept in the field so onSaveInstanceState can
        // abort it; onUnlockDossier clears it on reply.
        mWsManagerUnlockDossier = new WsManagerUnlockDossier(mContext, this);
        mWsManagerUnlockDossier.post(PublicMembers.URL.UNLOCK_DOSSIER_REQUEST, postBody,
                getResources().getString(R.string.wait),
                String.format(getResources().getString(R.string.unlocking), orderCode));
    }

    /**
     * Maps the result code through WebServiceResults.fromInteger. Success cleans up locally and
     * confirms; each failure sets a message, and any exception, including one from the mapping,
     * becomes error_unexpected. A non-empty message means failure and is shown after the
     * error_unlock_failed prefix.
     */
    private void parseResponse_UnlockDossier(int resultCode, String data, String description) {
        Log.d(TAG, String.format("parseResponse_UnlockDossier(\"%s\", \"%s\", \"%s\")", resultCode, data, description));
        String message = "";

        try {
            WebServiceResults wsResult = WebServiceResults.fromInteger(resultCode);
            switch (wsResult) {
                // Success
                case Success:
                    if (PublicMembers.DEBUG)
                        Toast.makeText(mContext, "Unlocked Dossier #" + unlockedOrder, Toast.LENGTH_SHORT)
                                .show();

                    // Local cleanup runs in order: photos by id, the database row by order code,
                    // then a reload so the unlocked dossier disappears from the list.
                    deletePhoto(mCurrentDossier.getId());
                    databaseHelper.deleteDossier(mCurrentDossier.getOrderCode());
                    loadMyDossiers();

                    MessageBox.Show(mContext, getResources().getString(R.string.title), getResources().getString(R.string.dossier_unlocked), true,
                            MessageBox.Types.OkOnly,
                            MessageBox.Styles.Ok);
                    break;
                case Failed:
                    // WebService failed
                    message = getResources().getString(R.string.error_ws_request_failed);
                    break;
                case Unauthorized:
                    // WebService return Unauthorized
                    message = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                case ServiceError:
                    // WebService return Service error
                    message = getResources().getString(R.string.error_ws_service_error);
                    break;
                case NotFound:
                    // WebService return Not found
                    message = getResources().getString(R.string.error_ws_dossier_not_found);
                    break;
                default:
                    // Undetermined error
                    message = getResources().getString(R.string.error_unexpected);
                    break;
            }
        } catch (Exception e) {
            message = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, e.getMessage());
        }

        // Success leaves message empty, so this error box appears only on a failure path.
        if (!TextUtils.isEmpty(message)) {
            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    String.format("%s\n\n%s",
                            getResources().getString(R.string.error_unlock_failed),
                            message),
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }
    /*//endregion Unlock dossier*/

    /*//region Upload dossier*/
    private void uploadDossier(boolean forceUpdate) {
        // Builds the upload JSON by hand from mCurrentDossier and posts it; the reply arrives
        // through onUploadDossier. forceUpdate is sent as ForceUpdate 1 or 0.
        Log.d(TAG, "uploadDossier()");
        try {
            // Timestamp of the upload in the device's default time zone, with milliseconds, quoted
            // as a JSON string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = Calendar.getInstance().getTime();
            String do_date = format.format(date);

            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append(String.format("\"ID\":%d,", mCurrentDossier.getId()));
            // String fields go through JSONObject.quote, which adds the surrounding quotes and
            // escapes special characters; numeric ids use %d without quotes.
            sb.append(String.format("\"OrderCode\":%s,", JSONObject.quote(mCurrentDossier.getOrderCode())));
            sb.append(String.format("\"UserID\":%d,", PublicMembers.Data.CurrentUser.getID()));
            sb.append(String.format("\"Date\":\"%s\",", do_date));

            String cdata = JSONObject.quote(mCurrentDossier.getXmlConfiguration());
            sb.append(String.format("\"XMLConfigurationComplete\":%s,", cdata));
            // The odometer value goes in unquoted with %s, so its string form becomes a raw JSON
            // value.
            sb.append(String.format("\"VehicleOdometer\":%s,", mCurrentDossier.getOdometer()));
            sb.append(String.format("\"NumPlate\":%s,", JSONObject.quote(mCurrentDossier.getNumPlate())));
            sb.append(String.format("\"VIN\":%s,", JSONObject.quote(mCurrentDossier.getVin())));
            sb.append(String.format("\"TestDescription\":%s,", JSONObject.quote(mCurrentDossier.getTestDescription())));
            sb.append(String.format("\"VehicleTypeID\":%d,", mCurrentDossier.getVehicleTypeID()));
            sb.append(String.format("\"VehicleBrandID\":%d,", mCurrentDossier.getVehicleBrandID()));
            sb.append(String.format("\"VehicleModelID\":%d,", mCurrentDossier.getVehicleModelID()));
            sb.append(String.format("\"VehicleMotorizationID\":%d,", mCurrentDossier.getVehicleMotorizationID()));
            sb.append(String.format("\"VehicleCodeID\":%d,", mCurrentDossier.getVehicleCodeID()));
            sb.append(String.format("\"ForceUpdate\":%d,", forceUpdate ? 1 : 0));
            // Articles list
            sb.append("\"Articles\":[");

            // Each article is written as an object followed by a comma; the comma after the last
            // one is removed below.
            for (DossierArticleResponse article : mCurrentDossier.getArticles()) {
                sb.append(String.format("{\"ArticleCode\":%s, \"SN\":%s},",
                        JSONObject.quote(article.getArticleCode()),
                        JSONObject.quote(article.getSerialNumber())));
            }

            // Remove ending comma from list of articles
            if (sb.toString().endsWith(","))
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));

            sb.append("],");
            // Tests list
            sb.append("\"TestResults\":[");

            // Only Parameter comes from each test; every test entry gets the fixed TestResult
            // string "1".
            for (DossierTestResponse test : mCurrentDossier.getTests()) {
                sb.append(String.format("{\"Parameter\":%s, \"TestResult\":\"%s\"},",
                        JSONObject.quote(test.getParameter()), "1"));
            }

            // Remove ending comma from list of tests
            if (sb.toString().endsWith(","))
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));

            sb.append("],");
            // Result and ResultDescription are fixed values, not taken from the dossier.
            sb.append(String.format("\"Result\":%d,", 2));
            sb.append(String.format("\"ResultDescription\":\"%s\"", "Result description"));

            sb.append("}");

            String postBody = sb.toString();
            Log.d(TAG, postBody);

            // A new manager for each upload; onUploadDossier clears this field before parsing the
            // reply.
            mWsManagerUploadDossier = new WsManagerUploadDossier(mContext, this);
            mWsManagerUploadDossier.post(PublicMembers.URL.UPLOAD_DOSSIER_REQUEST, postBody,
                    getResources().getString(R.string.wait),
                    getResources().getString(R.string.updating));
        } catch (Exception e) {
            // Any exception while building or posting the body is logged and shown as a sync
            // error; nothing is sent in that case.
            Log.e(TAG, e.getMessage());
            MessageBox.Show(mContext, getResources().getString(R.string.error),
                    String.format("%s\n\n%s", getResources().getString(R.string.error_sync_failed), getResources().getString(R.string.error_unexpected)),
                    true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
        }
    }

    /**
     * Maps the result code through WebServiceResults.fromInteger. On Success the status moves to
     * Complete, the database file is copied as "dossiers.db" and the list reloads. A plate or VIN
     * Conflict asks whether to resend with force and returns at once; other failures set a message
     * shown after the error_sync_failed prefix.
     */
    private void parseResponse_UploadDossier(int resultCode, String resultDescription,
                                             String errorDescription) {
        Log.d(TAG, String.format("parseResponse_UploadDossier(\"%s\", \"%s\", \"%s\")", resultCode, resultDescription, errorDescription));
        String message = "";

        try {
            WebServiceResults wsResult = WebServiceResults.fromInteger(resultCode);
            switch (wsResult) {
                // Success
                case Success:
                    // Only when the status update succeeds are the database copy, reload and
                    // success box done; otherwise error_save_dossier is reported.
                    if (databaseHelper.updateDossierStatus(mCurrentDossier.getId(),
                            DossierStatuses.Complete)) {
                        HelperFunctions.copyDatabase(mContext,
                                databaseHelper.getSQLiteDatabase().getPath(),
                                "dossiers.db");

                        // The dossier is now Complete, and loadMyDossiers only loads Open and
                        // Save, so it drops out of the list.
                        loadMyDossiers();

                        MessageBox.Show(mContext, getResources().getString(R.string.title), getResources().getString(R.string.save_success), true,
                                MessageBox.Types.OkOnly,
                                MessageBox.Styles.Ok);
                    } else
                        message = getResources().getString(R.string.error_save_dossier);
                    break;
                case Failed:
                    // WebService failed
                    message = getResources().getString(R.string.error_ws_request_failed);
                    break;
                case Unauthorized:
                    // WebService return Unauthorized
                    message = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                case ServiceError:
                    // WebService return Service error
                    message = getResources().getString(R.string.error_ws_service_error);
                    break;
                case Conflict:
                    // The error description text picks which conflict happened.
                    WebServiceErrorsDescription description = WebServiceErrorsDescription.fromString(errorDescription);

                    switch (description) {
                        case MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT:
                            // Il numero di targa specificato è già presente nel database
                            message = getResources().getString(R.string.error_ws_dossier_plate_conflict);
                            MessageBox.Show(mContext,
                                    getResources().getString(R.string.warning),
                                    message,
                                    true,
                                    MessageBox.Types.YesNo,
                                    MessageBox.Styles.Warning,
                                    onMessageBoxSaveDossierClick);
                            // Returning skips the shared error box below; a Yes reply resends
                            // through onMessageBoxSaveDossierClick.
                            return;
                        case MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT:
                            // Il VIN specificato è già presente nel database
                            message = getResources().getString(R.string.error_ws_dossier_vin_conflict);
                            MessageBox.Show(mContext,
                                    getResources().getString(R.string.warning),
                                    message,
                                    true,
                                    MessageBox.Types.YesNo,
                                    MessageBox.Styles.Warning,
                                    onMessageBoxSaveDossierClick);
                            return;
                        default:
                            // Undetermined error
                            message = getResources().getString(R.string.error_undetermined);
                            break;
                    }
                    break;
                case ParameterError:
                    // WebService return Parameter error
                    message = getResources().getString(R.string.error_ws_request_parameter_error);
                    break;
                case NotFound:
                    // For NotFound the error description separates a missing dossier, missing
                    // articles and an already used serial number.
                    WebServiceErrorsDescription notFoundDescription = WebServiceErrorsDescription.fromString(errorDescription);

                    switch (notFoundDescription) {
                        case MK3STARTERUPLOADDOSSIER_DOSSIER_NOT_FOUND:
                            // Il dossier specificato non esiste
                            message = getResources().getString(R.string.error_ws_dossier_not_found);
                            break;
                        case MK3STARTERUPLOADDOSSIER_ARTICLE_NOT_FOUND:
                            // Uno o più articoli specificati non sono stati trovati
                            message = getResources().getString(R.string.error_ws_article_not_found);
                            break;
                        case MK3STARTERUPLOADDOSSIER_SN_USED:
                            // Uno o più articoli con numero di seriale duplicato è già stato utilizzato
                            message = getResources().getString(R.string.error_ws_sn_used);
                            break;
                        default:
                            // Undetermined error
                            message = getResources().getString(R.string.error_undetermined);
                            break;
                    }
                    break;
                default:
                    // Undetermined error
                    message = getResources().getString(R.string.sync_failed);
                    break;
            }
        } catch (Exception e) {
            message = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, e.getMessage());
        }

        if (!TextUtils.isEmpty(message)) {
            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    String.format("%s\n\n%s",
                            getResources().getString(R.string.error_sync_failed),
                            message),
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }
    /*//endregion Upload dossier*/

    /*//region Listeners*/
    private final AdapterView.OnItemClickListener lstMyDossiers_OnItemClickListener = (adapterView, view, position, l) -> {
        // select new dossier
        for (int i = 0; i < mMyDossiers.size(); i++) {
            mMyDossiers.get(i).setSelected(i == position);

            if (i == position)
                mCurrentDossier = mMyDossiers.get(i);
        }

        mDossierAdapter.notifyDataSetChanged();

        // Notify whether the Next button is enabled
        if (mCallbacks != null) {
            Bundle args = new Bundle();
            // enableNext always returns true, so the host is always told Next may be enabled.
            args.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, args);
        }
    };

    private final DialogInterface.OnClickListener onMessageBoxDossierDeleteClick = (dialogInterface, i) -> {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                // No button clicked
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Cancel button clicked
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                databaseHelper.deleteDossier(mCurrentDossier.getOrderCode());
                loadMyDossiers();
                break;
        }
    };

    private final DialogInterface.OnClickListener onMessageBoxSaveDossierClick = (dialogInterface, i) -> {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                // No button clicked
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Cancel button clicked
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                uploadDossier(true);
                break;
        }
    };
    /*//endregion Listeners*/
    /*//endregion Private Methods*/

    /*//region Interface IWsManagerUnlockDossier Methods*/
    @Override
    public void onUnlockDossier(int resultCode, String data, String errorMessage) {
        // Cleared before parsing so onSaveInstanceState will not abort a request that has already
        // finished.
        mWsManagerUnlockDossier = null;
        parseResponse_UnlockDossier(resultCode, data, errorMessage);
    }
    /*//endregion Interface IWsManagerUnlockDossier Methods*/

    /*//region Interface IWsManagerUploadDossier Methods*/
    @Override
    public void onUploadDossier(int resultCode, String resultDescription, String errorDescription) {
        // Cleared before parsing, as with the unlock manager.
        mWsManagerUploadDossier = null;
        parseResponse_UploadDossier(resultCode, resultDescription, errorDescription);
    }
    /*//endregion Interface IWsManagerUploadDossier Methods*/

    /*//region Navigation Methods*/
    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // Leaving is blocked with a warning while the dossier in progress is still Open; any other
        // status sends Finish to the host.
        if (PublicMembers.Data.CurrentDossier.getDossierStatus() == DossierStatuses.Open) {
            // Don't exit without save dossier
            String message = String.format("%s\n\n%s",
                    getResources().getString(R.string.unsaved_dossier),
                    getResources().getString(R.string.save_dossier_before_exit));
            MessageBox.Show(mContext, getResources().getString(R.string.warning), message, true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Warning);
        } else {
            // Exit from flow
            if (mCallbacks != null)
                mCallbacks.onDataChanged(FragmentNotifies.Finish, null);
        }
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();

        // Get back to previous page
        if (mCallbacks != null)
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
    }

    public boolean enableNext() {
        // Always true.
        return true;
    }
    /*//endregion Navigation Methods*/
}
