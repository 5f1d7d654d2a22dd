/*
 * Runs a step-by-step wizard inside one activity. A WizardManager holds the ordered list of page
 * types and the current index, and navigatePage swaps in a new fragment for a page type, tagged
 * with that type's name, then sets up the Prev/Next bar. Fragments report back through
 * onDataChanged, which grows or trims the page list by installation mode or user choice and moves
 * forward or back. Two web-service managers run requests: an article-code download on the first
 * start, stored in the local database, and an unlock of the current dossier posted before
 * aborting, going to the main menu or logging out. Shared wizard data lives in PublicMembers.Data,
 * while the page list, current index and first-request flag survive recreation through the
 * saved-state bundle.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.DrawerAdapter;
import com.velnelin.mk3starter.classes.DrawerItem;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WizardManager;
import com.velnelin.mk3starter.classes.WsManagerArticles;
import com.velnelin.mk3starter.classes.WsManagerUnlockDossier;
import com.velnelin.mk3starter.classes.json.model.ArticleCodeResponse;
import com.velnelin.mk3starter.enums.ArticleFamilies;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.PageTypes;
import com.velnelin.mk3starter.enums.WebServiceResults;
import com.velnelin.mk3starter.fragments.ArticlesFragment;
import com.velnelin.mk3starter.fragments.BluetoothSampleFragment;
import com.velnelin.mk3starter.fragments.CheckInstallationFragment;
import com.velnelin.mk3starter.fragments.DossierAttachmentsFragment;
import com.velnelin.mk3starter.fragments.DossierSearchFragment;
import com.velnelin.mk3starter.fragments.DossierSelectionFragment;
import com.velnelin.mk3starter.fragments.EndFragment;
import com.velnelin.mk3starter.fragments.GenericFragment;
import com.velnelin.mk3starter.fragments.HomeFragment;
import com.velnelin.mk3starter.fragments.InstallationModeFragment;
import com.velnelin.mk3starter.fragments.MyDossiersFragment;
import com.velnelin.mk3starter.fragments.Sample1Fragment;
import com.velnelin.mk3starter.fragments.VehicleIdentificationFragment;
import com.velnelin.mk3starter.fragments.VehicleSelectionFragment;
import com.velnelin.mk3starter.fragments.VehicleSummaryFragment;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;
import com.velnelin.mk3starter.interfaces.IWsManagerArticles;
import com.velnelin.mk3starter.interfaces.IWsManagerUnlockDossier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the callback target for three interfaces: fragments call onDataChanged, and the two
 * web-service managers, which get this activity in their constructors, call onArticles and
 * onUnlockDossier.
 */
public class MainActivity extends Activity implements IFragmentCallbacks, IWsManagerArticles, IWsManagerUnlockDossier
{
    // ==========================================================================
    // Private Constants
    // ==========================================================================
    private static final String TAG = "MainActivity";
    /**
     * Window in milliseconds for the second back press. With a first press at 10000, a press at
     * 11500 exits because 10000 + 2000 > 11500, while a press at 12500 shows the toast again and
     * restarts the window.
     */
    private static final int EXIT_PERIOD = 2000;

    // ==========================================================================
    // Fields
    // ==========================================================================
    private Button btnNext = null;
    private Button btnPrev = null;
    /**
     * Bar holding Prev and Next; updateBottomBar hides it while the wizard index is -1.
     */
    private LinearLayout llyButtonBar = null;
    private TextView txtInstallGuideCounter = null;

    /**
     * Single owner of the page order and current index; clear() empties it on restart, main menu
     * and logout, and onCreate rebuilds it from the saved "PAGES" list after recreation.
     */
    private final WizardManager mWizardManager = new WizardManager();

    /**
     * Starts at 0, so the first back press always falls outside the window and only shows the hint
     * toast.
     */
    private long mBackPressedTime = 0;
    /**
     * Set true by onUserInteraction and reset in onPause, so after a pause it stays false until
     * the user touches the screen again; read through the public getter below.
     */
    private boolean mUserIsInteracting = false;

    public boolean isUserIsInteracting()
    {
        return mUserIsInteracting;
    }

    /**
     * A new helper is created in every onStart and closed in every onStop, so database work is
     * only meant to run between those two calls.
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * True until the article request has been sent once; saved as FIRST_REQUEST so a recreated
     * activity knows whether to send it.
     */
    private boolean mFirstRequest = true;
    /**
     * Set in onSaveInstanceState when the aborted article manager reports an interrupted request,
     * and cleared in onStart when the request is sent again.
     */
    private boolean mRequestInterrupted = false;
    /**
     * Set to this activity in onCreate and used as the context for dialogs, toasts and the
     * web-service managers.
     */
    private Context mContext = null;
    /**
     * Article-family bitmaps keyed by ArticleFamilies values; refilled in each onStart, and put
     * replaces existing keys, so repeated starts keep one bitmap per family.
     */
    private final SparseArray<Bitmap> mArticleImages = new SparseArray<>();

    public SparseArray<Bitmap> getArticleImages()
    {
        return mArticleImages;
    }

    /**
     * Non-null only while a request is pending: each getter call creates a manager and the
     * matching callback nulls it before parsing, which lets onSaveInstanceState abort just the
     * requests still running.
     */
    private WsManagerArticles mWsManagerArticles = null;
    private WsManagerUnlockDossier mWsManagerUnlockDossier = null;
    /**
     * Order code of the last unlock request; the response handler deletes the local dossier by
     * this copy instead of reading CurrentDossier again, which restart resets right after sending
     * the request.
     */
    private String mUnlockedOrderCode = "";
    /**
     * Set by the confirmation dialogs just before unlockDossier; once the unlock response is
     * handled, parseResponse_UnlockDossier uses them to leave through logout or mainMenu, whatever
     * the result.
     */
    private boolean mLoggingOut = false;
    private boolean mGoToMainMenu = false;

    // Drawer
    private DrawerLayout drawerLayout = null;
    private ListView lstDrawer = null;
    /**
     * Stays null if setDrawer throws before building it, which is why every use is guarded by a
     * null check.
     */
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Indexed by DrawerItems ordinal, so the add order in setDrawer must match the enum order.
     */
    private List<DrawerItem> mDrawerItems = null;
    private DrawerAdapter mDrawerAdapter = null;

    // ==========================================================================
    // Listeners
    // ==========================================================================
    private final View.OnClickListener onButtonClick = (view) ->
    {
        int viewId = view.getId();

        if (viewId == R.id.btnNext)
        {
            // Index must lie below count before the current page is looked up.
            if (mWizardManager.getCurrentPageIndex() < mWizardManager.count())
            {
                try
                {
                    // A failed lookup, a failed cast to GenericFragment or an error inside the
                    // fragment's handler is logged and swallowed, so a click cannot crash the
                    // activity.
                    GenericFragment currFragment = (GenericFragment) getFragmentManager().findFragmentByTag(mWizardManager.getCurrentPage().toString());

                    if (currFragment != null)
                        currFragment.onNextClicked();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, ex.getMessage());
                }
            }
        }
        else if (viewId == R.id.btnPrev)
        {
            // Index -1 means no page is current, so nothing is looked up.
            if (mWizardManager.getCurrentPageIndex() >= 0)
            {
                try
                {
                    GenericFragment currFragment = (GenericFragment) getFragmentManager().findFragmentByTag(mWizardManager.getCurrentPage().toString());

                    if (currFragment != null)
                        currFragment.onBackClicked();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, ex.getMessage());
                }
            }
        }
    };

    /**
     * Yes first marks the logout and then sends the unlock; logout itself runs only after the
     * unlock response has been handled.
     */
    private final DialogInterface.OnClickListener onMessageBoxLogoutClick = (dialog, which) ->
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            mLoggingOut = true;
            unlockDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
        }
    };

    /**
     * Same pattern as logout: Yes sets the flag and unlocks, and mainMenu runs from the unlock
     * response handler.
     */
    private final DialogInterface.OnClickListener onMessageBoxGoToMainMenuClick = (dialog, which) ->
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                mGoToMainMenu = true;
                unlockDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
            }
        }
    };

    /**
     * Restart runs only on Yes; restart itself unlocks the open dossier.
     */
    private final DialogInterface.OnClickListener onMessageBoxRestartClick = (dialog, which) ->
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
            restart();
    };

    /**
     * which is the index of the chosen row in the list dialog, built in InstallationGuides order,
     * so it indexes that list directly.
     */
    private final DialogInterface.OnClickListener onMessageBoxInstallGuideClick = (dialog, which) ->
    {
        showInstallGuide(which);
    };


    // ==========================================================================
    // Override Methods
    // ==========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate(...)");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;

        setTitle(HelperFunctions.getTitle(this));
        Log.d(TAG, "INSTALLATION_MODE = " + String.valueOf(PublicMembers.Data.InstallationMode));

        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        llyButtonBar = (LinearLayout) findViewById(R.id.llyButtonBar);
        txtInstallGuideCounter = (TextView) findViewById(R.id.txtInstallGuideCounter);

        // Drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lstDrawer = (ListView) findViewById(R.id.lstDrawer);
        // Must run before the restore branch below, because setAbortDossierItem writes into the
        // drawer items built here.
        setDrawer();

        // On recreation the page list, index and request flag come from the bundle; the fragment
        // shown is not replaced here, as the activity's fragment manager restores it during
        // super.onCreate.
        if (savedInstanceState != null)
        {
            if (
                    savedInstanceState.containsKey("PAGES") == true
                            && savedInstanceState != null)
            {
                // Each page was saved as its PageTypes integer value and is converted back with
                // fromInteger, keeping the saved order.
                ArrayList<Integer> pages = savedInstanceState.getIntegerArrayList("PAGES");

                for (int value : pages)
                {
                    mWizardManager.addPage(PageTypes.fromInteger(value));
                }
            }

            // Restored after the pages so the index points into the rebuilt list.
            if (savedInstanceState.containsKey("CURRENT_PAGE") == true)
                mWizardManager.setCurrentPageIndex(savedInstanceState.getInt("CURRENT_PAGE"));

            if (savedInstanceState.containsKey("FIRST_REQUEST") == true)
                mFirstRequest = savedInstanceState.getBoolean("FIRST_REQUEST");

            // The counter is enabled only when at least one installation guide exists and shows
            // that count.
            txtInstallGuideCounter.setEnabled(PublicMembers.Data.InstallationGuides.size() > 0);
            txtInstallGuideCounter.setText(String.valueOf(PublicMembers.Data.InstallationGuides.size()));

            setAbortDossierItem(PublicMembers.Data.CurrentDossier.getOrderCode());
        }
        else
        {
            // Fresh start: initPages leaves only Welcome in the list, and navigatePage shows it.
            initPages();
            navigatePage(mWizardManager.getCurrentPage(), true);
        }

        // Debug builds keep the screen on; onDestroy turns it back off.
        if (PublicMembers.DEBUG)
            HelperFunctions.keepScreenOn(this, true);

        Log.d(TAG, String.format("Current Page = %s", mWizardManager.getCurrentPage()));
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy()");

        if (PublicMembers.DEBUG)
            HelperFunctions.keepScreenOn(this, false);

        // Log is closed before super.onDestroy, the last step of this activity's lifetime.
        Log.close();
        super.onDestroy();
    }

    protected void onPause()
    {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Cleared on pause so a new interaction is needed after the activity comes back.
        mUserIsInteracting = false;
    }

    protected void onResume()
    {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    protected void onStart()
    {
        Log.d(TAG, "onStart()");

        super.onStart();

        // Listeners are attached in each onStart, replacing the ones set by an earlier start.
        btnNext.setOnClickListener(onButtonClick);
        btnPrev.setOnClickListener(onButtonClick);
        txtInstallGuideCounter.setOnClickListener(onButtonClick);
        lstDrawer.setOnItemClickListener(new SlideMenuClickListener());

        // Reopened on every start because onStop closes the previous helper.
        databaseHelper = new DatabaseHelper(getApplicationContext());

        loadArticleImages();

        // mFirstRequest is true on a fresh start, and after recreation it takes the saved
        // FIRST_REQUEST value. It is cleared before the request is sent, so later onStart calls,
        // such as returning from another activity, do not fetch again unless
        // onSaveInstanceState aborted the request.
        if (mFirstRequest == true || mRequestInterrupted)
        {
            if (PublicMembers.DEBUG)
                Toast.makeText(this, "Restart WS Articles Request!!!", Toast.LENGTH_SHORT).show();

            mRequestInterrupted = false;
            mFirstRequest = false;

            // The database path and the name dossiers.db go to HelperFunctions.copyDatabase; the
            // same call follows each database write in the response handlers.
            HelperFunctions.copyDatabase(this, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");
            getArticles();
        }
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop()");

        // Null when onStart never ran.
        if (databaseHelper != null)
            databaseHelper.close();

        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed()");

        // A second press inside EXIT_PERIOD of the stored time exits; otherwise the hint is shown
        // and the time is stored.
        if (mBackPressedTime + EXIT_PERIOD > System.currentTimeMillis())
        {
            super.onBackPressed();
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            mBackPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onUserInteraction()
    {
        Log.d(TAG, "onUserInteraction()");
        super.onUserInteraction();

        // Called by the framework for touch and key events, before they reach the views.
        mUserIsInteracting = true;

        Log.d(TAG, "userIsInteracting = true");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG, "onCreateOptionsMenu(...)");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected(...)");

        // The drawer toggle gets the home button first and returns true when it opened or closed
        // the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about the new configuration so its icon matches the drawer state.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        ArrayList<Integer> pages = new ArrayList<>();

        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState(...)");

        // Requests are aborted first, because isRequestInterrupted is read right after and must
        // reflect that abort.
        if (mWsManagerArticles != null)
            mWsManagerArticles.abort();

        if (mWsManagerUnlockDossier != null)
            mWsManagerUnlockDossier.abort();

        // True only when the article manager still exists, meaning no response had arrived yet,
        // and it reports the request as interrupted.
        mRequestInterrupted = (mWsManagerArticles != null && mWsManagerArticles.isRequestInterrupted() == true);

        // Pages are stored as their integer values so they fit in an integer ArrayList; onCreate
        // reads them back in the same order.
        for (int index = 0; index < mWizardManager.count(); index++)
        {
            pages.add(mWizardManager.getPageAt(index).getValue());
        }

        outState.putIntegerArrayList("PAGES", pages);
        outState.putInt("CURRENT_PAGE", mWizardManager.getCurrentPageIndex());

        // Repeat the articles request if it never ran or was interrupted
        outState.putBoolean("FIRST_REQUEST", mFirstRequest || mRequestInterrupted ? true : false);
    }

    /**
     * Called when a started activity returns its result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, data != null ? data.toString() : "NULL"));
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scan request code with RESULT_OK is read, and its CODE extra is shown only in
        // debug builds.
        if (requestCode == PublicMembers.REQUEST_CODE_FOR_SCAN_ACTIVITY && resultCode == RESULT_OK)
        {
            String content = data.getStringExtra("CODE");

            if (PublicMembers.DEBUG)
                Toast.makeText(this, "Content:" + content, Toast.LENGTH_LONG).show();
        }
    }

    // ==========================================================================
    // Private Methods
    // ==========================================================================
    private void updateBottomBar()
    {
        // Short form that enables both buttons.
        updateBottomBar(true, true);
    }

    private void updateBottomBar(boolean enablePrevious, boolean enableNext)
    {
        Log.d(TAG, "updateBottomBar(...)");

        // INVISIBLE rather than GONE keeps the bar's space in the layout while no page is current.
        llyButtonBar.setVisibility(mWizardManager.getCurrentPageIndex() > -1 ? View.VISIBLE : View.INVISIBLE);

        // Every page but the last shows "next", and the last shows "exit". With 7 pages, index 5
        // gives 5 < 6 and "next", while index 6 gives "exit".
        btnNext.setText(mWizardManager.getCurrentPageIndex() < mWizardManager.count() - 1
                ? getResources().getString(R.string.next)
                : getResources().getString(R.string.exit));

        btnNext.setEnabled(enableNext);
        btnPrev.setEnabled(enablePrevious);
    }

    /**
     * Each case builds a new fragment, replaces the content of frgContainer with the page type's
     * name as tag (the tag onButtonClick searches for), commits, then sets the bar. commit is
     * asynchronous, so enableNext() is asked before the fragment is attached. Welcome and
     * VehicleSummary start with Next disabled, BluetoothTest, Sample_1 and End enable both, and
     * the rest ask the fragment. A page type without a case changes neither the content nor the
     * bar.
     */
    private void navigatePage(PageTypes pageType, boolean goingForward)
    {
        switch (pageType)
        {
            case BluetoothTest:
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, new BluetoothSampleFragment(), pageType.toString());
                ft.commit();

                updateBottomBar();
            }
            break;

            case Sample_1:
            {
                Sample1Fragment fragment = new Sample1Fragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar();
            }
            break;

            case Welcome:
            {
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, false);
            }
            break;

            case InstallationMode:
            {
                InstallationModeFragment fragment = new InstallationModeFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case DossierSearch:
            {
                DossierSearchFragment fragment = new DossierSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case DossierSelection:
            {
                DossierSelectionFragment fragment = new DossierSelectionFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case MyDossiers:
            {
                MyDossiersFragment fragment = new MyDossiersFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case VehicleSelection:
            {
                VehicleSelectionFragment fragment = new VehicleSelectionFragment();
                Bundle arguments = new Bundle();
                // The three vehicle pages get a FORWARD argument, false when reached through
                // GoToPreviousPage.
                arguments.putBoolean("FORWARD", goingForward);

                fragment.setArguments(arguments);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case VehicleSummary:
            {
                VehicleSummaryFragment fragment = new VehicleSummaryFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("FORWARD", goingForward);

                fragment.setArguments(arguments);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, false);
            }
            break;

            case VehicleIdentification:
            {
                VehicleIdentificationFragment fragment = new VehicleIdentificationFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle arguments = new Bundle();
                arguments.putBoolean("FORWARD", goingForward);

                fragment.setArguments(arguments);

                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case DossierAttachments:
            {
                DossierAttachmentsFragment fragment = new DossierAttachmentsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case CheckInstallation:
            {
                CheckInstallationFragment fragment = new CheckInstallationFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case ArticlesConfiguration:
            {
                ArticlesFragment fragment = new ArticlesFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar(true, fragment.enableNext());
            }
            break;

            case End:
            {
                EndFragment fragment = new EndFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, fragment, pageType.toString());
                ft.commit();

                updateBottomBar();
            }
            break;
        }
    }

    /**
     * An open dossier first has its photo directory deleted and an unlock posted; the unlock runs
     * asynchronously and keeps its own copy of the order code, so resetting the data right after
     * is allowed. Neither exit flag is set, so its response only reports errors. The wizard is
     * then emptied, refilled with Welcome, the drawer counter and abort title are refreshed, and
     * Welcome is shown.
     */
    private void restart()
    {
        Log.d(TAG, "restart()");

        if (PublicMembers.Data.CurrentDossier.getDossierStatus() == DossierStatuses.Open)
        {
            deletePhoto(PublicMembers.Data.CurrentDossier.getId());
            unlockDossier(PublicMembers.Data.CurrentDossier.getOrderCode());
        }

        HelperFunctions.resetData();

        mWizardManager.clear();
        initPages();

        updateInstallationGuidesCounter(PublicMembers.Data.InstallationGuides.size());
        setAbortDossierItem(PublicMembers.Data.CurrentDossier.getOrderCode());

        navigatePage(mWizardManager.getCurrentPage(), true);
    }

    private void deletePhoto(int dossierID)
    {
        // Deletes the dossier's photo directory from HelperFunctions.getStoragePhotoDir and logs
        // deleteDirectory's return value.
        Log.d(TAG, String.format("deletePhoto(%d)", dossierID));

        String directoryName = HelperFunctions.getStoragePhotoDir(mContext, dossierID);
        Log.d(TAG, String.format("Delete directory \"%s\" return ...", directoryName));
        Log.d(TAG, String.format("... %s", HelperFunctions.deleteDirectory(directoryName)));
    }

    /**
     * Clears the wizard state, opens MainMenuActivity and finishes this activity, so Back from the
     * menu does not return here.
     */
    private void mainMenu()
    {
        Log.d(TAG, "mainMenu()");

        HelperFunctions.resetData();
        mWizardManager.clear();

        startActivity(new Intent(this, MainMenuActivity.class));

        finish();
    }

    /**
     * Like mainMenu, but also resets the current user and opens LoginActivity instead.
     */
    private void logout()
    {
        Log.d(TAG, "logout()");

        HelperFunctions.resetData();
        mWizardManager.clear();

        PublicMembers.Data.CurrentUser.reset();

        startActivity(new Intent(this, LoginActivity.class));

        finish();
    }

    /**
     * Only Welcome is added; the remaining pages are inserted later by onDataChanged once a mode
     * or action is chosen.
     */
    private void initPages()
    {
        Log.d(TAG, "initPages()");

        HelperFunctions.resetData();

        mWizardManager.addPage(PageTypes.Welcome);
    }

    /**
     * Debug only: adds articles 1 to 4, then adds even ids 2 and 4 again with "Updated" texts, so
     * those two are written twice.
     */
    private void addDummyData()
    {
        Log.d(TAG, "addDummyData()");

        if (PublicMembers.DEBUG)
        {
            for (int i = 1; i < 5; i++)
            {
                databaseHelper.addArticle(i, "Codice Art. #" + i, "Descrizione Art. #" + i, 14, "MK3", true);
            }

            for (int i = 1; i < 5; i++)
            {
                if ((i % 2) == 0)
                    databaseHelper.addArticle(i, "Updated Codice Art. #" + i, "Updated Descrizione Art. #" + i, 14, "MK3", true);
            }
        }
        else
            Log.d(TAG, "... skipped!");
    }

    /**
     * Debug only: calls the helper's onUpgrade on the writable database with versions 1 and 2.
     */
    private void deleteDatabase()
    {
        Log.d(TAG, "deleteDatabase()");

        if (PublicMembers.DEBUG)
            databaseHelper.onUpgrade(databaseHelper.getWritableDatabase(), 1, 2);
        else
            Log.d(TAG, "... skipped!");
    }

    /**
     * An empty strError means success. A Success result with a body parses the JSON array, keeps
     * it in PublicMembers.Data.ArticleCodes, writes it to the database and copies the database. An
     * empty body, a non-success result, or any exception (bad JSON included) leaves a reason,
     * which is shown as an error dialog with the general update-failed text, a blank line and the
     * reason.
     */
    private void parseResponse_Articles(int result, String response, String message)
    {
        Log.d(TAG, String.format("parseResponse_Articles(\"%s\", \"%s\", \"%s\")", result, response, message));

        String strError;

        try
        {
            switch (WebServiceResults.fromInteger(result))
            {
                case Success:
                {
                    Gson gson = new Gson();

                    strError = "";

                    if (TextUtils.isEmpty(response) == false)
                    {
                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList that can grow.
                        PublicMembers.Data.ArticleCodes = new ArrayList<>(Arrays.asList(gson.fromJson(response, ArticleCodeResponse[].class)));
                        databaseHelper.addArticles(PublicMembers.Data.ArticleCodes);

                        HelperFunctions.copyDatabase(MainActivity.this, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");
                    }
                    else
                    {
                        strError = getResources().getString(R.string.updating_failed);
                    }

                }
                break;

                case Failed:
                    strError = getResources().getString(R.string.error_ws_request_failed);
                    break;

                case Unauthorized:
                    strError = getResources().getString(R.string.error_ws_unauthorized);
                    break;

                case ServiceError:
                    strError = getResources().getString(R.string.error_ws_service_error);
                    break;

                default:
                    strError = getResources().getString(R.string.error_unexpected);
                    break;
            }
        }
        catch (
                Exception ex)
        {
            strError = getResources().getString(R.string.error_ws_request_failed);
            Log.e(TAG, ex.getMessage());
        }

        if (TextUtils.isEmpty(strError) == false)
        {
            String strMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_update_articles_failed), strError);

            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    strMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);

            Log.e(TAG, "Failed");
        }
    }

    /**
     * Success deletes the local dossier row for mUnlockedOrderCode and copies the database; every
     * other result, or an exception, shows an unlock-failed dialog with the reason. The exit flags
     * are checked afterwards whatever the outcome, so a failed unlock still logs out or goes to
     * the main menu.
     */
    private void parseResponse_UnlockDossier(int result, String response, String message)
    {
        Log.d(TAG, String.format("parseResponse_UnlockDossier(\"%s\", \"%s\", \"%s\")", result, response, message));

        String strError;

        try
        {
            switch (WebServiceResults.fromInteger(result))
            {
                case Success:
                {
                    if (PublicMembers.DEBUG)
                        Toast.makeText(mContext, "Unlocked Dossier #" + mUnlockedOrderCode, Toast.LENGTH_SHORT).show();

                    databaseHelper.deleteDossier(mUnlockedOrderCode);
                    HelperFunctions.copyDatabase(MainActivity.this, databaseHelper.getSQLiteDatabase().getPath(), "dossiers.db");

                    strError = "";
                }
                break;

                case NotFound:
                {
                    strError = getResources().getString(R.string.error_ws_dossier_not_found);
                }
                break;

                case Failed:
                {
                    strError = getResources().getString(R.string.error_ws_request_failed);
                }
                break;

                case Unauthorized:
                {
                    strError = getResources().getString(R.string.error_ws_unauthorized);
                }
                break;

                case ServiceError:
                {
                    strError = getResources().getString(R.string.error_ws_service_error);
                }
                break;

                default:
                {
                    strError = getResources().getString(R.string.error_unexpected);
                }
                break;

            }
        }
        catch (Exception ex)
        {
            strError = getResources().getString(R.string.error_unexpected);
            Log.e(TAG, ex.getMessage());
        }

        if (TextUtils.isEmpty(strError) == false)
        {
            String strMessage = String.format("%s\n\n%s", getResources().getString(R.string.error_unlock_failed), strError);

            MessageBox.Show(mContext,
                    getResources().getString(R.string.error),
                    strMessage,
                    true,
                    MessageBox.Types.OkOnly,
                    MessageBox.Styles.Error);

            Log.e(TAG, "Failed");
        }

        if (mLoggingOut == true)
            logout();

        if (mGoToMainMenu == true)
            mainMenu();
    }

    /**
     * index must be a valid position in PublicMembers.Data.InstallationGuides; the guide's file
     * URL goes to InstallationGuideActivity as the URL extra.
     */
    private void showInstallGuide(int index)
    {
        Intent intent = new Intent(mContext, InstallationGuideActivity.class);
        intent.putExtra("URL", PublicMembers.Data.InstallationGuides.get(index).getFileURL());

        startActivity(intent);
    }

    /**
     * Runs on every onStart; 14 families get bitmaps, and TMF, SMARTCARD and CABLE share the help
     * icon.
     */
    private void loadArticleImages()
    {
        mArticleImages.put(ArticleFamilies.NANO_DIAG.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_nano));
        mArticleImages.put(ArticleFamilies.NANO_DIAG_24V.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_nano_24v));
        mArticleImages.put(ArticleFamilies.TMF.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help));
        mArticleImages.put(ArticleFamilies.ENGINE_BLOCK.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_go));
        mArticleImages.put(ArticleFamilies.TEMPERATUR_SENSOR.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_ts));
        mArticleImages.put(ArticleFamilies.SMARTCARD.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help));
        mArticleImages.put(ArticleFamilies.OBD_PICO.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_diag));
        mArticleImages.put(ArticleFamilies.CABLE.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_help));
        mArticleImages.put(ArticleFamilies.MK3.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_edr));
        mArticleImages.put(ArticleFamilies.KIT_TBUS.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_go));
        mArticleImages.put(ArticleFamilies.DOORS_BLOCK.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_go_giallo));
        mArticleImages.put(ArticleFamilies.DOORS_UNLOCK.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_tmd_mk3_go_verde));
        mArticleImages.put(ArticleFamilies.KEYRINGS_BT.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_portachiavi_bt));
        mArticleImages.put(ArticleFamilies.MK0.getValue(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_mk0));
    }

    /**
     * The URL is the article-code endpoint with the language appended after a slash; the wait and
     * updating strings go with the request, and the reply arrives in onArticles.
     */
    private void getArticles()
    {
        mWsManagerArticles = new WsManagerArticles(mContext, MainActivity.this);
        mWsManagerArticles.get(String.format("%s/%s", PublicMembers.URL.ARTICLE_CODE_REQUEST, PublicMembers.Language),
                "",
                getResources().getString(R.string.wait),
                getResources().getString(R.string.updating));
    }

    // Drawer
    private void setDrawer()
    {
        // The header view takes list position 0, so item positions are shifted by one, which
        // onItemClick undoes. Items are added in DrawerItems order, so an ordinal indexes both
        // resource arrays and mDrawerItems. Any exception is logged and drawer setup stops there,
        // possibly leaving drawerToggle null.
        Log.d(TAG, "setDrawer()");

        try
        {
            View headerView = getLayoutInflater().inflate(R.layout.drawer_item_header, null);

            TextView txtDrawerHeaderTitle = (TextView) headerView.findViewById(R.id.txtDrawerHeaderTitle);
            txtDrawerHeaderTitle.setText(PublicMembers.Data.CurrentUser.getDescription());

            ImageView imgDrawerIcon = (ImageView) headerView.findViewById(R.id.imgDrawerHedaer);

            imgDrawerIcon.setOnClickListener((view) ->
            {
                if (PublicMembers.DEBUG)
                    Toast.makeText(getApplicationContext(), "Clicked", Toast.LENGTH_SHORT).show();
            });

            lstDrawer.addHeaderView(headerView);

            String[] drawerItems = getResources().getStringArray(R.array.drawer_items);

            TypedArray drawerIcons = getResources().obtainTypedArray(R.array.drawer_icons);

            mDrawerItems = new ArrayList<>();

            // The drawer_items and drawer_icons arrays must list entries in DrawerItems order; a
            // missing icon gives -1 from getResourceId.
            mDrawerItems.add(new DrawerItem(drawerItems[DrawerItems.Info.ordinal()], drawerIcons.getResourceId(DrawerItems.Info.ordinal(), -1)));
            // Only the installation-guides row shows a count, the current number of guides as
            // text.
            mDrawerItems.add(new DrawerItem(drawerItems[DrawerItems.InstallationGuides.ordinal()], drawerIcons.getResourceId(DrawerItems.InstallationGuides.ordinal(), -1), true, String.valueOf(PublicMembers.Data.InstallationGuides.size())));
            mDrawerItems.add(new DrawerItem(drawerItems[DrawerItems.DossierAbort.ordinal()], drawerIcons.getResourceId(DrawerItems.DossierAbort.ordinal(), -1)));
            mDrawerItems.add(new DrawerItem(drawerItems[DrawerItems.MainMenu.ordinal()], drawerIcons.getResourceId(DrawerItems.MainMenu.ordinal(), -1)));
            mDrawerItems.add(new DrawerItem(drawerItems[DrawerItems.Logout.ordinal()], drawerIcons.getResourceId(DrawerItems.Logout.ordinal(), -1)));

            // The TypedArray is recycled once the icon ids have been read.
            drawerIcons.recycle();

            mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_item_row, mDrawerItems);
            lstDrawer.setAdapter(mDrawerAdapter);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

            // Opening or closing the drawer resets the action bar title and rebuilds the options
            // menu.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name)
            {
                @Override
                public void onDrawerClosed(View drawerView)
                {
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView)
                {
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * The displayed value is read again from PublicMembers.Data.InstallationGuides and count is
     * only logged; every call here passes that same size. Errors, such as a drawer that was never
     * built, are logged.
     */
    private void updateInstallationGuidesCounter(int count)
    {
        Log.d(TAG, String.format("updateInstallationGuidesCounter(%d)", count));

        try
        {
            mDrawerItems.get(DrawerItems.InstallationGuides.ordinal()).setCount(String.valueOf(PublicMembers.Data.InstallationGuides.size()));
            mDrawerAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * orderCode only decides whether a suffix is added; the suffix itself reads CurrentDossier.
     * With order code "A1" and dossier code "D7" the row reads as the abort text followed by " A1
     * [D7]", and an empty code leaves the plain abort text.
     */
    private void setAbortDossierItem(String orderCode)
    {
        Log.d(TAG, String.format("setAbortDossierItem(%s)", orderCode));

        try
        {
            String title = getResources().getString(R.string.dossier_abort);

            if (TextUtils.isEmpty(orderCode) == false)
                title = title + String.format(" %s [%s]", PublicMembers.Data.CurrentDossier.getOrderCode(), PublicMembers.Data.CurrentDossier.getDossierCode());

            mDrawerItems.get(DrawerItems.DossierAbort.ordinal()).setTitle(title);
            mDrawerAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }

    private void unlockDossier(String orderCode)
    {
        // Stored before the request so the response handler knows which dossier row to delete.
        mUnlockedOrderCode = orderCode;
        // Hand-built JSON body with the user id as a number and the order and device codes as
        // quoted strings.
        String strBody = String.format("{\"UserID\": %d, \"OrderCode\": \"%s\", \"UserDeviceCode\": \"%s\"}",
                PublicMembers.Data.CurrentUser.getID(),
                mUnlockedOrderCode,
                HelperFunctions.getUserDeviceCode());

        Log.d(TAG, strBody);

        // A new manager for every unlock; onUnlockDossier clears it and parses the reply.
        mWsManagerUnlockDossier = new WsManagerUnlockDossier(mContext, MainActivity.this);
        mWsManagerUnlockDossier.post(PublicMembers.URL.UNLOCK_DOSSIER_REQUEST,
                strBody,
                getResources().getString(R.string.wait),
                String.format(getResources().getString(R.string.unlocking), mUnlockedOrderCode));
    }

    // ==========================================================================
    // Override Methods
    // ==========================================================================
    @Override
    public void onDataChanged(FragmentNotifies notify, Bundle data)
    {
        Log.d(TAG, String.format("onDataChanged(%s, ...)", notify));

        switch (notify)
        {
            case EnableNext:
            {
                // Keeps Prev as it is and reads the new Next state from ENABLED; missing data
                // disables Next. EnableBack mirrors this for Prev.
                updateBottomBar(btnPrev.isEnabled(), data != null ? data.getBoolean("ENABLED") : false);
                break;
            }

            case EnableBack:
                updateBottomBar(data != null ? data.getBoolean("ENABLED") : false, btnNext.isEnabled());
                break;

            // Inserts pages at index 2, after the first two entries, for the chosen mode. This
            // only extends the list; the page shown does not change here.
            case InstallationModeChanged:
                switch (PublicMembers.Data.InstallationMode)
                {
                    case InstallationWithOrder:

                        mWizardManager.insertPages(2,
                                Arrays.asList(
                                        PageTypes.DossierSearch,
                                        PageTypes.VehicleSummary,
                                        PageTypes.ArticlesConfiguration,
                                        PageTypes.VehicleIdentification,
                                        PageTypes.End));
                        break;

                    case InstallationWithoutOrder:

                        mWizardManager.insertPages(2,
                                Arrays.asList(
                                        PageTypes.ArticlesConfiguration,
                                        PageTypes.VehicleSelection,
                                        PageTypes.VehicleIdentification,
                                        PageTypes.End));
                        break;
                }
                break;


            // Inserts the dossier path at index 1, right after Welcome; debug builds put
            // BluetoothTest first. Then moves on, so the first inserted page is shown.
            case NewDossier:
               if (!PublicMembers.DEBUG)
                mWizardManager.insertPages(1, Arrays.asList(PageTypes.DossierSearch, PageTypes.DossierSelection, PageTypes.VehicleSummary, PageTypes.ArticlesConfiguration, PageTypes.VehicleIdentification, PageTypes.End));
               else
                   mWizardManager.insertPages(1, Arrays.asList(
                                                                PageTypes.BluetoothTest,
                                                                PageTypes.DossierSearch,
                                                               PageTypes.DossierSelection,
                                                               PageTypes.VehicleSummary,
                                                               PageTypes.ArticlesConfiguration,
                                                               PageTypes.VehicleIdentification,
                                                               PageTypes.End));
                navigatePage(mWizardManager.getNextPage(), true);
                break;

            // Inserts the single MyDossiers page after Welcome and moves to it.
            case MyDossiers:
            {
                mWizardManager.insertPages(1, Collections.singletonList(PageTypes.MyDossiers));
                navigatePage(mWizardManager.getNextPage(), true);
            }
            break;

            // Resets the data, refreshes both drawer rows and then leaves for the main menu; no
            // unlock is sent on this path.
            case StartNewDossier:
                HelperFunctions.resetData();
                updateInstallationGuidesCounter(PublicMembers.Data.InstallationGuides.size());
                setAbortDossierItem(PublicMembers.Data.CurrentDossier.getOrderCode());
                mainMenu();
                break;

            case GoToNextPage:
                navigatePage(mWizardManager.getNextPage(), true);
                break;

            case GoToPreviousPage:
                // false is passed so the vehicle pages know they were reached going back.
                navigatePage(mWizardManager.getPreviousPage(), false);
                break;

            case UpdateInstallationGuides:
                updateInstallationGuidesCounter(PublicMembers.Data.InstallationGuides.size());
                break;

            case SetAbortDossierItem:
                setAbortDossierItem(PublicMembers.Data.CurrentDossier.getOrderCode());
                break;

            case RemoveAttachmentPage:
                // The attachment page is dropped from the list; the page shown does not change.
                mWizardManager.removePage(PageTypes.DossierAttachments);
                break;

            case AddAttachmentPage:
                // Any existing attachment page is removed before one is inserted after
                // VehicleIdentification, so repeated notifications re-place the page instead of
                // adding a second entry. The check-installation pair below follows the same rule.
                mWizardManager.removePage(PageTypes.DossierAttachments);
                mWizardManager.insertPageAfter(PageTypes.DossierAttachments, PageTypes.VehicleIdentification);
                break;

            case RemoveCheckInstallationtPage:
                mWizardManager.removePage(PageTypes.CheckInstallation);
                break;

            case AddCheckInstallationPage:
                mWizardManager.removePage(PageTypes.CheckInstallation);
                mWizardManager.insertPageAfter(PageTypes.CheckInstallation, PageTypes.VehicleIdentification);
                break;

            case Finish:
                // Log is closed before finish, as in onDestroy.
                Log.close();

                finish();
                break;

            default:
                // Notifications without a case are only logged.
                Log.w(TAG, String.format("Notify \"%s\" not implemented yet!!!", notify));
                break;
        }
    }

    @Override
    public void onArticles(int result, String response, String message)
    {
        // Cleared before parsing so a later onSaveInstanceState does not abort or flag a request
        // that has already answered.
        mWsManagerArticles = null;
        parseResponse_Articles(result, response, message);
    }

    @Override
    public void onUnlockDossier(int result, String response, String message)
    {
        // Cleared for the same reason as the article manager.
        mWsManagerUnlockDossier = null;
        parseResponse_UnlockDossier(result, response, message);
    }

    // ==========================================================================
    // Private Classes
    // ==========================================================================
    private enum DrawerItems
    {
        Info,
        InstallationGuides,
        DossierAbort,
        MainMenu,
        Logout
    }

    /**
     * Maps a tapped row to its DrawerItems entry. Actions that would leave an open dossier ask for
     * confirmation first, and the drawer closes after any item but the header.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String strMessage;

            if (PublicMembers.DEBUG)
                Toast.makeText(MainActivity.this.mContext, position + " clicked !!!!!!!!", Toast.LENGTH_SHORT).show();

            // Position 0 is the header view
            if (position == 0)
                return;

            // Subtracting one skips the header: position 3 gives index 2, which is DossierAbort.
            switch (DrawerItems.values()[(position - 1)])
            {
                case Info:
                    // Shows the Wi-Fi MAC, IMEI and Android ID from PublicMembers.DeviceInfo in
                    // one dialog.
                    MessageBox.Show(MainActivity.this.mContext,
                            getResources().getString(R.string.device_info),
                            String.format("WI-FI:\n\t\t%s\n\nIMEI:\n\t\t%s\n\nID:\n\t\t%s",
                                    PublicMembers.DeviceInfo.MACWIFI,
                                    PublicMembers.DeviceInfo.IMEI,
                                    PublicMembers.DeviceInfo.ANDROID_ID),
                            true);
                    break;

                case InstallationGuides:
                    // No guides only gives a debug toast, one guide opens directly, and several
                    // show a list dialog of descriptions whose choice reaches
                    // onMessageBoxInstallGuideClick.
                    if (PublicMembers.Data.InstallationGuides.size() == 0)
                    {
                        if (PublicMembers.DEBUG)
                            Toast.makeText(getApplicationContext(), "No Install Guide found!!!", Toast.LENGTH_SHORT).show();
                    }
                    else if (PublicMembers.Data.InstallationGuides.size() == 1)
                    {
                        showInstallGuide(0);
                    }
                    else
                    {
                        String[] items = new String[PublicMembers.Data.InstallationGuides.size()];

                        for (int index = 0; index < PublicMembers.Data.InstallationGuides.size(); index++)
                        {
                            items[index] = PublicMembers.Data.InstallationGuides.get(index).getDescription();
                        }

                        MessageBox.ShowList(MainActivity.this.mContext,
                                MainActivity.this.getResources().getString(R.string.installation_guide),
                                "",
                                true,
                                items,
                                false,
                                onMessageBoxInstallGuideClick);
                    }
                    break;

                case DossierAbort:
                    // A dossier that is not open restarts at once; an open one asks first, and Yes
                    // goes to restart, which unlocks it.
                    if (PublicMembers.Data.CurrentDossier.getDossierStatus() != DossierStatuses.Open)
                    {
                        restart();
                    }
                    else
                    {
                        strMessage = MainActivity.this.getResources().getString(R.string.dossier_abort_message);

                        MessageBox.Show(MainActivity.this.mContext,
                                MainActivity.this.getResources().getString(R.string.dossier_abort),
                                strMessage,
                                true,
                                MessageBox.Types.YesNo,
                                MessageBox.Styles.Warning,
                                onMessageBoxRestartClick);
                    }
                    break;

                case MainMenu:
                    // An open dossier needs confirmation; Yes unlocks it and the main menu opens
                    // once the unlock response has been handled.
                    if (PublicMembers.Data.CurrentDossier.getDossierStatus() != DossierStatuses.Open)
                    {
                        mainMenu();
                    }
                    else
                    {
                        strMessage = MainActivity.this.getResources().getString(R.string.logout_message);

                        MessageBox.Show(MainActivity.this.mContext,
                                MainActivity.this.getResources().getString(R.string.logout),
                                strMessage,
                                true,
                                MessageBox.Types.YesNo,
                                MessageBox.Styles.Warning,
                                onMessageBoxGoToMainMenuClick);
                    }
                    break;

                case Logout:
                    // Same rule as the main menu item: an open dossier is unlocked after
                    // confirmation, and logout runs from the unlock response.
                    if (PublicMembers.Data.CurrentDossier.getDossierStatus() != DossierStatuses.Open)
                    {
                        logout();
                    }
                    else
                    {
                        strMessage = MainActivity.this.getResources().getString(R.string.logout_message);

                        MessageBox.Show(MainActivity.this.mContext,
                                MainActivity.this.getResources().getString(R.string.logout),
                                strMessage,
                                true,
                                MessageBox.Types.YesNo,
                                MessageBox.Styles.Warning,
                                onMessageBoxLogoutClick);
                    }
                    break;
            }

            MainActivity.this.drawerLayout.closeDrawer(MainActivity.this.lstDrawer);
        }
    }
}
