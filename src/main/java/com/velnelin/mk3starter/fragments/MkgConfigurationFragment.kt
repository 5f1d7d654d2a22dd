/*
 * Shows the MKG and MK3 serial numbers and the MKG secret from the shared PublicMembers.Data, and
 * runs the device configuration through web service calls. The start button calls invokeWS, which
 * locks the dossier first unless it is already Open; onLockDossier then calls launchConfigure on
 * success. onMK3Data starts an MkgCountDownTimer on success, and on failure offers either a
 * repeat, which goes back to invokeWS, or a cancel, which unlocks the dossier through
 * invokeWSUnlock and onUnlockDossier. All navigation and restart requests go to the host activity
 * through IFragmentCallbacks, which onAttach requires and onDetach clears.
 */
package com.velnelin.mk3starter.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.MkgCountDownTimer
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WsManagerLockDossier
import com.velnelin.mk3starter.classes.WsManagerMK3Data
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier
import com.velnelin.mk3starter.enums.DossierStatuses
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.MkgErrors
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.enums.WebServiceResults.*
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks
import com.velnelin.mk3starter.interfaces.IWsManagerLockDossier
import com.velnelin.mk3starter.interfaces.IWsManagerMK3Data
import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier
import org.json.JSONObject

/**
 * Implements the three web service listener interfaces so that each WsManager object built with
 * this fragment can hand back its result code, response content and extra message.
 */
class MkgConfigurationFragment : GenericFragment(), IWsManagerLockDossier, IWsManagerMK3Data, IWsManagerUnlockDossier {
    /**
     * Set to the hosting activity in onCreateView. Dialogs and web service managers are built with
     * it, so they need onCreateView to have run first.
     */
    private var mContext: Context? = null
    /**
     * Set in onAttach and cleared in onDetach. Nearly every notification uses a safe call, so
     * notifications are silently dropped while the fragment is detached.
     */
    private var mCallbacks: IFragmentCallbacks? = null

    private var txtMkgSerial: TextView? = null
    private var txtMk3Serial: TextView? = null
    private var txtMkgSecretKey: TextView? = null
    private var btnStartConfiguration: Button? = null
    private var btnDossierManagement: Button? = null

    /**
     * A new manager is created for every request and overwrites the field, so only the latest
     * request of each kind is referenced.
     */
    private var mwsLockDossier: WsManagerLockDossier? = null
    private var mwsConfigureMkg: WsManagerMK3Data? = null
    private var mwsUnlockMkg: WsManagerUnlockDossier? = null
    /**
     * Created by each invokeWS call and closed only by enableAll, so it stays open until a request
     * path reaches enableAll.
     */
    private var prgDialog: AlertDialog? = null

    /**
     * Shared by both buttons, which are told apart by view id.
     */
    private val onButtonClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.btnStartConfiguration) {
                invokeWS()
            }
            if (v.id == R.id.btnDossierManagement) {
                mCallbacks?.onDataChanged(FragmentNotifies.StartNewDossier, null)
            }
        }
    }

    /**
     * Used by ShowDialog as the listener for both the positive and the negative button, so
     * repeatConfiguration must branch on which.
     */
    private val onMessageBoxRepeatConfigurationClick: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            repeatConfiguration(which)
        }
    }

    /**
     * Attached only to the final unlock error box, where pressing OK abandons the dossier and asks
     * the host to start a new one.
     */
    private val onEndFinalClick: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            mCallbacks?.onDataChanged(FragmentNotifies.StartNewDossier, null)
        }
    }

    init {
        Log.d(TAG, "MkgConfigurationFragment()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View? = null

        Log.d(TAG, "onCreateView(...)")

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_config_mkg, container, false)

        mContext = activity
        txtMkgSerial = view.findViewById(R.id.txtMkgSerial)
        txtMk3Serial = view.findViewById(R.id.txtMk3Serial)
        txtMkgSecretKey = view.findViewById(R.id.txtMkgSecret)
        btnStartConfiguration = view.findViewById(R.id.btnStartConfiguration)
        btnDossierManagement = view.findViewById(R.id.btnDossierManagement)

        return view
    }

    override fun onStart() {
        Log.d(TAG, "onStart()")

        super.onStart()

        // Listeners are attached in onStart and not in onCreateView. The non-null assertions throw
        // if the layout lacks either button id.
        btnStartConfiguration!!.setOnClickListener(onButtonClick)
        btnDossierManagement!!.setOnClickListener(onButtonClick)

        // Runs on every start, so values changed in the shared data while the fragment was stopped
        // are shown on return.
        restoreData()

        // enableNext always returns true, so Next is always enabled when the fragment starts.
        if (mCallbacks != null) {
            val args = Bundle()
            args.putBoolean("ENABLED", enableNext())
            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated(...)")

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Log.d(TAG, "onSaveInstanceState(...)")
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView()")

        super.onDestroyView()
    }

    override fun onAttach(activity: Activity) {
        Log.d(TAG, "onAttach()")

        super.onAttach(activity)
        // Fails fast with ClassCastException, so mCallbacks is never set to an activity that
        // cannot receive notifications.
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

    fun enableNext(): Boolean {
        return true
    }

    /**
     * Re-enables dossier management every time and the start button only when haveSuccess is
     * false. Every call in this class passes false. Only EnableNext is sent here, so Back keeps
     * whatever state invokeWS left it in.
     */
    internal fun enableAll(haveSuccess: Boolean) {
        btnDossierManagement?.isEnabled = true
        btnDossierManagement?.isClickable = true

        btnStartConfiguration?.isEnabled = !haveSuccess
        btnStartConfiguration?.isClickable = !haveSuccess

        val args = Bundle()
        args.putBoolean("ENABLED", true)
        mCallbacks?.onDataChanged(FragmentNotifies.EnableNext, args)

        // Does nothing if no wait dialog was ever created.
        prgDialog?.cancel()
    }

    private fun restoreData() {
        Log.d(TAG, "restoreData()")

        // Copies the three values from the shared MKG data into the views. Each write is skipped
        // while the views are not yet bound.
        txtMkgSerial?.text = PublicMembers.Data.MKG.MkgSerialNumber

        txtMk3Serial?.text = PublicMembers.Data.MKG.Mk3SerialNumber

        txtMkgSecretKey?.text = PublicMembers.Data.MKG.MkgSecret
    }

    /**
     * Next ends the flow by sending Finish to the host.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        mCallbacks?.onDataChanged(FragmentNotifies.Finish, null)
    }

    override fun onBackClicked() {
        super.onBackClicked()
        mCallbacks?.onDataChanged(FragmentNotifies.GoToPreviousPage, null)
    }

    /**
     * Blocks every way out while a request is in flight. Both local buttons are disabled, and the
     * same bundle with ENABLED false is sent for both Back and Next.
     */
    private fun invokeWS() {
        Log.e(TAG, "invokeWS")

        btnDossierManagement?.isEnabled = false
        btnDossierManagement?.isClickable = false

        btnStartConfiguration?.isEnabled = false
        btnStartConfiguration?.isClickable = false

        val args = Bundle()
        args.putBoolean("ENABLED", false)
        mCallbacks?.onDataChanged(FragmentNotifies.EnableBack, args)
        mCallbacks?.onDataChanged(FragmentNotifies.EnableNext, args)

        // The wait box cannot be dismissed by the user, so it closes only when enableAll cancels
        // it.
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("")
        builder.setMessage("Please wait...").setCancelable(false)
        prgDialog = builder.create()
        prgDialog?.show()

        // An open dossier goes straight to configuration, otherwise it gets locked first
        val dossierStatus = PublicMembers.Data.CurrentDossier.getDossierStatus()
        // Identity comparison works because enum constants are singletons, so it gives the same
        // result as equality.
        if (dossierStatus !== DossierStatuses.Open) {
            // Each fragment carries its own trailing comma except dossierId and userDeviceCode,
            // which close their objects. Reordering or dropping a fragment breaks the JSON. Result:
            // {"StartData":{MKxSerialNumber, MKGSerialNumber, MKGSecret, CfgType "D", DossierID},
            // "LockData":{UserID, OrderCode, UserDeviceCode}}.
            val mkxSerialNumber = String.format("\"MKxSerialNumber\": \"%s\",", PublicMembers.Data.MKG.Mk3SerialNumber)
            val mkgSerialNumber = String.format("\"MKGSerialNumber\":\"%s\",", PublicMembers.Data.MKG.MkgSerialNumber)
            val mkgSecret = String.format("\"MKGSecret\":\"%s\",", PublicMembers.Data.MKG.MkgSecret)

            // DossierID is an unquoted number with no trailing comma because it closes the
            // StartData object. For example, id 42 gives "DossierID": 42.
            val dossierId = String.format("\"DossierID\": %d", PublicMembers.Data.CurrentDossier.id)

            val userId = String.format("\"UserID\":%d,", PublicMembers.Data.CurrentDossier.userID)
            // Only the order code goes through JSONObject.quote, which adds the surrounding quotes
            // and escapes special characters. The serials and the secret are placed raw between
            // literal quotes.
            val orderCode = String.format("\"OrderCode\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.orderCode))

            val userDeviceCode = String.format("\"UserDeviceCode\":\"%s\"", HelperFunctions.getUserDeviceCode())


            val content = "{" +
                    "\"StartData\": {" + mkxSerialNumber + mkgSerialNumber + mkgSecret + "\"CfgType\": \"D\"," + dossierId +
                    "},\"LockData\": {" + userId + orderCode +
                    userDeviceCode +
                    "}" +
                    "}"

            // The server answer arrives in onLockDossier.
            mwsLockDossier = WsManagerLockDossier(mContext, this)
            mwsLockDossier!!.post(PublicMembers.URL_MKG.LockDossier, content)
        } else {
            launchConfigure()
        }
    }

    /**
     * Sends the same StartData fields as the lock request, but as a top-level object with no
     * LockData. For id 42 the body ends with "CfgType": "D","DossierID": 42}. The answer arrives
     * in onMK3Data.
     */
    private fun launchConfigure() {
        val mkxSerialNumber = String.format("\"MKxSerialNumber\": \"%s\",", PublicMembers.Data.MKG.Mk3SerialNumber)
        val mkgSerialNumber = String.format("\"MKGSerialNumber\":\"%s\",", PublicMembers.Data.MKG.MkgSerialNumber)
        val mkgSecret = String.format("\"MKGSecret\":\"%s\",", PublicMembers.Data.MKG.MkgSecret)

        val dossierId = String.format("\"DossierID\": %d", PublicMembers.Data.CurrentDossier.id)

        val content = "{" +
                mkxSerialNumber + mkgSerialNumber + mkgSecret + "\"CfgType\": \"D\"," + dossierId +
                "}"

        mwsConfigureMkg = WsManagerMK3Data(mContext, this)
        mwsConfigureMkg!!.post(PublicMembers.URL_MKG.ConfigureMKG, content)
    }

    /**
     * The dossier id goes into the URL path rather than the body. For id 42 the endpoint is
     * UnlockMKG followed by "/42", and the body is empty. The answer arrives in onUnlockDossier.
     */
    private fun invokeWSUnlock() {
        mwsUnlockMkg = WsManagerUnlockDossier(mContext, this)
        val endPoint = String.format("%s/%d", PublicMembers.URL_MKG.UnlockMKG, PublicMembers.Data.CurrentDossier.id)
        mwsUnlockMkg!!.post(endPoint, "")
    }

    /**
     * Maps the result code with WebServiceResults.fromInteger. An unmapped code, or any exception
     * while building a message, ends up as the unexpected error.
     */
    override fun onLockDossier(resultCode: Int, resultContent: String?, extraMessage: String?) {
        Log.d(TAG, String.format("onLockDossier(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))

        var errMsg: String? = null

        try {
            val webServiceResult = WebServiceResults.fromInteger(resultCode)
            if (webServiceResult != null) {
                when (webServiceResult) {
                    Success -> {
                        // Marking the dossier Open means a later repeat from invokeWS skips the
                        // lock call and configures directly.
                        PublicMembers.Data.CurrentDossier.setDossierStatus(DossierStatuses.Open)
                        PublicMembers.Data.MKG.MkgError = MkgErrors.Ok
                        // Returns without enableAll, so the buttons stay disabled and the wait box
                        // stays open while the configuration request runs.
                        launchConfigure()
                        return
                    }
                    Failed -> errMsg = resources.getString(R.string.error_ws_request_failed)
                    NotFound -> {
                        var errorMsg = HelperFunctions.getTranslatedString(mContext,
                                R.string.error_mkg_device_not_found, resultContent)
                        // The MKG message is tried first. The MKX one is tried only when that
                        // comes back empty, and if both are empty the generic error is shown.
                        // Each outcome re-enables the buttons and closes the wait box.
                        if (errorMsg != "") {
                            PublicMembers.Data.MKG.MkgError = MkgErrors.MkgDeviceError //Mkg has priority over Mkx
                            enableAll(false)
                        } else {
                            errorMsg = HelperFunctions.getTranslatedString(mContext,
                                    R.string.error_mkx_device_not_found, resultContent)
                            if (errorMsg != "") {
                                PublicMembers.Data.MKG.MkgError = MkgErrors.MkxDeviceError
                                enableAll(false)
                            } else {
                                errorMsg = resources.getString(R.string.error_unexpected)
                                enableAll(false)
                            }
                        }

                        // NotFound shows its own Info box and asks the host to restart the
                        // configuration, then returns early, so it never reaches the generic error
                        // box below.
                        MessageBox.Show(mContext, resources.getString(R.string.title),
                                errorMsg, true, MessageBox.Types.OkOnly, MessageBox.Styles.Info)

                        mCallbacks?.onDataChanged(FragmentNotifies.RestartConfiguration, null)
                        return
                    }
                    // The translated lookup takes a list of candidate resource ids. If it yields
                    // an empty string, ifEmpty falls back to the unexpected error.
                    Conflict -> errMsg = HelperFunctions.getTranslatedString(mContext,
                            listOf(R.string.error_device_used_locked_dossier, R.string.error_active_association),
                            resultContent).ifEmpty { resources.getString(R.string.error_unexpected) }
                    ParameterError -> errMsg = resources.getString(R.string.error_400_lock)
                    Unauthorized -> errMsg = resources.getString(R.string.error_ws_unauthorized)
                    PartialContent -> errMsg = HelperFunctions.getTranslatedString(mContext,
                            listOf(R.string.error_unable_change_dossier_status, R.string.error_unable_lock_dossier,
                                    R.string.error_unable_force_configuration_device, R.string.error_unable_change_LastConfigDate_device),
                            resultContent).ifEmpty { resources.getString(R.string.error_unexpected) }
                    NotAccettable -> errMsg = resources.getString(R.string.error_unable_create_pairing)
                    ServiceError -> errMsg = resources.getString(R.string.error_ws_service_error)
                    else -> errMsg = resources.getString(R.string.error_unexpected)
                }
            } else
                errMsg = resources.getString(R.string.error_unexpected)
        } catch (ex: Exception) {
            errMsg = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }

        // Reached only by branches that did not return, each of which has set errMsg. The user
        // gets an OK-only error box and the controls are re-enabled, with no automatic retry.
        if (!TextUtils.isEmpty(errMsg)) {
            MessageBox.Show(mContext, resources.getString(R.string.error),
                    errMsg, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
            enableAll(false)
        }
    }

    /**
     * Unlike MessageBox.Show, this dialog always has two buttons, labelled repeat configuration
     * and cancel, and both report to the same listener. The style only chooses the icon, and any
     * other style leaves the icon unset.
     */
    private fun ShowDialog(context: Context?, title: String, msg: String, cancel: Boolean,
                   style: MessageBox.Styles, eventButtonClick: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(msg)

        builder.setPositiveButton(context?.resources?.getString(R.string.repeat_configuration), eventButtonClick)
        builder.setNegativeButton(context?.resources?.getString(R.string.cancel), eventButtonClick)

        when (style) {
            MessageBox.Styles.Info -> builder.setIcon(R.drawable.ic_messagebox_info)
            MessageBox.Styles.Question -> builder.setIcon(R.drawable.ic_messagebox_question)
            MessageBox.Styles.Warning -> builder.setIcon(R.drawable.ic_messagebox_warning)
            MessageBox.Styles.Error -> builder.setIcon(R.drawable.ic_messagebox_error)
            MessageBox.Styles.Ok -> builder.setIcon(R.drawable.ic_messagebox_ok)
            else -> {}
        }

        builder.setCancelable(cancel)
        builder.create().show()
    }

    /**
     * Handles the configuration answer. Success starts an MkgCountDownTimer given this fragment
     * and returns without calling enableAll, so the buttons and the wait box are left as they are.
     */
    override fun onMK3Data(resultCode: Int, resultContent: String?, extraMessage: String?) {
        Log.d(TAG, String.format("onMK3Data(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))

        // Starts empty, and every branch that does not return assigns an error string, so the
        // check below only skips the success path.
        var errMsg: String = ""

        try {
            val webServiceResult = WebServiceResults.fromInteger(resultCode)
            if (webServiceResult != null) {
                when (webServiceResult) {
                    Success -> {
                        MkgCountDownTimer(mContext, this).start()

                        return
                    }
                    Failed -> errMsg = resources.getString(R.string.error_ws_request_failed)
                    // A 404 here is reported as a pairing configuration error. The lock path
                    // instead looks for a device-specific message for the same code.
                    NotFound -> errMsg = resources.getString(R.string.error_MKG_MKX_pairing_configure)
                    ParameterError -> errMsg = resources.getString(R.string.error_400_config)
                    Unauthorized -> errMsg = resources.getString(R.string.error_ws_unauthorized)
                    NotModified -> errMsg = resources.getString(R.string.error_unable_modify_MKG_MKX)
                    PartialContent -> errMsg = resources.getString(R.string.error_unable_verify_device_configuration)
                    ServiceError -> errMsg = resources.getString(R.string.error_ws_service_error)
                    else -> {
                        errMsg = resources.getString(R.string.error_unexpected)
                        Log.e(TAG, resources.getString(R.string.error_unexpected))
                    }
                }
            } else {
                errMsg = resources.getString(R.string.error_unexpected)
                Log.e(TAG, resources.getString(R.string.error_unexpected))
            }
        } catch (ex: Exception) {
            errMsg = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }

        if (!TextUtils.isEmpty(errMsg)) {
            EndWithError(errMsg)
        }
    }

    // The positive button repeats the configuration, any other button unlocks the dossier
    private fun repeatConfiguration(which: Int) {
        // Invoked for either dialog button, because both share the same listener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            invokeWS()
        } else {
            invokeWSUnlock()
        }
    }

    /**
     * Re-enables the controls first, then shows the repeat or cancel dialog. Repeat runs the whole
     * flow again from invokeWS, and since the dossier is already Open after a successful lock,
     * that rerun skips the lock call.
     */
    internal fun EndWithError(errorMessage: String) {
        enableAll(false)

        ShowDialog(mContext, resources.getString(R.string.error), errorMessage, true, MessageBox.Styles.Error, onMessageBoxRepeatConfigurationClick)

        Log.e(TAG, "Failed")

    }

    /**
     * Handles the unlock answer sent after the user cancels the repeat dialog. Any failure ends
     * with a final error and offers no retry.
     */
    override fun onUnlockDossier(resultCode: Int, resultContent: String?, extraMessage: String?) {
        Log.d(TAG, String.format("onUnlockDossier(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))

        var errMsg: String = ""

        try {
            val webServiceResult = WebServiceResults.fromInteger(resultCode)
            if (webServiceResult != null) {
                when (webServiceResult) {
                    Success -> {
                        // Resetting the status to Unknown means the next invokeWS locks the
                        // dossier again before configuring.
                        PublicMembers.Data.CurrentDossier.setDossierStatus(DossierStatuses.Unknown)
                        mCallbacks?.onDataChanged(FragmentNotifies.RestartConfiguration, null)

                        return
                    }
                    PartialContent -> errMsg = resources.getString(R.string.error_unable_unlock_dossier)
                    Failed -> errMsg = resources.getString(R.string.error_ws_request_failed)
                    NotFound -> errMsg = resources.getString(R.string.error_dossier_not_found)
                    NotModified -> errMsg = resources.getString(R.string.error_unable_clear_pairing)
                    ParameterError -> errMsg = resources.getString(R.string.error_dossier_ID_invalid)
                    Unauthorized -> errMsg = resources.getString(R.string.error_ws_unauthorized)
                    ServiceError -> errMsg = resources.getString(R.string.error_ws_service_error)
                    else -> {
                        errMsg = resources.getString(R.string.error_unexpected)
                        Log.e(TAG, resources.getString(R.string.error_unexpected))
                    }
                }
            } else {
                errMsg = resources.getString(R.string.error_unexpected)
                Log.e(TAG, resources.getString(R.string.error_unexpected))
            }
        } catch (ex: Exception) {
            errMsg = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }

        if (!TextUtils.isEmpty(errMsg)) {
            // Unlike the other failure paths, this one does not call enableAll.
            EndWithFinalError(errMsg)
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which triggers onEndFinalClick and a new dossier.
     */
    private fun EndWithFinalError(errorMessage: String) {
        MessageBox.Show(mContext, resources.getString(R.string.error), errorMessage, false,
                MessageBox.Types.OkOnly, MessageBox.Styles.Error, onEndFinalClick)
    }

    companion object {
        /**
         * Uses the simple class name as the log tag for every log call in this class.
         */
        private val TAG = MkgConfigurationFragment::class.java.simpleName
    }
}
