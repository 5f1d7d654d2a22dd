/*
 * Base class for MK3 tests: a chain of walk steps, each calling the one before it. A late step
 * such as checkInstallation therefore replays everything before it: login, Dossier management, the
 * search and selection of ORDER, vehicle confirmation, serial entry, the Bluetooth check, vehicle
 * identification, the photo and the installation check. Steps drive the real views and hand back
 * results by hand for the activities MainActivity starts (TMFActivity, ScanActivity and the
 * camera), since Robolectric records started activities but does not launch them. State shared
 * with subclasses is the inherited main field, which open replaces, the serials array, which a
 * test may edit before walking, and the static PublicMembers.Data that the steps poll. Helpers
 * answer dialogs, read the page list MainActivity saves, and map PageTypes to their int values.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velnelin.mk3starter.WizardTest;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.PageTypes;
import com.velnelin.mk3starter.fragments.ArticlesFragment;
import com.velnelin.mk3starter.fragments.CheckInstallationFragment;
import com.velnelin.mk3starter.fragments.DossierAttachmentsFragment;
import com.velnelin.mk3starter.fragments.DossierSearchFragment;
import com.velnelin.mk3starter.fragments.DossierSelectionFragment;
import com.velnelin.mk3starter.fragments.EndFragment;
import com.velnelin.mk3starter.fragments.HomeFragment;
import com.velnelin.mk3starter.fragments.VehicleIdentificationFragment;
import com.velnelin.mk3starter.fragments.VehicleSummaryFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The steps of an MK3 dossier's walk through MainActivity and its pages, from the app's start, as
 * the app joins them. Each step takes the ones before it.
 */
public abstract class Mk3Walk extends WizardTest<MainActivity> {

    /**
     * The order code searched by every walk; tests check its server lock and local status under
     * this code.
     */
    static final String ORDER = "ORD1001";


    // ----- Steps of the walk -------------------------------------------------------------------

    /** Logs in, opens Dossier management and waits for the article catalogue. */
    void open() {
        MainMenuActivity menu = login();
        menu.findViewById(R.id.btnDossierManagement).performClick();
        // main is replaced by the MainActivity the menu starts, so any earlier activity is left
        // behind.
        main = next(menu, MainActivity.class);
        waitForPage(HomeFragment.class);
        // Later steps rely on the article catalogue having been requested at least once.
        waitFor(() -> count("MK3ArticleCode") > 0);
    }

    void search(String orderCode) {
        open();
        main.findViewById(R.id.btnNewDossier).performClick();
        waitForPage(DossierSearchFragment.class);
        ((EditText) main.findViewById(R.id.edtCode)).setText(orderCode);
        // Only presses Next; callers wait for whichever page follows.
        clickNext();
    }

    /** Searches ORDER, goes past the selection (lock, file categories, guides) to the vehicle summary. */
    void select() {
        search(ORDER);
        waitForPage(DossierSelectionFragment.class);
        // Next is waited for before clicking, so the selection's fetches are done when the walk
        // moves on.
        waitFor(this::nextEnabled);
        clickNext();
        waitForPage(VehicleSummaryFragment.class);
    }

    void confirmVehicle() {
        select();
        // The vehicle confirmation box must be ticked before Next leads on to the articles.
        main.findViewById(R.id.chkConfirmVehicle).performClick();
        clickNext();
        waitForPage(ArticlesFragment.class);
    }

    /** Enters a serial for each article: TMF from TMFActivity, the others typed into ScanActivity. */
    void enterSerials(String... codes) {
        confirmVehicle();
        ListView list = main.findViewById(R.id.lstArticles);
        // Row i gets codes[i], so the codes must follow the order of the article list.
        for (int i = 0; i < codes.length; i++) {
            final int row = i;
            // Rows are laid out again on each pass because the list may rebuild them after each
            // result.
            shadowOf(list).populateItems();
            list.getChildAt(row).findViewById(R.id.btnEdit).performClick();
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity picker;
            // The kind of picker is read from the started intent: TMF rows pick the code's
            // position in tmf_codes, and other rows type the code into ScanActivity.
            if (started.getComponent().getClassName().equals(TMFActivity.class.getName())) {
                picker = Robolectric.buildActivity(TMFActivity.class, started).setup().get();
                String[] tmf = picker.getResources().getStringArray(R.array.tmf_codes);
                shadowOf((ListView) picker.findViewById(R.id.lstTMF)).performItemClick(java.util.Arrays.asList(tmf).indexOf(codes[row]));
            } else {
                picker = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
                ((EditText) picker.findViewById(R.id.edtScanCode)).setText(codes[row]);
                picker.findViewById(R.id.btnScanOk).performClick();
            }
            ShadowActivity shadowPicker = shadowOf(picker);
            // The picker's result code and intent are passed back to MainActivity as if the picker
            // had returned.
            shadowOf(main).receiveResult(started, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
            // The next row is edited only after this article leaves Unknown and no progress dialog
            // shows, so the checks do not overlap.
            waitFor(() -> PublicMembers.Data.CurrentDossier.getArticles().get(row).getArticleStatus() != com.velnelin.mk3starter.enums.ArticleStatuses.Unknown
                    && !progressShowing());
        }
    }

    /** The serials entered for ORDER's articles: a TMF code, an MK3 and a NANO_DIAG with their MACs. */
    final String[] serials = { "TMF01", "TBGJT000731", "NDIAG000101" };

    /** Next on the articles page: the Bluetooth discovery finds every device with a MAC. */
    void passBluetoothCheck() {
        enterSerials(serials);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled through its shadow so that Next starts discovery instead of
        // asking for Bluetooth.
        shadowOf(adapter).setEnabled(true);
        clickNext();
        assertTrue(adapter.isDiscovering());
        for (com.velnelin.mk3starter.classes.json.model.DossierArticleResponse article : PublicMembers.Data.CurrentDossier.getArticles()) {
            // Articles without a MAC have no device to find.
            if (article.getMACAddress().isEmpty()) continue;
            BluetoothDevice device = adapter.getRemoteDevice(article.getMACAddress());
            shadowOf(device).setName(article.getSerialNumber());
            // Each device is named with its article's serial and broadcast as found, which is what
            // moves the page on to vehicle identification.
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        waitForPage(VehicleIdentificationFragment.class);
    }

    void identifyVehicle() {
        passBluetoothCheck();
        ((EditText) main.findViewById(R.id.edtNumPlate)).setText("GH456JK");
        ((EditText) main.findViewById(R.id.edtVIN)).setText("WVWZZZ1JZXW000099");
        ((EditText) main.findViewById(R.id.edtOdometer)).setText("12345");
        // These plate, VIN and odometer values must pass the page's checks, or Next stays
        // disabled.
        assertTrue(nextEnabled());
        clickNext();
        waitForPage(DossierAttachmentsFragment.class);
    }

    /** Takes a photo for the category in the given row, as the camera would. */
    void takePhoto(int row) throws Exception {
        // With the camera feature on, the add icon starts an image capture intent.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ListView list = main.findViewById(R.id.lstAttachments);
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.imgAttachmentAdd).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written to the EXTRA_OUTPUT path the app chose, because the app looks for
        // the photo there.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty result intent suffices: the image is already in the output file.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }

    void attachPhoto() throws Exception {
        identifyVehicle();
        // One photo, in the first category row.
        takePhoto(0);
        clickNext();
        waitForPage(CheckInstallationFragment.class);
    }

    void checkInstallation() throws Exception {
        attachPhoto();
        ListView list = main.findViewById(R.id.lstCheckInstallation);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++)
            ((CheckBox) list.getChildAt(i).findViewById(R.id.chkCheckInstallationStatus)).performClick();
        clickNext();
        waitForPage(EndFragment.class);
    }

    // ----- Helpers ------------------------------------------------------------------------------

    /** Presses that button of the latest dialog. */
    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The looper is idled so the button's handler has run before the caller goes on.
        idle();
    }

    /** The wizard's pages, as MainActivity saves them. */
    List<Integer> pages() {
        android.os.Bundle state = new android.os.Bundle();
        // Runs MainActivity's onSaveInstanceState into a fresh Bundle; the result is null if the
        // "PAGES" key was not saved.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        return state.getIntegerArrayList("PAGES");
    }

    static List<Integer> values(PageTypes... types) {
        List<Integer> result = new java.util.ArrayList<>();
        // The PageTypes order is kept, so the result can be compared position by position with
        // pages().
        for (PageTypes type : types) result.add(type.getValue());
        return result;
    }
}
