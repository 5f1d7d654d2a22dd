/*
 * Sends an HTTP GET with Basic authentication on a background thread and reports the outcome to an
 * ITaskListener. onPreExecute tells the listener the task has started. doInBackground then runs
 * the request, keeping the status code and any MESSAGE header in fields. onPostExecute passes
 * those fields, with the body text, back on the UI thread. A request that fails before the status
 * code is read reports -1, and the error is only logged.
 */
package com.velnelin.mk3starter.classes;

import android.os.AsyncTask;
import android.util.Base64;

import com.velnelin.mk3starter.interfaces.ITaskListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AsyncTaskWebServiceGet extends AsyncTask<String, Integer, String> {

    private final static String TAG = AsyncTaskWebServiceGet.class.getSimpleName();

    private ITaskListener mListener = null;
    private String mUser = "";
    private String mPassword = "";
    /**
     * Stays -1 when the request throws before the status line is read.
     */
    private int mResultCode = -1;
    /**
     * Left empty unless the response carries a MESSAGE header.
     */
    private String mExtraMessage = "";

    public AsyncTaskWebServiceGet(ITaskListener listener, String user, String password) {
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
        // execute must get at least two strings: the URL first, then a second value that is passed
        // on to performWebRequest.
        return performWebRequest(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after the background work, so the listener can update views
        // directly.
        if (mListener != null)
            mListener.onTaskFinished(mResultCode, result, mExtraMessage);
    }

    private String performWebRequest(String URL, String json) {

        String result = "";

        try
        {
            HttpClient httpClient = CustomHttpClient.getNewHttpClient(PublicMembers.CONNECTION_TIMEOUT, PublicMembers.SOCKET_TIMEOUT);

            HttpGet httpget = new HttpGet(URL);
            // The header value is "Basic " plus the Base64 of "user:password"; for example, user
            // "a" and password "b" give "YTpi". NO_WRAP keeps the encoding on a single header
            // line.
            httpget.addHeader("Authorization", "Basic " + Base64.encodeToString((mUser + ":" + mPassword).getBytes(), Base64.NO_WRAP));

            HttpResponse response;
            response = httpClient.execute(httpget);
            // A response without an entity leaves the result empty.
            if (response.getEntity() != null)
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            for (Header header : response.getAllHeaders()) {
                // Header names are compared in upper case, so any spelling of "message" matches.
                // If there are several, the last one wins.
                if (header.getName().toUpperCase().equals("MESSAGE"))
                    mExtraMessage =  header.getValue();
            }
            // The status code is read only after the body and headers, so an exception while
            // reading the body leaves it at -1.
            mResultCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, String.format("result = %s\nstatus line = %s\nstatus code = %s\nextra message = %s", result, response.getStatusLine(), response.getStatusLine().getStatusCode(), mExtraMessage));
        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        if (PublicMembers.DEBUG_WEB_SERVICE) {
            try {
                // In web-service debug mode every request, failed or not, is held back five
                // seconds before the result is returned.
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
