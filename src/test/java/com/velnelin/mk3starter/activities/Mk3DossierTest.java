/*
 * Each test takes the MK3 dossier walk inherited from Mk3Walk up to the step it checks. The steps
 * include open, search, select, identifyVehicle, attachPhoto and checkInstallation. Tests then
 * inspect the current page and the Next button, and PublicMembers.Data.CurrentDossier. They also
 * query the local database through DatabaseHelper and the requests WebServiceStandIn received. The
 * error tests check the dialog text and that the wizard stays on the page where the step failed.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.DatabaseHelper;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.DossierStatuses;
import com.velnelin.mk3starter.enums.PageTypes;
import com.velnelin.mk3starter.fragments.DossierSearchFragment;
import com.velnelin.mk3starter.fragments.DossierSelectionFragment;
import com.velnelin.mk3starter.fragments.VehicleSummaryFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import stubs.ws.WebServiceStandIn;

/**
 * Jobs 3.1 to 3.10: a new MK3 dossier from the search to the upload, through MainActivity and its
 * pages as the app joins them, from the app's start.
 */
public class Mk3DossierTest extends Mk3Walk {

    // ----- Jobs ---------------------------------------------------------------------------------

    @Test
    public void catalogueIsStoredOnStart() {
        open();
        // The row for article MK3-EDR must exist with FamilyID 16, as sent in the catalogue the
        // app fetches when the page opens.
        Cursor cursor = new DatabaseHelper(main).getSQLiteDatabase().rawQuery("SELECT ArticleCode, FamilyID FROM TBL_Articles WHERE ArticleCode = ?", new String[] { "MK3-EDR" });
        assertTrue(cursor.moveToFirst());
        assertEquals(16, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void leavingWhileTheCatalogueLoadsFetchesItAgainOnReturn() {
        MainMenuActivity menu = login();
        menu.findViewById(R.id.btnDossierManagement).performClick();
        // An executor that drops every task stops the catalogue request from running while the
        // activity starts, as if the user left before it finished.
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        main = next(menu, MainActivity.class);
        // Stopping and saving state mimics leaving the app; the normal executor is restored before
        // the return so the request can run this time.
        controller(main).pause().stop().saveInstanceState(new Bundle());
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller(main).start().resume();
        // The dropped task never reached the service, so the single MK3ArticleCode request counted
        // is the fetch made on return.
        waitFor(() -> count("MK3ArticleCode") == 1 && !progressShowing());
        Cursor cursor = new DatabaseHelper(main).getSQLiteDatabase().rawQuery("SELECT ArticleCode FROM TBL_Articles", null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void searchByOrderCodeFindsAndAutoSelectsTheOnlyDossier() {
        search(ORDER);
        waitForPage(DossierSelectionFragment.class);
        ListView dossiers = main.findViewById(R.id.lstDossiers);
        assertEquals(1, dossiers.getCount());
        // Checked position 0 means the only result was selected without a tap, which is what
        // enables Next.
        assertEquals(0, dossiers.getCheckedItemPosition());
        assertTrue(nextEnabled());
    }

    @Test
    public void selectionLocksTheDossierAndAddsTheAttachmentAndCheckListPages() {
        select();
        // The service records "7", the logged-in user's ID, as the lock owner, and the local
        // database marks the dossier Open.
        assertEquals("7", WebServiceStandIn.lockedBy(ORDER));
        assertEquals(DossierStatuses.Open, new DatabaseHelper(main).getDossierStatus(ORDER));
        // After selection, the attachment and check-list pages sit between vehicle identification
        // and the end page.
        assertEquals(values(PageTypes.Welcome, PageTypes.DossierSearch, PageTypes.DossierSelection, PageTypes.VehicleSummary,
                PageTypes.ArticlesConfiguration, PageTypes.VehicleIdentification, PageTypes.DossierAttachments,
                PageTypes.CheckInstallation, PageTypes.End), pages());
    }

    @Test
    public void aDossierWithoutFileCategoriesHasNoAttachmentPage() {
        search("ORD1003");
        waitForPage(DossierSelectionFragment.class);
        clickNext();
        waitForPage(VehicleSummaryFragment.class);
        // This dossier has no file categories, so only the check-list page is added.
        assertFalse(pages().contains(PageTypes.DossierAttachments.getValue()));
        assertTrue(pages().contains(PageTypes.CheckInstallation.getValue()));
    }

    @Test
    public void confirmingTheVehicleEnablesNext() {
        select();
        // On the vehicle summary, Next stays disabled until the confirmation box is ticked.
        assertFalse(nextEnabled());
        main.findViewById(R.id.chkConfirmVehicle).performClick();
        assertTrue(nextEnabled());
    }

    @Test
    public void articlesGetTheirSerialsAndPassTheBluetoothCheck() {
        passBluetoothCheck();
        List<com.velnelin.mk3starter.classes.json.model.DossierArticleResponse> articles = PublicMembers.Data.CurrentDossier.getArticles();
        // Articles are in dossier order: the first gets the TMF code entered, and the second
        // carries the MAC address and version its checks returned.
        assertEquals("TMF01", articles.get(0).getSerialNumber());
        assertEquals("00:1A:7D:DA:71:01", articles.get(1).getMACAddress());
        assertEquals("01.05a9.000.001", articles.get(1).getVersion());
        assertFalse(articles.get(2).getMACAddress().isEmpty());
        // Each of these three service paths must have been called at least once during the walk.
        assertTrue(count("MK3Data") > 0 && count("MACAddress/NDIAG000101") > 0 && count("MK3CheckSN") > 0);
    }

    @Test
    public void identificationFillsPlateVinAndOdometer() {
        identifyVehicle();
        // These are the values identifyVehicle types, read back from the shared dossier the page's
        // watcher writes to.
        assertEquals("GH456JK", PublicMembers.Data.CurrentDossier.getNumPlate());
        assertEquals("WVWZZZ1JZXW000099", PublicMembers.Data.CurrentDossier.getVin());
        assertEquals("12345", PublicMembers.Data.CurrentDossier.getOdometer());
    }

    @Test
    public void aPhotoOfTheMandatoryCategoryEnablesNext() throws Exception {
        identifyVehicle();
        assertFalse(nextEnabled());
        // A photo in category 1 alone leaves Next disabled; only the photo in category 0 enables
        // it.
        takePhoto(1);
        assertFalse(nextEnabled());
        takePhoto(0);
        assertTrue(nextEnabled());
        assertNotNull(PublicMembers.Data.CurrentDossier.getFileCategories().get(0).getContentFiles().get(0).getContentBitmap());
    }

    @Test
    public void everyCheckListItemMustBeTicked() throws Exception {
        attachPhoto();
        ListView list = main.findViewById(R.id.lstCheckInstallation);
        // populateItems lays out the list's rows so that getChildAt can reach the checkbox in each
        // one.
        shadowOf(list).populateItems();
        assertEquals(main.getResources().getStringArray(R.array.checkinstallation_items).length, list.getCount());
        // Next must still be disabled before every tick, and it becomes enabled only once the last
        // item is ticked.
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(nextEnabled());
            ((CheckBox) list.getChildAt(i).findViewById(R.id.chkCheckInstallationStatus)).performClick();
        }
        assertTrue(nextEnabled());
    }

    @Test
    public void saveUploadsTheDossierAndMarksItComplete() throws Exception {
        checkInstallation();
        // The quote in the plate checks that the upload body escapes it, since the strict parse
        // below must read it back as GH"456.
        PublicMembers.Data.CurrentDossier.setNumPlate("GH\"456");
        main.findViewById(R.id.btnSave).performClick();
        assertEquals(main.getString(R.string.save_success), shownMessage());
        assertTrue(WebServiceStandIn.uploaded(538459));
        // The odometer is sent as a JSON number, 12345 without quotes.
        assertTrue(lastRequest("MK3StarterUploadDossier").body.contains("\"VehicleOdometer\":12345"));
        assertEquals("GH\"456", strictJson(lastRequest("MK3StarterUploadDossier").body).getAsJsonObject().get("NumPlate").getAsString());
        // The serial entered during the walk is now marked used by the service, and the local
        // status is Complete.
        assertTrue(WebServiceStandIn.serialUsed("TBGJT000731"));
        assertEquals(DossierStatuses.Complete, new DatabaseHelper(main).getDossierStatus(ORDER));
    }

    @Test
    public void anUploadStoppedByLeavingTheAppIsSentAgainOnReturn() throws Exception {
        checkInstallation();
        ActivityController<MainActivity> app = controller(main);
        synchronized (WebServiceStandIn.class) {    // the service answers only once the app has left
            main.findViewById(R.id.btnSave).performClick();
            app.pause().stop().saveInstanceState(new Bundle());
        }
        // The restart happens only after the lock is released; the upload must then go out again
        // and end with the success message.
        app.restart().resume();
        assertEquals(main.getString(R.string.save_success), shownMessage());
        assertEquals(DossierStatuses.Complete, new DatabaseHelper(main).getDossierStatus(ORDER));
    }

    // ----- Error paths ----------------------------------------------------------------------------

    @Test
    public void aSearchWithNoResultSaysSo() {
        search("ORD9999");
        assertEquals(main.getString(R.string.error_ws_dossier_not_found), shownMessage());
        assertTrue(page() instanceof DossierSearchFragment);
    }

    @Test
    public void anEmptySearchIsRefusedAndKeepsTheSearchPage() {
        search("");
        // An empty search is refused, and the message ends with the generic unexpected-error text.
        assertTrue(shownMessage().endsWith(main.getString(R.string.error_unexpected)));
        assertTrue(page() instanceof DossierSearchFragment);
    }

    @Test
    public void aDossierLockedByAnotherUserIsRefused() {
        search("ORD1002");
        waitForPage(DossierSelectionFragment.class);
        clickNext();
        assertTrue(shownMessage().endsWith(main.getString(R.string.error_ws_dossier_locked)));
        // The lock still belongs to user "8", so the refused selection did not take it over.
        assertEquals("8", WebServiceStandIn.lockedBy("ORD1002"));
        assertTrue(page() instanceof DossierSelectionFragment);
    }

    @Test
    public void aUsedSerialIsRefusedWithTheServicesReason() {
        enterSerials("TMF01", "TBGJT000799");
        // contains is used because the dialog combines the app's text with the service's reason;
        // the refused second article is marked Error.
        assertTrue(shownMessage().contains(main.getString(R.string.error_ws_sn_used)));
        assertEquals(com.velnelin.mk3starter.enums.ArticleStatuses.Error, PublicMembers.Data.CurrentDossier.getArticles().get(1).getArticleStatus());
    }

    @Test
    public void aVinConflictAnsweredYesIsSentAgainWithForceUpdate() throws Exception {
        checkInstallation();
        // This VIN makes the seeded service report a VIN conflict, and the first upload goes out
        // with ForceUpdate 0.
        PublicMembers.Data.CurrentDossier.setVin("WF0XXXGCDX0000900");
        main.findViewById(R.id.btnSave).performClick();
        assertTrue(shownMessage().contains(main.getString(R.string.error_ws_dossier_vin_conflict)));
        assertTrue(lastRequest("MK3StarterUploadDossier").body.contains("\"ForceUpdate\":0"));
        // Answering yes sends the upload again, this time with ForceUpdate 1, which the service
        // accepts.
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.save_success), shownMessage());
        assertTrue(lastRequest("MK3StarterUploadDossier").body.contains("\"ForceUpdate\":1"));
    }
}
