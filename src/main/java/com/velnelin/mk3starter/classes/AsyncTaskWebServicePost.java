/*
 * Posts a JSON body with Basic authentication on a background thread and reports the outcome to an
 * ITaskListener. onPreExecute signals the start. doInBackground sends the request and keeps the
 * status code and any MESSAGE header in fields. onPostExecute hands those fields and the response
 * body to the listener on the UI thread. If the request throws before the status line is read, the
 * listener gets -1 and possibly an empty body, and the exception is only logged.
 */
package com.velnelin.mk3starter.classes;

import android.os.AsyncTask;
import android.util.Base64;

import com.velnelin.mk3starter.interfaces.ITaskListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AsyncTaskWebServicePost extends AsyncTask<String, Integer, String> {

    private final static String TAG = AsyncTaskWebServicePost.class.getSimpleName();

    private ITaskListener mListener = null;
    private String mUser = "";
    private String mPassword = "";
    /**
     * Stays -1 if the request throws before the status line is read.
     */
    private int mResultCode = -1;
    private String mExtraMessage = "";

    public AsyncTaskWebServicePost(ITaskListener listener, String user, String password) {
        mListener = listener;
        mUser = user;
        mPassword = password;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onTaskStarted();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the target URL and params[1] the JSON text to send; execute needs both.
        return performWebRequest(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so the listener receives the fields written during the background
        // request.
        if (mListener != null)
            mListener.onTaskFinished(mResultCode, result, mExtraMessage);
    }

    private String performWebRequest(String URL, String json) {

        String result = "";

        try
        {
            HttpClient httpClient = CustomHttpClient.getNewHttpClient(PublicMembers.CONNECTION_TIMEOUT, PublicMembers.SOCKET_TIMEOUT);

            HttpPost httpPost = new HttpPost(URL);
            // Declares the body as JSON.
            httpPost.setHeader("content-type", "application/json");
            httpPost.addHeader("Authorization", "Basic " + Base64.encodeToString((mUser + ":" + mPassword).getBytes(), Base64.NO_WRAP));
            // The JSON string is encoded as UTF-8 for the request body.
            httpPost.setEntity(new StringEntity(json, "UTF-8"));

            HttpResponse response;
            response = httpClient.execute(httpPost);
            // A response without an entity leaves the result empty. EntityUtils uses the charset
            // the response declares, or UTF-8 if none is given.
            if (response.getEntity() != null)
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            for (Header header : response.getAllHeaders()) {
                // The header match ignores case; if several MESSAGE headers arrive, the last one
                // is kept.
                if (header.getName().toUpperCase().equals("MESSAGE"))
                    mExtraMessage =  header.getValue();
            }
            mResultCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, String.format("result = %s\nstatus line = %s\nstatus code = %s\nextra message = %s", result, response.getStatusLine(), response.getStatusLine().getStatusCode(), mExtraMessage));
        }
        catch(Exception e)
        {
            // The exception is swallowed: the task still finishes normally and the listener gets
            // the current result code and body.
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        return result;
    }
}
