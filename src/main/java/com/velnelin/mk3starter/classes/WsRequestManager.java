/*
 * Sends GET or JSON POST requests with HTTP Basic credentials to a web service and interprets the
 * status for a login flow. login checks connectivity, shows a progress dialog and calls
 * executeRequest on the calling thread. executeRequest fills the shared mResultContent and
 * mResultCode fields, and login maps the code through WebServiceResults to either success or an
 * error dialog. The get and post helpers run a request on a new thread and raise mCompleted when
 * it ends, failed or not. Results live in instance fields that each request overwrites, so they
 * hold only the latest request's outcome.
 */
package com.velnelin.mk3starter.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.enums.WebServiceResults;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class WsRequestManager
{
  private static final String TAG = WsRequestManager.class.getSimpleName();

  /**
   * Connection and socket timeouts handed to CustomHttpClient for every request.
   */
  private static final int HTTP_CONNECTION_TIMEOUT = 30000;
  private static final int HTTP_SOCKET_TIMEOUT = 30000;
  /**
   * Joined as "user:password" and Base64-encoded into the Authorization header of each request.
   */
  private static final String WS_USERNAME = "<ws-username>";
  private static final String WS_PASSWORD = "<ws-password>";

  private String mResultContent = "";
  public String getResultContent() { return mResultContent; }

  /**
   * -1 means no status was read. Each request resets it, and the body, before it is sent.
   */
  private int mResultCode = -1;

  /**
   * Set to true by the get and post worker threads once their request ends, after either a
   * response or a caught exception.
   */
  private boolean mCompleted = false;

  private void get(String url)
  {
    // The request runs off the calling thread; any exception is logged and swallowed, so a caller
    // learns of failure only through mResultCode staying -1.
    new Thread(() ->
    {
      try
      {
        executeRequest(url, null);
      }
      catch (Exception ex)
      {
        Log.e(TAG, "Exception: " + ex.getMessage());
      }

      mCompleted = true;
    }).start();
  }

  /**
   * Blocks until the response body is read, then stores the body and the status code. A null
   * jsonString sends a GET, any other a POST carrying it.
   */
  private void executeRequest(String url, String jsonString) throws IOException
  {
    mResultContent = "";
    mResultCode = -1;
    // creates an http client using the CustomHttpClient
    HttpClient httpclient = CustomHttpClient.getNewHttpClient(HTTP_CONNECTION_TIMEOUT, HTTP_SOCKET_TIMEOUT);
    // we create a new get request, or a post request with the JSON body
    HttpRequestBase request = (jsonString == null) ? new HttpGet(url) : new HttpPost(url);
    // Only a POST gets a body: the JSON is sent as UTF-8 with a JSON content type.
    if (jsonString != null)
    {
      request.setHeader("content-type", "application/json");
      ((HttpPost) request).setEntity(new StringEntity(jsonString, "UTF-8"));
    }
    // NO_WRAP keeps the Base64 text on one line; the default flags would append a newline to the
    // header value. Example: credentials "a:b" encode to "YTpi", giving "Basic YTpi".
    request.addHeader("Authorization", "Basic " + Base64.encodeToString((WS_USERNAME + ":" + WS_PASSWORD).getBytes(), Base64.NO_WRAP));
    // we execute the get request
    HttpResponse response = httpclient.execute(request);
    // we get the result
    HttpEntity entity = response.getEntity();
    // The body is read before the status code, so a failure while reading leaves mResultCode at
    // -1.
    mResultContent = EntityUtils.toString(entity);
    Log.d(TAG, String.format("result = %s; status line = %s; status code = %s;", mResultContent, response.getStatusLine(), response.getStatusLine().getStatusCode()));
    mResultCode = response.getStatusLine().getStatusCode();
  }

  private void post(Context context,
                    String url,
                    String jsonString)
  {
    // Same steps as the POST branch of executeRequest but on a new thread, and the StringEntity
    // here is built without a charset argument.
    new Thread(() ->
    {
      try
      {
        mResultContent = "";
        mResultCode = -1;
        // creates an http client using the CustomHttpClient
        HttpClient httpclient = CustomHttpClient.getNewHttpClient(HTTP_CONNECTION_TIMEOUT, HTTP_SOCKET_TIMEOUT);
        // we create a new post request
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("content-type", "application/json");
        httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((WS_USERNAME + ":" + WS_PASSWORD).getBytes(), Base64.NO_WRAP));

        StringEntity entity = new StringEntity(jsonString);
        httppost.setEntity(entity);

        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        mResultContent = EntityUtils.toString(resEntity);
        Log.d(TAG, String.format("result = %s; status line = %s; status code = %s;", mResultContent, response.getStatusLine(), response.getStatusLine().getStatusCode()));
        mResultCode = response.getStatusLine().getStatusCode();
      }
      catch (Exception ex)
      {
        Log.e(TAG, "Exception: " + ex.getMessage());
      }

      // Set even after an exception, so a waiter sees completion without a result; mResultCode
      // then shows whether a status was read.
      mCompleted = true;
    }).start();
  }

  /**
   * Returns true only when the status maps to Success and the body is non-empty; every other
   * outcome shows an error dialog and returns false. Without a network it returns false at once,
   * before any progress dialog or request.
   */
  public boolean login(Context context, String callUrl, String jsonString, String progressTitle, String progressMessage)
  {
    // check network
    if (!HelperFunctions.isNetworkAvailable(context))
    {
      MessageBox.Show(context,
        context.getResources().getString(R.string.no_internet),
        context.getResources().getString(R.string.no_internet_info),
        false,
        MessageBox.Types.OkOnly,
        MessageBox.Styles.Error);
      return false;
    }

    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(progressTitle);
    progressDialog.setMessage(progressMessage);
    progressDialog.setCancelable(false);
    progressDialog.show();
    // the request runs synchronously on the calling thread
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
    {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
    }

    try
    {
      executeRequest(callUrl, jsonString);
    }
    catch (IOException io_ex)
    {
      // An IOException is only printed. The switch then reads the status code -1 that
      // executeRequest set before sending.
      io_ex.printStackTrace();
    }

    // The progress dialog is closed before the result is judged, so any error dialog below appears
    // on its own.
    progressDialog.dismiss();
    boolean success = false;
    try
    {
      // The status code is mapped through WebServiceResults; a result with no case of its own here
      // falls to the default unexpected-error message.
      switch (WebServiceResults.fromInteger(mResultCode))
      {
        case Success:
          // A success status with an empty body still counts as a failed login.
          if (!TextUtils.isEmpty(mResultContent))
          {
            success = true;
          }
          else
          {
            MessageBox.Show(context,
              context.getResources().getString(R.string.error),
              context.getResources().getString(R.string.login_failed),
              true,
              MessageBox.Types.OkOnly,
              MessageBox.Styles.Error);
            Log.e(TAG, "Failed");
          }
          break;
        case NotFound:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_ws_user_not_found),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
        case Unauthorized:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_ws_unauthorized),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
        case Failed:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_ws_request_failed),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
        case ParameterError:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_ws_parameter_error),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
        case ServiceError:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_ws_service_error),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
        default:
          MessageBox.Show(context,
            context.getResources().getString(R.string.error),
            context.getResources().getString(R.string.error_unexpected),
            true,
            MessageBox.Types.OkOnly,
            MessageBox.Styles.Error);
          Log.e(TAG, "Failed");
          break;
      }
    }
    catch (Exception ex)
    {
      // Reached when mapping the code or showing a message throws, for example a
      // NullPointerException from switching on a null result; a generic error is shown and success
      // stays false.
      MessageBox.Show(context,
        context.getResources().getString(R.string.error),
        context.getResources().getString(R.string.error_unexpected),
        true,
        MessageBox.Types.OkOnly,
        MessageBox.Styles.Error);
      ex.printStackTrace();
    }

    return success;
  }
}
