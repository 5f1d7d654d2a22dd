/*
 * Answers POST requests with no network access by matching the URL exactly against five fixed test
 * addresses. Each match sets a quoted-string body and an HTTP code. onPreExecute reports
 * onTaskStarted, doInBackground takes the URL and a parameter string, and onPostExecute passes the
 * code, the body and an empty extra message to the listener.
 */
package com.velnelin.mk3starter.classes

import android.os.AsyncTask
import com.velnelin.mk3starter.interfaces.ITaskListener
import java.net.HttpURLConnection

class MockAsyncTaskWebServicePost
/**
 * Constructor specifies the listener for this task.
 */
(listener: ITaskListener, user: String, password: String) :
    AsyncTask<String, Int, String>() {
    private val TAG = AsyncTaskWebServicePost::class.java.simpleName
    private var mListener: ITaskListener?
    private var mUser = ""
    private var mPassword = ""
    private var mResultCode = -1
    private var mExtraMessage = ""

    init {
        mListener = listener
        mUser = user
        mPassword = password
    }

    override fun onPreExecute() {
        if (mListener != null) {
            mListener!!.onTaskStarted()
        }
    }

    // params[1] must exist even though performWebRequest never reads it; with fewer than two
    // values this throws on the worker thread.
    override fun doInBackground(vararg params: String): String {
        return performWebRequest(params[0], params[1])
    }

    override fun onPostExecute(resultContent: String?) {
        if (mListener != null) {
            mListener!!.onTaskFinished(mResultCode, resultContent, mExtraMessage)
        }
    }

    // The checks are separate ifs rather than else-ifs, but at most one can match because the five
    // addresses all differ. An unmatched URL returns an empty body, and mResultCode stays at -1
    // because a task runs only once.
    private fun performWebRequest(url: String, params: String): String {
        var result = ""
        var statusLine = ""
        // Unlike the GET task, statusCode here is a String that stays empty; it only appears in
        // the log.
        var statusCode = ""

        try {
            if (url == "https://ws-test.example/RestServices/MKGStarter/LockDossier") {
                // simulate response
                result = "\"\""
                mResultCode = HttpURLConnection.HTTP_OK
            }

            if (url == "https://ws-test.example/RestServices/MKGStarter/ConfigureMKG") {
                // simulate response
                result = "\"\""
                mResultCode = HttpURLConnection.HTTP_OK
            }

            if (url == "https://ws-test.example/RestServices/MKGStarter/CheckMKGStatus") {
                // simulate response
                result = "\"No MKG Status found for this MKx\""
                mResultCode = HttpURLConnection.HTTP_OK
            }

            if (url == "https://ws-test.example/RestServices/MKGStarter/UploadDossier") {
                // simulate response
                result = "\"MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT\""
                // This is the only answer that gives 409, so callers reach their conflict handling
                // through upload.
                mResultCode = HttpURLConnection.HTTP_CONFLICT
            }

            // Only dossier number 538459 in the path matches; any other number falls through to
            // the empty result.
            if (url == "https://ws-test.example/RestServices/MKGStarter/UnlockDossier/538459") {
                // simulate response
                result = "\"Unable to clear pairing data\n\""
                // This 304 answer still carries a body, with a newline inside the quotes, so
                // listeners read resultContent whatever the code.
                mResultCode = HttpURLConnection.HTTP_NOT_MODIFIED
            }

            Log.d(
                TAG, String.format(
                    "result = %s\nstatus line = %s\nstatus code = %s\nextra message = %s",
                    result, statusLine, statusCode, mExtraMessage
                )
            )
        } catch (exception: Exception) {
            Log.e(TAG, "Exception: " + exception.message)
        }

        return result
    }
}
