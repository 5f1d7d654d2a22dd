/*
 * Answers a GET request with no network access: onPreExecute reports onTaskStarted, and
 * doInBackground takes a URL and a parameter string. It sets the result code to HTTP_NOT_FOUND,
 * logs, and in web service debug mode waits five seconds. onPostExecute then hands the code, a
 * fixed JSON body and an empty extra message to the listener.
 */
package com.velnelin.mk3starter.classes

import android.os.AsyncTask
import com.velnelin.mk3starter.interfaces.ITaskListener
import java.net.HttpURLConnection

class MockAsyncTaskWebServiceGet
/**
 * Constructor specifies the listener for this task.
 */
(listener: ITaskListener, user: String, password: String) :
    AsyncTask<String, Int, String>() {
    private val TAG = AsyncTaskWebServiceGet::class.java.simpleName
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

    // Needs at least two values, the URL and then the parameter string; with fewer, params[1]
    // throws on the worker thread.
    override fun doInBackground(vararg params: String): String {
        return performWebRequest(params[0], params[1])
    }

    // Runs on the main thread after doInBackground has finished, so it reads the mResultCode and
    // mExtraMessage values that the worker thread wrote.
    override fun onPostExecute(resultContent: String?) {
        if (mListener != null) {
            mListener!!.onTaskFinished(mResultCode, resultContent, mExtraMessage)
        }
    }

    private fun performWebRequest(url: String, params: String): String {
        var result = ""
        var statusLine = ""
        var statusCode = -1

        try {
            mExtraMessage = ""
            // statusCode and statusLine only feed the log line below; the listener gets
            // mResultCode, which is 404 here.
            statusCode = HttpURLConnection.HTTP_CONFLICT
            mResultCode = HttpURLConnection.HTTP_NOT_FOUND
            result = ""
            statusLine = ""

            Log.d(
                TAG, String.format(
                    "result = %s\nstatus line = %s\nstatus code = %s\nextra message = %s",
                    result, statusLine, statusCode, mExtraMessage
                )
            )
        } catch (exception: Exception) {
            Log.e(TAG, "Exception: " + exception.message)
        }

        // cancel(true) interrupts the worker and ends the sleep early, but the body is still
        // returned; AsyncTask then calls onCancelled instead of onPostExecute.
        if (PublicMembers.DEBUG_WEB_SERVICE) {
            // simulate response with a delay
            try {
                Thread.sleep(5000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        // The same body is returned for every URL and parameter string.
        result = "{\"Message\":\"Check MKx serial number\"}"

        return result
    }
}
