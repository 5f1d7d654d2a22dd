/*
 * Runs the dossier-selection page of a multi-page flow: the user picks one dossier from the shared
 * list PublicMembers.Data.Dossiers, and Next either moves on or, after up to two confirmations,
 * starts the picked dossier. Starting a dossier marks any open current dossier Unknown, deletes
 * its photo directory and posts an unlock, then clones the selection into
 * PublicMembers.Data.CurrentDossier and posts a lock. A successful lock runs initializeDossier,
 * which stores and filters the dossier, asks the host to add or remove pages, and fetches file
 * categories (which then fetch installation guides) or installation guides directly. Each
 * web-service manager field is non-null only while its request is pending, and the
 * installation-guide success path advances the page only when all four are null. The host activity
 * must implement IFragmentCallbacks, and every callback call is guarded against detachment.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.activities.MainActivity;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.DossierAdapter;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerFileCategories;
import com.velnelin.mk3starter.classes.WsManagerInstallationGuides;
import com.velnelin.mk3starter.classes.WsManagerLockDossier;
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.classes.json.model.FileCategoryResponse;
import com.velnelin.mk3starter.classes.json.model.InstallationGuideResponse;
import com.velnelin.mk3starter.enums.ArticleStatuses;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerFileCategories;
import com.velnelin.mk3starter.interfaces.IWsManagerInstallationGuides;
import com.velnelin.mk3starter.interfaces.IWsManagerLockDossier;
import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DossierSelectionFragment extends GenericFragment implements IWsManagerInstallationGuides, IWsManagerLockDossier, IWsManagerUnlockDossier, IWsManagerFileCategories
{
	private static final String TAG = DossierSelectionFragment.class.getSimpleName();
	/**
	 * Set to the hosting activity in onCreateView and later cast to MainActivity when article
	 * images are assigned.
	 */
	private Context mContext = null;
	/**
	 * Assigned in onAttach and nulled in onDetach; every use is null-checked so responses arriving
	 * after detach send no notifications.
	 */
	private IFragmentCallbacks mCallbacks = null;
	private ListView lstDossiers = null;
	/**
	 * Wraps the shared Dossiers list itself, so selection and status changes made on its elements
	 * show after notifyDataSetChanged.
	 */
	private DossierAdapter mDossierAdapter = null;

	/**
	 * Created in onStart and used by setDossierStatus, initializeDossier and the unlock response
	 * to keep the local dossier table in step.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * Each of these four managers is created just before its request and nulled in its callback,
	 * so non-null means a response is still pending.
	 */
	private WsManagerInstallationGuides mWsManagerInstallationGuides = null;
	private WsManagerLockDossier mWsManagerLockDossier = null;
	private WsManagerUnlockDossier mWsManagerUnlockDossier = null;
	private WsManagerFileCategories mWsManagerFileCategories = null;

	/**
	 * Holds the order code being unlocked, because CurrentDossier is cleared and replaced right
	 * after unlockDossier is called and the response still needs to know which local row to
	 * delete.
	 */
	private String mUnlockedOrderCode = "";

	/**
	 * Enforces single selection: clicking position 2 of four rows leaves the flags false, false,
	 * true, false, after which the host is told whether Next may be enabled.
	 */
	private final AdapterView.OnItemClickListener lstDossiers_OnItemClickListener = (parent, view, position, id) ->
	{
		for (int i = 0; i < PublicMembers.Data.Dossiers.size(); i++)
			PublicMembers.Data.Dossiers.get(i).setSelected(i == position);
		mDossierAdapter.notifyDataSetChanged();

		if (mCallbacks != null)
		{
			final Bundle bundle = new Bundle();
			bundle.putBoolean("ENABLED", enableNext());
			mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
		}
	};

	/**
	 * First of two chained Yes/No dialogs shown when the picked dossier differs from the started
	 * one; Yes here only opens the second warning, and any other button leaves the current dossier
	 * untouched.
	 */
	private final DialogInterface.OnClickListener onMessageBoxDataChangedClick = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			if (i == DialogInterface.BUTTON_POSITIVE)
			{
				MessageBox.Show(mContext,
						getResources().getString(R.string.warning),
						getResources().getString(R.string.selection_dossier_warning),
						true,
						MessageBox.Types.YesNo,
						MessageBox.Styles.Warning,
						onMessageBoxSearchWarningClick);
			}
		}
	};

	/**
	 * Only a second Yes actually abandons the current dossier and starts the picked one.
	 */
	private final DialogInterface.OnClickListener onMessageBoxSearchWarningClick = (dialogInterface, i) ->
	{
		if (i == DialogInterface.BUTTON_POSITIVE)
			startDossier();
	};

	public DossierSelectionFragment()
	{
		Log.d(TAG, "DossierSelectionFragment()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView(...)");

		final View view = inflater.inflate(R.layout.fragment_dossier_selection, container, false);
		mContext = this.getActivity();
		lstDossiers = (ListView) view.findViewById(R.id.lstDossiers);

		// The adapter shares the list rather than a copy, so the row layout reflects the same
		// objects the click listener and startDossier read.
		mDossierAdapter = new DossierAdapter(mContext, R.layout.fragment_dossiers_row, PublicMembers.Data.Dossiers);
		lstDossiers.setAdapter(mDossierAdapter);
		// Restores the checked rows from the selected flags so a re-created view shows the earlier
		// selection.
		for (int i = 0; i < PublicMembers.Data.Dossiers.size(); i++)
		{
			if (PublicMembers.Data.Dossiers.get(i).isSelected())
				lstDossiers.setItemChecked(i, true);
		}
		return view;
	}

	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart()");
		super.onStart();

		lstDossiers.setOnItemClickListener(lstDossiers_OnItemClickListener);

		// A new helper is made on every start, so it exists before any Next click can reach
		// setDossierStatus or initializeDossier.
		databaseHelper = new DatabaseHelper(mContext.getApplicationContext());

		// Reports the Next button state each time the page starts, based on whether any dossier is
		// already selected.
		if (mCallbacks != null)
		{
			final Bundle bundle = new Bundle();
			bundle.putBoolean("ENABLED", enableNext());
			mCallbacks.onDataChanged(FragmentNotifies.EnableNext, bundle);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState(...)");

		// Aborts every request still in flight when state is saved; managers whose response
		// already arrived are null and skipped.
		if (mWsManagerInstallationGuides != null)
			mWsManagerInstallationGuides.abort();

		if (mWsManagerLockDossier != null)
			mWsManagerLockDossier.abort();

		if (mWsManagerUnlockDossier != null)
			mWsManagerUnlockDossier.abort();

		if (mWsManagerFileCategories != null)
			mWsManagerFileCategories.abort();
	}

	@Override
	public void onDestroyView()
	{
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d(TAG, "onAttach()");
		super.onAttach(activity);
		// Fails fast when the host cannot receive the page notifications this fragment sends.
		if (!(activity instanceof IFragmentCallbacks))
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		mCallbacks = (IFragmentCallbacks) activity;
	}

	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach()");
		super.onDetach();
		mCallbacks = null;
	}

	private void restoreData()
	{
		Log.d(TAG, "restoreData()");
	}

	/**
	 * Check if selected dossier changed: if dossier is changed ask the user before starting a new installation, in the other case move to the next page.
	 */
	private void checkForDataChanged()
	{
		Log.d(TAG, "checkForDataChanged()");

		try
		{
			// Check if there is a started dossier...
			if (TextUtils.isEmpty(PublicMembers.Data.CurrentDossier.getOrderCode()))
			{
				// An empty order code means no dossier has been started, so the selection is
				// started at once without any confirmation.
				startDossier();
			}
			else
			{
				// ... find selected dossier...
				int position = -1;
				// Takes the first selected entry; the click listener keeps at most one selected.
				for (int i = 0; i < PublicMembers.Data.Dossiers.size(); i++)
				{
					if (PublicMembers.Data.Dossiers.get(i).isSelected())
					{
						position = i;
						break;
					}
				}

				// ... no selected dossier found: nothing to do...
				if (position == -1)
					return;

				// ... selected dossier order code isn't the equals current started dossier order code...
				if (!PublicMembers.Data.Dossiers.get(position).getOrderCode().equals(PublicMembers.Data.CurrentDossier.getOrderCode()))
				{
					// Show warning message!
					MessageBox.Show(mContext,
							getResources().getString(R.string.warning),
							getResources().getString(R.string.selection_dossier_data_changed),
							true,
							MessageBox.Types.YesNo,
							MessageBox.Styles.Warning,
							onMessageBoxDataChangedClick);
				}
				else
				{
					// ... normal move to the next page...
					if (mCallbacks != null)
						mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
				}
			}
		}
		catch (Exception ex)
		{
			// Exceptions are only logged, so the user sees nothing and the page does not advance.
			Log.e(TAG, ex.getMessage());
		}
	}

	private void startDossier()
	{
		Log.d(TAG, "startDossier()");

		try
		{
			// Unlock current locked dossier...
			if (PublicMembers.Data.CurrentDossier.getDossierStatus() == DossierStatuses.Open)
			{
				// Runs only for an open dossier; setDossierStatus marks it Unknown in
				// CurrentDossier, in its list entry and in the local database before it is
				// released.
				setDossierStatus(DossierStatuses.Unknown);
				// Uses the old dossier's id, so this must run before CurrentDossier is cleared
				// below.
				deletePhoto(PublicMembers.Data.CurrentDossier.getId());
				// The unlock is posted without waiting for its response; the new dossier is locked
				// immediately after, so both requests can be pending together.
				unlockDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
			}

			// Clear current dossier data...
			PublicMembers.Data.CurrentDossier.clear();
			// Check-installation data belongs to the abandoned dossier and is dropped along with
			// it.
			PublicMembers.Data.CheckInstallations.clear();
			if (mCallbacks != null)
				mCallbacks.onDataChanged(FragmentNotifies.SetAbortDossierItem, null);

			// Set current selected dossier data...
			for (int i = 0; i < PublicMembers.Data.Dossiers.size(); i++)
			{
				if (PublicMembers.Data.Dossiers.get(i).isSelected())
				{
					// Takes a clone rather than the list element, so later edits to the current
					// dossier and its articles act on that clone and not on the list entry; if
					// nothing is selected, CurrentDossier stays the cleared object.
					PublicMembers.Data.CurrentDossier = PublicMembers.Data.Dossiers.get(i).clone();
					break;
				}
			}
			PublicMembers.Data.CurrentDossier.setUserID(PublicMembers.Data.CurrentUser.getID());

			// ... and lock selected dossier!
			lockDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Removes the dossier's photo directory and logs whatever deleteDirectory returns; the result
	 * does not change the flow.
	 */
	private void deletePhoto(final int _dossierID)
	{
		Log.d(TAG, String.format("deletePhoto(%d)", _dossierID));
		final String filePath = HelperFunctions.getStoragePhotoDir(mContext, _dossierID);
		Log.d(TAG, String.format("Delete directory \"%s\" return ...", filePath));
		Log.d(TAG, String.format("... %s", HelperFunctions.deleteDirectory(filePath)));
	}

	/**
	 * Called only after a successful lock; finishes preparing CurrentDossier and decides which
	 * later pages exist.
	 */
	private void initializeDossier()
	{
		Log.d(TAG, "initializeDossier()");

		try
		{
			// Insert current selected dossier inside local database and copy the database...
			databaseHelper.addDossier(PublicMembers.Data.CurrentDossier);
			// The database file is copied after the insert so the copy contains the new dossier.
			HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");
			// Set after addDossier, so the status update targets the row inserted just above; the
			// host is then told to refresh its abort-dossier item.
			setDossierStatus(DossierStatuses.Open);
			if (mCallbacks != null)
				mCallbacks.onDataChanged(FragmentNotifies.SetAbortDossierItem, null);
			// The local database receives the full article list, before the serial-number
			// filtering below shortens the in-memory list.
			databaseHelper.updateArticles(PublicMembers.Data.CurrentDossier.getArticles());

			// If on DEBUG mode or BLUETOOTH_IGNORE mode set proposed serial number in serial number field...
			if (PublicMembers.DEBUG || PublicMembers.BLUETOOTH_IGNORE)
			{
				// This copy runs before updateArticlesStatus, so in these modes an article whose
				// proposed serial is non-empty ends up Ok rather than Warning.
				for (DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles())
					article.setSerialNumber(article.getSerialNumberProposed());
			}

			// Set status to all articles
			updateArticlesStatus(PublicMembers.Data.CurrentDossier.getArticles());

			// Remove in reverse order: removing an element while iterating with forEach gives exception
			for (int i = PublicMembers.Data.CurrentDossier.getArticles().size() - 1; i >= 0; i--)
			{
				Log.d(TAG, String.format("Check read serial for \"%s\" [%s, read serial=%s]",
						PublicMembers.Data.CurrentDossier.getArticles().get(i).getArticleDescription(),
						PublicMembers.Data.CurrentDossier.getArticles().get(i).getSerialNumberProposed(),
						PublicMembers.Data.CurrentDossier.getArticles().get(i).isReadSerial()));
				// Example: articles flagged readSerial true, false, true are visited at indices 2,
				// 1, 0 and only index 1 is removed, leaving two.
				if (!PublicMembers.Data.CurrentDossier.getArticles().get(i).isReadSerial())
				{
					Log.d(TAG, "... removed !!!");
					// Articles without serial number are not included on the list!
					PublicMembers.Data.CurrentDossier.getArticles().remove(i);
				}
			}

			// Set article images
			for (DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles())
				article.setImage(((MainActivity) mContext).getArticleImages().get(article.getFamilyID(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help)));

			// Manage special case (MK0 dossier = remove check installation page!)
			if (PublicMembers.Data.CurrentDossier.isMk0Dossier())
			{
				Log.i(TAG, "Find MK0 Dossier: remove Check Installation page!");
				if (mCallbacks != null)
					mCallbacks.onDataChanged(FragmentNotifies.RemoveCheckInstallationtPage, null);
			}
			else
			{
				Log.i(TAG, "No MK0 Dossier: add Check Installation page!");
				if (mCallbacks != null)
					mCallbacks.onDataChanged(FragmentNotifies.AddCheckInstallationPage, null);
			}

			// Show Attachment page when the dossier has file categories!
			if (!PublicMembers.BLUETOOTH_IGNORE && PublicMembers.Data.CurrentDossier.isHasFileCategories())
			{
				if (mCallbacks != null)
					mCallbacks.onDataChanged(FragmentNotifies.AddAttachmentPage, null);
				// The file-category response then requests installation guides, so both requests
				// run one after the other rather than in parallel.
				getFileCategories();
			}
			else
			{
				if (mCallbacks != null)
					mCallbacks.onDataChanged(FragmentNotifies.RemoveAttachmentPage, null);
				getInstallationGuides();
			}
		}
		catch (Exception ex)
		{
			// A failure after the lock leaves the dossier locked and stored locally, with no
			// message shown to the user.
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * WebService get installation guide list
	 */
	private void getInstallationGuides()
	{
		mWsManagerInstallationGuides = new WsManagerInstallationGuides(mContext, this);
		mWsManagerInstallationGuides.get(
				String.format("%s/%s/%s", PublicMembers.URL.INSTALLATION_GUIDE_REQUEST, PublicMembers.Data.CurrentDossier.getVehicleModelID(), PublicMembers.Language),
				"",
				getResources().getString(R.string.wait),
				getResources().getString(R.string.updating));
	}

	private void getFileCategories()
	{
		// Unlike the guide request, this path uses the dossier id, followed by the language.
		mWsManagerFileCategories = new WsManagerFileCategories(mContext, this);
		mWsManagerFileCategories.get(
				String.format("%s/%s/%s", PublicMembers.URL.FILE_CATEGORY_REQUEST, PublicMembers.Data.CurrentDossier.getId(), PublicMembers.Language),
				"",
				getResources().getString(R.string.wait),
				getResources().getString(R.string.updating));
	}

	/**
	 * Keeps three copies of the status in step: CurrentDossier, the first list entry with the same
	 * id (the adapter refreshes only when one is found), and the local database row for that id.
	 */
	private void setDossierStatus(DossierStatuses value)
	{
		// Set Current Dossier Status
		PublicMembers.Data.CurrentDossier.setDossierStatus(value);

		// Set Dossier Status value on the Dossier List
		for (DossierResponse dossier : PublicMembers.Data.Dossiers)
		{
			if (dossier.getId() == PublicMembers.Data.CurrentDossier.getId())
			{
				dossier.setDossierStatus(PublicMembers.Data.CurrentDossier.getDossierStatus());
				mDossierAdapter.notifyDataSetChanged();
				break;
			}
		}

		// Update local database with new dossier status value
		databaseHelper.updateDossierStatus(PublicMembers.Data.CurrentDossier.getId(), value);
	}

	/**
	 * WebService lock selected dossier
	 */
	private void lockDossier(final String _dossierOrderCode)
	{
		// Builds the JSON body by formatting, for example user 7 and order code A1 give {"UserID":
		// 7, "OrderCode": "A1", "UserDeviceCode": "..."} with the device code filled in.
		final String requestData = String.format("{\"UserID\": %d, \"OrderCode\": \"%s\", \"UserDeviceCode\": \"%s\"}",
				PublicMembers.Data.CurrentUser.getID(),
				_dossierOrderCode,
				HelperFunctions.getUserDeviceCode());

		Log.d(TAG, requestData);
		// Keeping the manager in the field lets onSaveInstanceState abort it and lets the
		// installation-guide step tell that the lock response has arrived.
		mWsManagerLockDossier = new WsManagerLockDossier(mContext, this);
		mWsManagerLockDossier.post(PublicMembers.URL.LOCK_DOSSIER_REQUEST, requestData, getResources().getString(R.string.wait), String.format(getResources().getString(R.string.locking), _dossierOrderCode));
	}

	/**
	 * WebService unlock current dossier
	 */
	private void unlockDossier(final String _dossierOrderCode)
	{
		// Stored before the request so parseResponse_UnlockDossier deletes this dossier's row even
		// though CurrentDossier has changed by then.
		mUnlockedOrderCode = _dossierOrderCode;
		final String requestData = String.format("{\"UserID\": %d, \"OrderCode\": \"%s\", \"UserDeviceCode\": \"%s\"}",
				PublicMembers.Data.CurrentUser.getID(),
				mUnlockedOrderCode,
				HelperFunctions.getUserDeviceCode());

		Log.d(TAG, requestData);
		mWsManagerUnlockDossier = new WsManagerUnlockDossier(mContext, this);
		mWsManagerUnlockDossier.post(PublicMembers.URL.UNLOCK_DOSSIER_REQUEST, requestData, getResources().getString(R.string.wait), String.format(getResources().getString(R.string.unlocking), mUnlockedOrderCode));
	}

	private void parseResponse_InstallationGuides(int resultCode, String rawResponse, String serverResponse)
	{
		// Parses the guide list and, on success, may finish the whole start sequence and move to
		// the next page.
		Log.d(TAG, String.format("parseResponse_InstallationGuides(\"%s\", \"%s\", \"%s\")", resultCode, rawResponse, serverResponse));

		String returnMessage = "";

		try
		{
			switch (WebServiceResults.fromInteger(resultCode))
			{
				case Failed:
					returnMessage = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					returnMessage = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case ServiceError:
					returnMessage = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:
					final Gson gson = new Gson();

					if (!TextUtils.isEmpty(rawResponse))
						PublicMembers.Data.InstallationGuides = new ArrayList<>(Arrays.asList(gson.fromJson(rawResponse, InstallationGuideResponse[].class)));

					if (PublicMembers.DEBUG)
					{
						// In debug mode the order code TEST358 replaces the list with ten
						// generated guides named TEST358 #0 to TEST358 #9.
						if (PublicMembers.Data.CurrentDossier.getOrderCode().equals("TEST358"))
						{
							PublicMembers.Data.InstallationGuides = new ArrayList<>();
							for (int i = 0; i < 10; i++)
							{
								final InstallationGuideResponse debugData = new InstallationGuideResponse(PublicMembers.Data.CurrentDossier.getOrderCode() + " #" + i);
								PublicMembers.Data.InstallationGuides.add(debugData);
							}
						}
					}

					// Only when all managers (ex. FileCategories, InstallationGuides, LockDossier, UnlockDossier) response were successfully managed ...
					if (mWsManagerInstallationGuides == null && mWsManagerLockDossier == null && mWsManagerUnlockDossier == null && mWsManagerFileCategories == null)
					{
						// Update and go to next page.
						if (mCallbacks != null)
						{
							mCallbacks.onDataChanged(FragmentNotifies.UpdateInstallationGuides, null);
							mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null);
						}
					}
					break;
				// NotFound has no case of its own in this switch and falls to the unexpected-error
				// message.
				default:
					returnMessage = getResources().getString(R.string.error_unexpected);
					break;
			}
		}
		catch (Exception e)
		{
			returnMessage = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, e.getMessage());
		}

		// Any failure, including a parsing exception, shows one OK dialog headed by the
		// installation-guide error text.
		if (!TextUtils.isEmpty(returnMessage))
		{
			returnMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_installation_guide_failed), returnMessage);
			MessageBox.Show(mContext, getResources().getString(R.string.error), returnMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}

	private void parseResponse_FileCategories(int resultCode, String rawResponse, String serverResponse)
	{
		Log.d(TAG, String.format("parseResponse_FileCategories(\"%s\", \"%s\", \"%s\")", resultCode, rawResponse, serverResponse));

		String returnMessage = "";

		try
		{
			switch (WebServiceResults.fromInteger(resultCode))
			{
				case Failed:
					returnMessage = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					returnMessage = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case ServiceError:
					returnMessage = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:
					final Gson gson = new Gson();
					if (!TextUtils.isEmpty(rawResponse))
						PublicMembers.Data.CurrentDossier.setFileCategories(new ArrayList<>(Arrays.asList(gson.fromJson(rawResponse, FileCategoryResponse[].class))));
					// Guides are fetched only after categories succeed, so a category failure
					// stops the sequence with the page not advanced.
					getInstallationGuides();
					break;
				case NotFound:
					returnMessage = getResources().getString(R.string.error_ws_dossier_not_found);
					break;
				default:
					returnMessage = getResources().getString(R.string.error_unexpected);
					break;
			}
		}
		catch (Exception e)
		{
			returnMessage = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, e.getMessage());
		}

		if (!TextUtils.isEmpty(returnMessage))
		{
			returnMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_file_categories_failed), returnMessage);
			MessageBox.Show(mContext, getResources().getString(R.string.error), returnMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}

	private void parseResponse_UnlockDossier(int resultCode, String rawResponse, String serverResponse)
	{
		Log.d(TAG, String.format("parseResponse_UnlockDossier(\"%s\", \"%s\", \"%s\")", resultCode, rawResponse, serverResponse));

		String returnMessage = "";

		try
		{
			switch (WebServiceResults.fromInteger(resultCode))
			{
				case Failed:
					returnMessage = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					returnMessage = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case ServiceError:
					returnMessage = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:
					if (PublicMembers.DEBUG)
						Toast.makeText(mContext, "Unlocked Dossier #" + mUnlockedOrderCode, Toast.LENGTH_SHORT).show();
					// Removes the released dossier from the local database and copies the database
					// file again; a failed unlock only shows a message, as the new dossier's lock
					// has already been posted.
					databaseHelper.deleteDossier(mUnlockedOrderCode);
					HelperFunctions.copyDatabase(mContext, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");
					break;
				case NotFound:
					returnMessage = getResources().getString(R.string.error_ws_dossier_not_found);
					break;
				default:
					returnMessage = getResources().getString(R.string.error_unexpected);
					break;
			}
		}
		catch (Exception e)
		{
			returnMessage = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, e.getMessage());
		}

		if (!TextUtils.isEmpty(returnMessage))
		{
			returnMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_unlock_failed), returnMessage);
			MessageBox.Show(mContext, getResources().getString(R.string.error), returnMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}

	private void parseResponse_LockDossier(int resultCode, String rawResponse, String serverResponse)
	{
		Log.d(TAG, String.format("parseResponse_LockDossier(\"%s\", \"%s\", \"%s\")", resultCode, rawResponse, serverResponse));

		// Stays false for every outcome except Success; initializeDossier catches its own
		// exceptions, so it cannot flip this back.
		boolean success = false;
		String returnMessage = "";

		try
		{
			switch (WebServiceResults.fromInteger(resultCode))
			{
				case Failed:
					returnMessage = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					returnMessage = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case ServiceError:
					returnMessage = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:
					success = true;
					if (PublicMembers.DEBUG)
						Toast.makeText(mContext, "Locked Dossier #" + PublicMembers.Data.CurrentDossier.getOrderCode(), Toast.LENGTH_SHORT).show();
					// Success continues the start sequence synchronously within this response
					// handler.
					initializeDossier();
					break;
				case NotFound:
					returnMessage = getResources().getString(R.string.error_ws_dossier_not_found);
					break;
				case Conflict:
					// Conflict means the server reports the dossier as already locked.
					returnMessage = getResources().getString(R.string.error_ws_dossier_locked);
					break;
				default:
					returnMessage = getResources().getString(R.string.error_unexpected);
					break;
			}
		}
		catch (Exception e)
		{
			returnMessage = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, e.getMessage());
		}

		// Clearing the current dossier makes its order code empty, so the next Next click calls
		// startDossier directly without the change warnings.
		if (!success)
			PublicMembers.Data.CurrentDossier.clear();

		if (!TextUtils.isEmpty(returnMessage))
		{
			returnMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_lock_failed), returnMessage);
			MessageBox.Show(mContext, getResources().getString(R.string.error), returnMessage, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}

	/**
	 * Marks an article Warning only when it needs a serial read and has no serial yet, otherwise
	 * Ok; for example readSerial true with an empty serial gives Warning, readSerial false gives
	 * Ok. Returns false only if an exception was caught.
	 */
	private boolean updateArticlesStatus(List<DossierArticleResponse> articles)
	{
		Log.d(TAG, "updateArticlesStatus(...)");
		try
		{
			for (DossierArticleResponse article : articles)
				article.setArticleStatus(article.isReadSerial() && TextUtils.isEmpty(article.getSerialNumber()) ? ArticleStatuses.Warning : ArticleStatuses.Ok);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * True as soon as any dossier in the shared list is selected; sent to the host under the key
	 * ENABLED to enable the Next button.
	 */
	public boolean enableNext()
	{
		boolean result = false;

		for (DossierResponse item : PublicMembers.Data.Dossiers)
		{
			if (item.isSelected())
			{
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onInstallationGuides(int resultCode, String rawResponse, String serverResponse)
	{
		// Each response handler nulls its manager before parsing so the all-null check in the
		// guide response counts this request as finished.
		mWsManagerInstallationGuides = null;
		parseResponse_InstallationGuides(resultCode, rawResponse, serverResponse);
	}

	@Override
	public void onFileCategories(int resultCode, String rawResponse, String serverResponse)
	{
		mWsManagerFileCategories = null;
		parseResponse_FileCategories(resultCode, rawResponse, serverResponse);
	}

	@Override
	public void onUnlockDossier(int resultCode, String rawResponse, String serverResponse)
	{
		mWsManagerUnlockDossier = null;
		parseResponse_UnlockDossier(resultCode, rawResponse, serverResponse);
	}

	@Override
	public void onLockDossier(int resultCode, String rawResponse, String serverResponse)
	{
		mWsManagerLockDossier = null;
		parseResponse_LockDossier(resultCode, rawResponse, serverResponse);
	}

	@Override
	public void onNextClicked()
	{
		// Next never advances directly; checkForDataChanged decides between starting a dossier,
		// asking for confirmation or moving on.
		super.onNextClicked();
		checkForDataChanged();
	}

	@Override
	public void onBackClicked()
	{
		super.onBackClicked();
		// Going back changes no dossier state.
		if (mCallbacks != null)
			mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null);
	}
}
