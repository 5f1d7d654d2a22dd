/*
 * Starts GET or POST web-service requests on background tasks. It shows a progress dialog that the
 * user cannot cancel while a request runs, and it offers a retry message box when no network is
 * available. The manager passes itself to each task as the listener: onTaskStarted shows the
 * dialog and onTaskFinished dismisses it. Subclasses override onTaskFinished, call super, then
 * forward the result to their own callback. The last URL, parameters, request type and dialog
 * texts are kept in fields so the retry listener can replay the same request, and abort cancels
 * any task still pending or running.
 */
package com.velnelin.mk3starter.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.interfaces.ITaskListener;

public class WsManager implements ITaskListener
{
    /**
     * Records whether get or post was called last, so the retry listener knows which one to
     * replay; the value stays Unknown until the first request.
     */
    private enum RequestTypes
    {
        Unknown,
        Get,
        Post
    }

    private static final String TAG = WsManager.class.getSimpleName();

    private Context          mContext = null;
    private String           mUrl = "";
    private String           mParams = "";
    private RequestTypes     mRequestType = RequestTypes.Unknown;
    /**
     * Only abort sets this, and only when it actually cancels a task; every get or post clears it,
     * so it always describes the latest request.
     */
    private boolean          mRequestInterrupted = false;
    /**
     * Created on the first onTaskStarted and reused by every later request of this manager.
     */
    private ProgressDialog   mProgressDialog = null;
    /**
     * Placeholder texts that stay in place only until the first get or post stores real ones.
     */
    private String           mProgressDialogTitle = "--";
    private String           mProgressDialogMessage = "--";

    /**
     * Each request replaces the reference of its own kind, so abort can reach only the most recent
     * GET task and the most recent POST task.
     */
    private AsyncTaskWebServicePost  mAsyncTaskWebServicePost = null;
    private AsyncTaskWebServiceGet   mAsyncTaskWebServiceGet = null;

    // ===== CUSTOM METHODS =====
    /**
     * Public constructor
     */
    public WsManager(Context context)
    {
        mContext = context;
    }


    public boolean isRequestInterrupted()
    {
        return mRequestInterrupted;
    }


    /**
     * Dismisses the dialog and cancels each task whose status is RUNNING or PENDING, passing true
     * so that a running task may be interrupted; a finished task is left alone and does not mark
     * the request as interrupted.
     */
    public void abort()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        if (mAsyncTaskWebServicePost != null)
        {
            switch (mAsyncTaskWebServicePost.getStatus())
            {
                case RUNNING:
                case PENDING:
                    // Stop execution
                    mAsyncTaskWebServicePost.cancel(true);
                    // Abort
                    mRequestInterrupted = true;

                    break;
            }
        }

        if (mAsyncTaskWebServiceGet != null)
        {
            switch (mAsyncTaskWebServiceGet.getStatus())
            {
                case RUNNING:
                case PENDING:
                    // Stop execution
                    mAsyncTaskWebServiceGet.cancel(true);
                    // Abort
                    mRequestInterrupted = true;

                    break;
            }
        }
    }


    /**
     * Runs a GET with an empty dialog title and message, so the progress dialog shows no text
     * rather than the placeholders.
     */
    public void get(String url, String params)
    {
        get(url, params, "", "");
    }


    /**
     * Initialize a GET request
     *
     * @param url URL of the request
     * @param params Parameters to send to the server
     * @param progressTitle Title that will be shown in progress dialog
     * @param progressMessage Message that will be shown in progress dialog
     */
    public void get(String url, String params, String progressTitle, String progressMessage)
    {
        Log.d(TAG, String.format("get(\"%s\", \"%s\", \"%s\", \"%s\")", url, params, progressTitle, progressMessage));
        // Set progress dialog texts
        mProgressDialogTitle = progressTitle;
        mProgressDialogMessage = progressMessage;
        // Reset
        mRequestInterrupted = false;
        // Remember request data
        mUrl = url;
        mParams = params;
        mRequestType = RequestTypes.Get;

        // The request data is stored before the network check, so even when the check fails the
        // retry button can replay this call; a retry calls get again, which checks the network
        // again and may show the box once more.
        if (HelperFunctions.isNetworkAvailable(mContext))
        {
            // Execute request
            mAsyncTaskWebServiceGet = new AsyncTaskWebServiceGet(this, "<WS_USERNAME>", "<WS_PASSWORD>");
            // The URL and parameters go to execute as the task's two arguments.
            mAsyncTaskWebServiceGet.execute(url, params);
        }
        else
        {
            // The click listener passed here is the one that can replay the stored request.
            MessageBox.Show(mContext,
                            mContext.getResources().getString(R.string.no_internet),
                            mContext.getResources().getString(R.string.no_internet_info),
                            false,
                            MessageBox.Types.CancelRetry,
                            MessageBox.Styles.Error,
                            onMessageBoxNoInternetClick);
        }
    }


    /**
     * Same as the GET shortcut: the POST runs with an empty dialog title and message.
     */
    public void post(String url, String params)
    {
        post(url, params, "", "");
    }


    /**
     * Initialize a POST request
     *
     * @param url URL of the request
     * @param params Parameters to send to the server
     * @param progressTitle Title that will be shown in progress dialog
     * @param progressMessage Message that will be shown in progress dialog
     */
    public void post(String url, String params, String progressTitle, String progressMessage)
    {
        Log.d(TAG, String.format("post(\"%s\", \"%s\", \"%s\", \"%s\")", url, params, progressTitle, progressMessage));
        // Set progress dialog texts
        mProgressDialogTitle = progressTitle;
        mProgressDialogMessage = progressMessage;
        // Reset
        mRequestInterrupted = false;
        // Remember request data
        mUrl = url;
        mParams = params;
        mRequestType = RequestTypes.Post;

        // Works as get does, but the stored type is Post, so a retry replays the request as a
        // POST.
        if (HelperFunctions.isNetworkAvailable(mContext))
        {
            // Execute request
            mAsyncTaskWebServicePost = new AsyncTaskWebServicePost(this, "<WS_USERNAME>", "<WS_PASSWORD>");
            mAsyncTaskWebServicePost.execute(url, params);
        }
        else
        {
            MessageBox.Show(mContext,
                            mContext.getResources().getString(R.string.no_internet),
                            mContext.getResources().getString(R.string.no_internet_info),
                            false,
                            MessageBox.Types.CancelRetry,
                            MessageBox.Styles.Error,
                            onMessageBoxNoInternetClick);
        }
    }


    @Override
    public void onTaskStarted()
    {
        Log.d(TAG, "onTaskStarted()");

        // One dialog serves all requests; only its title and message change from one request to
        // the next.
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setMessage(mProgressDialogMessage);
        mProgressDialog.setTitle(mProgressDialogTitle);
        // Because it cannot be cancelled, the dialog closes only through onTaskFinished or abort.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }


    @Override
    public void onTaskFinished(int responseCode, String response, String additionalInfo)
    {
        // Covers a finish that arrives before any start, when no dialog has been created yet.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Message box's click events listener: retries the last request
     */
    private final DialogInterface.OnClickListener onMessageBoxNoInternetClick = (dialog, which) ->
    {
        // Only the positive button replays the request; any other button closes the box and the
        // request is never sent.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            switch (mRequestType)
            {
                case Get:
                    get(mUrl, mParams, mProgressDialogTitle, mProgressDialogMessage);
                    break;
                case Post:
                    post(mUrl, mParams, mProgressDialogTitle, mProgressDialogMessage);
                    break;
                // A stored type of Unknown would reach this case and do nothing, but the box is
                // shown only from get or post after the type has been set.
                default:
                    break;
            }
        }
    };
}
