/*
 * Sends a PUT request with Basic authentication and a string body on a background thread, and
 * reports the outcome to an ITaskListener. The listener hears of the start in onPreExecute. It
 * gets the status code, the response body and any MESSAGE header value in onPostExecute, both on
 * the UI thread. The request itself runs in doInBackground and records the code and message in
 * fields for that final callback. A failure before the status line is read leaves the code at -1,
 * and the exception is only logged.
 */
package com.velnelin.mk3starter.classes;

import android.os.AsyncTask;
import android.util.Base64;

import com.velnelin.mk3starter.interfaces.ITaskListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AsyncTaskWebServicePut extends AsyncTask<String, Integer, String> {

    private final static String TAG = AsyncTaskWebServicePut.class.getSimpleName();

    private ITaskListener mListener = null;
    private String mUser = "";
    private String mPassword = "";
    /**
     * Stays -1 when the request fails before the status code is read.
     */
    private int mResultCode = -1;
    private String mExtraMessage = "";

    public AsyncTaskWebServicePut(ITaskListener listener, String user, String password) {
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
        // execute takes the URL first and the body text second; fewer than two strings throws
        // here.
        return performWebRequest(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null)
            mListener.onTaskFinished(mResultCode, result, mExtraMessage);
    }

    private String performWebRequest(String URL, String json) {

        String result = "";

        try
        {
            HttpClient httpClient = CustomHttpClient.getNewHttpClient(PublicMembers.CONNECTION_TIMEOUT, PublicMembers.SOCKET_TIMEOUT);

            HttpPut httpPut = new HttpPut(URL);
            // The Authorization value is "Basic " followed by the Base64 of "user:password", kept
            // on one line by NO_WRAP.
            httpPut.addHeader("Authorization", "Basic " + Base64.encodeToString((mUser + ":" + mPassword).getBytes(), Base64.NO_WRAP));
            // The body string is sent encoded as UTF-8.
            httpPut.setEntity(new StringEntity(json, "UTF-8"));

            HttpResponse response;
            response = httpClient.execute(httpPut);
            // A response without an entity leaves the result empty.
            if (response.getEntity() != null)
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            for (Header header : response.getAllHeaders()) {
                // Upper-casing the header name makes the match case-insensitive; a later MESSAGE
                // header overwrites an earlier one.
                if (header.getName().toUpperCase().equals("MESSAGE"))
                    mExtraMessage =  header.getValue();
            }
            mResultCode = response.getStatusLine().getStatusCode();
            Log.d(TAG, String.format("result = %s\nstatus line = %s\nstatus code = %s\nextra message = %s", result, response.getStatusLine(), response.getStatusLine().getStatusCode(), mExtraMessage));
        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        // In web-service debug mode each call, successful or not, takes at least five extra
        // seconds before the listener is told.
        if (PublicMembers.DEBUG_WEB_SERVICE) {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
