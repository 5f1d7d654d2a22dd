/*
 * Starts GET or POST requests on the mock tasks and passes itself as their listener. Subclasses
 * override onTaskFinished to receive results, because the base version does nothing. Each get or
 * post stores the URL, params and request type, clears the interrupted flag and builds a new task,
 * since an AsyncTask runs only once. abort cancels whichever of the latest GET and POST tasks is
 * pending or running.
 */
package com.velnelin.mk3starter.classes

import android.content.Context
import android.os.AsyncTask
import com.velnelin.mk3starter.interfaces.ITaskListener

abstract class MockWsManager(context: Context?) : ITaskListener {
    private val TAG = WsManager::class.java.simpleName

    private var mAsyncTaskWebServiceGet: MockAsyncTaskWebServiceGet? = null
    private var mAsyncTaskWebServicePost: MockAsyncTaskWebServicePost? = null
    private var mUrl = ""
    private var mParams = ""
    private var mRequestInterrupted = false

    private var mRequestType = RequestTypes.Unknown

    private enum class RequestTypes {
        Unknown,
        Get,
        Post
    }

    val isRequestInterrupted: Boolean
        get() = mRequestInterrupted

    /**
     * Both fields are checked because a GET and a POST can be outstanding at the same time.
     * Finished tasks are skipped, so the interrupted flag turns true only when a cancel was
     * actually issued.
     */
    fun abort() {
        if (mAsyncTaskWebServicePost != null) {
            when (mAsyncTaskWebServicePost!!.status) {
                AsyncTask.Status.RUNNING, AsyncTask.Status.PENDING -> {
                    mAsyncTaskWebServicePost!!.cancel(true)
                    mRequestInterrupted = true
                }

                else -> {}
            }
        }

        if (mAsyncTaskWebServiceGet != null) {
            when (mAsyncTaskWebServiceGet!!.status) {
                AsyncTask.Status.RUNNING, AsyncTask.Status.PENDING -> {
                    mAsyncTaskWebServiceGet!!.cancel(true)
                    mRequestInterrupted = true
                }

                else -> {}
            }
        }
    }

    /**
     * Being an operator, this allows manager[url, params]. A null url or params returns without
     * starting a task, and the dialog strings default to empty.
     */
    operator fun get(url: String?, params: String?) {
        if (url == null || params == null) {
            return
        }

        get(url, params, "", "")
    }

    operator fun get(
        url: String, params: String,
        progressDialogTitle: String, progressDialogMessage: String
    ) {
        Log.d(
            TAG,
            String.format(
                "get(\"%s\", \"%s\", \"%s\", \"%s\")",
                url, params, progressDialogTitle, progressDialogMessage
            )
        )

        // Cleared before the new task starts, so an abort of an earlier request does not show on
        // this one.
        mRequestInterrupted = false

        mUrl = url
        mParams = params
        mRequestType = RequestTypes.Get

        // Replacing the field drops the earlier GET task, so abort can no longer cancel that task.
        mAsyncTaskWebServiceGet = MockAsyncTaskWebServiceGet(this, "PLACEHOLDER_USER", "PLACEHOLDER_PASSWORD")
        // AsyncTask requires this call on the main thread; onTaskStarted runs inside the call and
        // onTaskFinished arrives later.
        mAsyncTaskWebServiceGet!!.execute(url, params)
    }

    fun post(url: String, params: String) {
        post(url, params, "", "")
    }

    /**
     * The two dialog strings are only written to the log.
     */
    fun post(
        url: String, params: String,
        progressDialogTitle: String, progressDialogMessage: String
    ) {
        Log.d(
            TAG,
            String.format(
                "post(\"%s\", \"%s\", \"%s\", \"%s\")",
                url, params, progressDialogTitle, progressDialogMessage
            )
        )
        mRequestInterrupted = false

        mUrl = url
        mParams = params
        mRequestType = RequestTypes.Post

        mAsyncTaskWebServicePost = MockAsyncTaskWebServicePost(this, "PLACEHOLDER_USER", "PLACEHOLDER_PASSWORD")
        mAsyncTaskWebServicePost!!.execute(url, params)
    }

    override fun onTaskStarted() {
        Log.d(TAG, "onTaskStarted()")

    }

    /**
     * Empty here; a subclass must override it to see the code and body.
     */
    override fun onTaskFinished(resultCode: Int, resultContent: String?, extraMessage: String?) {
    }
}
