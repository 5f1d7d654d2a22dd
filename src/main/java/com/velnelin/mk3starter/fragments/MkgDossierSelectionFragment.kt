/*
 * Shows the installation dossiers that match the current search, lets the user pick exactly one,
 * and makes it the current dossier when moving on. onStart posts the search; onDossiers gets a
 * list of dossier ids and sends one detail request per id; each onArticles reply appends its
 * dossiers to the shared PublicMembers.Data.Dossiers list that the adapter displays. Clicks keep a
 * single isSelected entry and tell the host activity whether Next is enabled. On Next,
 * checkForDataChanged compares the selection with CurrentDossier and may ask two confirmations
 * before startDossier replaces the current dossier. The host activity must implement
 * IFragmentCallbacks, which onAttach enforces.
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
import com.google.gson.Gson
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.DossierAdapter
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WsManagerArticles
import com.velnelin.mk3starter.classes.WsManagerDossiers
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse
import com.velnelin.mk3starter.classes.json.model.DossierResponse
import com.velnelin.mk3starter.classes.json.model.FileCategoryResponse
import com.velnelin.mk3starter.classes.json.model.InstallationGuideResponse
import com.velnelin.mk3starter.enums.ArticleStatuses
import com.velnelin.mk3starter.enums.DossierStatuses
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks
import com.velnelin.mk3starter.interfaces.IWsManagerArticles
import com.velnelin.mk3starter.interfaces.IWsManagerDossiers
import java.util.ArrayList
import kotlinx.coroutines.runBlocking

/**
 * Lists the installation dossiers found for the current search and lets the user pick one.
 */
class MkgDossierSelectionFragment: GenericFragment(), IWsManagerDossiers, IWsManagerArticles
{
    companion object
    {
        private val TAG = MkgDossierSelectionFragment::class.java.simpleName
    }

    // Bound in onCreateView; it is null until then, so any use of it is guarded with the safe-call
    // operator.
    private var lstDossiers: ListView? = null
    // Set to the hosting activity in onCreateView and passed to the web-service managers, dialogs
    // and helpers.
    private var mContext: Context? = null
    // The host activity, set in onAttach and cleared in onDetach; callers check it for null
    // because responses and dialogs can arrive while the fragment is detached.
    private var mCallbacks: IFragmentCallbacks? = null
    // Holds the search request while it is pending; onDossiers sets it back to null.
    private var mWsManagerDossiers: WsManagerDossiers? = null
    // Each call to getInstallationDossier replaces this, so with several ids only the latest
    // request is held; onArticles sets it to null.
    private var mWsManagerArticles: WsManagerArticles? = null
    // Wraps the shared Dossiers list itself, so changes made to that list appear after
    // notifyDataSetChanged.
    private var mDossierAdapter: DossierAdapter? = null
    init
    {
        Log.d(TAG, "MkgDossierSelectionFragment()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        Log.d(TAG, "onCreateView(...)")

        val rootView: View = inflater.inflate(R.layout.fragment_dossier_selection, container, false)

        mContext = activity

        lstDossiers = rootView.findViewById<ListView>(R.id.lstDossiers)
        mDossierAdapter = DossierAdapter(mContext, R.layout.fragment_dossiers_row, PublicMembers.Data.Dossiers)
        lstDossiers?.adapter = mDossierAdapter


        // Restores the checked rows from the isSelected flags kept in the shared list, so a
        // recreated view shows the same selection.
        for (i in 0 until PublicMembers.Data.Dossiers.size)
        {
            if (PublicMembers.Data.Dossiers[i].isSelected)
            {
                lstDossiers?.setItemChecked(i, true);
            }
        }

        return rootView
    }

    override fun onStart()
    {
        Log.d(TAG, "onStart()")
        super.onStart()

        // The listener is attached here instead of in onCreateView, so clicks are only handled
        // while the fragment is started.
        lstDossiers?.onItemClickListener = lstDossiers_OnItemClickListener

        // Next is reported from the list as it stands now, before getDossiers below clears it and
        // starts a new search.
        if (mCallbacks != null)
        {
            val bundle = Bundle()
            bundle.putBoolean("ENABLED", enableNext())
            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, bundle)
        }

        getDossiers()
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState(...)")
    }

    override fun onDestroyView()
    {
        Log.d(TAG, "onDestroyView()")
        super.onDestroyView()
    }

    override fun onAttach(activity: Activity)
    {
        Log.d(TAG, "onAttach()")
        super.onAttach(activity)
        // A host that does not implement IFragmentCallbacks makes attaching fail with a
        // ClassCastException, so mCallbacks can be assigned without a cast check.
        if (activity !is IFragmentCallbacks)
        {
            throw ClassCastException(
                    "Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = activity;
    }

    override fun onDetach()
    {
        Log.d(TAG, "onDetach()")
        super.onDetach()
        // Cleared so that late web-service replies and dialog clicks do not reach an activity that
        // is gone.
        mCallbacks = null;
    }

    private fun restoreData()
    {
        Log.d(TAG, "restoreData()")

    }

    private fun deletePhoto (id: Int)
    {
        Log.d(TAG, String.format("deletePhoto(%d)", id))
        // The directory is looked up by dossier id; the delete result is only logged, so a failed
        // delete does not stop the caller.
        val photoDir = HelperFunctions.getStoragePhotoDir(mContext, id)
        Log.d(TAG, String.format("Delete directory \"%s\" return ...", photoDir))
        val result = HelperFunctions.deleteDirectory(photoDir)
        Log.d(TAG, String.format("... %s", result))

    }

    private fun setDossierStatus(status: DossierStatuses)
    {
        Log.d(TAG, "setDossierStatus() " + PublicMembers.Data.Dossiers.size)
        // The new status goes on CurrentDossier first and is then copied to the list entry with
        // the same id, so both copies agree.
        PublicMembers.Data.CurrentDossier.dossierStatus = status
        for (dossier in PublicMembers.Data.Dossiers)
        {
            // Only the first entry whose id matches is updated; if none matches, only
            // CurrentDossier changes, but the adapter is still refreshed below.
            if (dossier.getId() == PublicMembers.Data.CurrentDossier.getId())
            {
                dossier.dossierStatus = PublicMembers.Data.CurrentDossier.dossierStatus
                mDossierAdapter!!.notifyDataSetChanged()
                break
            }

        }
        mDossierAdapter!!.notifyDataSetChanged()
    }

    override fun onNextClicked()
    {
        super.onNextClicked();
        checkForDataChanged()
    }

    override fun onBackClicked()
    {
        super.onBackClicked();
        if (mCallbacks != null)
        {
            mCallbacks!!.onDataChanged(FragmentNotifies.GoToPreviousPage, null)
        }
    }

    // Escapes backslashes and quotes so that searched values stay inside their JSON string
    private fun escapeJson(value: String?): String
    {
        // Backslashes are doubled before quotes get escaped; the other order would double the
        // backslash added for a quote. For example, a"b becomes a\"b and a\b becomes a\\b. A null
        // value turns into the text null through toString.
        return value.toString().replace("\\", "\\\\").replace("\"", "\\\"")
    }

    private fun getDossiers()
    {
        Log.d(TAG, "searchDossier()")
        try
        {
            // The current dossier and the old results are cleared before the request, so nothing
            // from a previous search stays visible while this one runs.
            PublicMembers.Data.CurrentDossier.clear()
            PublicMembers.Data.Dossiers.clear()
            // The edited search values become the active ones, and the ones sent, so later steps
            // compare against what was actually searched.
            PublicMembers.Data.SearchedOrderCode = PublicMembers.Data.SearchedOrderCodeChanged
            PublicMembers.Data.SearchedPlate = PublicMembers.Data.SearchedPlateChanged
            PublicMembers.Data.SearchedVIN = PublicMembers.Data.SearchedVINChanged

            // For user 7 with order code AB"1, plate XY12 and VIN V9, this gives {"UserID": 7,
            // "OrderCode":"AB\"1", "NumPlate":"XY12", "VIN":"V9"}.
            val message = String.format("{\"UserID\": %d, \"OrderCode\":\"%s\", \"NumPlate\":\"%s\", \"VIN\":\"%s\"}",
                    PublicMembers.Data.CurrentUser.getID(), escapeJson(PublicMembers.Data.SearchedOrderCode), escapeJson(PublicMembers.Data.SearchedPlate), escapeJson(PublicMembers.Data.SearchedVIN))
            Log.d(TAG, message)
            mWsManagerDossiers = WsManagerDossiers(mContext, this)
            mWsManagerDossiers!!.post(PublicMembers.URL_MKG.GetInstallationDossier, message
                    , resources.getString(R.string.wait)
                    , resources.getString(R.string.searching))
        }
        catch(ex: Exception)
        {
            Log.e(TAG, ex.message);
        }
    }

    private fun getInstallationDossier(id: Int)
    {
        mWsManagerArticles = WsManagerArticles(mContext, this);
        // The id is appended as a path segment to the same base URL the search uses; for id 42
        // this is the base URL followed by /42. The reply is handled by onArticles.
        val url = String.format("%s/%d", PublicMembers.URL_MKG.GetInstallationDossier, id);
        mWsManagerArticles!!.get(url, "");
    }

    // On success with non-empty content, the installation guide list is replaced; empty content
    // leaves the previous list as it was. NotFound is not handled separately and falls into the
    // unexpected error case.
    private fun parseResponse_InstallationGuides(resultCode: Int, resultContent: String?, extraMessage: String?)
    {
        var message: String = String.format("parseResponse_InstallationGuides(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage)
        Log.d(TAG, message)

        var errorMessage: String = ""
        try
        {
            val results: WebServiceResults? = WebServiceResults.fromInteger(resultCode)
            when (results)
            {
                WebServiceResults.Success -> {
                    val gson: Gson = Gson()
                    if (!TextUtils.isEmpty(resultContent))
                    {
                        val response: Array<InstallationGuideResponse> = gson.fromJson(resultContent, Array<InstallationGuideResponse>::class.java)
                        PublicMembers.Data.InstallationGuides = ArrayList<InstallationGuideResponse>(response.asList())
                    }

                    // In debug builds only, the order code TEST358 replaces the guides with ten
                    // generated entries, named from the order code with #0 up to #9.
                    if (PublicMembers.DEBUG)
                    {
                        if (PublicMembers.Data.CurrentDossier.orderCode == "TEST358")
                        {
                            PublicMembers.Data.InstallationGuides = ArrayList<InstallationGuideResponse>()
                            for (i in 0 until 10)
                            {
                                PublicMembers.Data.InstallationGuides.add(InstallationGuideResponse("${PublicMembers.Data.CurrentDossier.orderCode} #${i}"))
                            }
                        }
                    }

                }
                WebServiceResults.Failed -> errorMessage = resources.getString(R.string.error_ws_request_failed)
                WebServiceResults.ServiceError -> errorMessage = resources.getString(R.string.error_ws_service_error)
                WebServiceResults.Unauthorized -> errorMessage = resources.getString(R.string.error_ws_unauthorized)
                else -> errorMessage = resources.getString(R.string.error_unexpected)
            }
        }
        catch( e: Exception)
        {
            message = resources.getString(R.string.error_unexpected)
            Log.e(TAG, e.message)
            errorMessage = message
        }

        // Only a non-empty errorMessage shows the dialog; the dialog text is a fixed heading, a
        // blank line and then the specific reason.
        if (!errorMessage.isEmpty())
        {
            message = String.format("%s\n\n%s", resources.getString(R.string.error_installation_guide_failed), errorMessage)
            MessageBox.Show(mContext, resources.getString(R.string.error)
                    , message
                    , true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }

    // On success the categories are stored on CurrentDossier, so they belong to whichever dossier
    // is current when the reply arrives.
    private fun parseResponse_FileCategories(resultCode: Int, resultContent: String?, extraMessage: String?)
    {
        var message: String = String.format("parseResponse_FileCategories(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage)
        Log.d(TAG, message)

        var errorMessage: String = ""
        try
        {
            val results: WebServiceResults? = WebServiceResults.fromInteger(resultCode)
            when (results)
            {
                WebServiceResults.Success -> {
                    val gson: Gson = Gson()
                    if (!TextUtils.isEmpty(resultContent))
                    {
                        val response: Array<FileCategoryResponse> = gson.fromJson(resultContent, Array<FileCategoryResponse>::class.java)
                        PublicMembers.Data.CurrentDossier.fileCategories = ArrayList<FileCategoryResponse>(response.asList())
                    }

                    errorMessage = "";
                }
                WebServiceResults.Failed -> errorMessage = resources.getString(R.string.error_ws_request_failed)
                WebServiceResults.ServiceError -> errorMessage = resources.getString(R.string.error_ws_service_error)
                WebServiceResults.Unauthorized -> errorMessage = resources.getString(R.string.error_ws_unauthorized)
                // Unlike the installation guides, a NotFound result here gets its own
                // dossier-not-found message.
                WebServiceResults.NotFound -> errorMessage = resources.getString(R.string.error_ws_dossier_not_found)
                else -> errorMessage = resources.getString(R.string.error_unexpected)
            }
        }
        catch( e: Exception)
        {
            message = resources.getString(R.string.error_unexpected)
            Log.e(TAG, e.message)
            errorMessage = message
        }

        if (!errorMessage.isEmpty())
        {
            message = String.format("%s\n\n%s", resources.getString(R.string.error_file_categories_failed), errorMessage)
            MessageBox.Show(mContext, resources.getString(R.string.error)
                    , message
                    , true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }

    // An article is marked Warning only if its serial number must be read and none is filled in;
    // every other article is marked Ok. It returns false only if an exception stops the loop, and
    // articles already handled keep their new status.
    private fun updateArticlesStatus(articles: List<DossierArticleResponse>): Boolean
    {
        Log.d(TAG, "updateArticlesStatus(...)")
        var result: Boolean = false

        try
        {
            articles.forEach {
                it.articleStatus =
                if (it.isReadSerial)
                {
                    if (TextUtils.isEmpty(it.serialNumber))
                    {
                        ArticleStatuses.Warning
                    }
                    else
                        ArticleStatuses.Ok
                }
                else ArticleStatuses.Ok
            }
            result = true
        }
        catch (ex: Exception)
        {
            Log.e(TAG, ex.message)
        }

        return result
    }

    // True as soon as any dossier is selected; an empty list gives false, which keeps Next
    // disabled.
    fun enableNext(): Boolean
    {
        for (item in PublicMembers.Data.Dossiers)
        {
            if (item.isSelected)
            {
                return true
            }
        }

        return false;
    }

    private val lstDossiers_OnItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener
    {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
        {
            // Keeps a single selection: every entry's flag becomes true only at the clicked
            // position. Clicking position 2 in a list of four leaves only entry 2 selected.
            for (i in 0 until PublicMembers.Data.Dossiers.size)
            {
                PublicMembers.Data.Dossiers[i].isSelected = i == position
            }
            mDossierAdapter!!.notifyDataSetChanged()

            // After each click the host activity learns whether Next may be enabled, based on the
            // updated flags.
            if (mCallbacks != null)
            {
                val bundle = Bundle()
                bundle.putBoolean("ENABLED", enableNext())
                mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, bundle)
            }

        }
    }

    private fun startDossier()
    {
        Log.d(TAG, "startDossier()")
        try
        {
            // An Open dossier is set back to Unknown and its photos are deleted before the clear
            // below, because the clear would remove the id needed to find them.
            if (PublicMembers.Data.CurrentDossier.dossierStatus == DossierStatuses.Open)
            {
                setDossierStatus(DossierStatuses.Unknown)
                deletePhoto(PublicMembers.Data.CurrentDossier.id)
            }
            PublicMembers.Data.CurrentDossier.clear()
            PublicMembers.Data.CheckInstallations.clear()
            // The host activity is told to update its abort-dossier item before the new dossier is
            // taken over.
            mCallbacks?.onDataChanged(FragmentNotifies.SetAbortDossierItem, null)
            // The first selected entry becomes the current dossier as a clone; if nothing is
            // selected, CurrentDossier stays cleared but still gets the user id below.
            for (i in 0 until PublicMembers.Data.Dossiers.size)
            {
                if (PublicMembers.Data.Dossiers[i].isSelected)
                {
                    PublicMembers.Data.CurrentDossier = PublicMembers.Data.Dossiers[i].clone();
                    break
                }
            }
            PublicMembers.Data.CurrentDossier.setUserID(PublicMembers.Data.CurrentUser.getID())


            // The MKG data is reset first and then seeded from the new dossier: the MKG serial
            // from the first article's proposed serial, and the Mk3 serial from getMKX_Data, which
            // gives null if getMKX_Data returns null.
            HelperFunctions.resetDataMkg()
            if (PublicMembers.Data.CurrentDossier.articles.isNotEmpty())
            {
                PublicMembers.Data.MKG.MkgSerialNumber = PublicMembers.Data.CurrentDossier.articles[0].serialNumberProposed
                PublicMembers.Data.MKG.Mk3SerialNumber = PublicMembers.Data.CurrentDossier.getMKX_Data()?.serialNumberProposed
            }
        }
        catch (ex: Exception)
        {
            Log.e(TAG, ex.message)
        }
    }

    // The first step of the confirmation chain: only the positive button opens the second warning;
    // any other button ends the chain and changes nothing.
    private val onMessageBoxDataChangedClick: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener
    {
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                MessageBox.Show(mContext, resources.getString(R.string.warning), resources.getString(R.string.selection_dossier_warning)
                        , true, MessageBox.Types.YesNo, MessageBox.Styles.Warning, onMessageBoxSearchWarningClick);
            }
        }
    }

    // The second confirmation: only the positive button calls startDossier, which discards the
    // current dossier in favour of the new selection.
    private val onMessageBoxSearchWarningClick: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener
    {
        override fun onClick(dialog: DialogInterface?, which: Int)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                startDossier()
            }

        }
    }

    private fun checkForDataChanged()
    {
        Log.d(TAG, "checkForDataChanged()")
        try
        {
            // With no order code on CurrentDossier, there is nothing to overwrite, so the
            // selection is taken over and the next page opens without asking.
            if (TextUtils.isEmpty(PublicMembers.Data.CurrentDossier.orderCode))
            {

                startDossier()
                mCallbacks?.onDataChanged(FragmentNotifies.GoToNextPage, null)
                return
            }
            var indexNew = -1
            for (i in 0 until PublicMembers.Data.Dossiers.size)
            {
                if (PublicMembers.Data.Dossiers[i].isSelected)
                {
                    indexNew = i
                    break
                }
            }

            // With nothing selected, Next does nothing and gives no message.
            if (indexNew == -1)
            {
                return
            }

            // Switching to a dossier with a different order code needs the two confirmations; the
            // same order code goes straight to the next page and keeps the current dossier as it
            // is.
            if (PublicMembers.Data.Dossiers[indexNew].orderCode != PublicMembers.Data.CurrentDossier.orderCode)
            {
                MessageBox.Show(mContext, resources.getString(R.string.warning), resources.getString(R.string.selection_dossier_data_changed)
                        , true, MessageBox.Types.YesNo, MessageBox.Styles.Warning, onMessageBoxDataChangedClick)


            }
            else
                mCallbacks?.onDataChanged(FragmentNotifies.GoToNextPage, null)
        }
        catch (ex: Exception)
        {
            Log.e(TAG, ex.message)
        }
    }

    override fun onDossiers(resultCode: Int, resultContent: String, extraMessage: String)
    {
        // The pending manager is released before parsing, so the reply is handled with no request
        // held.
        mWsManagerDossiers = null
        parseResponse_Dossiers(resultCode, resultContent, extraMessage)
    }

    private fun parseResponse_Dossiers(resultCode: Int, resultContent: String?, extraMessage: String?)
    {
        var message: String = String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage)
        Log.d(TAG, message)

        var errorMessage: String = ""

        try
        {
            val results: WebServiceResults? = WebServiceResults.fromInteger(resultCode)
            when (results)
            {
                // The search reply only gives dossier ids. The list is emptied and one detail
                // request is sent per id; the list fills later, reply by reply, in onArticles. An
                // empty array sends no requests and leaves the list empty.
                WebServiceResults.Success -> {
                    val gson: Gson = Gson()
                    PublicMembers.Data.Dossiers.clear()
                    val response: Array<DossierResponse> = gson.fromJson(resultContent, Array<DossierResponse>::class.java)
                    for (item in response)
                    {
                        runBlocking { getInstallationDossier(item.id) }
                    }

                    PublicMembers.Data.CurrentDossier.clear()
                    errorMessage = ""
                }
                WebServiceResults.Failed ->
                {
                    errorMessage = resources.getString(R.string.error_ws_request_failed)
                }
                WebServiceResults.ServiceError ->
                {
                    errorMessage = resources.getString(R.string.error_ws_service_error)
                }
                WebServiceResults.Unauthorized ->
                {
                    errorMessage = resources.getString(R.string.error_ws_unauthorized)
                }
                // No match is shown as information, not as an error, and the method returns early
                // so the error dialog below is skipped.
                WebServiceResults.NotFound ->
                {
                    message = resources.getString(R.string.error_ws_no_usable_practices_found)
                    MessageBox.Show(mContext, resources.getString(R.string.title)
                            , message
                            , true, MessageBox.Types.OkOnly, MessageBox.Styles.Info)
                    return
                }
                WebServiceResults.ParameterError ->
                {
                    // Parameter errors here use the search-specific message, unlike the detail
                    // replies, which use the general parameter message.
                    errorMessage = resources.getString(R.string.error_ws_search_parameter_error)
                }
                else -> errorMessage = resources.getString(R.string.error_unexpected)
            }
        }
        catch( e: Exception)
        {
            message = resources.getString(R.string.error_unexpected)
            Log.e(TAG, e.message)
            errorMessage = message
        }

        if (!errorMessage.isEmpty())
        {
            message = String.format("%s\n\n%s", resources.getString(R.string.error_search_failed), errorMessage)
            MessageBox.Show(mContext, resources.getString(R.string.error)
                    , message
                    , true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }

    // Called once per detail request, so with several ids this runs several times, and each reply
    // adds to the same list.
    override fun onArticles(resultCode: Int, resultContent: String, extraMessage: String)
    {
        mWsManagerArticles = null
        parseResponse_Articles(resultCode, resultContent, extraMessage)
    }

    private fun parseResponse_Articles(resultCode: Int, resultContent: String?, extraMessage: String?)
    {
        var message: String = String.format("parseResponse_Articles(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage)
        Log.d(TAG, message)

        var errorMessage: String = ""

        try
        {
            val results: WebServiceResults? = WebServiceResults.fromInteger(resultCode)
            when (results)
            {
                WebServiceResults.Success -> {
                    val gson: Gson = Gson()
                    val response: Array<DossierResponse> = gson.fromJson(resultContent, Array<DossierResponse>::class.java)

                    // The reply is appended, not assigned, so dossiers from earlier detail replies
                    // of the same search stay in the list.
                    PublicMembers.Data.Dossiers.addAll(ArrayList<DossierResponse>(response.asList()))

                    setDossierStatus(DossierStatuses.Unknown)

                    for (item in PublicMembers.Data.Dossiers)
                    {
                        // A missing vehicle description is filled with the vehicle code id as
                        // text; for example, vehicleCodeID 15 becomes 15.
                        if (TextUtils.isEmpty(item.vehicleCodeDescription))
                        {
                            item.vehicleCodeDescription = item.vehicleCodeID.toString()
                        }
                    }

                    PublicMembers.Data.CurrentDossier.clear()

                    // The info box appears only if the list is still empty after this reply, which
                    // includes earlier replies of the same search.
                    if (PublicMembers.Data.Dossiers.size == 0)
                    {
                        MessageBox.Show(mContext, resources.getString(R.string.info)
                                , resources.getString(R.string.error_ws_dossier_not_found)
                                , true, MessageBox.Types.OkOnly, MessageBox.Styles.Info)
                    }
                    else
                    {
                        // A single result is preselected so Next can be enabled at once; with more
                        // results only the first entry is deselected, and any other entry keeps
                        // its flag.
                        if (PublicMembers.Data.Dossiers.size == 1)
                        {
                            PublicMembers.Data.Dossiers[0].isSelected = true
                        }
                        else
                        {
                            PublicMembers.Data.Dossiers[0].isSelected = false
                        }

                        HelperFunctions.hideKeyboard(mContext)
                        setDossierStatus(DossierStatuses.Unknown)
                        // Next is re-evaluated after each reply, since an added or preselected
                        // dossier can change the result.
                        if (mCallbacks != null)
                        {
                            val bundle = Bundle()
                            bundle.putBoolean("ENABLED", enableNext())
                            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, bundle)
                        }
                    }

                    errorMessage = ""
                }
                WebServiceResults.Failed ->
                {
                    errorMessage = resources.getString(R.string.error_ws_request_failed)
                }
                WebServiceResults.ServiceError ->
                {
                    errorMessage = resources.getString(R.string.error_ws_service_error)
                }
                WebServiceResults.Unauthorized ->
                {
                    errorMessage = resources.getString(R.string.error_ws_unauthorized)
                }
                WebServiceResults.NotFound ->
                {
                    message = resources.getString(R.string.error_ws_dossier_not_found)
                    MessageBox.Show(mContext, resources.getString(R.string.title)
                            , message
                            , true, MessageBox.Types.OkOnly, MessageBox.Styles.Info)
                    return
                }
                WebServiceResults.ParameterError ->
                {
                    errorMessage = resources.getString(R.string.error_ws_parameter_error)
                }
                else -> errorMessage = resources.getString(R.string.error_unexpected)
            }
        }
        catch( e: Exception)
        {
            message = resources.getString(R.string.error_unexpected)
            Log.e(TAG, e.message)
            errorMessage = message
        }

        // Detail failures use the same search-failed heading as the search itself, and a dialog is
        // shown for each failing reply.
        if (!errorMessage.isEmpty())
        {
            message = String.format("%s\n\n%s", resources.getString(R.string.error_search_failed), errorMessage)
            MessageBox.Show(mContext, resources.getString(R.string.error)
                    , message
                    , true, MessageBox.Types.OkOnly, MessageBox.Styles.Error)
            Log.e(TAG, "Failed")
        }
    }
}
