/*
 * Shows a document, given by the URL extra, in a full-screen WebView by loading it through an
 * embedded online document viewer. A progress dialog covers page loads. The WebViewClient creates
 * that dialog on the first page start and reuses it afterwards; page finish and onDestroy dismiss
 * it. mContext holds the activity so the anonymous client can build the dialog.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.Log;

public class InstallationGuideActivity extends Activity {
	// #region [ Fields ]

	private static final String TAG = InstallationGuideActivity.class.getSimpleName();

	private ProgressDialog mProgressDialog = null;
	/**
	 * Set in onCreate before any page loads, so the client always has the activity to create the
	 * dialog with.
	 */
	private Context mContext = null;

	// #endregion

	// #region [ Activity Lyfecicle ]

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d(TAG, "onCreate(...)");

		super.onCreate(savedInstanceState);

		mContext = this;

		WebView webViewContent = new WebView(this);

		WebSettings webSettings = webViewContent.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// With a client set, navigation stays inside this WebView, and page start and finish
		// events reach the handlers below.
		webViewContent.setWebViewClient(webViewContentClient);

		setContentView(webViewContent);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("URL");

			// The document URL is appended as the viewer's url parameter; without extras nothing
			// is loaded and the view stays blank.
			url = "http://docs.google.com/gview?embedded=true&url=" + url;

			webViewContent.loadUrl(url);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	// #endregion

	// #region [ Event Handlers ]

	private final WebViewClient webViewContentClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The dialog is created once and reused, so each new page start, such as a redirect,
			// shows the same dialog again.
			if (mProgressDialog == null)
				mProgressDialog = new ProgressDialog(mContext);
			
			mProgressDialog.setMessage(getResources().getString(R.string.loading_document));
			mProgressDialog.setTitle(getResources().getString(R.string.wait));
			mProgressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	};

	// #endregion

}
