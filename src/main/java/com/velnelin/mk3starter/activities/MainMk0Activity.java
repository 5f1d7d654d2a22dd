/*
 * Runs a two-page wizard (a scan page, then a map page) inside a screen with a navigation drawer.
 * WizardManager holds the ordered page list and the current index. The Prev and Next buttons do
 * not change pages themselves: they call the current fragment, which is found by a tag equal to
 * its page type's name. The activity moves between pages only when onDataChanged receives a
 * notification, and the same method toggles the buttons or leaves the screen. The page list and
 * index are saved in onSaveInstanceState and read back in onCreate.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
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

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DrawerAdapter;
import com.velnelin.mk3starter.classes.DrawerItem;
import com.velnelin.mk3starter.classes.HelperFunctions;
import com.velnelin.mk3starter.classes.Log;
import com.velnelin.mk3starter.classes.MessageBox;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.WizardManager;
import com.velnelin.mk3starter.enums.FragmentNotifies;
import com.velnelin.mk3starter.enums.PageTypes;
import com.velnelin.mk3starter.fragments.GenericFragment;
import com.velnelin.mk3starter.fragments.Mk0MapFragment;
import com.velnelin.mk3starter.fragments.Mk0ScanFragment;
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IFragmentCallbacks so the hosted fragments can report to onDataChanged.
 */
public class MainMk0Activity extends Activity implements IFragmentCallbacks {
    private static final String TAG = MainMk0Activity.class.getSimpleName();

    // Constants
    private static final int EXIT_PERIOD = 2 * 1000;

    /**
     * The ordinals index both the drawer string and icon arrays in setDrawer and the list rows in
     * SlideMenuClickListener, so this order must match those resource arrays.
     */
    private enum DrawerItems {Info, MainMenu, Logout};

    // Members
    private Context mContext = null;

    private Button btnNext = null;
    private Button btnPrev = null;
    private LinearLayout llyButtonBar = null;

    /**
     * Filled by initPages on first start, or rebuilt from the saved bundle after recreation.
     */
    private final WizardManager mWizardManager = new WizardManager();

    /**
     * Starts at 0, so the first back press always shows the toast, because 0 + 2000 is far below
     * the current clock.
     */
    private long mBackPressedTime = 0l;

    /**
     * Set in onUserInteraction and cleared in onPause, so it only reports touches made since the
     * last resume.
     */
    private boolean mUserIsInteracting = false;

    // Drawer
    private DrawerLayout drawerLayout = null;
    private ListView lstDrawer = null;
    private ActionBarDrawerToggle drawerToggle = null;
    private DrawerAdapter mDrawerAdapter = null;

    /**
     * Shared by both buttons and dispatched by view id. Pages change only when the fragment later
     * sends GoToNextPage or GoToPreviousPage to onDataChanged.
     */
    private final View.OnClickListener onButtonClick = v -> {
        switch (v.getId()) {
            case R.id.btnPrev:
                // On the first page (index 0), Prev leaves the wizard for the main menu instead of
                // asking the fragment.
                if(mWizardManager.getCurrentPageIndex() > 0) {
                    try {
                        // navigatePage adds each fragment with the tag pageType.toString(), so
                        // this lookup uses the same key; any exception, including a failed cast,
                        // is only logged.
                        final GenericFragment gF = (GenericFragment)getFragmentManager().findFragmentByTag(mWizardManager.getCurrentPage().toString());
                        if(gF != null)
                            gF.onBackClicked();
                    }
                    catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
                else
                    mainMenu();
                break;
            case R.id.btnNext:
                // Any valid index is below count(), so this also runs on the last page, where
                // updateBottomBar labels the button as exit.
                if(mWizardManager.getCurrentPageIndex() < mWizardManager.count()) {
                    try {
                    final GenericFragment gF = (GenericFragment)getFragmentManager().findFragmentByTag(mWizardManager.getCurrentPage().toString());
                    if(gF != null)
                        gF.onNextClicked();
                    }
                    catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(...)");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_mk0);

        mContext = this;

        setTitle(HelperFunctions.getTitle(this));

        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        llyButtonBar = findViewById(R.id.llyButtonBar);

        drawerLayout = findViewById(R.id.drawer_layout);
        lstDrawer = findViewById(R.id.lstDrawer);

        // Must run before onPostCreate, which calls drawerToggle.syncState().
        setDrawer();

        // On recreation, only the wizard state is rebuilt and navigatePage is not called; the
        // FragmentManager restores the displayed fragment from the saved state.
        if (savedInstanceState != null) {
            // Load pages
            if(savedInstanceState.containsKey("PAGES")) {
                // fromInteger reverses the getValue() mapping used in onSaveInstanceState, and the
                // list order is the page order.
                for (int value : savedInstanceState.getIntegerArrayList("PAGES")) {
                    mWizardManager.addPage(PageTypes.fromInteger(value));
                }
            }
            if(savedInstanceState.containsKey("CURRENT_PAGE")) {
                mWizardManager.setCurrentPageIndex(savedInstanceState.getInt("CURRENT_PAGE"));
            }
        }
        else {
            // First Start
            initPages();

            // Shows the current page of the fresh list and sets the initial button states.
            navigatePage(mWizardManager.getCurrentPage(), true);
        }

        if(PublicMembers.DEBUG)
            HelperFunctions.keepScreenOn(this, true);

        Log.d(TAG, String.format("Current Page = %s", mWizardManager.getCurrentPage()));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");

        if(PublicMembers.DEBUG)
            HelperFunctions.keepScreenOn(this, false);

        Log.close();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();

        mUserIsInteracting = false;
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

        btnNext.setOnClickListener(onButtonClick);
        btnPrev.setOnClickListener(onButtonClick);

        lstDrawer.setOnItemClickListener(new SlideMenuClickListener());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 exits,
        // since 12000 > 11500. A press at 12500 shows the toast again and stores the new time.
        if(mBackPressedTime + EXIT_PERIOD > System.currentTimeMillis()) {
            super.onBackPressed();
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            mBackPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onUserInteraction() {
        Log.d(TAG, "onUserInteraction()");

        super.onUserInteraction();

        mUserIsInteracting = true;
        Log.d(TAG, "userIsInteracting = true");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu(...)");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected(...)");

        // Lets the toggle handle the home icon so it opens or closes the drawer.
        if(drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer indicator with the drawer's actual open state after any restore.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Save data when app is in background
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys "PAGES" and "CURRENT_PAGE" must match those read in onCreate.
        final ArrayList<Integer> pages = new ArrayList<Integer>();

        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState(...)");

        // Each page type is stored as its integer value, in wizard order.
        for (int i = 0; i < mWizardManager.count(); i++)
            pages.add(mWizardManager.getPageAt(i).getValue());
        outState.putIntegerArrayList("PAGES", pages);

        outState.putInt("CURRENT_PAGE", mWizardManager.getCurrentPageIndex());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, (data != null) ? data.toString() : "NULL"));
    }

    public boolean isUserIsInteracting() {
        return mUserIsInteracting;
    }

    /**
     * Always shows the bar, then sets the label and enabled state of both buttons from the
     * arguments.
     */
    private void updateBottomBar(final boolean enablePrevious, final boolean enableNext) {
        Log.d(TAG, "updateBottomBar(...)");

        llyButtonBar.setVisibility(View.VISIBLE);

        // With two pages, index 0 gives "next" and index 1 (count - 1) gives "exit".
        btnNext.setText((mWizardManager.getCurrentPageIndex() < mWizardManager.count() - 1) ?
                getResources().getString(R.string.next) :
                getResources().getString(R.string.exit));

        // Disable Next button until current page is not completed
        btnNext.setEnabled(enableNext);
        btnPrev.setEnabled(enablePrevious);
    }

    /**
     * Replaces whatever is in frgContainer with a new fragment for the page type, tagged with the
     * type's name so onButtonClick can find it. Page types without a case here change nothing.
     */
    private void navigatePage(final PageTypes pageType, boolean isNextPage) {
        switch (pageType) {
            case Mk0ArticleConfiguration: {
                final Mk0ScanFragment f = new Mk0ScanFragment();
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, f, pageType.toString());
                ft.commit();

                // The scan page starts with both buttons disabled; the fragment can enable them
                // through EnableNext or EnableBack.
                updateBottomBar(false, false);
                break;
            }
            case Map: {
                final Mk0MapFragment f = new Mk0MapFragment();
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frgContainer, f, pageType.toString());
                ft.commit();

                // The map page allows going back, but Next stays disabled until the fragment sends
                // EnableNext.
                updateBottomBar(true, false);
                break;
            }
        }
    }

    /**
     * Clears the Mk0 data and the page list, then opens MainMenuActivity and finishes this
     * activity so back does not return to the wizard.
     */
    private void mainMenu() {
        Log.d(TAG, "mainMenu()");

        HelperFunctions.resetDataMk0();

        mWizardManager.clear();

        startActivity(new Intent(MainMk0Activity.this, MainMenuActivity.class));
        finish();
    }

    /**
     * Same as mainMenu, but it also resets the current user and goes to LoginActivity.
     */
    private void logout() {
        Log.d(TAG, "logout()");

        HelperFunctions.resetDataMk0();

        mWizardManager.clear();

        PublicMembers.Data.CurrentUser.reset();

        startActivity(new Intent(MainMk0Activity.this, LoginActivity.class));
        finish();
    }

    private void initPages() {
        Log.d(TAG, "initPages()");

        // The order of addPage calls sets the wizard order: scan first, then map.
        mWizardManager.addPage(PageTypes.Mk0ArticleConfiguration);
        mWizardManager.addPage(PageTypes.Map);
    }

    private void setDrawer() {
        Log.d(TAG, "setDrawer()");

        try {
            // The header becomes list position 0, which is why SlideMenuClickListener shifts
            // positions by one.
            final View header = getLayoutInflater().inflate(R.layout.drawer_item_header, null);
            final TextView txtHeaderTitle = header.findViewById(R.id.txtDrawerHeaderTitle);
            txtHeaderTitle.setText(PublicMembers.Data.CurrentUser.getDescription());

            final ImageView imgHeader = header.findViewById(R.id.imgDrawerHedaer);
            imgHeader.setOnClickListener(v -> {
                if(PublicMembers.DEBUG)
                    Toast.makeText(getApplicationContext(), "Clicked", Toast.LENGTH_SHORT).show();
            });

            // Added before setAdapter, the order ListView requires on older Android versions for
            // header views.
            lstDrawer.addHeaderView(header);

            final String[] drawerItems = getResources().getStringArray(R.array.drawer_items_main_mk0);
            // Missing icon entries yield -1; the TypedArray is recycled once the ids are read.
            final TypedArray drawerIcons = getResources().obtainTypedArray(R.array.drawer_icons_main_mk0);

            final List<DrawerItem> drawerList = new ArrayList<>();
            drawerList.add(new DrawerItem(drawerItems[DrawerItems.Info.ordinal()], drawerIcons.getResourceId(DrawerItems.Info.ordinal(), -1)));
            drawerList.add(new DrawerItem(drawerItems[DrawerItems.MainMenu.ordinal()], drawerIcons.getResourceId(DrawerItems.MainMenu.ordinal(), -1)));
            drawerList.add(new DrawerItem(drawerItems[DrawerItems.Logout.ordinal()], drawerIcons.getResourceId(DrawerItems.Logout.ordinal(), -1)));

            drawerIcons.recycle();

            mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_item_row, drawerList);

            lstDrawer.setAdapter(mDrawerAdapter);

            // enabling action bar app icon and behaving it as toggle button
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

            // Both callbacks restore the title and invalidate the options menu, which makes the
            // framework call onPrepareOptionsMenu again.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // calling onPrepareOptionsMenu()
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // calling onPrepareOptionsMenu()
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu();
                }
            };

            // Any exception in this setup is only logged, and drawerToggle then stays null.
            drawerLayout.setDrawerListener(drawerToggle);
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onDataChanged(FragmentNotifies fNotify, Bundle data) {
        Log.d(TAG, String.format("onDataChanged(%s, ...)", fNotify));

        // EnableNext and EnableBack read the boolean "ENABLED" from data, treat missing data as
        // false, and keep the other button's current state.
        switch (fNotify) {
            // Resets both the general and the Mk0 data before returning to the main menu.
            case StartNewDossier:
                HelperFunctions.resetData();
                HelperFunctions.resetDataMk0();
                startDossierManagement();
                break;
            case EnableNext:
                updateBottomBar(btnPrev.isEnabled(), (data != null) ? data.getBoolean("ENABLED") : false);
                break;
            case EnableBack:
                updateBottomBar((data != null) ? data.getBoolean("ENABLED") : false, btnNext.isEnabled());
                break;
            case GoToNextPage:
                // Navigates to whichever page WizardManager returns for the next step; the
                // fragment's request is what triggers the move.
                navigatePage(mWizardManager.getNextPage(), true);
                break;
            case GoToPreviousPage:
                navigatePage(mWizardManager.getPreviousPage(), false);
                break;
            // Leaves without opening another activity, after clearing Mk0 data and closing the
            // log.
            case Finish:
                HelperFunctions.resetDataMk0();
                Log.close();
                finish();
                break;
            default:
                Log.w(TAG, String.format("Notify \"%s\" not implemented yet!!!", fNotify));
        }
    }

    /**
     * Opens MainMenuActivity and finishes this activity, so the back stack does not return to the
     * wizard.
     */
    private void startDossierManagement() {
        Log.d(TAG, "startDossierManagement()");

        if(PublicMembers.DEBUG)
            Toast.makeText(mContext, "Start Dossier Management", Toast.LENGTH_SHORT).show();

        startActivity(new Intent(MainMk0Activity.this, MainMenuActivity.class));
        finish();
    }

    //region Private Classes
    // Slide menu item click listener
    private class SlideMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(PublicMembers.DEBUG)
                Toast.makeText(mContext, position + " clicked !!!!!!!!", Toast.LENGTH_SHORT).show();

            // Position 0 is the header view
            if(position == 0)
                return;

            // Converts the list position into a DrawerItems ordinal by skipping the header. For
            // example, position 3 maps to values()[2], which is Logout.
            switch (DrawerItems.values()[position-1]) {
                case Info:
                    // Shows the device's Wi-Fi, IMEI and Android ID values from
                    // PublicMembers.DeviceInfo in a message box.
                    MessageBox.Show(mContext,
                            getResources().getString(R.string.device_info),
                            String.format("WI-FI:\n\t\t%s\n\nIMEI:\n\t\t%s\n\nID:\n\t\t%s",
                                    PublicMembers.DeviceInfo.MACWIFI,
                                    PublicMembers.DeviceInfo.IMEI,
                                    PublicMembers.DeviceInfo.ANDROID_ID),
                            true);
                    break;
                case MainMenu:
                    mainMenu();
                    break;
                case Logout:
                    logout();
                    break;
            }

            // Runs after every item. For MainMenu and Logout, the activity is already finishing at
            // this point.
            drawerLayout.closeDrawer(lstDrawer);
        }
    }
    //endregion
}
