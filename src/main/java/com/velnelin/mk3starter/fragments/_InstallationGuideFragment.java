/*
 * Fetches the installation guides for the selected vehicle model from a web service, lists them,
 * and opens InstallationGuideActivity with a guide's file URL when a row is tapped. onStart either
 * starts a request or refills the list from PublicMembers.Data.InstallationGuides, depending on
 * mFirstRequest, which is kept across recreation in the saved instance state. This fragment is
 * passed as the listener of AsyncTaskWebServiceGet, and its onTaskStarted and onTaskFinished show
 * and dismiss a progress dialog and hand the result to parseResponse. parseResponse fills the
 * list, copies it into the shared store and enables Next on the host.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.activities.InstallationGuideActivity;
import com.velnelin.mk3starter.classes.AsyncTaskWebServiceGet;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.InstallationGuideAdapter;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.InstallationGuideResponse;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.ITaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _InstallationGuideFragment extends Fragment implements ITaskListener
{
	private static final String TAG = "_InstallationGuideFragment";

	private IFragmentCallbacks mCallbacks = null;

	private ListView lstInstallationGuides = null;
	private InstallationGuideAdapter mInstallationGuideAdapter = null;
	/**
	 * The adapter wraps this exact list object; restoreData and startWebRequest change it in
	 * place, while parseResponse replaces it and creates a new adapter.
	 */
	private List<InstallationGuideResponse> mInstallationGuides = new ArrayList<InstallationGuideResponse>();

	private ProgressDialog mProgressDialog = null;
	/**
	 * When true, the next onStart fetches from the server instead of restoring the list from the
	 * shared store.
	 */
	private boolean mFirstRequest = true;
	private AsyncTaskWebServiceGet mAsyncTaskWebServiceGet = null;
	/**
	 * -1 is the starting value and the value that startWebRequest treats as having no model,
	 * showing an error instead of sending a request.
	 */
	private int mVehicleModelID = -1;

	public _InstallationGuideFragment ()
	{
		Log.d(TAG, "InstallationGuideFragment()");
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");
		View view = inflater.inflate(R.layout._fragment_installation_guide, container, false);
		// Runs before the adapter is created, so the debug items are in the list on first display.
		addDummyData();

		lstInstallationGuides = (ListView) view.findViewById(R.id.lstInstallationGuides);

		WebView webView = (WebView) view.findViewById(R.id.webView);

		mInstallationGuideAdapter = new InstallationGuideAdapter(getActivity(), mInstallationGuides);
		lstInstallationGuides.setAdapter(mInstallationGuideAdapter);

		if (savedInstanceState != null)
		{
			mFirstRequest = savedInstanceState.getBoolean("mFirstRequest");
		}

		// getArguments must carry "FORWARD". A fetch happens only when arriving forward and no
		// completed fetch is recorded: restored true with forward false gives false, so onStart
		// restores instead.
		boolean forward = getArguments().getBoolean("FORWARD");
		mFirstRequest = (mFirstRequest && forward);
		return view;
	}

	@Override
	public void onStart ()
	{
		Log.d(TAG, "onStart()");
		super.onStart ();

		Log.d (TAG, "mFirstRequest = " + mFirstRequest);

		// Read again on every start, so both the request below and a later retry from the
		// no-internet dialog use the current selection.
		mVehicleModelID = HelperFunctions.getSelectedItemId(PublicMembers.Data.VehicleModels);
		Log.d(TAG, "mVehicleModelID = " + mVehicleModelID);

		if (mFirstRequest)
		{
			// Cleared before the request starts; onSaveInstanceState sets it back if the request
			// is interrupted.
			mFirstRequest = false;

			// The URL joins the request base, the model ID and the language with slashes.
			startWebRequest(String.format ("%s/%s/%s", PublicMembers.URL.INSTALLATION_GUIDE_REQUEST, mVehicleModelID, PublicMembers.Language));
		}
		else
		{
			restoreData();
		}

		lstInstallationGuides.setOnItemClickListener(lstInstallationGuides_OnItemClickListener);
	}

	@Override
	public void onSaveInstanceState (Bundle bundle)
	{
		Log.d(TAG, "onSaveInstanceState(...)");
		super.onSaveInstanceState(bundle);

		// A request still pending or running when state is saved is cancelled, and the flag is set
		// so the recreated fragment fetches again on a forward visit.
		if (mAsyncTaskWebServiceGet != null)
		{
			switch (mAsyncTaskWebServiceGet.getStatus())
			{
				case RUNNING:
				case PENDING:
					mAsyncTaskWebServiceGet.cancel(true);
					mFirstRequest = true;
					break;
			}
		}

		bundle.putBoolean("mFirstRequest", mFirstRequest);
	}

	@Override
	public void onDestroyView ()
	{
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView ();
	}

	@Override
	public void onAttach (Activity activity)
	{
		Log.d(TAG, "onAttach()");
		super.onAttach(activity);

		if (!(activity instanceof IFragmentCallbacks))
		{
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (IFragmentCallbacks) activity;
	}

	@Override
	public void onDetach ()
	{
		Log.d(TAG, "onDetach()");
		super.onDetach ();

		mCallbacks = null;
	}

	private final DialogInterface.OnClickListener onMessageBoxNoInternetClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Only the positive button starts a new request; any other button just closes the
			// dialog.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				startWebRequest(String.format("%s/%s/%s", PublicMembers.URL.INSTALLATION_GUIDE_REQUEST, mVehicleModelID, PublicMembers.Language));
			}
		}
	};

	/**
	 * Clearing first prevents duplicate rows, and it also drops any debug items before the shared
	 * list is copied in.
	 */
	private void restoreData()
	{
		Log.d(TAG, "restoreData()");
		if (lstInstallationGuides != null)
		{
			if (!mInstallationGuides.isEmpty())
			{
				mInstallationGuides.clear();
			}

			mInstallationGuides.addAll(PublicMembers.Data.InstallationGuides);
			mInstallationGuideAdapter.notifyDataSetChanged();
		}
	}

	private void addDummyData ()
	{
		if (!PublicMembers.DEBUG) return;

		for (int i = 0; i < 5; i++)
		{
			InstallationGuideResponse item = new InstallationGuideResponse(
					"23.12.1978",
					123456,
					"http:\\...",
					"file.txt",
					"MD5 del File",
					"File ricco di contenuti",
					1040,
					new int[] { 1, 2, 3 },
					new int[] { 4, 5, 6 });
			mInstallationGuides.add(item);
		}
	}

	private void startWebRequest (String url)
	{
		Log.d(TAG, "startWebRequest()");

		// Both lists are emptied before the model check, so even a refused request leaves an empty
		// list and empty shared data.
		if (!mInstallationGuides.isEmpty())
		{
			mInstallationGuides.clear();
		}

		if (!PublicMembers.Data.InstallationGuides.isEmpty())
		{
			PublicMembers.Data.InstallationGuides.clear();
		}

		if (mVehicleModelID == -1)
		{
			MessageBox.Show(
					getActivity(),
					getResources().getString(R.string.error),
					getResources().getString(R.string.error_id_model),
					true,
					MessageBox.Types.OkOnly,
					MessageBox.Styles.Error);
			return;
		}

		// Without a network, a Cancel/Retry dialog is shown instead, and a retry goes back through
		// this method.
		if (HelperFunctions.isNetworkAvailable(getActivity()))
		{
			mAsyncTaskWebServiceGet = new AsyncTaskWebServiceGet(this, "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
			mAsyncTaskWebServiceGet.execute(url, "");
		}
		else
		{
			MessageBox.Show(
					getActivity(),
					getResources().getString(R.string.no_internet),
					getResources().getString(R.string.no_internet_info),
					false,
					MessageBox.Types.CancelRetry,
					MessageBox.Styles.Error,
					onMessageBoxNoInternetClick);
		}
	}

	private final AdapterView.OnItemClickListener lstInstallationGuides_OnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l)
		{

			// position indexes mInstallationGuides, which is the list given to the current
			// adapter, so the tapped row and the item match.
			MessageBox.Show(getActivity(), mInstallationGuides.get(position).getFileName());

			Intent intent = new Intent(getActivity(), InstallationGuideActivity.class);
			intent.putExtra("URL", mInstallationGuides.get(position).getFileURL());

			startActivity(intent);
		}
	};

	/**
	 * Only the Success code fills the list. Every other code, and any exception, shows an error
	 * dialog and leaves Next unchanged.
	 */
	private void parseResponse (int result, String response, String message)
	{
		Log.d(TAG, String.format("parseResponse(\"%s\", \"%s\")", result, response));

		try
		{
			switch (WebServiceResults.fromInteger(result))
			{
				case Success:
					// Objs is Array because the answer starts with "[" and ends with "]"
					Gson gson = new Gson();
					if (!mInstallationGuides.isEmpty())
					{
						mInstallationGuides.clear();
					}
					// An empty response leaves the list cleared; Next is still enabled below with
					// zero guides.
					if (!TextUtils.isEmpty(response))
					{
						// The response is a JSON array. It is copied into an ArrayList because the
						// list returned by Arrays.asList is fixed-size, and the clear calls
						// elsewhere would then throw.
						mInstallationGuides = new ArrayList<InstallationGuideResponse>(Arrays.asList(gson.fromJson(response, InstallationGuideResponse[].class)));
					}
					// A new adapter is required because the list reference has just changed and
					// the old adapter still holds the previous list.
					mInstallationGuideAdapter = new InstallationGuideAdapter(getActivity(), mInstallationGuides);
					lstInstallationGuides.setAdapter(mInstallationGuideAdapter);

					// The shared store gets a fresh list with copies of the references, so later
					// clears of the local list do not empty it.
					PublicMembers.Data.InstallationGuides = new ArrayList<InstallationGuideResponse>();
					PublicMembers.Data.InstallationGuides.addAll(mInstallationGuides);

					if (mCallbacks != null)
					{
						Bundle b = new Bundle();
						b.putBoolean("ENABLED", true);

						mCallbacks.onDataChanged(FragmentNotifies.EnableNext, b);
					}

					break;

				default:
					// Any result other than Success is reported with the login_failed message.
					MessageBox.Show(
							getActivity(),
							getResources().getString(R.string.error),
							getResources().getString(R.string.login_failed),
							true,
							MessageBox.Types.OkOnly,
							MessageBox.Styles.Error);
					Log.e(TAG, "Failed");

					break;
			}

		}
		catch (Exception ex)
		{
			// Any failure in parsing or in updating the views lands here; the list may already
			// have been cleared.
			MessageBox.Show(
					getActivity(),
					getResources().getString(R.string.error),
					getResources().getString(R.string.error_unexpected),
					true,
					MessageBox.Types.OkOnly,
					MessageBox.Styles.Error);
			Log.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onTaskStarted ()
	{
		Log.d(TAG, "onTaskStarted()");
		// A single dialog is created lazily and reused for later requests.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setMessage(getResources().getString(R.string.updating));
		mProgressDialog.setTitle(getResources().getString(R.string.wait));
		mProgressDialog.show();
	}

	@Override
	public void onTaskFinished (int result, String response, String message)
	{
		Log.d(TAG, String.format("onTaskFinished(\"%s\", \"%s\")", result, response));
		parseResponse(result, response, message);

		// Dismissed only after parsing, so it stays visible while the list is rebuilt.
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}
}
