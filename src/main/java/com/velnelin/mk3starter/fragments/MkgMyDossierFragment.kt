/*
 * Shows the current user's locked dossiers in a list and lets one be picked before moving to the
 * next page. Loading runs in two web-service stages: loadMyDossiers asks WsManagerDossiers for the
 * locked dossiers, onDossiers then asks WsManagerArticles for each one by id, and each onArticles
 * reply is appended to mMyDossiers, which becomes the shared PublicMembers.Data.Dossiers list.
 * Selection is kept in each item's isSelected flag, and the hosting activity, reached through
 * IFragmentCallbacks, is told whether Next may be enabled. On Next, startDossier copies the
 * selected item into PublicMembers.Data.CurrentDossier and seeds the MKG serial numbers from its
 * articles.
 */
package com.velnelin.mk3starter.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.DossierAdapter
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WsManagerArticles
import com.velnelin.mk3starter.classes.WsManagerDossiers
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier
import com.velnelin.mk3starter.classes.json.model.DossierResponse
import com.velnelin.mk3starter.enums.DossierStatuses
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks
import com.velnelin.mk3starter.interfaces.IWsManagerArticles
import com.velnelin.mk3starter.interfaces.IWsManagerDossiers

import java.util.Arrays
import org.json.JSONObject

import kotlinx.coroutines.runBlocking

/**
 * Acts as the callback target for both the dossier and the article web-service managers, so their
 * replies arrive in onDossiers and onArticles.
 */
class MkgMyDossierFragment: GenericFragment(), IWsManagerDossiers, IWsManagerArticles {
    private val TAG: String = MkgMyDossierFragment::class.java.simpleName
    /*
     * Web service fields
     */
    private var mWsManagerDossiers: WsManagerDossiers? = null
    private var mWsManagerUnlockDossier: WsManagerUnlockDossier? = null
    private var mWsManagerArticles: WsManagerArticles? = null
    private var mContext: Context? = null
    /**
     * Backing list of the adapter, which holds this same instance, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced. After an article reply it is also the
     * object referenced by PublicMembers.Data.Dossiers.
     */
    private val mMyDossiers = ArrayList<DossierResponse>()
    private var mDossierAdapter: DossierAdapter? = null
    private var lstMyDossiers: ListView? = null
    private var txtMyDossiersNoResults: TextView? = null
    private var mCallbacks: IFragmentCallbacks? = null
    private var mCurrentDossier: DossierResponse? = null

    init {
        Log.d(TAG, "MkgMyDossiersFragment()")
    }

    /*
     * Section: Fragment (start)
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView(...)")
        val view = inflater.inflate(R.layout.fragment_my_dossiers, container, false)

        // The activity serves as context for the adapter, the web-service managers, photo paths
        // and message boxes; it is null until the fragment is attached.
        mContext = activity
        lstMyDossiers = view.findViewById(R.id.lstMyDossiers)
        txtMyDossiersNoResults = view.findViewById(R.id.txtMyDossiersNoResults)

        mDossierAdapter = DossierAdapter(mContext, R.layout.fragment_dossiers_row, mMyDossiers)

        if (lstMyDossiers != null) {
            lstMyDossiers!!.adapter = mDossierAdapter
        }

        return view
    }

    override fun onStart() {
        Log.d(TAG, "onStart()")
        super.onStart()

        // The click listener is installed on each start, and each start sends a fresh load request
        // to the server.
        lstMyDossiers !!.onItemClickListener = lstDossiers_OnItemClickListener
        loadMyDossiers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState(...)")

        if (mWsManagerUnlockDossier != null) {
            mWsManagerUnlockDossier!!.abort()
        }
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView()")
        super.onDestroyView()

    }

    override fun onAttach(activity: Activity) {
        Log.d(TAG, "onAttach()")
        super.onAttach(activity)

        // The host must implement IFragmentCallbacks, otherwise attaching fails with
        // ClassCastException.
        if (activity is IFragmentCallbacks) {
            mCallbacks = activity
        } else {
            throw ClassCastException("Activity must implement PageFragmentCallbacks")
        }
    }

    override fun onDetach() {
        Log.d(TAG, "onDetach()")
        super.onDetach()

        // Cleared so replies arriving after detach skip host notifications through the null checks
        // and safe calls used below.
        mCallbacks = null
    }
    /*
     * Section: Fragment (end)
     */
    private fun restoreData() {
        Log.d(TAG, "restoreData()")
    }

    private fun deletePhoto(id: Int) {
        Log.d(TAG, String.format("deletePhoto(%d)", id))
        // The directory is derived from the dossier id; the delete result is only logged, so a
        // failure does not stop startDossier.
        val photoDir = HelperFunctions.getStoragePhotoDir(mContext, id)
        Log.d(TAG, String.format("Delete directory \"%s\" return ...", photoDir))
        val result = HelperFunctions.deleteDirectory(photoDir)
        Log.d(TAG, String.format("... %s", result))
    }
    /*
     * Click listeners
     */
    private val lstDossiers_OnItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val count = mMyDossiers.size

        // Single selection: the clicked row is flagged and every other row unflagged, e.g.
        // clicking position 2 of four rows leaves only index 2 selected.
        for (i in 0 until count) {
            mMyDossiers[i].isSelected = i == position

            if (i == position) {
                mCurrentDossier = mMyDossiers[i]
            }
        }

        mDossierAdapter!!.notifyDataSetChanged()

        if (mCallbacks != null) {
            val args = Bundle()
            // enableNext scans PublicMembers.Data.Dossiers, which is the same list as mMyDossiers
            // once an article reply has been parsed, so it sees the flag just set.
            args.putBoolean("ENABLED", enableNext())
            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, args)
        }
    }

    private val onMessageBoxDossierDeleteClick = DialogInterface.OnClickListener { dialog, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            loadMyDossiers()
        }
    }

    private fun loadMyDossiers() {
        Log.d(TAG, "searchDossier()")

        try {
            // Clearing the shared list also empties mMyDossiers when an earlier article reply
            // assigned it to PublicMembers.Data.Dossiers, hence the adapter refresh right after.
            PublicMembers.Data.CurrentDossier.clear()
            PublicMembers.Data.Dossiers.clear()
            mDossierAdapter?.notifyDataSetChanged()

            // The pending search values become the active ones for this request.
            PublicMembers.Data.SearchedOrderCode = PublicMembers.Data.SearchedOrderCodeChanged
            PublicMembers.Data.SearchedPlate = PublicMembers.Data.SearchedPlateChanged
            PublicMembers.Data.SearchedVIN = PublicMembers.Data.SearchedVINChanged

            val user = PublicMembers.Data.CurrentUser
            // JSONObject.quote wraps and escapes each string; for user id 7, order code A1 and
            // empty plate and VIN the text is {"UserID": 7, "OrderCode":"A1", "NumPlate":"",
            // "VIN":""}.
            val strParameters = String.format("{\"UserID\": %d, \"OrderCode\":%s, \"NumPlate\":%s, \"VIN\":%s}",
                    user.id, JSONObject.quote(PublicMembers.Data.SearchedOrderCode), JSONObject.quote(PublicMembers.Data.SearchedPlate), JSONObject.quote(PublicMembers.Data.SearchedVIN))
            Log.d(TAG, strParameters)

            mWsManagerDossiers = WsManagerDossiers(mContext, this)
            user.let {
                // The user id also goes into the URL, giving the installation-dossier base
                // followed by /locked/7 for user 7; the reply arrives in onDossiers.
                val url = String.format("%s/locked/%s", PublicMembers.URL_MKG.GetInstallationDossier, it.id)
                mWsManagerDossiers!!.get(url, strParameters,
                        resources.getString(R.string.wait), resources.getString(R.string.searching))
            }
        } catch (ex: Exception) {
            // A failure while building or sending the request is only logged, so the list stays
            // empty and no message is shown.
            Log.e(TAG, ex.message)
        }
    }

    /**
     * Returns true as soon as any shared dossier is selected, and false for an empty list.
     */
    fun enableNext(): Boolean {
        var ret = false

        for (dossier in PublicMembers.Data.Dossiers) {
            if (dossier.isSelected) {
                ret = true
                break
            }
        }

        return ret
    }
    /*
     * Button section
     */
    override fun onNextClicked() {
        super.onNextClicked()
        checkForDataChanged()
    }

    override fun onBackClicked() {
        super.onBackClicked()

        mCallbacks ?.onDataChanged(FragmentNotifies.GoToPreviousPage, null)
    }

    private fun checkForDataChanged() {
        Log.d(TAG, "checkForDataChanged()")

        try {
            // An empty order code on the current dossier means no dossier has been started, so the
            // selected one is copied in before advancing; loadMyDossiers and each article reply
            // clear CurrentDossier, which leads here.
            if (TextUtils.isEmpty(PublicMembers.Data.CurrentDossier.orderCode)) {
                startDossier()
                mCallbacks ?.onDataChanged(FragmentNotifies.GoToNextPage, null)
            } else {
                var indexSelected = -1

                // Otherwise the page only advances when some dossier is selected; indexSelected
                // stays -1 when none is, and the method returns without navigating.
                PublicMembers.Data.Dossiers
                        .filter {
                            it.isSelected
                        }
                        .forEach {
                            indexSelected = PublicMembers.Data.Dossiers.indexOf(it)
                            return@forEach
                        }

                if (indexSelected == -1) {
                    return
                }
                mCallbacks ?.onDataChanged(FragmentNotifies.GoToNextPage, null)
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message)
        }
    }

    private fun setDossierStatus(status: DossierStatuses) {
        // Updates the current dossier and the shared-list entry with the same id so its row shows
        // the new status; with no matching id only the current dossier changes.
        PublicMembers.Data.CurrentDossier.dossierStatus = status

        for (dossierResponse in PublicMembers.Data.Dossiers) {
            val id = dossierResponse.id

            if (id == PublicMembers.Data.CurrentDossier.id) {
                dossierResponse.dossierStatus = PublicMembers.Data.CurrentDossier.dossierStatus
                mDossierAdapter!!.notifyDataSetChanged()
                break
            }
        }

        mDossierAdapter!!.notifyDataSetChanged()
    }

    private fun startDossier() {
        Log.d(TAG, "startDossier()")

        try {
            // A dossier already open as current is reset to Unknown in the list and its stored
            // photos are deleted before the selection replaces it.
            if (PublicMembers.Data.CurrentDossier.dossierStatus == DossierStatuses.Open) {
                setDossierStatus(DossierStatuses.Unknown)
                deletePhoto(PublicMembers.Data.CurrentDossier.id)
            }

            PublicMembers.Data.CurrentDossier.clear()
            PublicMembers.Data.CheckInstallations.clear()
            // The host is notified before the new dossier is chosen.
            mCallbacks?.onDataChanged(FragmentNotifies.SetAbortDossierItem, null)

            for (i in 0 until PublicMembers.Data.Dossiers.size) {
                if (PublicMembers.Data.Dossiers[i].isSelected) {
                    // A clone is stored, so later edits to CurrentDossier leave the list row
                    // unchanged; with nothing selected CurrentDossier stays cleared but still
                    // receives the user id below.
                    PublicMembers.Data.CurrentDossier = PublicMembers.Data.Dossiers[i].clone()
                    break
                }
            }

            PublicMembers.Data.CurrentDossier.userID = PublicMembers.Data.CurrentUser.id
            HelperFunctions.resetDataMkg()

            // Serial numbers are seeded only when the dossier has articles: the MKG one from the
            // first article, the Mk3 one from getMKX_Data or null when that returns null.
            if (!PublicMembers.Data.CurrentDossier.articles.isEmpty()) {
                val dossierArticleResponse = PublicMembers.Data.CurrentDossier.articles[0]
                PublicMembers.Data.MKG.MkgSerialNumber = dossierArticleResponse.serialNumberProposed

                PublicMembers.Data.MKG.Mk3SerialNumber =
                        if (PublicMembers.Data.CurrentDossier.getMKX_Data() != null)
                            PublicMembers.Data.CurrentDossier.getMKX_Data()!!.serialNumberProposed
                        else null
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message)
        }
    }
    /*
     * Web service response
     */
    override fun onDossiers(resultCode: Int, resultContent: String, extraMessage: String) {
        Log.d(TAG, String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))
        var errorMessage: String? = null

        try {
            // Success sets an empty message so the error box below is skipped; NotFound shows its
            // own info box and returns; every other result, and any exception, ends in the error
            // box.
            when (WebServiceResults.fromInteger(resultCode)) {
                WebServiceResults.Success -> {
                    val gson = Gson()
                    // This reply only supplies ids; the rows shown come from the per-dossier
                    // requests below.
                    val dossiers = gson.fromJson(resultContent, Array<DossierResponse>::class.java)

                    // Request the articles of every locked dossier found
                    dossiers.forEach {
                        // One article request per dossier, each creating a new WsManagerArticles
                        // in mWsManagerArticles; every reply is appended on its own in
                        // parseResponse_Articles.
                        runBlocking {
                            getInstallationDossier(it.id)
                        }
                    }

                    if (txtMyDossiersNoResults != null) {
                        // Visibility reflects whatever mMyDossiers holds when this runs;
                        // parseResponse_Articles sets it again after each reply is added.
                        txtMyDossiersNoResults!!.visibility = if (mMyDossiers.size == 0) View.VISIBLE else View.GONE
                    }

                    lstMyDossiers!!.visibility = if (mMyDossiers.size > 0) View.VISIBLE else View.GONE
                    errorMessage = ""
                }

                WebServiceResults.Unauthorized -> {
                    errorMessage = resources.getString(R.string.error_ws_unauthorized)
                }

                WebServiceResults.Failed -> {
                    errorMessage = resources.getString(R.string.error_ws_request_failed)
                }

                WebServiceResults.NotFound -> {
                    errorMessage = resources.getString(R.string.error_ws_dossier_not_found)
                    MessageBox.Show(
                            mContext,
                            resources.getString(R.string.title),
                            errorMessage,
                            true,
                            MessageBox.Types.OkOnly,
                            MessageBox.Styles.Info
                    )
                    return
                }

                WebServiceResults.ParameterError -> {
                    errorMessage = resources.getString(R.string.error_ws_parameter_error)
                }

                WebServiceResults.ServiceError -> {
                    errorMessage = resources.getString(R.string.error_ws_service_error)
                }

                else -> {
                    errorMessage = resources.getString(R.string.error_unexpected)
                }
            }
        } catch (ex: Exception) {
            errorMessage = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            // Example: a Failed result yields the search-failed text, a blank line, then the
            // request-failed text.
            errorMessage = String.format("%s\n\n%s", resources.getString(R.string.error_search_failed), errorMessage)
            MessageBox.Show(
                    mContext,
                    resources.getString(R.string.error),
                    errorMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error
            )
            Log.e(TAG, "Failed")
        }
    }

    private fun getInstallationDossier(id: Int) {
        mWsManagerArticles = WsManagerArticles(mContext, this)
        // The URL is the installation-dossier base plus the id, e.g. base/15 for dossier 15; the
        // parameter string is empty.
        val url = String.format("%s/%d", PublicMembers.URL_MKG.GetInstallationDossier, id)
        mWsManagerArticles!!.get(url, "")
    }

    override fun onArticles(resultCode: Int, resultContent: String, extraMessage: String) {
        // The manager field is released before the reply is parsed.
        mWsManagerArticles = null
        parseResponse_Articles(resultCode, resultContent, extraMessage)
    }

    private fun parseResponse_Articles(resultCode: Int, resultContent: String, extraMessage: String) {
        Log.d(TAG, String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))
        var errorMessage: String? = null

        try {
            when (WebServiceResults.fromInteger(resultCode)) {
                WebServiceResults.Success -> {
                    val gson = Gson()
                    val dossiers = gson.fromJson(resultContent, Array<DossierResponse>::class.java)

                    // Replies are appended rather than replacing, so with several locked dossiers
                    // the list grows one reply at a time; then every item, including earlier ones,
                    // gets status Open.
                    mMyDossiers.addAll(ArrayList(Arrays.asList(*dossiers)))
                    mMyDossiers.forEach {
                        it.dossierStatus = DossierStatuses.Open
                    }

                    // From here the shared list and the adapter's list are one object, so
                    // selection and status changes made through either are seen by both.
                    PublicMembers.Data.Dossiers = mMyDossiers
                    PublicMembers.Data.Dossiers.forEach {
                        if (TextUtils.isEmpty(it.vehicleCodeDescription)) {
                            // Rows without a description fall back to the numeric vehicle code id,
                            // e.g. 42 becomes "42".
                            it.vehicleCodeDescription = it.vehicleCodeID.toString()
                        }
                    }
                    PublicMembers.Data.CurrentDossier.clear()

                    // The size check covers the whole accumulated list, so an empty reply after a
                    // non-empty one does not show the info box.
                    if (PublicMembers.Data.Dossiers.size == 0) {
                        MessageBox.Show(
                                mContext,
                                resources.getString(R.string.info),
                                resources.getString(R.string.error_ws_dossier_not_found),
                                true,
                                MessageBox.Types.OkOnly,
                                MessageBox.Styles.Info
                                )
                    } else {
                        if (PublicMembers.Data.Dossiers.size == 1) {
                            // A lone dossier is selected automatically so Next can be enabled
                            // without a click.
                            PublicMembers.Data.Dossiers[0].isSelected = true
                        }

                        HelperFunctions.hideKeyboard(mContext)
                        // Besides setting the status, this refreshes the adapter so appended rows
                        // and any automatic selection appear.
                        setDossierStatus(DossierStatuses.Open)
                        mCallbacks?.let {
                            val args = Bundle()
                            args.putBoolean("ENABLED", enableNext())
                            it.onDataChanged(FragmentNotifies.EnableNext, args)
                        }

                        if (txtMyDossiersNoResults != null) {
                            txtMyDossiersNoResults !!.visibility = if (mMyDossiers.size == 0) View.VISIBLE else View.GONE
                        }

                        lstMyDossiers !!.visibility = if (mMyDossiers.size > 0) View.VISIBLE else View.GONE
                    }

                    errorMessage = ""
                }

                WebServiceResults.Unauthorized -> {
                    errorMessage = resources.getString(R.string.error_ws_unauthorized)
                }

                WebServiceResults.Failed -> {
                    errorMessage = resources.getString(R.string.error_ws_request_failed)
                }

                WebServiceResults.NotFound -> {
                    // NotFound uses a different message resource than in onDossiers and likewise
                    // returns right after its info box, skipping the error box.
                    errorMessage = resources.getString(R.string.error_dossier_not_found)
                    MessageBox.Show(
                            mContext,
                            resources.getString(R.string.title),
                            errorMessage,
                            true,
                            MessageBox.Types.OkOnly,
                            MessageBox.Styles.Info
                    )
                    return
                }

                WebServiceResults.ParameterError -> {
                    errorMessage = resources.getString(R.string.error_ws_search_parameter_error)
                }

                WebServiceResults.ServiceError -> {
                    errorMessage = resources.getString(R.string.error_ws_service_error)
                }

                else -> {
                    errorMessage = resources.getString(R.string.error_unexpected)
                }
            }
        } catch (ex: Exception) {
            errorMessage = resources.getString(R.string.error_unexpected)
            Log.e(TAG, ex.message)
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            errorMessage = String.format("%s\n\n%s", resources.getString(R.string.error_search_failed), errorMessage)
            MessageBox.Show(
                    mContext,
                    resources.getString(R.string.error),
                    errorMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error
                    )
            Log.e(TAG, "Failed")
        }
    }
}
