/*
 * Shows a help page in a WebView, loading help_mkg.html from an asset folder picked by the
 * translated language, as one page in a sequence of pages run by the host activity. The activity,
 * captured in onAttach as IFragmentCallbacks, receives every notification: on start the fragment
 * reports that Next is enabled, and the Next and Back handlers ask it to change page. Next also
 * shows a warning message box before it sends its page request. The callback reference is cleared
 * in onDetach, so any notification while the fragment is detached is skipped.
 */
package com.velnelin.mk3starter.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks

class MkgHelpFragment : GenericFragment() {

    private var wbvHelp: WebView? = null

    private var mCallbacks: IFragmentCallbacks? = null

    private var mContext: Context? = null

    init {
        Log.d(TAG, "MkgHelpFragment()")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView(...)")
        val rootView = inflater.inflate(R.layout.fragment_help_mkg, container, false)
        // Kept for the message box in onNextClicked, so it stays null until the view has been
        // created at least once.
        mContext = activity

        // If the layout has no wbvHelp, no page is loaded and nothing fails.
        wbvHelp = rootView.findViewById(R.id.wbvHelp)
        if (wbvHelp != null) {
            wbvHelp!!.loadUrl(BASE_URL + "help_mkg.html")
        }

        return rootView
    }

    public override fun onStart() {
        Log.d(TAG, "onStart()")
        super.onStart()

        // restoreData only logs, so this step changes no state.
        restoreData()

        // The ENABLED flag comes from enableNext, which always returns true here, so each start
        // re-enables Next.
        if (mCallbacks != null) {
            val enabledNext = Bundle()
            enabledNext.putBoolean("ENABLED", enableNext())
            mCallbacks!!.onDataChanged(FragmentNotifies.EnableNext, enabledNext)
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
        // Attaching fails at once with an exception if the host activity can't receive the page
        // notifications.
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

    private fun restoreData() {
        Log.d(TAG, "restoreData()")
    }

    override fun onNextClicked() {
        super.onNextClicked()

        MessageBox.Show(
            mContext,
            resources.getString(R.string.warning),
            resources.getString(R.string.magnet),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Warning
        )
        if (mCallbacks != null) {
            mCallbacks!!.onDataChanged(FragmentNotifies.GoToNextPage, null)
        }
    }

    override fun onBackClicked() {
        super.onBackClicked()
        if (mCallbacks != null) {
            mCallbacks!!.onDataChanged(FragmentNotifies.GoToPreviousPage, null)
        }
    }

    fun enableNext(): Boolean {
        return true
    }

    companion object {
        private val TAG = MkgHelpFragment::class.java.simpleName
        /**
         * Built once when the companion object is first initialized, so a language value such as
         * en gives the html-en asset folder and later language changes don't alter it.
         */
        private val BASE_URL =
            "file:///android_asset/html-" + HelperFunctions.getTranslatedAssetLanguage() + "/"
    }
}
