/*
 * Main menu screen: three buttons each open another screen and finish this one, and a slide-out
 * drawer offers a device-info dialog and logout. onCreate loads the layout, looks up the views,
 * builds the drawer and stores the device identifiers in the static PublicMembers.DeviceInfo
 * fields. onStart then attaches the click listeners. The drawer toggle is kept in step through
 * onPostCreate, onOptionsItemSelected and onConfigurationChanged, and leaving by back needs two
 * presses within EXIT_PERIOD.
 */
package com.velnelin.mk3starter.activities;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends Activity {
    //region Constants
    private final static String TAG = MainMenuActivity.class.getSimpleName();
    /**
     * Window in milliseconds for the second back press. With a first press at 10000 ms, a second
     * at 11500 ms exits (10000 + 2000 > 11500), while one at 12500 ms shows the toast again and
     * restarts the window.
     */
    private final static int EXIT_PERIOD = 2000;    // 2 seconds
    //endregion

    //region Members
    private Context mContext = null;
    /**
     * Starts at 0, so the first back press always falls outside the window against the current
     * clock and only shows the toast.
     */
    private long mBackPressedTime = 0;
    private Button btnDossierManagement = null;
    private Button btnInstallationMK0 = null;
    private Button btnInstallationMKG = null;

    // Slide Menu Drawer
    private DrawerLayout drawerLayout = null;
    /**
     * Shows the inflated header at position 0 and the drawer items after it, in DrawerItems order.
     */
    private ListView lstDrawer = null;
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Its order must match the DrawerItems enum, because the click handler turns a list position
     * into an enum constant by its ordinal.
     */
    private List<DrawerItem> mDrawerItems = null;
    private DrawerAdapter mDrawerAdapter = null;
    //endregion

    // region Overrides
    // region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keep application context for static access
        if (PublicMembers.APPLICATION_CONTEXT == null)
            PublicMembers.APPLICATION_CONTEXT = getApplicationContext();

        Log.d(TAG, "onCreate(...)");
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below; without it they return null and onStart
        // fails when it sets the click listeners.
        setContentView(R.layout.activity_main_menu);

        // Keep activity context
        mContext = this;
        setTitle(HelperFunctions.getTitle(this));

        btnDossierManagement = findViewById(R.id.btnDossierManagement);
        btnInstallationMK0 = findViewById(R.id.btnInstallationMK0);
        btnInstallationMKG = findViewById(R.id.btnInstallationMKG);

        drawerLayout = findViewById(R.id.drawer_layout);
        lstDrawer = findViewById(R.id.lstDrawer);

        // Set Slide Menu Drawer
        setDrawer();

        // Get Device Info
        PublicMembers.DeviceInfo.MACWIFI = HelperFunctions.getWiFiMACAddress(this);
        // These values and the Wi-Fi MAC above are read back when the Info drawer entry formats
        // its message.
        PublicMembers.DeviceInfo.IMEI = HelperFunctions.getIMEI(this);
        PublicMembers.DeviceInfo.ANDROID_ID = HelperFunctions.getAndroidID(this);
    }

    @Override
    protected void onDestroy() {
        // Runs when this screen is destroyed, including after finish() in every navigation method,
        // so the shared log file is closed then.
        Log.d(TAG, "onDestroy()");
        // Close log file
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

        // Attached on every start, and each call replaces the previous listener, so repeated
        // starts don't stack handlers.
        btnDossierManagement.setOnClickListener(onButtonClick);
        btnInstallationMK0.setOnClickListener(onButtonClick);
        btnInstallationMKG.setOnClickListener(onButtonClick);

        // Drawer Item Click Listener
        lstDrawer.setOnItemClickListener(new SlideMenuClickListener());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }
    // endregion

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        if (mBackPressedTime + EXIT_PERIOD > System.currentTimeMillis())
            super.onBackPressed();
        else {
            Toast.makeText(this, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            mBackPressedTime = System.currentTimeMillis();
        }
    }

    // region Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu(...)");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle exists it handles the home icon tap that opens or closes the drawer and
        // consumes the event; other items go to the default handling.
        Log.d(TAG, "onOptionsItemSelected(...)");
        // Pass to Toggle
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu(...)");
        return super.onPrepareOptionsMenu(menu);
    }
    // endregion

    // region Drawer
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onPostCreate(...)");

        // Syncing after super.onPostCreate lets the toggle indicator match a drawer state restored
        // by the framework.
        super.onPostCreate(savedInstanceState);
        // Pass to Toggle
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged(...)");
        // The toggle must see configuration changes too, or its indicator can fall out of step
        // with the new configuration.
        super.onConfigurationChanged(newConfig);
        // Pass to Toggle
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }
    // endregion

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState(...)");
        super.onSaveInstanceState(savedInstanceState);
    }
    // endregion

    // region Private Methods
    // region Drawer
    private void setDrawer() {
        Log.d(TAG, "setDrawer()");
        // An exception here is only logged and leaves drawerToggle null; the toggle callbacks in
        // onPostCreate, onOptionsItemSelected and onConfigurationChanged then skip it.
        try {
            // Add Header to Drawer
            View v = getLayoutInflater().inflate(R.layout.drawer_item_header, null);

            TextView txtHeader = v.findViewById(R.id.txtDrawerHeaderTitle);
            txtHeader.setText(PublicMembers.Data.CurrentUser.getDescription());

            ImageView imgHeader = v.findViewById(R.id.imgDrawerHedaer);
            imgHeader.setOnClickListener(view -> {
                if (PublicMembers.DEBUG)
                    Toast.makeText(getApplicationContext(), "Clicked", Toast.LENGTH_SHORT).show();
            });

            // The header takes list position 0 and is added before the adapter is set below, so
            // item positions start at 1.
            lstDrawer.addHeaderView(v);

            // Get Drawer Items from resources
            String[] drawItems = getResources().getStringArray(R.array.drawer_items_main_menu);
            // Icon ids are read by index with -1 as the default when an entry has none, and the
            // array is recycled once both are read.
            TypedArray drawIcons = getResources().obtainTypedArray(R.array.drawer_icons_main_menu);

            mDrawerItems = new ArrayList<>();
            // Both arrays are indexed by enum ordinal, so their resource entries must follow the
            // Info, Logout order.
            mDrawerItems.add(new DrawerItem(drawItems[DrawerItems.Info.ordinal()], drawIcons.getResourceId(DrawerItems.Info.ordinal(), -1)));
            mDrawerItems.add(new DrawerItem(drawItems[DrawerItems.Logout.ordinal()], drawIcons.getResourceId(DrawerItems.Logout.ordinal(), -1)));
            drawIcons.recycle();

            mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_item_row, mDrawerItems);
            lstDrawer.setAdapter(mDrawerAdapter);

            // Enabling action bar app icon & Listening to event
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

            // Links the drawer to the action bar home icon, with app_name serving as both the open
            // and the close description.
            drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.string.app_name,
                    R.string.app_name) {

                @Override
                public void onDrawerClosed(View view) {
                    // Opening and closing both reset the title and invalidate the options menu, so
                    // onPrepareOptionsMenu runs again.
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    getActionBar().setTitle(getTitle());
                    invalidateOptionsMenu();
                }
            };

            // Set the slide menu listener
            drawerLayout.setDrawerListener(drawerToggle);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Declaration order fixes the ordinals used both to build the drawer list and to decode
     * clicks, so reordering changes both.
     */
    private enum DrawerItems {
        Info,
        Logout,
    }

    /**
     * Dispatches drawer clicks, using the header offset set up in setDrawer.
     */
    private class SlideMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position maps to enum as position - 1: position 1 gives Info (ordinal 0) and
            // position 2 gives Logout (ordinal 1). A click on the header returns early, so the
            // drawer stays open.
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, position + " clicked !!!!!!!!", Toast.LENGTH_SHORT).show();

            // Position 0 is the header view
            if (position == 0) return;

            // Search drawer item
            switch (DrawerItems.values()[position - 1]) {
                case Info:
                    // Builds a three-part message from the identifiers gathered in onCreate, each
                    // under its own label.
                    MessageBox.Show(mContext,
                            getResources().getString(R.string.device_info),
                            String.format("WI-FI:\n\t\t%s\n\nIMEI:\n\t\t%s\n\nID:\n\t\t%s", PublicMembers.DeviceInfo.MACWIFI, PublicMembers.DeviceInfo.IMEI, PublicMembers.DeviceInfo.ANDROID_ID),
                            true);
                    break;

                case Logout:
                    // Logout finishes this activity, yet the drawer close below still runs on
                    // return.
                    logout();
                    break;
            }
            // Close drawer
            drawerLayout.closeDrawer(lstDrawer);
        }
    }
    // endregion

    private void startDossierManagement() {
        Log.d(TAG, "startDossierManagement()");
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Start Dossier Management", Toast.LENGTH_SHORT).show();

        // Each navigation method starts its target and then finishes this activity, so it leaves
        // the back stack.
        Intent dossierManagementIntent = new Intent(MainMenuActivity.this, MainActivity.class);
        startActivity(dossierManagementIntent);
        finish();
    }

    private void startInstallationMK0() {
        Log.d(TAG, "startInstallationMK0()");
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Start Installation MK0", Toast.LENGTH_SHORT).show();

        Intent iSelfAttachMK0 = new Intent(MainMenuActivity.this, MainMk0Activity.class);
        startActivity(iSelfAttachMK0);
        finish();
    }

    private void startInstallationMKG() {
        Log.d(TAG, "startInstallationMKG()");
        if (PublicMembers.DEBUG)
            Toast.makeText(mContext, "Start Installation MKG", Toast.LENGTH_SHORT).show();

        Intent iMkgInstallation = new Intent(MainMenuActivity.this, MainMkgActivity.class);
        startActivity(iMkgInstallation);
        finish();
    }

    /**
     * Clears the shared current user before opening the login screen, so the next header shows the
     * reset user's description.
     */
    private void logout() {
        Log.d(TAG, "logout()");

        // Reset current user
        PublicMembers.Data.CurrentUser.reset();

        Intent loginIntent = new Intent(MainMenuActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
    //endregion

    // region Listeners
    private final View.OnClickListener onButtonClick = view -> {
        // One shared listener tells the buttons apart by view id, and a view with any other id
        // does nothing.
        if (view.getId() == R.id.btnDossierManagement)
            startDossierManagement();
        else if (view.getId() == R.id.btnInstallationMK0)
            startInstallationMK0();
        else if (view.getId() == R.id.btnInstallationMKG)
            startInstallationMKG();
    };
    // endregion
}
