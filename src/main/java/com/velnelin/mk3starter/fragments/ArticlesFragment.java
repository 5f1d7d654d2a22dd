/*
 * Shows the current dossier's articles in a list and lets the user set each article's serial
 * number, either from a scan screen or, for the TMF family, from a TMF picker screen. A new serial
 * is checked against web services: MK3 articles go through one MK3Data request, and the other
 * listed families go through a MACAddress request followed by an MK3CheckSN request. Each response
 * is written back into the shared article objects in PublicMembers.Data.CurrentDossier, and the
 * host activity is told whether Next may be enabled. On Next, articles that carry a MAC address
 * must be confirmed by Bluetooth discovery, and the broadcast receiver advances the page once
 * every one is found. mSelectedArticle ties each asynchronous result to its row, and a pending
 * request that is aborted on save is reissued on start.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.activities.ScanActivity;
import com.velnelin.mk3starter.activities.TMFActivity;
import com.velnelin.mk3starter.classes.ArticleAdapter;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerMACAddress;
import com.velnelin.mk3starter.classes.WsManagerMK3CheckSN;
import com.velnelin.mk3starter.classes.WsManagerMK3Data;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.enums.ArticleBluetoothStatuses;
import com.velnelin.mk3starter.enums.ArticleFamilies;
import com.velnelin.mk3starter.enums.ArticleStatuses;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceErrorsDescription;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.ICustomButtonListener;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerMACAddress;
import com.velnelin.mk3starter.interfaces.IWsManagerMK3CheckSN;
import com.velnelin.mk3starter.interfaces.IWsManagerMK3Data;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Serves as the row-button listener for its own adapter and as the callback target for the three
 * web-service managers it creates, so every server reply comes back through onMK3Data,
 * onMACAddress or onMK3CheckSN.
 */
public class ArticlesFragment extends GenericFragment implements ICustomButtonListener, IWsManagerMK3Data, IWsManagerMACAddress, IWsManagerMK3CheckSN {
    private static final String TAG = "ArticlesFragment";

    // Key used to restore settings
    private final static String REQUEST_INTERRUPTED = "REQUEST_INTERRUPTED";
    /**
     * Bundle key for mSelectedArticle, so the row a pending request belonged to survives
     * recreation.
     */
    private final static String SELECTED_ARTICLE = "SELECTED_ARTICLE";

    /**
     * Set from getActivity() in onCreateView and used for receiver registration, toasts, dialogs
     * and the web-service managers; it is null before onCreateView runs.
     */
    private Context mContext = null;
    /**
     * Set in onAttach and cleared in onDetach; every use is null-checked, so page and Next
     * notifications are dropped while the fragment is detached.
     */
    private IFragmentCallbacks mCallbacks = null;

    private ListView lstArticles = null;
    /**
     * Wraps the same list object held by CurrentDossier, so edits to articles appear on screen
     * only after notifyDataSetChanged.
     */
    private ArticleAdapter mArticleAdapter = null;

    /**
     * Index into CurrentDossier's article list of the row whose button was last pressed.
     * onActivityResult and the three response parsers read the article through this index instead
     * of carrying it along, so it must keep pointing at the same row while a request is pending.
     * It defaults to 0.
     */
    private int mSelectedArticle = 0;

    /**
     * True when onSaveInstanceState aborted a request that had not finished; onStart then clears
     * it and runs getData again for the selected article.
     */
    private boolean mRequestInterrupted = false;

    /**
     * Loaded in onCreateView and indexed by the item position that onMessageBoxTMFClick receives.
     */
    private String[] mTMFCodes = null;

    /**
     * Each of these three manager fields is non-null only while its request is pending: getData or
     * the MACAddress parser creates it, and the matching callback sets it back to null before
     * parsing.
     */
    private WsManagerMK3Data mWsManagerMK3Data = null;
    private WsManagerMACAddress mWsManagerMACAddress = null;
    private WsManagerMK3CheckSN mWsManagerMK3CheckSN = null;

    /**
     * Obtained lazily in turnOnBluetooth; it stays null on a device without Bluetooth, and
     * discoveryBluetooth then returns at once.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Map discovered devices, MACAddress -> Name
     */
    private final HashMap<String, String> mDevices = new HashMap<>();

    /**
     * Created on the first showProgressDialog call and reused for every later discovery.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Holds the result of the last isBluetoothOk call and is reset to false when discovery starts;
     * while it is true the receiver skips every event.
     */
    private boolean mBluetoothOk = false;

    // used to discard onReceive notifies
    private boolean mDiscardBluetoothNotifies = true;

    // Constructor
    public ArticlesFragment() {
        Log.d(TAG, "ArticlesFragment()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(...)");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_articles, container, false);
        mContext = getActivity();

        lstArticles = (ListView) rootView.findViewById(R.id.lstArticles);
        mArticleAdapter = new ArticleAdapter(mContext, R.layout.fragment_articles_row, PublicMembers.Data.CurrentDossier.getArticles());
        lstArticles.setAdapter(mArticleAdapter);

        mTMFCodes = getResources().getStringArray(R.array.tmf_codes);

        // restore
        if (savedInstanceState != null) {
            // Each key is restored only if present; otherwise the field keeps its default of false
            // or 0.
            if (savedInstanceState.containsKey(REQUEST_INTERRUPTED)) {
                mRequestInterrupted = savedInstanceState.getBoolean(REQUEST_INTERRUPTED);
            }
            if (savedInstanceState.containsKey(SELECTED_ARTICLE)) {
                mSelectedArticle = savedInstanceState.getInt(SELECTED_ARTICLE);
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // Both listeners are attached on every start, after onCreateView has created the list and
        // adapter.
        lstArticles.setOnItemClickListener(lstArticles_OnItemClickListener);
        mArticleAdapter.setCustomButtonListner(this);

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver object is registered for all three actions, and onReceive tells them
        // apart by the intent action.
        mContext.registerReceiver(mReceiver, filter);  

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);

        // Re-sends the Next state on each start, so the host's Next button matches the article
        // statuses after the fragment is recreated.
        if (mCallbacks != null) {
            Bundle extras = new Bundle();
            extras.putBoolean("ENABLED", enableNext());
            mCallbacks.onDataChanged(FragmentNotifies.EnableNext, extras);
        }

        // Reissues the interrupted request for the saved row. The request is chosen again by
        // family in getData, so the chain restarts from its first step. For example, a non-MK3
        // article whose MK3CheckSN call was aborted restarts with the MACAddress request.
        if (mRequestInterrupted) {
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, "Restart WS MK3Data or MACAddress or SN Request!!!", Toast.LENGTH_SHORT).show();
            mRequestInterrupted = false;

            getData(PublicMembers.Data.CurrentDossier.getArticles().get(mSelectedArticle));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG, "onSaveInstanceState(...)");

        // Every pending request is aborted before its state is saved, so no reply arrives after
        // the instance state is written.
        if (mWsManagerMK3Data != null) {
            mWsManagerMK3Data.abort();
        }

        if (mWsManagerMACAddress != null) {
            mWsManagerMACAddress.abort();
        }

        if (mWsManagerMK3CheckSN != null) {
            mWsManagerMK3CheckSN.abort();
        }

        // The flag becomes true if any manager still referenced reports an interrupted request;
        // managers whose callback already ran were set to null and count as done.
        mRequestInterrupted = ((mWsManagerMK3Data != null && mWsManagerMK3Data.isRequestInterrupted())
                || (mWsManagerMACAddress != null && mWsManagerMACAddress.isRequestInterrupted())
                || (mWsManagerMK3CheckSN != null && mWsManagerMK3CheckSN.isRequestInterrupted()));

        savedInstanceState.putBoolean(REQUEST_INTERRUPTED, mRequestInterrupted);
        savedInstanceState.putInt(SELECTED_ARTICLE, mSelectedArticle);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();

        // unregister the Bluetooth receiver
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach()");
        super.onAttach(activity);
        // The host activity must implement IFragmentCallbacks; any other host makes attaching fail
        // with a ClassCastException.
        if (!(activity instanceof IFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        mCallbacks = (IFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach()");
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onButtonClickListner(int position, Object object) {
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Item Button clicked: #" + position + " [" + ((DossierArticleResponse) object).getArticleDescription() + "]", Toast.LENGTH_SHORT).show();
        // The row index is recorded before the child screen starts, because its result arrives
        // later in onActivityResult with no reference to the article.
        mSelectedArticle = position;

        DossierArticleResponse article = (DossierArticleResponse) object;

        // TMF articles open TMFActivity to pick a code; every other family opens the scan screen
        // through startScan.
        if (article.getFamilyID() == ArticleFamilies.TMF.getValue()) {
            Intent iTMFActivity = new Intent(mContext, TMFActivity.class);
            startActivityForResult(iTMFActivity, PublicMembers.REQUEST_CODE_FOR_TMF_ACTIVITY);

        } else {
            startScan(position, article);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, data != null ? data.toString() : "NULL"));

        super.onActivityResult(requestCode, resultCode, data);

        // The scan and TMF screens both return the value in the "CODE" extra, and both feed it to
        // updateSerialNumber; a result other than RESULT_OK leaves the article untouched.
        if (requestCode == PublicMembers.REQUEST_CODE_FOR_SCAN_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK){
                String content = data.getStringExtra("CODE");

                if (PublicMembers.DEBUG)
                    Toast.makeText(mContext, "Content:" + content, Toast.LENGTH_LONG).show();

                updateSerialNumber(content);
            }
        } else if (requestCode == PublicMembers.REQUEST_CODE_FOR_TMF_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK){
                String content = data.getStringExtra("CODE");

                if (PublicMembers.DEBUG)
                    Toast.makeText(mContext, "Content:" + content, Toast.LENGTH_LONG).show();

                updateSerialNumber(content);
            }
        } else if (requestCode == PublicMembers.REQUEST_ENABLE_BT) {
            // This is the answer to the enable request made in turnOnBluetooth. If the user
            // accepts, discovery starts; if the user refuses, an error box is shown and the page
            // does not advance.
            if (resultCode == Activity.RESULT_OK) {
                if (PublicMembers.DEBUG)
                    Toast.makeText(mContext, "Bluetooth ON", Toast.LENGTH_LONG).show();

                discoveryBluetooth();
            } else {
                MessageBox.Show(mContext, getResources().getString(R.string.bluetooth_off), getResources().getString(R.string.no_bluetooth_info), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            }
        }
    }

    @Override
    public void onMK3Data(int responseCode, String result, String errorDescription) {
        // The manager reference is cleared before parsing, so a later onSaveInstanceState does not
        // treat a finished request as interrupted. The parser may also start the next request in
        // the chain.
        mWsManagerMK3Data = null;
        parseResponse_MK3Data(responseCode, result, errorDescription);
    }

    @Override
    public void onMACAddress(int responseCode, String result, String errorDescription) {
        mWsManagerMACAddress = null;
        parseResponse_MACAddress(responseCode, result, errorDescription);
    }

    @Override
    public void onMK3CheckSN(int responseCode, String result, String errorDescription) {
        mWsManagerMK3CheckSN = null;
        parseResponse_MK3CheckSN(responseCode, result, errorDescription);
    }

    /**
     * Next is allowed unless some article that needs its serial read (isReadSerial) has a status
     * other than Ok. Articles that do not need a serial never block it, and an empty article list
     * returns true.
     */
    public boolean enableNext() {
        boolean result = true;

        for (DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles()) {
            if (article.isReadSerial() && article.getArticleStatus() != ArticleStatuses.Ok) {
                result = false;
                break;
            }
        }

        return result;
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();

        // CHECK IF BLUETOOTH OK
        if (!isBluetoothOk() && !PublicMembers.BLUETOOTH_IGNORE) {
            turnOnBluetooth();
        } else if (mCallbacks != null) {
            Log.d(TAG, "GO TO NEXT PAGE FROM ON NEXT CLICKED <-----------------------------------------------------------------------");
            mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
        }
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();
        if (mCallbacks != null) {
            // Back always asks the host for the previous page when the fragment is attached.
            mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
        }
    }

    private void restoreData() {
        Log.d(TAG, "restoreData()");
    }

    /**
     * Opens ScanActivity with the article description as title, a fixed message and the current
     * serial as the "CODE" extra. In DEBUG builds an empty serial is replaced by the server's
     * proposed serial. Returns false only when building or starting the intent throws.
     */
    private boolean startScan(int position, DossierArticleResponse dossierArticleResponse) {
        Log.d(TAG, String.format("startScan(%d)", position));

        boolean result = true;

        try {
            Intent scanActivity = new Intent(mContext, ScanActivity.class);
            scanActivity.putExtra("TITLE", dossierArticleResponse.getArticleDescription());
            scanActivity.putExtra("MESSAGE", "Sample Message");
            // IN DEBUG use the default SN
            if (PublicMembers.DEBUG && TextUtils.isEmpty(dossierArticleResponse.getSerialNumber())) {
                scanActivity.putExtra("CODE", dossierArticleResponse.getSerialNumberProposed());
            } else {
                scanActivity.putExtra("CODE", dossierArticleResponse.getSerialNumber());
            }

            startActivityForResult(scanActivity, PublicMembers.REQUEST_CODE_FOR_SCAN_ACTIVITY);
        } catch (Exception ex) {
            result = false;
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Stores the returned code as the serial of the article at mSelectedArticle and resets its
     * status. An empty code gives Warning status with the Bluetooth status and MAC cleared, and no
     * request is sent. The families listed below go back to Unknown and start validation through
     * getData. Any other family becomes Ok at once. The Next state is then recomputed. Any
     * exception is logged and makes the method return false.
     */
    private boolean updateSerialNumber(String content) {
        Log.d(TAG, String.format("updateSerialNumber(\"%s\")", content));

        boolean result = true;

        try {
            DossierArticleResponse dossierArticleResponse = PublicMembers.Data.CurrentDossier.getArticles().get(mSelectedArticle);
            dossierArticleResponse.setSerialNumber(content);

            // check consistency
            if (TextUtils.isEmpty(dossierArticleResponse.getSerialNumber())) {
                dossierArticleResponse.setArticleStatus(ArticleStatuses.Warning);
                dossierArticleResponse.setArticleBluetoothStatus(ArticleBluetoothStatuses.Unknown);
                dossierArticleResponse.setMACAddress("");
            } else {
                // This set of twelve families is the same set that getData sends a request for, so
                // every article reset to Unknown here also gets a request.
                switch (ArticleFamilies.fromInteger(dossierArticleResponse.getFamilyID())) {
                    case MK3:
                    case OBD_PICO:
                    case NANO_DIAG:
                    case NANO_DIAG_24V:
                    case ENGINE_BLOCK:
                    case SMARTCARD:
                    case TMD2:
                    case KIT_TBUS:
                    case DOORS_BLOCK:
                    case DOORS_UNLOCK:
                    case KEYRINGS_BT:
                    case TMF:
                        // status UNKNOWN
                        dossierArticleResponse.setArticleStatus(ArticleStatuses.Unknown);
                        dossierArticleResponse.setArticleBluetoothStatus(ArticleBluetoothStatuses.Unknown);
                        // clear MACAddress
                        dossierArticleResponse.setMACAddress("");
                        // clear TMF image
                        if (ArticleFamilies.fromInteger(dossierArticleResponse.getFamilyID()) == ArticleFamilies.TMF) {
                            // The TMF image shows the help icon until a successful MK3CheckSN
                            // reply sets the image that matches the code.
                            dossierArticleResponse.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help));
                        }
                        // call next WS (MK3Data or MACAddress or Next)
                        getData(dossierArticleResponse);
                        break;
                    default:
                        // Families outside the list need no server check, so any non-empty serial
                        // is accepted.
                        dossierArticleResponse.setArticleStatus(ArticleStatuses.Ok);
                }
            }

            // Refreshes the list before Next is re-evaluated, so the row shows its new status even
            // if a request is now pending.
            mArticleAdapter.notifyDataSetChanged();

            // can enable next ??
            if (mCallbacks != null) {
                Bundle extras = new Bundle();
                extras.putBoolean("ENABLED", enableNext());
                mCallbacks.onDataChanged(FragmentNotifies.EnableNext, extras);
            }
        } catch (Exception ex) {
            result = false;
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /***
     * Get (or update) the data
     */
    private void getData(DossierArticleResponse article) {
        // A null article is ignored. A family outside both case groups sends no request and leaves
        // the article's status unchanged.
        if (article == null) {
            return;
        }
        // get next Web Service (MK3Data or MACAddress or Next)
        switch (ArticleFamilies.fromInteger(article.getFamilyID())) {
            // MK3 articles need a single MK3Data call, and its reply supplies MAC, serial, version
            // and article code together.
            case MK3:   // MK3Data
                {
                    // Worked example: ArticleCode A1, serial 123, user 7 gives {"ArticleCode":
                    // "A1", "SN": "123", "UserID": 7 }. The values are JSON-quoted.
                    String parameters = String.format("{\"ArticleCode\": %s, \"SN\": %s, \"UserID\": %d }",
                            JSONObject.quote(article.getArticleCode()),
                            JSONObject.quote(article.getSerialNumber()),
                            PublicMembers.Data.CurrentUser.getID());
                    Log.d(TAG, parameters);
                    // clear MACAddress
                    clearMACAddress(article);
                    // call MK3Data
                    mWsManagerMK3Data = new WsManagerMK3Data(mContext, this);
                    mWsManagerMK3Data.post(PublicMembers.URL.MK3DATA_REQUEST, parameters, getResources().getString(R.string.wait), getResources().getString(R.string.updating));
                }
                break;
            // These families use two steps: a MACAddress GET whose reply, in
            // parseResponse_MACAddress, starts an MK3CheckSN POST.
            case OBD_PICO:  // MACAddress
            case NANO_DIAG:
            case NANO_DIAG_24V:
            case TMF:
            case ENGINE_BLOCK:
            case SMARTCARD:
            case TMD2:
            case KIT_TBUS:
            case DOORS_BLOCK:
            case DOORS_UNLOCK:
            case KEYRINGS_BT:
                {
                    String parameters = String.format("{\"ArticleCode\": %s, \"SN\": %s}",
                            JSONObject.quote(article.getArticleCode()),
                            JSONObject.quote(article.getSerialNumber()));
                    Log.d(TAG, parameters);

                    if (PublicMembers.DEBUG) {
                        Toast.makeText(mContext, "Start MACAddress Request ... ", Toast.LENGTH_SHORT).show();
                    }

                    // clear MACAddress
                    clearMACAddress(article);

                    // For example, a serial "AB 12/3" gives MACADDRESS_REQUEST + "/AB%2012%2F3",
                    // because Uri.encode escapes the space and the slash so the serial stays a
                    // single path segment.
                    mWsManagerMACAddress = new WsManagerMACAddress(mContext, this);
                    // The serial number goes in the URL path, as MACADDRESS_REQUEST + "/" +
                    // URL-encoded serial, with an empty body.
                    mWsManagerMACAddress.get(String.format("%s/%s",PublicMembers.URL.MACADDRESS_REQUEST, Uri.encode(article.getSerialNumber())), "", getResources().getString(R.string.wait),
                            getResources().getString(R.string.updating));
                }
                break;
        }
    }

    /***
     * Clear the MACAddress and the Bluetooth status
     */
    private void clearMACAddress(DossierArticleResponse article) {
        // The log line checks for null itself, because it runs before the null guard below.
        Log.d(TAG, String.format("clearMACAddress(\"%s\")", article != null ? article.getSerialNumber() : "null"));

        if (article == null) {
            return;
        }

        // clear MACAddress
        article.setArticleBluetoothStatus(ArticleBluetoothStatuses.Unknown);
        article.setMACAddress("");
        mArticleAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the MK3Data reply into a message or a success. Failure codes and NotFound details each
     * map to a string resource. Success with a body copies the server's fields into the selected
     * article and marks it Ok. Any non-empty message marks the article Error and shows a box.
     */
    private void parseResponse_MK3Data(int responseCode, String response, String errorDescription) {
        Log.d(TAG, String.format("parseResponse_MK3Data(\"%s\", \"%s\", \"%s\")", responseCode, response, errorDescription));

        String message = "";
        DossierArticleResponse dossierArticleResponse = null;

        try {
            dossierArticleResponse = PublicMembers.Data.CurrentDossier.getArticles().get(mSelectedArticle);

            switch (WebServiceResults.fromInteger(responseCode)) {
                case Failed:
                    message = getResources().getString(R.string.error_ws_request_failed);
                    break;
                case NotFound:
                    // For NotFound, the reason comes from the errorDescription text; a text with
                    // no known mapping shows the undetermined-error string.
                    switch (WebServiceErrorsDescription.fromString(errorDescription)) {
                        case MK3DATA_ARTICLE_NOT_FOUND:
                            message = getResources().getString(R.string.error_ws_article_not_found);
                            break;
                        case MK3DATA_SN_NOT_FOUND:
                            message = getResources().getString(R.string.error_ws_sn_not_found);
                            break;
                        case MK3DATA_FAMILY_NOT_ALLOWED:
                            message = getResources().getString(R.string.error_ws_sn_family_not_allowed);
                            break;
                        case MK3DATA_SN_USED:
                            message = getResources().getString(R.string.error_ws_sn_used);
                            break;
                        case MK3DATA_SN_FORMAT_ERROR:
                            message = getResources().getString(R.string.error_ws_sn_format_error);
                            break;
                        default:
                            message = getResources().getString(R.string.error_undetermined);
                    }
                    break;
                case ServiceError:
                    message = getResources().getString(R.string.error_ws_service_error);
                    break;
                case ParameterError:
                    message = getResources().getString(R.string.error_ws_parameter_error);
                    break;
                case Unauthorized:
                    message = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                case Success:
                    // parse result
                    Gson gson = new Gson();
                    // A Success with an empty body changes nothing on the article, so its status
                    // stays Unknown from updateSerialNumber. The Next state is still recomputed.
                    if (!TextUtils.isEmpty(response)) {
                        DossierArticleResponse result = gson.fromJson(response, DossierArticleResponse.class);
                        // The MAC is upper-cased so it can match, as an exact string, the
                        // addresses stored as keys in mDevices during discovery.
                        dossierArticleResponse.setMACAddress(result.getMACAddressProposed().toUpperCase());
                        // In this stage the response contains the SerialNumberProposed
                        dossierArticleResponse.setSerialNumber(result.getSerialNumberProposed());
                        dossierArticleResponse.setVersion(result.getVersion());
                        dossierArticleResponse.setArticleCode(result.getArticleCode());
                        dossierArticleResponse.setArticleStatus(ArticleStatuses.Ok);
                        mArticleAdapter.notifyDataSetChanged();
                    }

                    if (mCallbacks != null) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("ENABLED", enableNext());
                        mCallbacks.onDataChanged(FragmentNotifies.EnableNext, extras);
                    }
                    break;
                default:
                    message = getResources().getString(R.string.error_unexpected);
            }
        } catch (Exception ex) {
            message = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, ex.getMessage());
        }

        // Every error branch, including a caught exception, ends here with a non-empty message;
        // the success branch leaves message empty and skips this block.
        if (!TextUtils.isEmpty(message)) {
            dossierArticleResponse.setArticleStatus(ArticleStatuses.Error);
            mArticleAdapter.notifyDataSetChanged();

            // For example, a NotFound reply with an MK3DATA_SN_USED reason shows the check-failed
            // text, a blank line, then the serial-used text.
            message = String.format("%s\n\n%s", getResources().getString(R.string.error_check_article_failed), message);
            MessageBox.Show(mContext, getResources().getString(R.string.error), message, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }

    /**
     * Handles the first step for non-MK3 families. Success and NotFound both store any returned
     * MAC and then start MK3CheckSN, so the absence of a MAC does not stop the check. The other
     * codes show an error box, and unlike the other two parsers this box has no check-failed
     * prefix.
     */
    private void parseResponse_MACAddress(int responseCode, String response, String errorDescription) {
        Log.d(TAG, String.format("parseResponse_MACAddress(\"%s\", \"%s\", \"%s\")", responseCode, response, errorDescription));

        String message = "";

        DossierArticleResponse dossierArticleResponse = null;

        try {
            dossierArticleResponse = PublicMembers.Data.CurrentDossier.getArticles().get(mSelectedArticle);

            switch (WebServiceResults.fromInteger(responseCode)) {
                case Failed:
                    message = getResources().getString(R.string.error_ws_request_failed);
                    break;
                case NotFound:
                case Success:
                    // parse result
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(response)) {
                        // the result is escaped by two «"»
                        if (PublicMembers.DEBUG) {
                            Toast.makeText(mContext, String.format("MACAddress=%s", response), Toast.LENGTH_SHORT).show();
                        }
                        // The body is a JSON string literal, so all double quotes are stripped;
                        // for example, a body of "\"aa:bb\"" becomes the MAC "AA:BB".
                        String macAddress = response.replace("\"", "");
                        dossierArticleResponse.setMACAddress(macAddress.toUpperCase());
                        mArticleAdapter.notifyDataSetChanged();
                    }
                    // get MK3CheckSN ws
                    String parameters = String.format("{\"ArticleCode\": %s, \"SN\": %s}",
                            JSONObject.quote(dossierArticleResponse.getArticleCode()),
                            JSONObject.quote(dossierArticleResponse.getSerialNumber()));
                    Log.d(TAG, parameters);
                    // The new manager field lets onSaveInstanceState abort this second step if the
                    // fragment is saved before the reply arrives.
                    mWsManagerMK3CheckSN = new WsManagerMK3CheckSN(mContext, this);
                    mWsManagerMK3CheckSN.post(PublicMembers.URL.MK3_CHECK_SN_REQUEST, parameters, getResources().getString(R.string.wait),
                            getResources().getString(R.string.updating));
                    break;
                case ServiceError:
                    message = getResources().getString(R.string.error_ws_service_error);
                    break;
                case ParameterError:
                    message = getResources().getString(R.string.error_ws_parameter_error);
                    break;
                case Unauthorized:
                    message = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                default:
                    message = getResources().getString(R.string.error_unexpected);
            }
        } catch (Exception ex) {
            message = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, ex.getMessage());
        }

        if (!TextUtils.isEmpty(message)) {
            dossierArticleResponse.setArticleStatus(ArticleStatuses.Error);
            mArticleAdapter.notifyDataSetChanged();

            MessageBox.Show(mContext, getResources().getString(R.string.error), message, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }

    /**
     * Handles the last step of the non-MK3 chain. Success marks the article Ok and, for TMF, sets
     * the image that matches its serial. NotFound reasons and the other codes map to messages as
     * in parseResponse_MK3Data.
     */
    private void parseResponse_MK3CheckSN(int responseCode, String response, String errorDescription) {
        Log.d(TAG, String.format("parseResponse(\"%s\", \"%s\", \"%s\")", responseCode, response, errorDescription));

        String message = "";
        DossierArticleResponse dossierArticleResponse = null;

        try {
            dossierArticleResponse = PublicMembers.Data.CurrentDossier.getArticles().get(mSelectedArticle);

            switch (WebServiceResults.fromInteger(responseCode)) {
                case Failed:
                    message = getResources().getString(R.string.error_ws_request_failed);
                    break;
                case NotFound:
                    switch (WebServiceErrorsDescription.fromString(errorDescription)) {
                        case MK3CHECKSN_ARTICLE_NOT_FOUND:
                            message = getResources().getString(R.string.error_ws_article_not_found);
                            break;
                        case MK3CHECKSN_SN_USED:
                            message = getResources().getString(R.string.error_ws_sn_used);
                            break;
                        case MK3CHECKSN_SN_FORMAT_ERROR:
                            message = getResources().getString(R.string.error_ws_sn_format_error);
                            break;
                        default:
                            message = getResources().getString(R.string.error_undetermined);
                    }
                    break;
                case ServiceError:
                    message = getResources().getString(R.string.error_ws_service_error);
                    break;
                case ParameterError:
                    message = getResources().getString(R.string.error_ws_parameter_error);
                    break;
                case Unauthorized:
                    message = getResources().getString(R.string.error_ws_unauthorized);
                    break;
                case Success:
                    // OK
                    dossierArticleResponse.setArticleStatus(ArticleStatuses.Ok);
                    // setup TMF image
                    if (ArticleFamilies.fromInteger(dossierArticleResponse.getFamilyID()) == ArticleFamilies.TMF) {
                        // The serial of a TMF article is one of the codes in tmf_codes, so
                        // getTMFBitmap can map it to a picture.
                        dossierArticleResponse.setImage(getTMFBitmap(dossierArticleResponse.getSerialNumber()));
                    }
                    mArticleAdapter.notifyDataSetChanged();

                    if (mCallbacks != null) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("ENABLED", enableNext());
                        mCallbacks.onDataChanged(FragmentNotifies.EnableNext, extras);
                    }
                    break;
                default:
                    message = getResources().getString(R.string.error_unexpected);
            }
        } catch (Exception ex) {
            message = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, ex.getMessage());
        }

        if (!TextUtils.isEmpty(message)) {
            dossierArticleResponse.setArticleStatus(ArticleStatuses.Error);
            mArticleAdapter.notifyDataSetChanged();

            message = String.format("%s\n\n%s", getResources().getString(R.string.error_check_article_failed), message);
            MessageBox.Show(mContext, getResources().getString(R.string.error), message, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
        }
    }

    /**
     * Show the ProgressDialog
     */
    private void showProgressDialog(String title, String message) {
        // The single dialog is retitled and shown again on each call. Back or an outside touch
        // cancels it, and cancelling stops a running discovery.
        Log.d(TAG, String.format("showProgressDialog(\"%s\", \"%s\")", title, message));

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setTitle(title);

        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);

        // A new listener replaces the old one on each call; it reads mBluetoothAdapter when it
        // runs, not when it is created.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "Bluetooth ProgressDialog, cancel called");
                if (mBluetoothAdapter != null) {
                    Log.d(TAG, "ProgressDialog: Bluetooth discovery cancelled!!!");
                    mBluetoothAdapter.cancelDiscovery();
                    Log.d(TAG, String.format("%b", mBluetoothAdapter.isDiscovering()));
                }
            }
        });

        mProgressDialog.show();
    }

    /**
     * Checks the MACAddress of the first article whose serial number matches the given one
     */
    private void checkConsistencyBluetooth(String serialNumber, String macAddress) {
        // Finds the first article whose serial equals the given value. If that article has a MAC,
        // its Bluetooth status becomes Ok on an exact match and Error otherwise. The search stops
        // at that first match even when its MAC is empty. The receiver passes a device's name as
        // the serial. A null serial on an earlier article throws, which is logged and ends the
        // search.
        Log.d(TAG, "checkConsistencyBluetooth()");

        try {
            for (DossierArticleResponse dossierArticleResponse : PublicMembers.Data.CurrentDossier.getArticles()) {
                if (dossierArticleResponse.getSerialNumber().equals(serialNumber)) {
                    if (!TextUtils.isEmpty(dossierArticleResponse.getMACAddress())) {
                        dossierArticleResponse.setArticleBluetoothStatus(dossierArticleResponse.getMACAddress().equals(macAddress) ? ArticleBluetoothStatuses.Ok : ArticleBluetoothStatuses.Error);
                        mArticleAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Checks every article MACAddress against the discovered devices
     */
    private void checkConsistencyBluetooth() {
        // Run after discovery ends: every article with a MAC becomes Ok if that exact address was
        // found and Error if it was not, and articles without a MAC keep their status.
        Log.d(TAG, "checkConsistencyBluetooth()");

        try {
            for (DossierArticleResponse dossierArticleResponse : PublicMembers.Data.CurrentDossier.getArticles()) {
                if (!TextUtils.isEmpty(dossierArticleResponse.getMACAddress())) {
                    if (mDevices.containsKey(dossierArticleResponse.getMACAddress())) {
                        dossierArticleResponse.setArticleBluetoothStatus(ArticleBluetoothStatuses.Ok);
                    } else {
                        dossierArticleResponse.setArticleBluetoothStatus(ArticleBluetoothStatuses.Error);
                    }
                }
            }

            mArticleAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Returns true if all Bluetooth mac addresses are ok
     */
    private boolean isBluetoothOk() {
        // Articles with an empty MAC are ignored, so a dossier with none, or an empty list,
        // returns true. The result is also stored in mBluetoothOk, which makes the receiver skip
        // events once it is true. Any exception counts as not ok.
        Log.d(TAG, "isBluetoothOk() return ...");

        mBluetoothOk = true;

        try {
            for (DossierArticleResponse dossierArticleResponse : PublicMembers.Data.CurrentDossier.getArticles()) {
                if (!TextUtils.isEmpty(dossierArticleResponse.getMACAddress())) {
                    if (dossierArticleResponse.getArticleBluetoothStatus() != ArticleBluetoothStatuses.Ok) {
                        mBluetoothOk = false;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            mBluetoothOk = false;
        }

        Log.d(TAG, "... " + mBluetoothOk);
        return mBluetoothOk;
    }

    /**
     * Returns null for an empty code. Otherwise it searches tmf_codes and uses the same index in
     * tmf_images, so the two arrays must list matching entries in the same order. An unknown code
     * gives the help icon.
     */
    private Bitmap getTMFBitmap(String tmfCode) {
        if (TextUtils.isEmpty(tmfCode)) {
            return null;
        }

        // Find in TMF array elements
        String[] tmfCodes = getResources().getStringArray(R.array.tmf_codes);
        TypedArray ta = getResources().obtainTypedArray(R.array.tmf_images);

        boolean found = false;
        int index;

        for (index = 0; index < tmfCodes.length; index++) {
            if (tmfCodes[index].equals(tmfCode)) {
                found = true;
                break;
            }
        }

        // For example, if the code equals tmfCodes[2], the bitmap is decoded from the resource at
        // index 2 of tmf_images. The TypedArray is recycled after the lookup.
        Bitmap bitmap = found ? BitmapFactory.decodeResource(getResources(), ta.getResourceId(index, -1)) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help);
        ta.recycle();
        return bitmap;
    }

    /**
     * Gets the default adapter the first time it is needed. With no adapter an error box is shown
     * and the page does not advance. A disabled adapter triggers a system enable request, whose
     * answer comes back through onActivityResult. An enabled adapter starts discovery directly.
     */
    private void turnOnBluetooth() {
        Log.d(TAG, "turnOnBluetooth()");
        try {
            // VERIFY IF BLUETOOTH IS ENABLED
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (mBluetoothAdapter == null) {
                MessageBox.Show(mContext, getResources().getString(R.string.no_bluetooth), getResources().getString(R.string.no_bluetooth_info), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                return;
            }

            // If the request is started, discovery waits for the REQUEST_ENABLE_BT branch of
            // onActivityResult.
            if (!mBluetoothAdapter .isEnabled()) {
                Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(turnOnIntent, PublicMembers.REQUEST_ENABLE_BT);
            } else {
                discoveryBluetooth();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Results from a previous run are cleared so that only devices found in this run count.
     * mBluetoothOk is reset so the receiver stops skipping events. Discovery is started before the
     * discard flag is lowered.
     */
    private void discoveryBluetooth() {
        Log.d(TAG, "discoveryBluetooth()");
        // VERIFY IF BLUETOOTH IS AVAILABLE
        if (mBluetoothAdapter == null) {
            return;
        }

        // clear
        mDevices.clear();

        showProgressDialog(getResources().getString(R.string.wait), getResources().getString(R.string.bluetooth_searching));

        // start Bluetooth discovery
        Log.d(TAG, "START Bluetooth discovery");
        mBluetoothOk = false;
        Log.d(TAG, "mBluetoothOk = false");
        mBluetoothAdapter.startDiscovery();
        // Broadcasts to a receiver registered this way are delivered on the main thread, so no
        // discovery event is handled before this flag opens the gate.
        mDiscardBluetoothNotifies = false;
    }

    /**
     * Articles List View OnItemClickListener.
     */
    private final AdapterView.OnItemClickListener lstArticles_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Message Box on select TMF Id.
     */
    private final DialogInterface.OnClickListener onMessageBoxTMFClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Toast.makeText(mContext, "Item clicked: #" + i, Toast.LENGTH_SHORT).show();
            updateSerialNumber(mTMFCodes[i]);
        }
    };

    // BroadcastReceiver for the Bluetooth discovery events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override   
        public void onReceive(Context context, Intent intent) {
            // Handles found-device, discovery-finished and adapter-state broadcasts, all through
            // the one registration made in onStart.
            String action = intent.getAction();

            // Events are skipped once every article is confirmed, before discovery starts, or
            // after the page change or discovery end has closed the gate.
            if (mBluetoothOk || mDiscardBluetoothNotifies) {
                Log.d(TAG, "SKIP BLUETOOTH EVENT " + action + " <-----------------------------------------------------------------------");
                return;
            }

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // when discovery finds a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add it to device list
                Log.d(TAG, String.format("New Bluetooth device found \"%s\" [%s]", device.getName(), device.getAddress()));
                // Keyed by address, so a device reported twice overwrites its earlier entry; the
                // map is read after discovery ends.
                mDevices.put(device.getAddress(), device.getName());
                // Confirms the article whose serial equals the device name, comparing its stored
                // MAC with the device address.
                checkConsistencyBluetooth(device.getName(), device.getAddress());
                // Discovery stops as soon as every article with a MAC is confirmed, without
                // waiting for the finished broadcast.
                if (isBluetoothOk()) {
                    // ALL Bluetooth articles are ok
                    // STOP DISCOVERY
                    Log.d(TAG, "STOP Bluetooth discovery");
                    mBluetoothAdapter.cancelDiscovery();
                    Log.d(TAG, String.format("isDiscovering = %b", mBluetoothAdapter.isDiscovering()));

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    // move to the next Fragment
                    if (mCallbacks != null) {
                        Log.d(TAG, "GO TO NEXT PAGE FROM ON RECEIVE <-----------------------------------------------------------------------");
                        // The gate closes only when a host was notified; otherwise later events
                        // are still processed.
                        mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
                        // Discard Bluetooth notify
                        mDiscardBluetoothNotifies = true;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "RECEIVED ACTION_DISCOVERY_FINISHED <-----------------------------------------------------------------------");
                // The gate closes first so that no late device event is counted after the final
                // check.
                mDiscardBluetoothNotifies = true;
                // dismiss ProgressDialog
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // discovery finished
                checkConsistencyBluetooth();
                // Re-checks every article against all devices found in this run; the page is not
                // advanced from here, so the user has to press Next again.
                if (!isBluetoothOk()) {
                    MessageBox.Show(mContext, getResources().getString(R.string.error), getResources().getString(R.string.error_bluetooth_articles_not_found), true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            }
        }
    };
}
