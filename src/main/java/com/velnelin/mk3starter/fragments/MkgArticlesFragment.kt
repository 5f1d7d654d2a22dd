/*
 * Collects an MKG serial, an MKG secret and an MK3 serial, either typed or scanned with the
 * camera, and stores each value in the shared PublicMembers.Data.MKG as soon as it changes.
 * onAttach takes the host activity as IFragmentCallbacks, onCreateView finds the controls and sets
 * their filters, and onStart attaches the listeners and puts the stored values back. Each text
 * watcher writes its field back to the shared data, updates that field's status icon and tells the
 * host whether the forward button may be enabled. On forward, the MK3 serial is sent to the MKx
 * version web service. onGetMkxVersion moves to the next page only when the returned version is
 * accepted, and otherwise shows a message box.
 */
package com.velnelin.mk3starter.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import com.google.gson.Gson
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.MkgVersionResponse
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WsGetMkxVersion
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.MkgErrors
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks
import com.velnelin.mk3starter.interfaces.IWsGetMkxVersion

/**
 * Implements IWsGetMkxVersion so that the WsGetMkxVersion request created in getSoftwareVersion
 * can report back through onGetMkxVersion.
 */
class MkgArticlesFragment : ScanGenericFragment(), IWsGetMkxVersion {

    private var imgMkgSerial: ImageView? = null
    private var imgMkgSecret: ImageView? = null
    private var imgMk3Serial: ImageView? = null
    private var edtMkgSerial: EditText? = null
    private var edtMkgSecret: EditText? = null
    private var edtMk3Serial: EditText? = null
    private var btnScanMkgSerial: ImageButton? = null
    private var btnScanMkgSecret: ImageButton? = null
    private var btnScanMk3Serial: ImageButton? = null
    /**
     * The field that receives the next scan result. onButtonClick sets it before starting the
     * scan, and onActivityResult writes into it; while it is null a scan result is dropped.
     */
    private var selectedEdit: EditText? = null
    /**
     * Set in onAttach and cleared in onDetach. Every use goes through ?., so notifications to the
     * host are skipped while the fragment is detached.
     */
    private var mCallbacks: IFragmentCallbacks? = null
    private var mContext: Context? = null
    /**
     * Holds the most recent version request. Each forward click replaces it, and
     * onSaveInstanceState aborts it.
     */
    private var mwsGetVersion: WsGetMkxVersion? = null

    init {
        Log.d(TAG, "MkgArticlesFragment()")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        Log.d(TAG, "onCreateView(...)")
        val rootView = inflater.inflate(R.layout.fragment_articles_mkg, container, false)

        // The host activity is used as the context for the camera check, the scans, the web
        // service and the message boxes.
        mContext = this.activity

        // Reference to controls
        edtMkgSerial = rootView.findViewById(R.id.edtMkgSerial)
        edtMkgSecret = rootView.findViewById(R.id.edtMkgSecret)
        edtMk3Serial = rootView.findViewById(R.id.edtMk3Serial)
        btnScanMkgSerial = rootView.findViewById(R.id.btnScanMkgSerial)
        btnScanMkgSecret = rootView.findViewById(R.id.btnScanMkgSecret)
        btnScanMk3Serial = rootView.findViewById(R.id.btnScanMk3Serial)
        imgMkgSerial = rootView.findViewById(R.id.imgMkgSerial)
        imgMkgSecret = rootView.findViewById(R.id.imgMkgSecret)
        imgMk3Serial = rootView.findViewById(R.id.imgMk3Serial)

        // Set Input filters
        edtMkgSerial?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(50))
        edtMk3Serial?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(50))
        // AllCaps turns typed lowercase into uppercase, which the [A-Z0-9] check in
        // Mk3SerialNumberOk relies on. The secret is capped at SECRET_CODE_LENGTH, and its watcher
        // shows a warning unless the value has exactly that length.
        edtMkgSecret?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(PublicMembers.SECRET_CODE_LENGTH))

        // Get camera status
        val isCameraAvailable = HelperFunctions.checkCameraHardware(mContext)

        // Enable or disable the scan buttons
        btnScanMkgSerial?.isEnabled = isCameraAvailable
        btnScanMkgSecret?.isEnabled = isCameraAvailable
        btnScanMk3Serial?.isEnabled = isCameraAvailable

        return rootView
    }

    override fun onStart() {
        Log.d(TAG, "onStart()")
        super.onStart()

        // Add events
        btnScanMkgSerial!!.setOnClickListener(onButtonClick)
        // setOnClickListener replaces any earlier listener, so unlike the text watchers these need
        // no removal when onStart runs again. The !! assumes onCreateView has already run.
        btnScanMkgSecret!!.setOnClickListener(onButtonClick)
        btnScanMk3Serial!!.setOnClickListener(onButtonClick)

        // Removed first, so a start after a stop (the scanner, the app in the background) does not
        // add the same watcher twice.
        edtMkgSerial!!.removeTextChangedListener(edtMkgSerial_onTextChange)
        edtMkgSecret!!.removeTextChangedListener(edtMkgSecret_onTextChange)
        edtMk3Serial!!.removeTextChangedListener(edtMk3Serial_onTextChange)
        // The watchers are attached before restoreData, so restoring the text fires them; they
        // write the same values back to the shared data and refresh the icons.
        edtMkgSerial!!.addTextChangedListener(edtMkgSerial_onTextChange)
        edtMkgSecret!!.addTextChangedListener(edtMkgSecret_onTextChange)
        edtMk3Serial!!.addTextChangedListener(edtMk3Serial_onTextChange)

        // Restore values
        restoreData()

        // ---------- ENABLE OR DISABLE FORWARD BUTTON ---------------
        mCallbacks?.apply {
            // restoreData always reports ENABLED false, so this later notification sets the real
            // state; swapping the order would leave the forward button disabled.
            val condEvent: Bundle = Bundle()
            condEvent.putBoolean("ENABLED", enableNext())
            onDataChanged(FragmentNotifies.EnableNext, condEvent)
        }
        // -----------------------------------------------------------
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated(...)")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState(...)")
        // Aborts any pending version request when state is saved. A new request starts only on the
        // next forward click.
        mwsGetVersion?.abort()
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView()")
        super.onDestroyView()
    }

    override fun onAttach(activity: Activity) {
        Log.d(TAG, "onAttach()")
        super.onAttach(activity)
        // The host must implement IFragmentCallbacks; any other activity makes attaching fail with
        // a ClassCastException.
        if (activity !is IFragmentCallbacks) {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
        mCallbacks = activity
    }

    override fun onDetach() {
        Log.d(TAG, "onDetach()")
        super.onDetach()
        mCallbacks = null
    }

    // ----- SCAN RESULT ACTIVITY ----
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Log.d(TAG, "onActivityResult(...)")
        // Only a successful scanner result is applied. Writing into selectedEdit fires that field's
        // watcher, which stores the scanned value.
        if (requestCode == PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            val contents = intent?.getStringExtra("SCAN_RESULT")
            val format = intent?.getStringExtra("SCAN_RESULT_FORMAT")
            selectedEdit?.setText(contents)
            // Debug builds only: shows the raw scanned content and its barcode format.
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, String.format("Content:%s Format:%s", contents, format), Toast.LENGTH_LONG).show()
        }
    }
    // ---------------------------------

    private fun Mk3SerialNumberOk(): Boolean {
        // The serial must be exactly 11 characters: the first 5 are uppercase letters or digits,
        // and the last 6 must parse as an Int. For example, AB12C000123 passes (AB12C matches,
        // 000123 parses to 123), while AB12C00012X fails because toIntOrNull returns null. The
        // length check comes before substring, so shorter input never reaches substring(0, 5).
        return !PublicMembers.Data.MKG.Mk3SerialNumber.isNullOrEmpty() &&
               PublicMembers.Data.MKG.Mk3SerialNumber.length == 11 &&
               PublicMembers.Data.MKG.Mk3SerialNumber.substring(0, 5).matches(Regex("[A-Z0-9]+")) &&
               PublicMembers.Data.MKG.Mk3SerialNumber.substring(5).toIntOrNull() != null
    }

    // Values
    private fun restoreData() {
        Log.d(TAG, "restoreData()")
        // Detach the TextChanged handlers so restoring the text keeps the device error
        if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkxDeviceError) {
            // A field with a stored device error gets the warning icon and loses its watcher
            // before setText. Otherwise the watcher would reset MkgError to Unknown and replace
            // the icon with the result of the plain validity check.
            imgMk3Serial?.setImageDrawable(resources.getDrawable(R.drawable.ic_messagebox_warning))
            edtMk3Serial!!.removeTextChangedListener(edtMk3Serial_onTextChange)
        }
        if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkgDeviceError) {
            imgMkgSerial?.setImageDrawable(resources.getDrawable(R.drawable.ic_messagebox_warning))
            edtMkgSerial!!.removeTextChangedListener(edtMkgSerial_onTextChange)
        }
        edtMkgSerial?.setText(PublicMembers.Data.MKG.MkgSerialNumber)
        edtMkgSecret?.setText(PublicMembers.Data.MKG.MkgSecret)
        edtMk3Serial?.setText(PublicMembers.Data.MKG.Mk3SerialNumber)
        // Restore events
        if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkxDeviceError) edtMk3Serial!!.addTextChangedListener(edtMk3Serial_onTextChange)
        if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkgDeviceError) edtMkgSerial!!.addTextChangedListener(edtMkgSerial_onTextChange)

        // Enable or disable forward button
        val condEvent = Bundle()
        // Always false here; onStart sends the value from enableNext right after calling
        // restoreData.
        condEvent.putBoolean("ENABLED", false)
        mCallbacks?.onDataChanged(FragmentNotifies.EnableNext, condEvent)
    }

    fun enableNext(): Boolean {
        // Only the MK3 serial decides the forward state; the MKG serial and secret affect only
        // their icons. The DEBUG flag skips the check entirely.
        return PublicMembers.DEBUG || Mk3SerialNumberOk()
    }

    // ----- BUTTONS & TEXTBOXES EVENTS -----
    private val onButtonClick = View.OnClickListener { view ->
        when {
            // selectedEdit is set before startScan so that onActivityResult knows which field
            // receives the scanned text. The button id is passed on with the context.
            view.id == R.id.btnScanMkgSerial -> {
                selectedEdit = edtMkgSerial
                startScan(view.id, mContext)
            }
            view.id == R.id.btnScanMkgSecret -> {
                selectedEdit = edtMkgSecret
                startScan(view.id, mContext)
            }
            view.id == R.id.btnScanMk3Serial -> {
                selectedEdit = edtMk3Serial
                startScan(view.id, mContext)
            }
        }
    }

    private val edtMkgSerial_onTextChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing to do
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing to do
        }

        override fun afterTextChanged(s: Editable) {
            // Any edit of the MKG serial clears a stored MkgDeviceError, so the warning no longer
            // survives the next restoreData.
            if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkgDeviceError) {
                PublicMembers.Data.MKG.MkgError = MkgErrors.Unknown
            }
            PublicMembers.Data.MKG.MkgSerialNumber = s.toString()
            // The MKG serial is only checked for being non-empty; any text shows the ok icon.
            imgMkgSerial?.setImageDrawable(
                    if (PublicMembers.Data.MKG.MkgSerialNumber.isNullOrEmpty()) resources.getDrawable(R.drawable.ic_messagebox_warning)
                    else resources.getDrawable(R.drawable.ic_messagebox_ok))

            // ---------- ENABLE OR DISABLE FORWARD BUTTON ---------------
            mCallbacks?.apply {
                val condEvent: Bundle = Bundle()
                condEvent.putBoolean("ENABLED", enableNext())
                onDataChanged(FragmentNotifies.EnableNext, condEvent)
            }
            // -----------------------------------------------------------
        }
    }

    private val edtMkgSecret_onTextChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing to do
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing to do
        }

        override fun afterTextChanged(s: Editable) {
            PublicMembers.Data.MKG.MkgSecret = s.toString()
            // For example, a secret one character shorter than SECRET_CODE_LENGTH keeps the
            // warning icon. The filter stops the value from becoming longer.
            imgMkgSecret?.setImageDrawable(
                    if (PublicMembers.Data.MKG.MkgSecret.isNullOrEmpty() || PublicMembers.Data.MKG.MkgSecret.length != PublicMembers.SECRET_CODE_LENGTH) resources.getDrawable(R.drawable.ic_messagebox_warning)
                    else resources.getDrawable(R.drawable.ic_messagebox_ok))

            // ---------- ENABLE OR DISABLE FORWARD BUTTON ---------------
            mCallbacks?.apply {
                val condEvent: Bundle = Bundle()
                condEvent.putBoolean("ENABLED", enableNext())
                onDataChanged(FragmentNotifies.EnableNext, condEvent)
            }
            // -----------------------------------------------------------
        }
    }

    private val edtMk3Serial_onTextChange = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing to do
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing to do
        }

        override fun afterTextChanged(s: Editable) {
            // Editing the MK3 serial clears a stored MkxDeviceError, in the same way as the MKG
            // serial watcher does for its own error.
            if (PublicMembers.Data.MKG.MkgError == MkgErrors.MkxDeviceError) {
                PublicMembers.Data.MKG.MkgError = MkgErrors.Unknown
            }
            PublicMembers.Data.MKG.Mk3SerialNumber = s.toString()
            // The serial is also copied to the current dossier as its proposed serial, but only
            // when that dossier has mkX_Data.
            PublicMembers.Data.CurrentDossier.mkX_Data?.serialNumberProposed = s.toString()
            imgMk3Serial?.setImageDrawable(
                    if (!Mk3SerialNumberOk()) resources.getDrawable(R.drawable.ic_messagebox_warning)
                    else resources.getDrawable(R.drawable.ic_messagebox_ok))

            // ---------- ENABLE OR DISABLE FORWARD BUTTON ---------------
            mCallbacks?.apply {
                val condEvent: Bundle = Bundle()
                condEvent.putBoolean("ENABLED", enableNext())
                onDataChanged(FragmentNotifies.EnableNext, condEvent)
            }
            // -----------------------------------------------------------
        }
    }
    // --------------------------------------

    // ------------ BUNDLE EVENTS RESULTS ----------
    override fun onNextClicked() {
        super.onNextClicked()
        // The page does not change here; onGetMkxVersion sends GoToNextPage later, and only if the
        // returned version is accepted.
        getSoftwareVersion()
    }

    private fun getSoftwareVersion() {
        mwsGetVersion = WsGetMkxVersion(mContext, this)
        // Request the MKx version
        val uri = String.format("%s/%s?id=%d", PublicMembers.URL_MKG.GetMKxVersion, PublicMembers.Data.MKG.Mk3SerialNumber, 50)
        mwsGetVersion!!.get(uri, "")
    }

    override fun onBackClicked() {
        super.onBackClicked()
        mCallbacks?.apply {
            // Going back performs no check and no request; the host is simply asked to show the
            // previous page.
            onDataChanged(FragmentNotifies.GoToPreviousPage, null)
        }
    }
    // ---------------------------------------------

    // ----------- WsGetMkxVersion callback ---------
    override fun onGetMkxVersion(resultCode: Int, resultContent: String, extraMessage: String) {
        Log.d(TAG, String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))
        var errMessage = ""
        try {
            when (WebServiceResults.fromInteger(resultCode)) {
                WebServiceResults.Success -> {
                    // Check to be sure the version is accepted
                    PublicMembers.Data.MKG.MkgVersion = ArrayList(listOfNotNull(Gson().fromJson(resultContent, MkgVersionResponse::class.java)))
                    if (PublicMembers.Data.MKG.MkgVersion.size == 0) {     // Dossier NOT Found
                        // Shows an info box only. errMessage stays empty, so no error box follows.
                        MessageBox.Show(mContext,
                                resources.getString(R.string.info),
                                resources.getString(R.string.error_ws_dossier_not_found),
                                true,
                                MessageBox.Types.OkOnly,
                                MessageBox.Styles.Info)
                    } else {     // Dossier Found
                        if (PublicMembers.Data.MKG.MkgVersion[0].IsOkVersion()) {
                            this.mCallbacks?.onDataChanged(FragmentNotifies.GoToNextPage, null)
                        } else {
                            // The message is the version error text followed by two newlines and
                            // an empty string.
                            errMessage = String.format("%s\n\n%s", resources.getString(R.string.error_mkg_version), "")
                            Log.e(TAG, "Failed")
                        }
                    }
                }
                WebServiceResults.Failed -> {
                    // errMessage is still empty at this point, so += works the same as a plain
                    // assignment in every branch.
                    errMessage += resources.getString(R.string.error_ws_request_failed)
                }
                WebServiceResults.Unauthorized -> {
                    errMessage += resources.getString(R.string.error_ws_unauthorized)
                }
                WebServiceResults.ParameterError -> {
                    // The helper receives two candidate string ids together with the raw response,
                    // from which it builds the bad-request text.
                    errMessage += HelperFunctions.getTranslatedStringBadRequest(mContext, listOf(R.string.error_check_MKx_serial_number, R.string.error_Mkx_type_not_supported), resultContent)
                }
                WebServiceResults.NotFound -> {
                    errMessage += resources.getString(R.string.error_MKG_device)
                    // NotFound shows its own box, with the title string instead of the error
                    // string, and returns early, so the shared error box and its log below are
                    // skipped.
                    MessageBox.Show(mContext,
                            resources.getString(R.string.title),
                            errMessage,
                            true,
                            MessageBox.Types.OkOnly,
                            MessageBox.Styles.Error)
                    return
                }
                WebServiceResults.ServiceError -> {
                    errMessage += resources.getString(R.string.error_ws_service_error)
                }
                else -> {
                    // Covers every result value not handled above.
                    errMessage += resources.getString(R.string.error_unexpected)
                }
            }
        } catch (ex: Exception) {
            // An exception replaces any message built so far with the generic unexpected-error
            // text.
            errMessage = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }
        // Messagebox
        if (!errMessage.isNullOrEmpty()) {
            // Shows the error box for every failure except NotFound, as well as for a rejected
            // version; a successful run leaves errMessage empty and shows nothing.
            MessageBox.Show(mContext,
                    resources.getString(R.string.error),
                    errMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }
    // -------------------------------

    companion object {
        /**
         * The log tag is the class's simple name.
         */
        private val TAG: String = MkgArticlesFragment::class.java.simpleName
    }
}
