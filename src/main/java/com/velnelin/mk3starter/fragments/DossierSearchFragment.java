/*
 * Drives one wizard page where the user enters an order code, a VIN and a plate, by typing or by
 * barcode scan, and searches the server for matching dossiers. Text watchers copy each field into
 * the shared "Changed" values in PublicMembers.Data. Pressing Enter or Next runs
 * checkForDataChanged, which either starts a search, asks the user to confirm a changed search, or
 * moves on to the next page. getDossiers first unlocks the current dossier on the server, then
 * clears the shared state, commits the "Changed" values as the searched ones and posts them as
 * JSON. onDossiers parses the reply into PublicMembers.Data.Dossiers and advances the wizard. A
 * search that is still pending when state is saved is flagged in the bundle and started again in
 * onStart.
 */
package com.velnelin.mk3starter.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WsManagerDossiers;
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.enums.ArticleStatuses;
import com.velnelin.mk3starter.enums.DossierSearchingTypes;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerDossiers;
import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Interfaccia grafica per scegliere il tipo di ricerca
 * identificativo, targa, telaio.
 */
public class DossierSearchFragment extends GenericFragment implements IWsManagerDossiers, IWsManagerUnlockDossier {

	private static final String TAG = "DossierSearchFragment";

	// UI references.
	private Context mContext = null;
	/**
	 * Set in onAttach and cleared in onDetach; every use checks for null, so page notifications
	 * are skipped while the fragment is detached.
	 */
	private IFragmentCallbacks mCallbacks = null;
	private EditText edtCode = null;
	private EditText edtVIN = null;
	private EditText edtPlate = null;
	private ImageButton btnScan = null;
	private ImageButton btnScanVIN = null;
	/**
	 * Carried across recreation under the bundle key REQUEST_INTERRUPTED: written in
	 * onSaveInstanceState, read back in onCreateView and consumed, then reset, in onStart.
	 */
	private boolean mRequestInterrupted = false;

	/**
	 * Holds the search request only while it is outstanding: getDossiers creates it and onDossiers
	 * sets it back to null, so onSaveInstanceState aborts only a request that is still open.
	 */
	private WsManagerDossiers mWsManagerDossiers = null;
	private WsManagerUnlockDossier mWsManagerUnlockDossier = null;

	/**
	 * Created in each onStart; used only to delete the locally stored dossier when the user
	 * confirms a new search.
	 */
	private DatabaseHelper databaseHelper = null;
	// this order code must be unlocked
	private String unlockedOrder = "";

	// Searching Items
	private final SparseArray<String> mSearchingItems = new SparseArray<String>();

	/**
	 * Default ctor.
	 */
	public DossierSearchFragment () {
		Log.d(TAG, "DossierSearchFragment()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView(...)");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.fragment_dossier_search, container, false);

		mContext = getActivity();

		edtCode = (EditText) view.findViewById(R.id.edtCode);
		btnScan = (ImageButton) view.findViewById(R.id.btnScan);

		edtVIN = (EditText) view.findViewById(R.id.edtVIN);
		btnScanVIN = (ImageButton) view.findViewById(R.id.btnScanVIN);

		edtPlate = (EditText) view.findViewById(R.id.edtPlate);

		// Tutti i campi dovranno essere scritti in maisucolo
		edtCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		// Each filter runs on typed text and also on setText, so a scanned VIN is uppercased and
		// cut to PublicMembers.VIN_LENGTH characters.
		edtVIN.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(PublicMembers.VIN_LENGTH)});
		edtPlate.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(PublicMembers.MAX_PLATE_LENGTH)});

		// Disable button if no camera
		btnScan.setEnabled(HelperFunctions.checkCameraHardware(mContext));
		// Both scan buttons are disabled without a camera; startScan still catches
		// ActivityNotFoundException in case the scanner activity cannot start.
		btnScanVIN.setEnabled(HelperFunctions.checkCameraHardware(mContext));

        // The flag is restored here and acted on in onStart, once the listeners and shared data
        // are in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REQUEST_INTERRUPTED")) { mRequestInterrupted = savedInstanceState.getBoolean("REQUEST_INTERRUPTED"); }
        }

		return view;
	}

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // The watchers are added before restoreData, so its setText calls fire them, write the
        // same values back into Data and send EnableNext. onStop removes only the watchers; the
        // key and click listeners are replaced by the setOn calls on the next start.
        edtCode.addTextChangedListener(edtCode_onTextChange);
        edtVIN.addTextChangedListener(edtVIN_onTextChange);
        edtPlate.addTextChangedListener(edtPlate_onTextChange);
        edtCode.setOnKeyListener(onKeyListener);
        edtVIN.setOnKeyListener(onKeyListener);
        edtPlate.setOnKeyListener(onKeyListener);
        btnScan.setOnClickListener(onButtonClick);
        btnScanVIN.setOnClickListener(onButtonClick);

		// A new helper is created on every start.
		databaseHelper = new DatabaseHelper(mContext.getApplicationContext());

		restoreData();

		if (mCallbacks != null) {
			Bundle data = new Bundle();
			// Tells the host whether Next may be enabled; enableNext currently always returns
			// true.
			data.putBoolean("ENABLED", enableNext());
			mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
		}

        // se il webservice era in esecuzione durante un orientamento riaccodo la richiesta
        if (mRequestInterrupted) {
            if (PublicMembers.DEBUG) { Toast.makeText(mContext, "Restart WS Dossiers Request!!!", Toast.LENGTH_SHORT).show(); }
            mRequestInterrupted = false;
            // Restarts the search from the committed "Changed" values kept in PublicMembers.Data,
            // so no field input is lost across the recreation.
            getDossiers();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        edtCode.removeTextChangedListener(edtCode_onTextChange);
        edtVIN.removeTextChangedListener(edtVIN_onTextChange);
        edtPlate.removeTextChangedListener(edtPlate_onTextChange);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated(...)");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState(...)");
        // Both requests are aborted before the search manager is asked whether its request was
        // interrupted, so the saved flag reflects that abort. Only the search is flagged; an
        // aborted unlock is not resent.
        if (mWsManagerDossiers != null) mWsManagerDossiers.abort();
        if (mWsManagerUnlockDossier != null) mWsManagerUnlockDossier.abort();
		mRequestInterrupted = mWsManagerDossiers != null && mWsManagerDossiers.isRequestInterrupted();
        outState.putBoolean("REQUEST_INTERRUPTED", mRequestInterrupted);
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach()");
		super.onAttach(activity);
		if (!(activity instanceof IFragmentCallbacks)) {
			// Fails fast on attach, because page navigation depends on the host activity's
			// callbacks.
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}
		mCallbacks = (IFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach()");
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, intent != null ? intent.toString() : "NULL"));

		// startScan puts the button id in EXTRA_DATA and the scanner returns it, so a single
		// request code serves both scan buttons.
		if (requestCode == PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				int viewId = intent.getIntExtra("EXTRA_DATA", -1);
				if (PublicMembers.DEBUG) { Toast.makeText(mContext, "Content:" + contents + " Format:" + format + " EXTRA_DATA:" + viewId, Toast.LENGTH_LONG).show(); }
				// The returned id picks the field: btnScanVIN fills edtVIN, and so on. Any other
				// id, including the default -1, is ignored. setText passes through the field's
				// filters and, while the watchers are attached, updates the shared "Changed"
				// value.
				switch (viewId) {
					case R.id.btnScan:
						edtCode.setText(contents);
						break;
					case R.id.btnScanVIN:
						edtVIN.setText(contents);
						break;
				}
			}
		}
	}

	/**
	 * Start barcode scan
	 */
	private void startScan(int viewId) {

		Log.d(TAG, "startScan()");

		try {
			// An explicit intent to the embedded scanner activity; the extras tune its behaviour
			// and echo viewId back in the result.
			Intent intent = new Intent(mContext, CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "SCAN_MODE");
			intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
			intent.putExtra("PROMPT_MESSAGE", getResources().getString(R.string.scan_message));
			intent.putExtra("EXTRA_DATA", viewId);
			startActivityForResult(intent, PublicMembers.REQUEST_CODE_FOR_CAPTURE_ACTIVITY);
		}
		catch (ActivityNotFoundException e) { Log.e(TAG, "Scanner not found!"); }
	}

	private void restoreData() {
		Log.d(TAG, "restoreData()");

		// Fills the fields from the uncommitted "Changed" values, so edits made since the last
		// search survive a recreation.
		if (edtCode != null) { edtCode.setText(PublicMembers.Data.SearchedOrderCodeChanged); }
		if (edtPlate != null) { edtPlate.setText(PublicMembers.Data.SearchedPlateChanged); }
		if (edtVIN != null) { edtVIN.setText(PublicMembers.Data.SearchedVINChanged); }
	}

	/**
	 * CallBack per esplorare la risposta alla richiesta della lista di tutti i dossiers
	 */
	private void parseResponse_Dossiers(final int result, final String response, final String details) {

		Log.d(TAG, String.format("parseResponse_Dossiers(\"%s\", \"%s\", \"%s\")", result, response, details));

		String message = "";

		try {
			// Maps the integer result from the web service manager to an enum case; a value
			// outside the known cases falls to default.
			switch (WebServiceResults.fromInteger(result)) {
				case Failed:
					message = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					message = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case NotFound:
					message = getResources().getString(R.string.error_ws_no_dossiers);
					// NotFound shows its own info box and returns at once, so the generic
					// search-failed error box below is skipped.
					MessageBox.Show(
							mContext,
							getResources().getString(R.string.title),
							message,
							true,
							MessageBox.Types.OkOnly,
							MessageBox.Styles.Info);
					return;
				case ServiceError:
					message = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:

					// Estraggo la lista di tutti i Dossiers e li salvo nella lista della variabile singleton
					Gson gson = new Gson();
					// The fixed-size list from Arrays.asList is copied into an ArrayList so that
					// the later clear() in getDossiers works. A null response makes Gson return
					// null, Arrays.asList then throws, and the catch reports an unexpected error.
					PublicMembers.Data.Dossiers = new ArrayList<DossierResponse>(Arrays.asList(gson.fromJson(response, DossierResponse[].class)));
					for (DossierResponse dossier : PublicMembers.Data.Dossiers) {
						// A dossier without a description shows its vehicle code ID as text
						// instead; an ID of 42 becomes "42".
						if (TextUtils.isEmpty(dossier.getVehicleCodeDescription())) { dossier.setVehicleCodeDescription(String.valueOf(dossier.getVehicleCodeID())); }
					}

					// Non ho nessun dossier selezionato al momento
					PublicMembers.Data.CurrentDossier.clear();

					// An empty array leaves message empty, so only this info box appears and the
					// page stays put.
					if (PublicMembers.Data.Dossiers.size() == 0) {
						// Nessun dossier trovato.
                        MessageBox.Show(
                                mContext,
                                getResources().getString(R.string.info),
                                getResources().getString(R.string.error_ws_dossier_not_found),
                                true,
                                MessageBox.Types.OkOnly,
                                MessageBox.Styles.Info);
                    }
                    else {
						// Se c'è n'è soltanto uno imposto e setto il corrente dossier
						if (PublicMembers.Data.Dossiers.size() == 1) { PublicMembers.Data.Dossiers.get(0).setSelected(true); }

						// Resetto il messaggio di errore
						message = "";

						// Esco dalla tastiera
						HelperFunctions.hideKeyboard(mContext);

						// Passalla pagina successiva del wizard
						if (mCallbacks != null) { mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null); }
					}
					break;
				default:
					// Errore: il server ha risposto con un non meglio specificato errore
					message = getResources().getString(R.string.error_unexpected);
					break;
			}
		}
		catch (Exception ex) {
			// Any exception in parsing, for example malformed JSON, is shown to the user as an
			// unexpected error.
			message = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, ex.getMessage());
		}

		if (!TextUtils.isEmpty(message)) {
			// The error box puts the search-failed heading and the detail text apart with a blank
			// line.
			String msg = String.format("%s\n\n%s", getResources().getString(R.string.error_search_failed), message);
			MessageBox.Show(mContext, getResources().getString(R.string.error), msg, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}


	/**
	 * CallBack per esplorare la risposta alla richiesta di sblocco di un dossier
	 */
	private void parseResponse_UnlockDossier(final int result, final String response, final String details) {

		Log.d(TAG, String.format("parseResponse_UnlockDossier(\"%s\", \"%s\", \"%s\")", result, response, details));

		String message = "";

		try {
			// Unlike in the search, NotFound here counts as an error and produces the
			// unlock-failed box.
			switch (WebServiceResults.fromInteger(result)) {
				case Failed:
					message = getResources().getString(R.string.error_ws_request_failed);
					break;
				case Unauthorized:
					message = getResources().getString(R.string.error_ws_unauthorized);
					break;
				case NotFound:
					message = getResources().getString(R.string.error_ws_dossier_not_found);
					break;
				case ServiceError:
					message = getResources().getString(R.string.error_ws_service_error);
					break;
				case Success:
					// A successful unlock is silent apart from the debug toast.
					if (PublicMembers.DEBUG) { Toast.makeText(mContext, "Unlocked Dossier #" + unlockedOrder, Toast.LENGTH_SHORT).show(); }
					break;
				default:
					// Errore: il server ha risposto con un non meglio specificato errore
					message = getResources().getString(R.string.error_unexpected);
					break;
			}
		} catch (Exception ex) {
			message = getResources().getString(R.string.error_unexpected);
			Log.e(TAG, ex.getMessage());
		}

		if (!TextUtils.isEmpty(message)) {
			String msg = String.format("%s\n\n%s", getResources().getString(R.string.error_unlock_failed), message);
			MessageBox.Show(mContext, getResources().getString(R.string.error), msg, true, MessageBox.Types.OkOnly, MessageBox.Styles.Error);
			Log.e(TAG, "Failed");
		}
	}

// -------------------------------------------------------------------------------------
// PROPERTIES
// -------------------------------------------------------------------------------------

	private final TextWatcher edtCode_onTextChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable strNewValue) {
			// The raw field text goes into the shared "Changed" value, and the host is then told
			// again whether Next is enabled. The VIN and plate watchers below follow the same
			// pattern.
			PublicMembers.Data.SearchedOrderCodeChanged = strNewValue.toString();
			if (mCallbacks != null) {
				Bundle data = new Bundle();
				data.putBoolean("ENABLED", enableNext());
				mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
			}
		}
	};

	private final TextWatcher edtVIN_onTextChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable strNewValue) {
			// Stores the VIN edit as SearchedVINChanged, which checkForDataChanged later compares
			// against SearchedVIN.
			PublicMembers.Data.SearchedVINChanged = strNewValue.toString();
			if (mCallbacks != null) {
				Bundle data = new Bundle();
				data.putBoolean("ENABLED", enableNext());
				mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
			}
		}
	};

	private final TextWatcher edtPlate_onTextChange = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable strNewValue) {
			// Stores the plate edit as SearchedPlateChanged, which checkForDataChanged later
			// compares against SearchedPlate.
			PublicMembers.Data.SearchedPlateChanged = strNewValue.toString();
			if (mCallbacks != null) {
				Bundle data = new Bundle();
				data.putBoolean("ENABLED", enableNext());
				mCallbacks.onDataChanged(FragmentNotifies.EnableNext, data);
			}
		}
	};


	private final View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View view) {
			// Passes the button's own id to startScan, so onActivityResult can route the scanned
			// text back to the matching field.
			switch (view.getId()) {
				case R.id.btnScan:
					startScan(R.id.btnScan);
					break;
				case R.id.btnScanVIN:
					startScan(R.id.btnScanVIN);
					break;
			}
		}
	};

	/*
		Al rilascio del tasto ENTER nei campi di ricerca controllo se i dati sono cambiati
	 */
	private final View.OnKeyListener onKeyListener= new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
				case R.id.edtCode:
				case R.id.edtPlate:
				case R.id.edtVIN:
					// Reacts only on key up, so one Enter press runs a single check. Returning
					// false lets the EditText still handle the key as usual.
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) { checkForDataChanged(); }
					break;
			}
			return false;
		}
	};

    private final DialogInterface.OnClickListener onMessageBoxChooseSearchingTypeClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // The dialog position is turned into a search type through mSearchingItems.keyAt, so
            // the dialog items must be listed in the same order as the array's keys.
            PublicMembers.Data.DossierSearchingType = DossierSearchingTypes.fromInteger(mSearchingItems.keyAt(which));
            getDossiers();
        }
    };

	private final DialogInterface.OnClickListener onMessageBoxDataChangedClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Yes leads to a second warning that local data will be lost; any other button keeps
			// the loaded dossiers and moves to the next page.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				MessageBox.Show(mContext,
						getResources().getString(R.string.warning),
						getResources().getString(R.string.search_dossier_warning),
						true,
						MessageBox.Types.YesNo,
						MessageBox.Styles.Warning,
						onMessageBoxSearchWarningClick);
			}
			else {
				// Esco dalla tastiera
				HelperFunctions.hideKeyboard(mContext);
				// Passaz alla pagina successiva del wizard
				if (mCallbacks != null) { mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null); }
			}
		}
	};

	private final DialogInterface.OnClickListener onMessageBoxSearchWarningClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Deletes the local copy while CurrentDossier still holds its order code.
				// getDossiers then unlocks that order and clears CurrentDossier, so this order of
				// calls matters.
				databaseHelper.deleteDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
				getDossiers();
			}
		}
	};

// -------------------------------------------------------------------------------------
// METODI PRIVATI
// -------------------------------------------------------------------------------------

	/**
	 * Send Search request to server
	 */
	private void getDossiers() {

		Log.d(TAG, "searchDossier()");

		try {

			// Se il dossier in memoria era un dossier bloccato sul server per l'utente corrente
			// lo sblocco
			if (!TextUtils.isEmpty(PublicMembers.Data.CurrentDossier.getOrderCode())) { unlockDossier(PublicMembers.Data.CurrentDossier.getOrderCode()); }

			// Reset current dossier
			PublicMembers.Data.CurrentDossier.clear();
			PublicMembers.Data.Dossiers.clear();

			// Salvo i valori della ricerca corrente
			PublicMembers.Data.SearchedOrderCode = PublicMembers.Data.SearchedOrderCodeChanged;
			PublicMembers.Data.SearchedPlate = PublicMembers.Data.SearchedPlateChanged;
			PublicMembers.Data.SearchedVIN = PublicMembers.Data.SearchedVINChanged;

			// Costruisco la richiesta via http (i valori inseriti dall'utente vengono serializzati come JSON)
			JsonObject request = new JsonObject();
			request.addProperty("UserID", PublicMembers.Data.CurrentUser.getID());
			request.addProperty("OrderCode", PublicMembers.Data.SearchedOrderCode);
			request.addProperty("NumPlate", PublicMembers.Data.SearchedPlate);
			request.addProperty("VIN", PublicMembers.Data.SearchedVIN);
			String postBody = request.toString();
			Log.d(TAG, postBody);

			// Server Dossiers WebService
			mWsManagerDossiers = new WsManagerDossiers(mContext, this);
			mWsManagerDossiers.post(
					PublicMembers.URL.ORDER_REQUEST,
					postBody,
					getResources().getString(R.string.wait),
					getResources().getString(R.string.searching));
		}
		catch (Exception ex) {
			// Failures while building or sending the request are only logged, and no message
			// reaches the user.
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Check for code data changed
	 */
	private void checkForDataChanged() {

		Log.d(TAG, "checkForDataChanged()");

		try {

			Log.d(TAG, "------- OrderCode = "+PublicMembers.Data.CurrentDossier.getOrderCode());

			// Non ci sono dossier dalla ricerca precedente
			// quindi li cerco dai dati inseriti dall'utente
			if (PublicMembers.Data.Dossiers.size() == 0) {
				// Dossiers not loaded
				getDossiers();
				return;
			}

			// Se l'utente ha cambiato l'identificativo della ricerca l'app mostra un messaggio di warning
			// avvisando l'utente che, continuando, tutti i dati dell'ordine caricato in locale andranno persi.
			boolean dataChanged = !(PublicMembers.Data.SearchedOrderCodeChanged.equals(PublicMembers.Data.SearchedOrderCode) &&
					PublicMembers.Data.SearchedPlateChanged.equals(PublicMembers.Data.SearchedPlate) &&
					PublicMembers.Data.SearchedVINChanged.equals(PublicMembers.Data.SearchedVIN));
			if (dataChanged) {
				MessageBox.Show(mContext,
						getResources().getString(R.string.warning),
						getResources().getString(R.string.search_dossier_data_changed),
						true,
						MessageBox.Types.YesNo,
						MessageBox.Styles.Warning,
						onMessageBoxDataChangedClick);
			}
			else {
				// Esco dalla tastiera
				HelperFunctions.hideKeyboard(mContext);
				// Passa alla pagina successiva del wizard
				if (mCallbacks != null) { mCallbacks.onDataChanged(FragmentNotifies.GoToNextPage, null); }
			}
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Marks each article Warning when it needs a serial number but has none, and Ok otherwise.
	 * Returns false on an exception, in which case the items before the failure are already
	 * updated.
	 */
	private boolean updateArticlesStatus(List<DossierArticleResponse> articles) {

		Log.d(TAG, "updateArticlesStatus(...)");

		try {
			for (DossierArticleResponse item : articles) {
				ArticleStatuses status = ArticleStatuses.Ok;
				if (item.isReadSerial() && TextUtils.isEmpty(item.getSerialNumber())) { status = ArticleStatuses.Warning; }
				item.setArticleStatus(status);
			}
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Unlock a dossier/order
	 */
	private void unlockDossier(String orderCode) {

		// Kept so the success toast can name the unlocked order.
		unlockedOrder = orderCode;

		// The body is assembled with a format string, with the user ID, order code and device code
		// inserted as they are.
		String postBody = String.format(
				"{\"UserID\": %d, \"OrderCode\": \"%s\", \"UserDeviceCode\": \"%s\"}",
				PublicMembers.Data.CurrentUser.getID(),
				orderCode,
				HelperFunctions.getUserDeviceCode());
		Log.d(TAG, postBody);


		mWsManagerUnlockDossier = new WsManagerUnlockDossier(mContext, this);
		mWsManagerUnlockDossier.post(
				PublicMembers.URL.UNLOCK_DOSSIER_REQUEST,
				postBody,
				getResources().getString(R.string.wait),
				String.format(getResources().getString(R.string.unlocking), orderCode));
	}

// -------------------------------------------------------------------------------------
// PUBLIC EVENT
// -------------------------------------------------------------------------------------

	@Override
	public void onDossiers(final int result, final String response, final String details) {
		// Cleared before parsing, so a later onSaveInstanceState neither aborts a finished request
		// nor flags it as interrupted.
		mWsManagerDossiers = null;
		parseResponse_Dossiers(result, response, details);
	}

	@Override
	public void onUnlockDossier(final int result, final String response, final String details) {
		// Cleared for the same reason as the search manager.
		mWsManagerUnlockDossier = null;
		parseResponse_UnlockDossier(result, response, details);
	}

// -------------------------------------------------------------------------------------
// PUBBLIC INTERFACE
// -------------------------------------------------------------------------------------

	/**
	 * Sovrascrive il metodo onNextClicked di GenericFragment
	 * e esegue una ricerca online se i codici dell'ordine sono cambiati rispetto all'ultima ricerca.
	 */
	@Override
	public void onNextClicked() {
		super.onNextClicked();
		// Next uses the same decision path as Enter: search, confirm a changed search, or advance.
		checkForDataChanged();
	}

	@Override
	public void onBackClicked() {
		super.onBackClicked();
		// Back only asks the host for the previous page; no request is aborted here.
		if (mCallbacks != null) { mCallbacks.onDataChanged(FragmentNotifies.GoToPreviousPage, null); }
	}

	/**
	 * Always true, so the host keeps Next enabled on this page whatever the fields contain.
	 */
	public boolean enableNext() {
		return true;
	}

}
