/*
 * Searches installation dossiers by order code, VIN or plate number as one page of a multi-page
 * flow, and hands the results to the host activity. Text watchers and scan results write each edit
 * into the PublicMembers.Data "Changed" fields, and enableNext reads those fields to tell the host
 * whether Next may be pressed. On Next, checkForDataChanged either starts getDossiers directly or
 * asks for confirmation first. getDossiers copies the edits into the committed "Searched" fields
 * and posts a JSON body through WsManagerDossiers, which answers through onDossiers. The results
 * go into PublicMembers.Data.Dossiers and the host is told to move to the next page. onCreateView
 * must run before onStart, because onStart dereferences the view fields with !!.
 */
package com.velnelin.mk3starter.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.google.gson.Gson
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WsManagerDossiers
import com.velnelin.mk3starter.classes.json.model.DossierResponse
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks
import com.velnelin.mk3starter.interfaces.IWsManagerDossiers

import org.json.JSONObject

/**
 * Implements IWsManagerDossiers so that it can receive the search response through onDossiers.
 */
class MkgDossierSearchFragment : ScanGenericFragment(), IWsManagerDossiers {
    companion object {
        private val TAG = MkgDossierSearchFragment::class.java.simpleName
    }

    //region PRIVATE_MEMBERS
    private var mCallbacks: IFragmentCallbacks? = null
    /**
     * These view references are null until onCreateView assigns them, and the listeners below
     * dereference them with !!.
     */
    private var edtCode: EditText? = null
    private var edtVIN: EditText? = null
    private var edtPlate: EditText? = null
    private var btnScan: ImageButton? = null
    private var btnScanVIN: ImageButton? = null
    private var mContext: Context? = null

    /**
     * Holds the request in flight; onDossiers clears it when the response arrives.
     */
    private var mWsManagerDossiers: WsManagerDossiers? = null
    /**
     * Kept across recreation under the "REQUEST_INTERRUPTED" key; when onStart sees it set, it
     * resets it to false, showing a toast in debug builds.
     */
    private var mRequestInterrupted: Boolean = false
    //endregion

    //region CLASS_INSTANCE
    init {
        Log.d(TAG, "MkgDossierSearchFragment()")
    }
    //endregion

    //region EVENT_HANDLERS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView(...)")

        val view: View

        view = inflater.inflate(R.layout.fragment_dossier_search, container, false)
        // The host activity serves as the context for dialogs, keyboard hiding, scanning and the
        // web service manager.
        mContext = activity

        edtCode = view.findViewById(R.id.edtCode)
        btnScan = view.findViewById(R.id.btnScan)

        edtVIN = view.findViewById(R.id.edtVIN)
        btnScanVIN = view.findViewById(R.id.btnScanVIN)

        edtPlate = view.findViewById(R.id.edtPlate)

        // AllCaps upper-cases whatever is typed; VIN and plate are also capped at PublicMembers
        // lengths, while the order code has no length limit.
        edtCode?.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        edtVIN?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(PublicMembers.VIN_LENGTH))
        edtPlate?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(PublicMembers.MAX_PLATE_LENGTH))

        // Each scan button is enabled from the checkCameraHardware result for the host context.
        btnScan?.isEnabled = HelperFunctions.checkCameraHardware(mContext)
        btnScanVIN?.isEnabled = HelperFunctions.checkCameraHardware(mContext)

        // The flag is read only when the key exists, so a fresh start keeps the default false.
        if (savedInstanceState != null && savedInstanceState.containsKey("REQUEST_INTERRUPTED"))
            mRequestInterrupted = savedInstanceState.getBoolean("REQUEST_INTERRUPTED")

        return view
    }

    /**
     * Handles the scanner's result and routes the scanned text to the field whose button started
     * the scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, if (intent == null) "NULL" else intent.toString()))

        if (requestCode == PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                HelperFunctions.hideKeyboard(mContext)

                val contents = intent?.getStringExtra("SCAN_RESULT")
                val format = intent?.getStringExtra("SCAN_RESULT_FORMAT")
                // onButtonClick passes the pressed button's id to startScan, and the result is
                // matched on EXTRA_DATA; a missing extra gives -1, which matches no branch, so the
                // scan is ignored.
                val extra = intent?.getIntExtra("EXTRA_DATA", -1)

                if (PublicMembers.DEBUG) Toast.makeText(mContext, "Content:" + contents + " Format:" + format + " EXTRA_DATA:" + extra, Toast.LENGTH_LONG).show()

                when (extra) {
                    R.id.btnScan -> {
                        // setText also fires that field's watcher, which disables the other
                        // inputs; the explicit assignment below stores the same text.
                        edtCode!!.setText(contents)
                        PublicMembers.Data.SearchedOrderCodeChanged = contents
                    }

                    R.id.btnScanVIN -> {
                        edtVIN!!.setText(contents)
                        PublicMembers.Data.SearchedVINChanged = contents
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated(...)")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        Log.d(TAG, "onStart()")
        super.onStart()

        // Removed first, so a start after a stop does not add the same watcher twice.
        edtCode!!.removeTextChangedListener(edtCode_onTextChange)
        edtVIN!!.removeTextChangedListener(edtVIN_onTextChange)
        edtPlate!!.removeTextChangedListener(edtPlate_onTextChange)
        edtCode!!.addTextChangedListener(edtCode_onTextChange)
        edtVIN!!.addTextChangedListener(edtVIN_onTextChange)
        edtPlate!!.addTextChangedListener(edtPlate_onTextChange)

        // Every field shares one key listener.
        edtCode!!.setOnKeyListener(onKeyListener)
        edtVIN!!.setOnKeyListener(onKeyListener)
        edtPlate!!.setOnKeyListener(onKeyListener)

        btnScan!!.setOnClickListener(onButtonClick)
        btnScanVIN!!.setOnClickListener(onButtonClick)

        // Runs after the watchers are attached, so restored text fires them: the other inputs
        // become disabled and the Changed values are rewritten unchanged.
        restoreData()

        // Reports the Next state at once, so the host's button matches the restored data before
        // any typing.
        if (mCallbacks != null) {
            val args = Bundle()
            args.putBoolean("ENABLED", enableNext())
            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
        }

        if (mRequestInterrupted) {
            if (PublicMembers.DEBUG) Toast.makeText(mContext, "Restart WS Dossiers Request!!!", Toast.LENGTH_SHORT).show()

            mRequestInterrupted = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState(...)")

        outState.putBoolean("REQUEST_INTERRUPTED", mRequestInterrupted)
    }

    override fun onDetach() {
        Log.d(TAG, "onDetach()")
        super.onDetach()
        mCallbacks = null
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView()")
        super.onDestroyView()
    }

    /**
     * Throws ClassCastException if the host does not implement IFragmentCallbacks; onDetach nulls
     * mCallbacks, and each notify below checks for null.
     */
    override fun onAttach(activity: Activity) {
        Log.d(TAG, "onAttach()")

        super.onAttach(activity)

        if (activity !is IFragmentCallbacks)
            throw ClassCastException("Activity must implement PageFragmentCallbacks")

        mCallbacks = activity
    }

    override fun onPause() {
        super.onPause()
        HelperFunctions.hideKeyboard(mContext)
    }

    override fun onNextClicked() {
        super.onNextClicked()

        // checkForDataChanged returns true only when no dossiers are loaded; otherwise it starts
        // the search itself or opens a dialog, so getDossiers is not called twice.
        if (checkForDataChanged()) getDossiers()
    }

    override fun onBackClicked() {
        super.onBackClicked()
        if (mCallbacks != null)
            mCallbacks!!.onDataChanged(FragmentNotifies.GoToPreviousPage, null)
    }

    /**
     * The manager reference is dropped before the response is parsed.
     */
    override fun onDossiers(resultCode: Int, resultContent: String, extraMessage: String) {
        mWsManagerDossiers = null
        parseResponse_Dossiers(resultCode, resultContent, extraMessage)
    }
    //endregion

    //region PRIVATE_METHODS
    private fun getDossiers() {
        // Commits the pending edits, builds the request body and posts it; the outcome arrives
        // later through onDossiers.
        Log.d(TAG, "searchDossier()")

        try {
            // The previous selection and list are cleared first, so a failed request leaves no
            // stale dossiers behind.
            PublicMembers.Data.CurrentDossier.clear()
            PublicMembers.Data.Dossiers.clear()

            // Committing here is what lets checkForDataChanged later compare new edits with the
            // last search that was sent.
            PublicMembers.Data.SearchedOrderCode = PublicMembers.Data.SearchedOrderCodeChanged
            PublicMembers.Data.SearchedPlate = PublicMembers.Data.SearchedPlateChanged
            PublicMembers.Data.SearchedVIN = PublicMembers.Data.SearchedVINChanged

            val curUser = PublicMembers.Data.CurrentUser
            // For example, user id 7 and order code A"1 give {"UserID": 7, "OrderCode":"A\"1",
            // ...}; a null value is formatted as the text null inside the quotes.
            val postData = String.format("{\"UserID\": %d, \"OrderCode\":\"%s\", \"NumPlate\":\"%s\", \"VIN\":\"%s\"}",
                    curUser.id,
                    jsonEscape(PublicMembers.Data.SearchedOrderCode),
                    jsonEscape(PublicMembers.Data.SearchedPlate),
                    jsonEscape(PublicMembers.Data.SearchedVIN))

            Log.d(TAG, postData)

            mWsManagerDossiers = WsManagerDossiers(mContext, this)
            // The two string resources are passed along with the URL and body.
            mWsManagerDossiers!!.post(PublicMembers.URL_MKG.GetInstallationDossier, postData, resources.getString(R.string.wait), resources.getString(R.string.searching))
        } catch (ex: Exception) {
            // Failures are only logged, and no message reaches the user.
            Log.e(TAG, ex.message)
        }
    }

    /* ESCAPES A VALUE FOR USE INSIDE A QUOTED JSON STRING, NULL STAYS NULL */
    private fun jsonEscape(value: String?): String? {
        if (value == null) return null
        // quote escapes the value and wraps it in double quotes; the substring strips those quotes
        // because the format string supplies its own. For example, a"b becomes "a\"b" and then
        // a\"b.
        val quoted = JSONObject.quote(value)
        return quoted.substring(1, quoted.length - 1)
    }

    /**
     * Maps the service status to a message. NotFound shows an info box and returns early, so the
     * error box is skipped. Success replaces Dossiers with the parsed JSON array and advances only
     * when it is non-empty.
     */
    private fun parseResponse_Dossiers(statusCode: Int, rawData: String, extraData: String) {
        var errMessage = ""
        Log.d(TAG, String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", statusCode, rawData, extraData))

        try {
            when (WebServiceResults.fromInteger(statusCode)) {
                WebServiceResults.Failed -> errMessage = resources.getString(R.string.error_ws_request_failed)
                WebServiceResults.NotFound -> {
                    errMessage = resources.getString(R.string.error_ws_no_usable_dossiers)
                    MessageBox.Show(mContext, resources.getString(R.string.title), errMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Info)
                    return
                }
                WebServiceResults.ParameterError -> errMessage = resources.getString(R.string.error_ws_search_parameter_error)
                WebServiceResults.ServiceError -> errMessage = resources.getString(R.string.error_ws_service_error)
                WebServiceResults.Success -> {
                    errMessage = ""
                    val gson = Gson()
                    PublicMembers.Data.Dossiers.clear()
                    // Any Gson parse failure falls into the catch and is shown as an unexpected
                    // error.
                    val dossiers = gson.fromJson(rawData, Array<DossierResponse>::class.java)
                    PublicMembers.Data.Dossiers.addAll(dossiers)

                    // An empty array leaves errMessage empty, so nothing is shown and the page
                    // stays.
                    if (dossiers.size > 0) {
                        if (mCallbacks != null)
                            mCallbacks!!.onDataChanged(FragmentNotifies.GoToNextPage, null)
                    }
                }
                WebServiceResults.Unauthorized -> errMessage = resources.getString(R.string.error_ws_unauthorized)
                else -> errMessage = resources.getString(R.string.error_unexpected)
            }
        } catch (e: Exception) {
            errMessage = resources.getString(R.string.error_unexpected)
            Log.e(TAG, e.message)
        }

        // A single error box covers every branch that set a message, including the catch.
        if (!TextUtils.isEmpty(errMessage)) {
            MessageBox.Show(mContext, resources.getString(R.string.error), errMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }

    /**
     * Writes only non-empty stored values, so an empty stored value leaves the field's current
     * text as it is.
     */
    private fun restoreData() {
        Log.d(TAG, "restoreData()")
        if (edtCode != null && PublicMembers.Data.SearchedOrderCodeChanged.length > 0) edtCode!!.setText(PublicMembers.Data.SearchedOrderCodeChanged)
        if (edtPlate != null && PublicMembers.Data.SearchedPlateChanged.length > 0) edtPlate!!.setText(PublicMembers.Data.SearchedPlateChanged)
        if (edtVIN != null && PublicMembers.Data.SearchedVINChanged.length > 0) edtVIN!!.setText(PublicMembers.Data.SearchedVINChanged)
    }

    /**
     * With BLUETOOTH_IGNORE set this is always true. Otherwise any one valid criterion is enough:
     * an order code of at least MIN_ORDER_CODE_LENGTH, a plate of at least MIN_PLATE_LENGTH, or a
     * VIN of exactly VIN_LENGTH. A VIN one character short of VIN_LENGTH, typed alone, keeps Next
     * disabled.
     */
    fun enableNext(): Boolean {
        return (if (PublicMembers.BLUETOOTH_IGNORE) true
        else (!TextUtils.isEmpty(PublicMembers.Data.SearchedOrderCodeChanged) && PublicMembers.Data.SearchedOrderCodeChanged.length >= PublicMembers.MIN_ORDER_CODE_LENGTH)
                || (!TextUtils.isEmpty(PublicMembers.Data.SearchedPlateChanged) && PublicMembers.Data.SearchedPlateChanged.length >= PublicMembers.MIN_PLATE_LENGTH)
                || (!TextUtils.isEmpty(PublicMembers.Data.SearchedVINChanged) && PublicMembers.Data.SearchedVINChanged.length == PublicMembers.VIN_LENGTH))
    }

    /**
     * Returns true only when no dossiers are loaded. With dossiers loaded and unchanged criteria
     * it re-runs the search itself and returns false; with changed criteria it opens a yes/no
     * dialog and returns false. An exception also yields false.
     */
    private fun checkForDataChanged() : Boolean {
        Log.d(TAG, "checkForDataChanged()")
        try {
            val curDossier = PublicMembers.Data.CurrentDossier
            // The current dossier is read here only for logging.
            Log.d(TAG, "------- OrderCode = " + curDossier.orderCode)

            var dossierCount = PublicMembers.Data.Dossiers.size
            if (dossierCount == 0) {
                /* IF NO DOSSIERS FOUND */
                return true
            } else {
                // Compares every pending criterion with the one last sent; any difference leads to
                // the confirmation dialog.
                if ((
                            PublicMembers.Data.SearchedOrderCodeChanged == PublicMembers.Data.SearchedOrderCode
                            && PublicMembers.Data.SearchedPlateChanged == PublicMembers.Data.SearchedPlate
                            && PublicMembers.Data.SearchedVINChanged == PublicMembers.Data.SearchedVIN)
                        )
                {
                    HelperFunctions.hideKeyboard(mContext)
                    getDossiers()
                } else {
                    MessageBox.Show(mContext,
                            resources.getString(R.string.warning),
                            resources.getString(R.string.search_dossier_data_changed),
                            true,
                            MessageBox.Types.YesNo,
                            MessageBox.Styles.Warning,
                            onMessageBoxDataChangedClick)
                    return false
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message)
        }

        return false
    }
    //endregion

    //region LISTENER_ON_TEXT_CHANGE
    private val edtCode_onTextChange = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Entering any text here disables the VIN field, the plate field and the VIN scan
            // button, so only one criterion is used at a time; clearing it enables them again.
            val enabled = edtCode!!.text.toString().length == 0
            edtVIN!!.isEnabled = enabled
            edtPlate!!.isEnabled = enabled
            btnScanVIN!!.isEnabled = enabled
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Stores the edit and reports the new Next state to the host after each change.
            PublicMembers.Data.SearchedOrderCodeChanged = s.toString()
            if (mCallbacks != null) {
                val args = Bundle()
                args.putBoolean("ENABLED", enableNext())
                mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
            }
        }
    }

    private val edtVIN_onTextChange = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Same rule for the VIN: text here disables the order code field, the plate field and
            // the code scan button.
            val enabled = edtVIN!!.text.toString().length == 0
            edtCode!!.isEnabled = enabled
            edtPlate!!.isEnabled = enabled
            btnScan!!.isEnabled = enabled
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun afterTextChanged(s: Editable) {
            // Same as the code watcher, for the VIN value.
            PublicMembers.Data.SearchedVINChanged = s.toString()
            if (mCallbacks != null) {
                val args = Bundle()
                args.putBoolean("ENABLED", enableNext())
                mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
            }
        }
    }

    private val edtPlate_onTextChange = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Text in the plate field disables both other fields and both scan buttons.
            val enabled = edtPlate!!.text.toString().length == 0
            edtVIN!!.isEnabled = enabled
            edtCode!!.isEnabled = enabled
            btnScan!!.isEnabled = enabled
            btnScanVIN!!.isEnabled = enabled
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun afterTextChanged(s: Editable) {
            // Same as the code watcher, for the plate value.
            PublicMembers.Data.SearchedPlateChanged = s.toString()
            if (mCallbacks != null) {
                val args = Bundle()
                args.putBoolean("ENABLED", enableNext())
                mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
            }
        }
    }
    //endregion

    //region LISTENER_ON_KEY
    private val onKeyListener = object : View.OnKeyListener {
        // Always returns false, so each key still reaches the field's default handling.
        override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
            when (view!!.id) {
                R.id.edtCode, R.id.edtPlate, R.id.edtVIN -> {
                    if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                        when (event.action) {
                            KeyEvent.ACTION_DOWN -> {
                            }
                        }
                    }
                }
            }

            return false
        }
    }
    //endregion

    //region LISTENER_ON_CLICK
    private val onButtonClick = View.OnClickListener { view ->
        when (view.id) {
            // onActivityResult matches EXTRA_DATA against these same ids.
            R.id.btnScan -> startScan(R.id.btnScan, mContext)
            R.id.btnScanVIN -> startScan(R.id.btnScanVIN, mContext)
        }
    }

    /**
     * Yes leads to a second confirmation. Any other button reverts the pending criteria to the
     * last searched values and repeats that search.
     */
    private val onMessageBoxDataChangedClick = DialogInterface.OnClickListener { _, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                MessageBox.Show(mContext,
                        resources.getString(R.string.warning),
                        resources.getString(R.string.search_dossier_warning),
                        true,
                        MessageBox.Types.YesNo,
                        MessageBox.Styles.Warning,
                        onMessageBoxSearchWarningClick)
            }
            else -> {
                HelperFunctions.hideKeyboard(mContext)
                PublicMembers.Data.SearchedOrderCodeChanged = PublicMembers.Data.SearchedOrderCode
                PublicMembers.Data.SearchedPlateChanged = PublicMembers.Data.SearchedPlate
                PublicMembers.Data.SearchedVINChanged = PublicMembers.Data.SearchedVIN

                getDossiers()
            }
        }
    }

    /**
     * Only Yes starts the search with the new criteria; any other answer leaves the edits pending
     * and sends nothing.
     */
    private val onMessageBoxSearchWarningClick = DialogInterface.OnClickListener { _, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> getDossiers()
        }
    }
    //endregion
}
