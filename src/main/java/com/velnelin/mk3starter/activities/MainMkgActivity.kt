/*
 * Hosts a wizard whose ordered page list lives in a WizardManager and shows one page fragment at a
 * time in R.id.frgContainer, with Prev/Next buttons and a slide-out drawer. Fragments report back
 * through IFragmentCallbacks.onDataChanged, which can insert pages, move to the next or previous
 * page, toggle the buttons or leave the activity. navigatePage swaps the fragment in and tags it
 * with the page name, so the button listener can find it again and forward Next/Back clicks to it.
 * Across recreation the page list and current index are saved as integers in the Bundle and
 * rebuilt in onCreate.
 */
package com.velnelin.mk3starter.activities

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.classes.DrawerAdapter
import com.velnelin.mk3starter.classes.DrawerItem
import com.velnelin.mk3starter.classes.HelperFunctions
import com.velnelin.mk3starter.classes.Log
import com.velnelin.mk3starter.classes.MessageBox
import com.velnelin.mk3starter.classes.PublicMembers
import com.velnelin.mk3starter.classes.WizardManager
import com.velnelin.mk3starter.enums.FragmentNotifies
import com.velnelin.mk3starter.enums.PageTypes
import com.velnelin.mk3starter.enums.PageTypesMkg
import com.velnelin.mk3starter.fragments.BluetoothSampleFragment
import com.velnelin.mk3starter.fragments.GenericFragment
import com.velnelin.mk3starter.fragments.HomeFragment
import com.velnelin.mk3starter.fragments.MkgArticlesFragment
import com.velnelin.mk3starter.fragments.MkgConfigurationFragment
import com.velnelin.mk3starter.fragments.MkgDossierSearchFragment
import com.velnelin.mk3starter.fragments.MkgDossierSelectionFragment
import com.velnelin.mk3starter.fragments.MkgHelpFragment
import com.velnelin.mk3starter.fragments.MkgInstallationModeFragment
import com.velnelin.mk3starter.fragments.MkgMyDossierFragment
import com.velnelin.mk3starter.fragments.Sample1Fragment
import com.velnelin.mk3starter.interfaces.IFragmentCallbacks

/**
 * The fields below are filled in onCreate and setDrawer, so the non-null assertions used in later
 * lifecycle methods depend on that order.
 */
class MainMkgActivity : Activity(), IFragmentCallbacks {
    private val mWizardManager = WizardManager()
    private var mContext: Context? = null
    private var btnNext: Button? = null
    private var btnPrev: Button? = null
    private var llyButtonBar: LinearLayout? = null
    /**
     * Time in epoch milliseconds of the last back press that showed the exit toast. It starts at
     * 0, so the first press never exits.
     */
    private var mBackPressedTime: Long = 0

    /**
     * Set true in onUserInteraction and cleared in onPause, so it is true only after a touch or
     * key event since the last pause.
     */
    var isUserIsInteracting: Boolean = false
        private set

    // Slide Menu
    private var mDrawerAdapter: DrawerAdapter? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var lstDrawer: ListView? = null

    /**
     * Does not move between pages itself. It finds the fragment tagged with the current page's
     * name and calls its onNextClicked or onBackClicked. The fragment then drives navigation back
     * through onDataChanged.
     */
    private val onButtonClick = View.OnClickListener { v ->
        when (v.id) {
            R.id.btnNext -> {
                // Skips forwarding when the index is count() or beyond. The catch below absorbs
                // the failed cast when no fragment carries the tag or it is not a GenericFragment.
                if (mWizardManager.currentPageIndex < mWizardManager.count()) {
                    try {
                        (fragmentManager
                                .findFragmentByTag(mWizardManager.currentPage.toString()) as GenericFragment).onNextClicked()
                    } catch (e: Exception) {
                        Log.e(TAG, e.message)
                    }

                }
            }

            R.id.btnPrev -> {
                // An index of -1 means no current page, so Back is not forwarded.
                if (mWizardManager.currentPageIndex >= 0) {
                    try {
                        (fragmentManager
                                .findFragmentByTag(mWizardManager.currentPage.toString()) as GenericFragment).onBackClicked()
                    } catch (e: Exception) {
                        Log.e(TAG, e.message)
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate(...)")

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_mk0)

        mContext = this
        // mContext is assigned first because the title helper and the DEBUG screen flag both use
        // it.
        title = HelperFunctions.getTitle(mContext!!)

        btnNext = findViewById(R.id.btnNext)
        btnPrev = findViewById(R.id.btnPrev)
        llyButtonBar = findViewById(R.id.llyButtonBar)
        drawerLayout = findViewById(R.id.drawer_layout)
        lstDrawer = findViewById(R.id.lstDrawer)

        // The drawer must be built before any page is shown, because it also configures the action
        // bar used by the drawer toggle.
        setDrawer()

        // On recreation the page list is rebuilt from the values written in onSaveInstanceState,
        // through PageTypes.fromInteger, and the index is restored. No navigatePage call is made
        // here, so the framework's own fragment restore supplies the visible page.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PAGES")) {
                val pages = savedInstanceState.getIntegerArrayList("PAGES")
                for (page in pages!!) {
                    mWizardManager.addPage(PageTypes.fromInteger(page))
                }
            }

            if (savedInstanceState.containsKey("CURRENT_PAGE")) {
                mWizardManager.currentPageIndex = savedInstanceState.getInt("CURRENT_PAGE")
            }

        } else {
            // On a fresh start the default page list is built and its current page is shown
            // immediately.
            initPages()
            navigatePage(mWizardManager.currentPage, true)
        }

        if (PublicMembers.DEBUG) {
            HelperFunctions.keepScreenOn(mContext!!, true)
        }

        Log.d(TAG, String.format("Current Page = %s", mWizardManager.currentPage))
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy()")

        if (PublicMembers.DEBUG) {
            HelperFunctions.keepScreenOn(this, false)
        }

        Log.close()
        super.onDestroy()
    }

    override fun onPause() {
        Log.d(TAG, "onPause()")
        super.onPause()
        isUserIsInteracting = false
    }

    override fun onResume() {
        Log.d(TAG, "onResume()")
        super.onResume()
    }

    override fun onStart() {
        Log.d(TAG, "onStart()")
        super.onStart()

        // Click listeners are reattached on every onStart. The drawer listener is a new
        // SlideMenuClickListener each time.
        btnNext!!.setOnClickListener(onButtonClick)
        btnPrev!!.setOnClickListener(onButtonClick)

        lstDrawer!!.onItemClickListener = SlideMenuClickListener()
    }

    override fun onStop() {
        Log.d(TAG, "onStop()")
        super.onStop()
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed()")
        // Two presses within EXIT_PERIOD exit. For example, a press at 10000 stores 10000. A
        // second press at 11500 gives 12000 > 11500 and exits. A second press at 12500 does not
        // exit; it shows the toast again and restarts the window from 12500.
        if (mBackPressedTime + EXIT_PERIOD > System.currentTimeMillis())
            super.onBackPressed()
        else {
            Toast.makeText(this, resources.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show()
            mBackPressedTime = System.currentTimeMillis()
        }
    }

    override fun onUserInteraction() {
        Log.d(TAG, "onUserInteraction()")
        super.onUserInteraction()
        isUserIsInteracting = true
        Log.d(TAG, "userIsInteracting = true")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.d(TAG, "onCreateOptionsMenu(...)")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected(...)")
        //Se ha premuto sull'icona del drawer
        if (drawerToggle?.onOptionsItemSelected(item) == true)
            return true
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    /**
     * Saves each page's integer value in list order plus the current index. onCreate reads both
     * keys back to rebuild the WizardManager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val wizardPages = ArrayList<Int>()

        super.onSaveInstanceState(outState)

        Log.d(TAG, "onSaveInstanceState(...)")

        val size = mWizardManager.count()
        for (i in 0 until size) {
            val page = mWizardManager.getPageAt(i)
            wizardPages.add(page.value)
        }
        outState.putIntegerArrayList("PAGES", wizardPages)
        outState.putInt("CURRENT_PAGE", mWizardManager.currentPageIndex)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Log.d(TAG, String.format("onActivityResult(%d, %d, %s)", requestCode, resultCode, intent.toString()))
    }

    //endregion

    //region Private Methods

    private fun updateBottomBar(enablePrev: Boolean, enableNext: Boolean) {
        Log.d(TAG, "updateBottomBar(...)")

        if (llyButtonBar != null)
            // The whole bar is hidden only while the index is -1; it is otherwise visible,
            // whatever the enable flags say.
            llyButtonBar!!.visibility = if (mWizardManager.currentPageIndex > -1) View.VISIBLE else View.INVISIBLE

        // The label becomes "exit" only on the last page. With 5 pages, index 3 shows next and
        // index 4 shows exit.
        val nextText = if (mWizardManager.currentPageIndex < mWizardManager.count() - 1)
            resources.getString(R.string.next)
        else
            resources.getString(R.string.exit)

        btnNext!!.text = nextText
        btnNext!!.isEnabled = enableNext

        btnPrev!!.isEnabled = enablePrev
    }

    /**
     * Always creates a Sample1Fragment and passes the page name as its TITLE argument. It uses the
     * page name as the tag, the same as navigatePage.
     */
    private fun addGenericFragment(pageType: PageTypesMkg) {
        val fragment: Fragment

        fragment = Sample1Fragment()
        val args = Bundle()
        args.putString("TITLE", pageType.toString())
        fragment.arguments = args

        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.frgContainer, fragment, pageType.toString())
        transaction.commit()
    }

    /**
     * Each branch replaces the container's fragment with a new instance and tags it with
     * pageType.toString(), which the button listener relies on to find it. The `forward` flag is
     * not read.
     */
    private fun navigatePage(pageType: PageTypes, forward: Boolean) {
        val fragment: Fragment

        when (pageType) {
            PageTypes.Welcome -> {
                fragment = HomeFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                // The welcome page enables Prev and disables Next, regardless of the fragment.
                updateBottomBar(true, false)
            }

            PageTypes.MyDossiers -> {
                fragment = MkgMyDossierFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                // The Next state comes from the new fragment instance's own enableNext(); Prev is
                // always enabled here.
                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.DossierSearch -> {
                fragment = MkgDossierSearchFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.DossierSelection -> {
                fragment = MkgDossierSelectionFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.StartConfiguration -> {
                fragment = MkgConfigurationFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.MkgArticleConfiguration -> {
                fragment = MkgArticlesFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.InstallationMode -> {
                fragment = MkgInstallationModeFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            PageTypes.BluetoothTest -> {
                fragment = BluetoothSampleFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                // Both buttons are disabled on the Bluetooth test page; fragments can re-enable
                // them through EnableNext or EnableBack notifications.
                updateBottomBar(false, false)
            }

            PageTypes.Help -> {
                fragment = MkgHelpFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frgContainer, fragment, pageType.toString())
                transaction.commit()

                updateBottomBar(true, fragment.enableNext())
            }

            else -> {
            }
        }
    }

    /**
     * Clears the per-session data and the wizard pages, then replaces this activity with the main
     * menu. finish() removes it from the back stack.
     */
    private fun mainMenu() {
        Log.d(TAG, "logout()")

        HelperFunctions.resetDataMkg()
        mWizardManager.clear()

        val intentMenu = Intent(this, MainMenuActivity::class.java)
        startActivity(intentMenu)

        finish()
    }

    /**
     * Like mainMenu, but also resets the current user and goes to the login screen.
     */
    private fun logout() {
        Log.d(TAG, "logout()")

        HelperFunctions.resetDataMkg()
        mWizardManager.clear()
        PublicMembers.Data.CurrentUser.reset()

        val intentLogin = Intent(this, LoginActivity::class.java)
        startActivity(intentLogin)

        finish()
    }

    /**
     * Sets the default page order for a fresh start. The current page after this is whatever
     * WizardManager reports, and onCreate shows it straight away.
     */
    private fun initPages() {
        Log.d(TAG, "initPages()")

        mWizardManager.addPage(PageTypes.Welcome)
        mWizardManager.addPage(PageTypes.MkgArticleConfiguration)
        mWizardManager.addPage(PageTypes.InstallationMode)
        mWizardManager.addPage(PageTypes.Help)
        mWizardManager.addPage(PageTypes.StartConfiguration)
    }

    /**
     * Builds the drawer header, the drawer rows and the action bar toggle. Any exception,
     * including a null current user at the assertion below, is only logged and leaves the drawer
     * partly set up.
     */
    private fun setDrawer() {
        Log.d(TAG, "setDrawer()")

        try {
            val inflater = getLayoutInflater()
            val drawerHeaderLayout = inflater.inflate(R.layout.drawer_item_header, null)

            val txtDrawerHeaderTitle = drawerHeaderLayout.findViewById<TextView>(R.id.txtDrawerHeaderTitle)
            val currentUser = PublicMembers.Data.CurrentUser
            txtDrawerHeaderTitle.text = currentUser!!.description

            val imgHeader = drawerHeaderLayout.findViewById<ImageView>(R.id.imgDrawerHedaer)
            imgHeader
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (PublicMembers.DEBUG)
                                Toast.makeText(applicationContext, "Clicked",
                                        Toast.LENGTH_SHORT).show()
                        }

                    })

            // addHeaderView() inserisce la View all'interno del layout della
            // ListView
            lstDrawer!!.addHeaderView(drawerHeaderLayout)

            val drawerItemTitles = resources
                    .getStringArray(R.array.drawer_items_main_mk0)
            val drawerItemIcons = resources.obtainTypedArray(R.array.drawer_icons_main_mk0)

            val drawerItems = ArrayList<DrawerItem>()

            // Each row indexes the title array and the icon array by the DrawerItems ordinal, so
            // both resource arrays must list entries in the enum's order. A missing icon yields
            // -1.
            drawerItems.add(DrawerItem(drawerItemTitles[DrawerItems.Info.ordinal],
                    drawerItemIcons.getResourceId(DrawerItems.Info.ordinal, -1)))

            drawerItems.add(DrawerItem(drawerItemTitles[DrawerItems.MainMenu.ordinal],
                    drawerItemIcons.getResourceId(DrawerItems.MainMenu.ordinal, -1)))

            drawerItems.add(DrawerItem(drawerItemTitles[DrawerItems.Logout.ordinal],
                    drawerItemIcons.getResourceId(DrawerItems.Logout.ordinal, -1)))

            // The typed array is released once the icon ids have been read; it must not be used
            // after this.
            drawerItemIcons.recycle()

            mDrawerAdapter = DrawerAdapter(this@MainMkgActivity, R.layout.drawer_item_row, drawerItems)

            lstDrawer!!.adapter = mDrawerAdapter

            // Turning on the home button lets the toggle receive icon taps through
            // onOptionsItemSelected.
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setHomeButtonEnabled(true)

            drawerToggle = object : ActionBarDrawerToggle(this@MainMkgActivity,
                    drawerLayout, R.string.app_name,
                    R.string.app_name) {

                /* Called when drawer is closed */
                override fun onDrawerClosed(view: View) {
                    // Opening or closing the drawer resets the action bar title and invalidates
                    // the menu, which triggers onPrepareOptionsMenu again.
                    actionBar!!.title = title
                    invalidateOptionsMenu()
                }

                /* Called on drawer open */
                override fun onDrawerOpened(drawerView: View) {
                    actionBar!!.title = title
                    invalidateOptionsMenu()
                }
            }

            // Registers the toggle so it receives drawer open/close events and keeps its icon in
            // step.
            drawerLayout!!.setDrawerListener(drawerToggle)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }

    }
    //endregion

    //region Interface Callbacks IFragmentCallbacks

    override fun onDataChanged(fragmentNotify: FragmentNotifies, extra: Bundle?) {
        Log.d(TAG, String.format("onDataChanged(%s, ...)", fragmentNotify))

        when (fragmentNotify) {
            // StartNewDossier does not insert pages; it leaves for the main menu, which clears the
            // wizard.
            FragmentNotifies.StartNewDossier -> mainMenu()
            // Inserts the full dossier flow at index 0 ahead of the existing pages, then shows
            // whatever nextPage returns. The DEBUG and non-DEBUG lists are currently identical.
            FragmentNotifies.NewDossier -> {
                if (!PublicMembers.DEBUG)
                    mWizardManager.insertPages(0, listOf(
                            PageTypes.Welcome,
                            PageTypes.DossierSearch,
                            PageTypes.DossierSelection,
                            PageTypes.MkgArticleConfiguration,
                            PageTypes.Help,
                            PageTypes.StartConfiguration))
                else
                    mWizardManager.insertPages(0, listOf(
                            PageTypes.Welcome,
                            PageTypes.DossierSearch,
                            PageTypes.DossierSelection,
                            PageTypes.MkgArticleConfiguration,
                            PageTypes.Help,
                            PageTypes.StartConfiguration))

                navigatePage(mWizardManager.nextPage, true)
            }

            // Inserts the dossier-list flow at index 1, after the first page, then moves forward.
            FragmentNotifies.MyDossiers -> {
                mWizardManager.insertPages(1, listOf(
                        PageTypes.MyDossiers,
                        PageTypes.MkgArticleConfiguration,
                        PageTypes.Help,
                        PageTypes.StartConfiguration))

                navigatePage(mWizardManager.nextPage, true)
            }

            // Steps back two pages, calling navigatePage on each step. The fragment for the
            // intermediate page is created and immediately replaced.
            FragmentNotifies.RestartConfiguration -> {
                navigatePage(mWizardManager.previousPage, false)
                navigatePage(mWizardManager.previousPage, false)
            }

            FragmentNotifies.StartConfiguration -> updateBottomBar(false, false)

            // A missing extra Bundle disables Next. Prev keeps its current enabled state, read
            // back from the button itself.
            FragmentNotifies.EnableNext -> {
                var enabled = false
                if (extra != null)
                    enabled = extra.getBoolean("ENABLED")
                updateBottomBar(btnPrev!!.isEnabled, enabled)
            }

            // Mirror of EnableNext: a missing extra disables Prev, and Next keeps its current
            // state.
            FragmentNotifies.EnableBack -> {
                var enabled = false
                if (extra != null)
                    enabled = extra.getBoolean("ENABLED")
                updateBottomBar(enabled, btnNext!!.isEnabled)
            }

            FragmentNotifies.GoToNextPage -> navigatePage(mWizardManager.nextPage, true)
            FragmentNotifies.GoToPreviousPage -> navigatePage(mWizardManager.previousPage, false)
            // Closes the log before finishing, as onDestroy also does.
            FragmentNotifies.Finish -> {
                Log.close()
                finish()
            }

            else -> Log.w(TAG, String.format("Notify \"%s\" not implemented yet!!!", fragmentNotify))
        }
    }

    //endregion

    //region Inner Classes
    private enum class DrawerItems {
        Info,
        MainMenu,
        Logout
    }

    private inner class SlideMenuClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int,
                                 id: Long) {

            // display view for selected nav drawer item
            if (PublicMembers.DEBUG)
                Toast.makeText(mContext, position.toString() + " clicked !!!!!!!!", Toast.LENGTH_SHORT).show()

            // Position 0 is the header view added in setDrawer, so taps on it do nothing and the
            // drawer stays open.
            if (position == 0)
                return

            // Rows are shifted by one because of the header. For example, position 3 gives index
            // 2, which is Logout.
            val index = position - 1 //L'indice zero è l'hearder
            when (DrawerItems.values()[index]) {
                DrawerItems.Info -> {
                    val title = resources.getString(R.string.device_info)
                    // Shows the device's Wi-Fi MAC, IMEI and Android ID from
                    // PublicMembers.DeviceInfo in a message box.
                    val content = String.format("WI-FI:\n\t\t%s\n\n" +
                            "IMEI:\n\t\t%s\n\n" +
                            "ID:\n\t\t%s",
                            PublicMembers.DeviceInfo.MACWIFI,
                            PublicMembers.DeviceInfo.IMEI,
                            PublicMembers.DeviceInfo.ANDROID_ID)
                    MessageBox.Show(mContext, title, content, true)
                }

                DrawerItems.MainMenu -> mainMenu()
                DrawerItems.Logout -> logout()
            }

            // CHIUDO IL DRAWER
            drawerLayout!!.closeDrawer(lstDrawer!!)
        }
    }
    //endregion

    companion object {
        //region Fields
        private val TAG = MainMkgActivity::class.java.simpleName

        /**
         * Window in milliseconds within which a second back press exits the activity.
         */
        private val EXIT_PERIOD = 2000
        //endregion
    }
}
