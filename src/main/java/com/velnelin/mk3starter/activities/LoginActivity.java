/*
 * Signs the user in. It collects a user name and password, posts them as a JSON body through
 * WsManagerLogin, and on success stores the parsed response as the current user and opens the main
 * menu. onCreate fills the fields from saved state or preferences and starts UploadService.
 * onStart attaches the listeners and restarts a login that was cut off while state was being
 * saved. The login button is enabled only while both fields are non-blank, and Enter in the
 * password field also logs in. WsManagerLogin reports back through onLogin, which turns the result
 * code into either navigation or an error dialog.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerLogin;
import com.velnelin.mk3starter.classes.json.model.LoginResponse;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IWsManagerLogin;
import com.velnelin.mk3starter.services.UploadService;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LoginActivity extends Activity implements IWsManagerLogin {
	// #region [ Const Fields]

	private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Window for a second back press to count as exit; see onBackPressed.
     */
    private static final int EXIT_PERIOD = 2000; // this is in ms

	/**
	 * Preference file name; the two key constants below are also used as keys in the saved
	 * instance state Bundle.
	 */
	public static final String PREFERENCES = "MK3Prefs";
	public static final String PREFERENCE_USER = "USER_NAME";
	public static final String PREFERENCE_PASSWORD = "PASSWORD";

	// #endregion

	// #region [ Fields]

    private Context mContext = null;
	/**
	 * Time of the last back press that only showed the hint; 0 means there has been none yet.
	 */
	private long mBackPressedTime = 0;
	private EditText edtUserName = null;
	private EditText edtPassword = null;
	private Button btnLogin = null;
	/**
	 * Set when a request was aborted during onSaveInstanceState; onStart reads it, clears it and
	 * calls login again.
	 */
	private boolean mRequestInterrupted = false;

	/**
	 * Captured when login starts, so parseResponse stores the credentials that were sent, not
	 * later edits to the fields.
	 */
	private String mUserName = "";
	private String mPassword = "";

	private SharedPreferences mSharedPreferences = null;

	/**
	 * Non-null only while a request is in flight; onLogin sets it back to null.
	 */
	private WsManagerLogin mWsManagerLogin = null;
	/**
	 * Used only by invokeWS for its own progress dialog.
	 */
	ProgressDialog prgDialog;

	// #endregion

	// #region [ Activity Lyfecicle ]

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// Publishes the application context globally on the first create, for code that has no
		// activity at hand.
		if (PublicMembers.APPLICATION_CONTEXT == null)
			PublicMembers.APPLICATION_CONTEXT = getApplicationContext();

		Log.d(TAG, "onCreate(...)");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		mContext = this;

		this.setTitle(HelperFunctions.getTitle(this));

		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		mSharedPreferences = getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		// Saved state takes precedence; on a fresh start the user name comes from preferences, and
		// the password too, but only in DEBUG builds.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PREFERENCE_USER))
				edtUserName.setText(savedInstanceState
						.getString(PREFERENCE_USER));

			if (savedInstanceState.containsKey(PREFERENCE_PASSWORD))
				edtPassword.setText(savedInstanceState
						.getString(PREFERENCE_PASSWORD));

			if (savedInstanceState.containsKey("REQUEST_INTERRUPTED"))
				mRequestInterrupted = savedInstanceState
						.getBoolean("REQUEST_INTERRUPTED");
		} else {
			edtUserName.setText(mSharedPreferences.getString(PREFERENCE_USER,
					""));

			// Auto fill password for debugging only
			if (PublicMembers.DEBUG)
				edtPassword.setText(mSharedPreferences.getString(
						PREFERENCE_PASSWORD, ""));
		}

		// When the user name is prefilled, focus moves straight to the password.
		if (!TextUtils.isEmpty(edtUserName.getText().toString().trim()))
			edtPassword.requestFocus();

		// Sets the button state once here, because the text watchers are attached only in onStart.
		btnLogin.setEnabled(this.validate());

		// Runs on every create; starting a service that is already running delivers another start
		// command rather than a second instance.
		Intent serviceIntent = new Intent(this, UploadService.class);
		startService(serviceIntent);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		Log.close();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onStart() {

		Log.d(TAG, "onStart()");

		super.onStart();

		btnLogin.setOnClickListener(onButtonClick);

		edtUserName.addTextChangedListener(onTextChange);
		edtPassword.addTextChangedListener(onTextChange);
		edtPassword.setOnKeyListener(this.onKeyListener);

		// Retries a login that onSaveInstanceState aborted, once the activity is visible again.
		if (mRequestInterrupted) {
			if (PublicMembers.DEBUG)
				Toast.makeText(this, "Restart WS Login Request!!!",
						Toast.LENGTH_SHORT).show();
			mRequestInterrupted = false;
			login();
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onBackPressed() {

		Log.d(TAG, "onBackPressed()");

		// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 exits,
		// since 12000 > 11500, while a press at 12500 shows the hint again and resets the time.
		if (mBackPressedTime + EXIT_PERIOD > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.press_again_to_exit),
					Toast.LENGTH_SHORT).show();
			mBackPressedTime = System.currentTimeMillis();
		}
	}

	// #endregion

	// #region [ Event Handlers ]

	private final View.OnClickListener onButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btnLogin:
				login();
				break;
			}
		}
	};

	private final TextWatcher onTextChange = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Re-checks both fields after every edit, so the button follows the current text.
			btnLogin.setEnabled(validate());
		}
	};

	// #endregion [ Event Handlers ]

	// #region Events

	private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v.getId() == R.id.edtPassword) {
				// Acts only on the key-up of Enter; returning false otherwise leaves normal key
				// handling in place, and true is returned only when a login was started.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					if (validate()) {
						login();
						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.invalid_data),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}
	};

	/**
	 * LoginActivity instance state saving: the onSaveInstanceState method saves
	 * all the data required to restore the activity to its previous state. We
	 * have to save all the data we need to re-create the instance (that's the
	 * UI part) of the activity. NOTE: When the activity is stopped because the
	 * people goes to the "Home" screen, the activity may be killed by the
	 * system at any time. In this case we want the activity to be recreated
	 * later. That's why we need to save every thing we need at this point in
	 * a Bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		Log.d(TAG, "onSaveInstanceState(...)");

		// Call the super implementation
		super.onSaveInstanceState(savedInstanceState);

		// Stops any request in flight, since the activity may be killed after this point; the
		// manager reports whether the request was actually cut off.
		if(mWsManagerLogin != null)
			mWsManagerLogin.abort();
		
		// False when no request exists, so a restored activity only retries a login that was
		// really interrupted.
		mRequestInterrupted = (mWsManagerLogin != null && mWsManagerLogin
				.isRequestInterrupted());

		savedInstanceState
				.putString(PREFERENCE_USER, edtUserName.getText().toString());
		savedInstanceState.putString(PREFERENCE_PASSWORD, edtPassword.getText()
				.toString());
		savedInstanceState.putBoolean("REQUEST_INTERRUPTED", mRequestInterrupted );

	}

	// #endregion

	private void login() {

		Log.d(TAG, "login()");

		// Save preferences.
		mUserName = edtUserName.getText().toString();
		mPassword = edtPassword.getText().toString();
		// commit writes the preferences synchronously before the request is sent.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(PREFERENCE_USER, mUserName);
		// The password is kept only for the debug auto fill, its only reader
		if (PublicMembers.DEBUG)
			editor.putString(PREFERENCE_PASSWORD, mPassword);
		editor.commit();

		// Values are quoted and escaped as JSON strings
		String param = String
				.format("{\"UserName\": %s, \"Password\": %s}",
						JSONObject.quote(mUserName), JSONObject.quote(mPassword));

		// Logs the body shape with the password masked.
		Log.d(TAG,
				String.format(
						"{\"UserName\": \"%s\", \"Password\": \"%s\"}",
						mUserName, "*****"));

		// A new manager is built for each login; this activity receives its result through
		// onLogin.
		mWsManagerLogin = new WsManagerLogin(mContext, this);
		mWsManagerLogin.post(PublicMembers.URL.LOGIN_REQUEST, param,
				getResources().getString(R.string.wait), getResources()
						.getString(R.string.authentication_in_progress));
	}

	/**
	 * Posts form parameters with AsyncHttpClient under a Basic Authorization header and reports
	 * the outcome only as toasts; it does not go through onLogin.
	 */
	public void invokeWS(RequestParams requestParams) {
		// Show Progress Dialog
		prgDialog = new ProgressDialog(mContext);
		prgDialog.setMessage("Please wait...");
		// Set Cancelable as False
		prgDialog.setCancelable(false);
		prgDialog.show();
		// Make RESTful webservice call using AsyncHttpClient object

		try {
			// Initialize the parameters
			SchemeRegistry registry = new SchemeRegistry();
			// Maps http to plain sockets on port 80 and https to SSL sockets on port 443 for the
			// client.
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// Initialize AsyncHttpClient client.
			AsyncHttpClient client = new AsyncHttpClient(registry);

			// Basic auth value is the Base64 of user:password; NO_WRAP keeps line breaks out of
			// the header.
			client.addHeader("Authorization", "Basic "+Base64.encodeToString(("YOUR_USER:YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));

			// Make the request
			client.post(PublicMembers.URL.LOGIN_REQUEST, requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The dialog is dismissed before decoding, so a decoding error still clears
					// it.
					prgDialog.dismiss();

					String body = null;
					try {
						// Decodes the body as UTF-8; on any exception a fixed text is shown
						// instead.
						body = new String(responseBody, StandardCharsets.UTF_8);
					} catch (Exception ex) {
						Log.e(AsyncHttpResponseHandler.class.getSimpleName(), ex.toString());
						body = "Error cast response";
					}
					Toast.makeText(getApplicationContext(), "Success " + body, Toast.LENGTH_LONG).show();

				}

				// When error occured
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

					// Hide Progress Dialog
					prgDialog.dismiss();

					String body = null;
					try {
						body = new String(responseBody, StandardCharsets.UTF_8);
					} catch (Exception ex) {
						Log.e(AsyncHttpResponseHandler.class.getSimpleName(), ex.toString());
						body = "Error cast response";
					}
					Log.e(TAG, error.toString() + "\n\n" + body);

					// Only 404 and 500 get their own message; every other status falls to the
					// generic connectivity message.
					if (statusCode == 404) {
						Toast.makeText(getApplicationContext(),
								"Requested resource not found",
								Toast.LENGTH_LONG).show();
					} else if (statusCode == 500) {
						Toast.makeText(getApplicationContext(),
								"Something went wrong at server end",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								"Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception ex) {
		}

	}

	private boolean validate() {

		// Values are trimmed first, so fields holding only spaces count as empty.
		if (TextUtils.isEmpty(edtUserName.getText().toString().trim())
				|| TextUtils.isEmpty(edtPassword.getText().toString().trim()))
			return false;
		else
			return true;

	}

	// #region WsManagerLogin Handler

	@Override
	public void onLogin(int resultCode, String response, String responseError) {
		// Cleared first, so a later onSaveInstanceState neither aborts a finished request nor
		// flags it for retry.
		mWsManagerLogin = null;
		parseResponse(resultCode, response, responseError);
	}

	private void parseResponse(int resultCode, String response,
			String responseError) {

		Log.d(TAG,
				String.format("parseResponse(\"%s\", \"%s\", \"%s\")",
						resultCode, response, responseError));

		String message = "";
		// Any exception while mapping the code or parsing the response becomes the
		// unexpected-error message.
		try {

			switch (WebServiceResults.fromInteger(resultCode)) {

			case Success:

				Gson gson = new Gson();

				// A success code with an empty body is treated as a failed login.
				if (!TextUtils.isEmpty(response)) {
					PublicMembers.Data.CurrentUser = gson.fromJson(response,
							LoginResponse.class);
					// The parsed user gets the credentials captured in login(), not the current
					// field text.
					PublicMembers.Data.CurrentUser.setUserName(mUserName);
					PublicMembers.Data.CurrentUser.setPassword(mPassword);

					startActivity(new Intent(this, MainMenuActivity.class));
					// Finishing keeps back from the main menu from returning to this screen.
					finish();
					message = "";
				}

				else
					message = getResources()
							.getString(R.string.login_failed);

				break;

			case ParameterError:
				message = getResources().getString(
						R.string.error_ws_parameter_error);
				break;

			case Unauthorized:
				message = getResources().getString(
						R.string.error_ws_unauthorized);
				break;

			case NotFound:
				message = getResources().getString(
						R.string.error_ws_user_not_found);
				break;

			case ServiceError:
				message = getResources().getString(
						R.string.error_ws_service_error);
				break;

			case Failed:
				message = getResources()
						.getString(R.string.error_ws_request_failed);
				break;

			default:
				message = getResources().getString(R.string.error_unexpected);
				break;

			}
		} catch (Exception ex) {
			message = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, ex.getMessage());
		}

		// An empty message means success; otherwise the reason is placed under a general
		// login-failed heading in an error dialog.
		if (!TextUtils.isEmpty(message)) {
			message = String.format("%s\n\n%s", getResources().getString(
					R.string.error_login_failed), message);
			MessageBox.Show(mContext, getResources().getString(R.string.error),
					message, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}

	}

	// #endregion
}
