/*
 * Robolectric tests that walk an MK3 dossier from login, through the Mk3Walk steps, and then
 * exercise the My dossiers list, MainActivity's drawer and UploadService. Each test reaches a
 * state through a walk step such as select or checkInstallation, then acts through small helpers.
 * drawer taps a drawer row by index, myDossiers reopens Dossier management and lays out the list
 * rows, and contextMenu long-presses a row and picks a menu entry by its text. Results are checked
 * in two places: the app's local database (the dossier status, and the attachment row read by raw
 * SQL) and WebServiceStandIn's record of requests, locks, uploads and received files.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.enums.AttachmentStatuses;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.fragments.HomeFragment;
import com.velnelin.mk3starter.fragments.MyDossiersFragment;
import com.velnelin.mk3starter.services.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stubs.ws.WebServiceStandIn;

/**
 * Jobs 3.11 (my dossiers), 3.12 (MainActivity's drawer) and 6 (UploadService), on dossiers walked
 * from the app's start.
 */
public class Mk3MyDossiersTest extends Mk3Walk {

    /**
     * Indexes into the drawer ListView's rows; they must follow the adapter's row order, or every
     * drawer test taps the wrong entry.
     */
    static final int DRAWER_GUIDES = 2, DRAWER_ABORT = 3, DRAWER_MAIN_MENU = 4, DRAWER_LOGOUT = 5;

    void drawer(int row) {
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // performItemClick goes through the list's item click listener as a tap would, then the
        // looper is idled before the caller checks the outcome.
        shadowOf(drawer).performItemClick(row);
        idle();
    }

    /** Opens My dossiers from a new start of Dossier management. */
    ListView myDossiers() {
        open();
        main.findViewById(R.id.btnMyDossiers).performClick();
        waitForPage(MyDossiersFragment.class);
        ListView list = main.findViewById(R.id.lstMyDossiers);
        // A Robolectric ListView creates no child views until populated, so without this
        // getChildAt in contextMenu would return null.
        shadowOf(list).populateItems();
        return list;
    }

    /** Long-presses the row and picks the context menu item with that title. */
    void contextMenu(ListView list, int row, int title) {
        // The entry is matched by its text rather than its position, so a change in menu order
        // does not break callers; the latest dialog must be the AlertDialog that this long press
        // opened, or the cast fails.
        list.getChildAt(row).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(main.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        // Reached only when no entry's text equals the resolved string resource.
        throw new AssertionError("no menu item " + main.getString(title));
    }

    /** Selects ORDER and leaves the app with it open and locked, as when the app is closed. */
    ListView myDossiersWithAnOpenDossier() {
        select();
        // Finishing without Abort leaves ORDER locked and stored locally; myDossiers then logs in
        // again and builds a new main.
        main.finish();
        return myDossiers();
    }

    /** A column of the saved dossier's attachment row. */
    String attachment(String column) {
        // There is no WHERE clause, so this reads the first attachment row; the callers save a
        // single photo, so there is only one row. column is pasted into the SQL, so pass only a
        // literal column name.
        Cursor cursor = new DatabaseHelper(main).getSQLiteDatabase().rawQuery("SELECT " + column + " FROM TBL_DossierAttachments", null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    int attachmentStatus() {
        // Status is stored as an integer and compared with AttachmentStatuses getValue().
        return Integer.parseInt(attachment("Status"));
    }

    /** Saves ORDER at the end page: uploaded and Complete, its photo waiting for the service. */
    void saveDossier() throws Exception {
        checkInstallation();
        main.findViewById(R.id.btnSave).performClick();
        // Any message other than save_success fails here, so callers can rely on an uploaded
        // dossier and a pending attachment row.
        assertEquals(main.getString(R.string.save_success), shownMessage());
    }

    @Test
    public void aSavedDossierIsListedAndSyncUploadsIt() throws Exception {
        // JUnit builds a new test instance for each test, so this change to the NANO_DIAG serial
        // stays inside this test; the upload body is later checked for it.
        serials[2] = "NDIAG000199";
        checkInstallation();
        // A VIN conflict left unanswered keeps the dossier saved but not uploaded.
        PublicMembers.Data.CurrentDossier.setVin("WF0XXXGCDX0000900");
        main.findViewById(R.id.btnSave).performClick();
        // Reads the conflict message; cancelling the question instead of answering it leaves the
        // dossier saved but not uploaded.
        shownMessage();
        ShadowDialog.getLatestDialog().cancel();
        drawer(DRAWER_MAIN_MENU);
        // The Main menu row finishes MainActivity, so the next myDossiers starts from a new login.
        assertTrue(main.isFinishing());

        ListView list = myDossiers();
        assertEquals(1, list.getCount());
        // Sync sends the same dossier again and gets the same conflict; the positive answer
        // resends it, and the body then carries ForceUpdate 1.
        contextMenu(list, 0, R.string.sync);
        assertTrue(shownMessage().contains(main.getString(R.string.error_ws_dossier_vin_conflict)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.save_success), shownMessage());

        String body = lastRequest("MK3StarterUploadDossier").body;
        assertTrue(body.contains("\"ForceUpdate\":1") && body.contains("NDIAG000199") && body.contains("NANO-DIAG"));
        assertTrue(WebServiceStandIn.uploaded(538459));
        assertEquals(DossierStatuses.Complete, new DatabaseHelper(main).getDossierStatus(ORDER));
        // The same ListView object must drop the completed dossier, so the list has to refresh in
        // place after the sync.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aSavedDossierIsListedWithItsPhotoAndSyncedAsTyped() throws Exception {
        serials[2] = "NDIAG000199";
        checkInstallation();
        // Saved but not uploaded: a VIN conflict left unanswered.
        PublicMembers.Data.CurrentDossier.setNumPlate("GH\"456");
        PublicMembers.Data.CurrentDossier.setVin("WF0XXXGCDX0000900");
        main.findViewById(R.id.btnSave).performClick();
        shownMessage();
        ShadowDialog.getLatestDialog().cancel();
        drawer(DRAWER_MAIN_MENU);

        DossierResponse dossier = (DossierResponse) myDossiers().getAdapter().getItem(0);
        // The listed dossier's first content file is the path stored in the attachment row, so the
        // list shows the photo saved on this device.
        assertEquals(attachment("FileName"), dossier.getFileCategories().get(0).getContentFiles().get(0).getFileName());
        // A second myDossiers call logs in again and lays out a fresh list before the Sync entry
        // is picked.
        contextMenu(myDossiers(), 0, R.string.sync);
        assertTrue(shownMessage().contains(main.getString(R.string.error_ws_dossier_vin_conflict)));
        assertEquals("GH\"456", strictJson(lastRequest("MK3StarterUploadDossier").body).getAsJsonObject().get("NumPlate").getAsString());
    }

    @Test
    public void unlockReleasesTheDossierAndRemovesItLocally() {
        ListView list = myDossiersWithAnOpenDossier();
        assertEquals(1, list.getCount());
        contextMenu(list, 0, R.string.unlock);
        assertEquals(main.getString(R.string.dossier_unlocked), shownMessage());
        // Unlock clears the server lock as well as the local copy.
        assertNull(WebServiceStandIn.lockedBy(ORDER));
        assertEquals(DossierStatuses.Unknown, new DatabaseHelper(main).getDossierStatus(ORDER));
        assertEquals(0, list.getCount());
    }

    @Test
    public void deleteRemovesTheDossier() {
        ListView list = myDossiersWithAnOpenDossier();
        contextMenu(list, 0, R.string.delete);
        // Delete asks for confirmation first; the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DossierStatuses.Unknown, new DatabaseHelper(main).getDossierStatus(ORDER));
        assertEquals(0, list.getCount());
    }

    @Test
    public void drawerCountsTheGuidesAndOpensTheChosenOne() {
        select();
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // getView with a null convertView builds a fresh row; "2" is the number of installation
        // guides loaded for ORDER, and at least two exist because index 1 is opened below.
        TextView counter = drawer.getAdapter().getView(DRAWER_GUIDES, null, drawer).findViewById(R.id.txtDrawerCounter);
        assertEquals("2", counter.getText().toString());

        drawer(DRAWER_GUIDES);
        // The guides row opens a chooser dialog; item 1 is the second guide.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        InstallationGuideActivity guide = next(main, InstallationGuideActivity.class);
        String url = PublicMembers.Data.InstallationGuides.get(1).getFileURL();
        // The guide activity's WebView is the first child of its content view; the guide URL is
        // loaded through the Google Docs viewer prefix.
        WebView page = (WebView) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aDrawerRowRecycledFromOneWithoutCounterShowsTheGuideCount() {
        open();
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // The Abort row's view is handed back as convertView for the guides row, so the adapter
        // has to set the counter VISIBLE rather than rely on a freshly inflated row.
        View recycled = drawer.getAdapter().getView(DRAWER_ABORT, null, drawer);
        TextView counter = drawer.getAdapter().getView(DRAWER_GUIDES, recycled, drawer).findViewById(R.id.txtDrawerCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
    }

    @Test
    public void abortUnlocksTheDossierAndStartsAgain() {
        select();
        drawer(DRAWER_ABORT);
        // Abort asks first; after the positive answer the unlock is polled with waitFor, and the
        // current order code ends up as the empty string.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForPage(HomeFragment.class);
        waitFor(() -> WebServiceStandIn.lockedBy(ORDER) == null);
        assertEquals("", PublicMembers.Data.CurrentDossier.getOrderCode());
    }

    @Test
    public void logoutUnlocksTheOpenDossierAndReturnsToLogin() {
        select();
        drawer(DRAWER_LOGOUT);
        // Logout asks first; the unlock must have reached the web service by the time
        // LoginActivity is started.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        next(main, LoginActivity.class);
        assertNull(WebServiceStandIn.lockedBy(ORDER));
    }

    @Test
    public void uploadServiceSendsTheSavedDossiersPhoto() throws Exception {
        saveDossier();
        String file = attachment("FileName");
        // The service is created directly; advancing the main looper's clock by ten seconds lets
        // timed work due within that span run.
        Robolectric.buildService(UploadService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> attachmentStatus() == AttachmentStatuses.Uploaded.getValue());
        assertEquals(file, WebServiceStandIn.filesReceived().get(0));
        // strictJson serves as the assertion here: it throws if the MK3StarterFile request body is
        // not strict JSON.
        strictJson(lastRequest("MK3StarterFile").body);
        // The local photo file is gone once it is uploaded.
        assertFalse(new File(file).exists());
    }

    @Test
    public void uploadServiceMarksAMissingPhotoRemoved() throws Exception {
        saveDossier();
        // The photo file is deleted before the service runs, so there is nothing to send; the
        // status is checked straight after the looper advances, with no wait.
        new File(attachment("FileName")).delete();
        Robolectric.buildService(UploadService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(AttachmentStatuses.Removed.getValue(), attachmentStatus());
        assertTrue(WebServiceStandIn.filesReceived().isEmpty());
    }
}
