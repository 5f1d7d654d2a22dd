/*
 * Robolectric tests that walk an MKG installation through MainMkgActivity from login. Steps build
 * on one another: search, then select, then enterArticles, passHelp and start, with myDossiers
 * leaving a started configuration and coming back through My dossiers. The menu field is kept so
 * that open can reenter from MainMenuActivity. Dialogs are located by their message text among
 * those still showing, because Start's wait box stays up beside them. pollUntilReady advances the
 * main looper ten seconds per tick until a CheckMKGStatus request answers 200. Assertions check
 * WebServiceStandIn's records (request counts, strictly parsed bodies, locks, uploads) and
 * PublicMembers.Data.MKG. The error tests feed order codes, serials or a secret that lead to
 * failing answers.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelin.mk3starter.WizardTest;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.PublicMembers;
import com.velnelin.mk3starter.enums.MkgErrors;
import com.velnelin.mk3starter.fragments.HomeFragment;
import com.velnelin.mk3starter.fragments.MkgArticlesFragment;
import com.velnelin.mk3starter.fragments.MkgConfigurationFragment;
import com.velnelin.mk3starter.fragments.MkgDossierSearchFragment;
import com.velnelin.mk3starter.fragments.MkgDossierSelectionFragment;
import com.velnelin.mk3starter.fragments.MkgHelpFragment;
import com.velnelin.mk3starter.fragments.MkgMyDossierFragment;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import stubs.ws.WebServiceStandIn;

/**
 * Jobs 5.1 to 5.6: an MKG installation from the dossier to the configured and uploaded MKG, through
 * MainMkgActivity and its pages as the app joins them, from the app's start.
 */
public class MkgInstallationTest extends WizardTest<MainMkgActivity> {

    /**
     * The id of the dossier that the MKG2001 search finds; it appears in request paths and in the
     * lock and upload checks.
     */
    static final int DOSSIER = 640001;

    /**
     * Must be set before open; search sets it through login, and myDossiers sets it to the menu
     * the drawer returns to.
     */
    MainMenuActivity menu;

    // ----- Steps of the walk -------------------------------------------------------------------

    /** Installation MKG from the main menu, up to the welcome page. */
    void open() {
        menu.findViewById(R.id.btnInstallationMKG).performClick();
        // main is replaced by the MainMkgActivity the menu starts.
        main = next(menu, MainMkgActivity.class);
        waitForPage(HomeFragment.class);
    }

    /** Logs in, searches the order code and waits for the selection to fetch each dossier found. */
    void search(String orderCode) {
        menu = login();
        open();
        main.findViewById(R.id.btnNewDossier).performClick();
        waitForPage(MkgDossierSearchFragment.class);
        ((EditText) main.findViewById(R.id.edtCode)).setText(orderCode);
        clickNext();
        waitForPage(MkgDossierSelectionFragment.class);
        // Next enables only once the selection has loaded, so callers may click it right away.
        waitFor(this::nextEnabled);
    }

    void select(String orderCode) {
        search(orderCode);
        clickNext();
        waitForPage(MkgArticlesFragment.class);
    }

    /** Types the secret and asks for the MK3 version; Next goes on only for a new enough one. */
    void enterArticles(String orderCode, String secret) {
        select(orderCode);
        ((EditText) main.findViewById(R.id.edtMkgSecret)).setText(secret);
        // Nothing is waited for here; callers check for either the help page or an error dialog.
        clickNext();
    }

    /** Next on the help page: its OK box, then the configuration page. */
    void passHelp() {
        waitForPage(MkgHelpFragment.class);
        clickNext();
        waitForPage(MkgConfigurationFragment.class);
    }

    /** Start: lock, configure, and the timer's first status check at once. */
    void start() {
        // MKG2001 with secret K7P2M9Q4 is the walk that configures successfully.
        enterArticles("MKG2001", "K7P2M9Q4");
        passHelp();
        main.findViewById(R.id.btnStartConfiguration).performClick();
        // Exactly one status check is expected straight after Start; pollUntilReady counts its
        // ticks from it.
        waitFor(() -> count("CheckMKGStatus") == 1);
    }

    /** Leaves a started configuration through the drawer's Main menu and opens My dossiers. */
    void myDossiers() {
        start();
        // Row 2 of this drawer returns to the main menu; the configuration is left started, so the
        // dossier stays locked.
        shadowOf(main.<ListView>findViewById(R.id.lstDrawer)).performItemClick(2);
        menu = next(main, MainMenuActivity.class);
        open();
        main.findViewById(R.id.btnMyDossiers).performClick();
        waitForPage(MkgMyDossierFragment.class);
        waitFor(this::nextEnabled);
    }

    // ----- Helpers ------------------------------------------------------------------------------

    /** The showing dialog with this message, once it is up (the wait box of Start stays up beside it). */
    static AlertDialog shown(String message) {
        // find runs again after the wait, so the dialog returned is the one showing at that
        // moment.
        waitFor(() -> find(message) != null);
        return find(message);
    }

    static AlertDialog find(String message) {
        // getShownDialogs lists every dialog shown so far, so dismissed dialogs are skipped; a
        // match that is not an AlertDialog would fail the cast.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && message(dialog).equals(message)) return (AlertDialog) dialog;
        return null;
    }

    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // Dialogs without a message view read as "", so they never match a non-empty message.
        return text == null ? "" : text.getText().toString();
    }

    /** Ticks the timer 10 s at a time, each tick's status check answered before the next. */
    static void pollUntilReady() {
        // Start made check 1, so tick n waits for check n+1. For example, if the second check
        // answers 200, one tick runs; the assertion gives up after 29 ticks.
        for (int tick = 1; lastRequest("CheckMKGStatus").status != 200; tick++) {
            assertTrue(tick < 30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            final int checks = tick + 1;
            waitFor(() -> count("CheckMKGStatus") == checks);
        }
    }

    /** The activity stopped and started again, as when the scanner or another app comes in front of it. */
    void restartMain() {
        // The same activity instance runs through pause and stop and back to resume, without being
        // recreated.
        controller(main).pause().stop().restart().resume();
    }

    /** The list shows as many rows as its adapter holds (a list told of no change shows stale rows). */
    static void assertListInStep(ListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    // ----- Jobs ---------------------------------------------------------------------------------

    @Test
    public void searchFetchesEachDossierFoundAndSelectsTheOnlyOne() {
        search("MKG2001");
        ListView dossiers = main.findViewById(R.id.lstDossiers);
        // The only dossier found is selected without a tap, and it is fetched exactly once.
        assertEquals(1, dossiers.getCount());
        assertTrue(PublicMembers.Data.Dossiers.get(0).isSelected());
        assertEquals(1, count("GetInstallationDossier/" + DOSSIER));
    }

    @Test
    public void bothSearchesSendStrictJson() throws IOException {
        search("MKG2001");
        // Both POSTs to GetInstallationDossier are picked; each must parse strictly and carry the
        // typed order code.
        var posts = WebServiceStandIn.received().stream().filter(r -> r.method.equals("POST") && r.path.endsWith("GetInstallationDossier")).toList();
        assertEquals(2, posts.size());
        for (WebServiceStandIn.Request post : posts)
            assertEquals("MKG2001", strictJson(post.body).getAsJsonObject().get("OrderCode").getAsString());
    }

    @Test
    public void myDossiersReloadWhenTheAppComesBack() {
        myDossiers();
        restartMain();
        ListView list = main.findViewById(R.id.lstMyDossiers);
        // Checked at once after the restart, before any reload finishes, so rows left from before
        // the stop would show as a count mismatch.
        assertListInStep(list);
        // The reload has finished once the adapter holds the dossier and no progress dialog shows.
        waitFor(() -> list.getAdapter().getCount() == 1 && !progressShowing());
        assertEquals(1, list.getCount());
    }

    @Test
    public void myDossiersListsTheDossierLockedEarlier() {
        myDossiers();
        assertEquals(1, main.<ListView>findViewById(R.id.lstMyDossiers).getCount());
        clickNext();
        waitForPage(MkgArticlesFragment.class);
        // The MK3 serial is filled in from the dossier locked earlier.
        assertEquals("TBGJT000741", main.<EditText>findViewById(R.id.edtMk3Serial).getText().toString());
    }

    @Test
    public void aNewEnoughMk3GoesOnToTheHelpPage() {
        // The camera feature must be on for the scan button to be enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        select("MKG2001");
        assertTrue(main.findViewById(R.id.btnScanMkgSecret).isEnabled());
        main.findViewById(R.id.btnScanMkgSecret).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's form is read by child position: child 1 is the text field and child 2 the
        // button, so a change to that view order breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("K7P2M9Q4");
        form.getChildAt(2).performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The scanned text is stored as the MKG secret before Next is pressed.
        assertEquals("K7P2M9Q4", PublicMembers.Data.MKG.MkgSecret);
        clickNext();
        waitForPage(MkgHelpFragment.class);
        // Next asks for the version of the filled-in MK3 serial.
        assertTrue(WebServiceStandIn.received().stream().anyMatch(r -> r.path.endsWith("GetMKxVersion/TBGJT000741?id=50")));
    }

    @Test
    public void anOldMk3VersionIsRefused() {
        enterArticles("MKG2002", "R4T8W1Z6");
        String error = main.getString(R.string.error_mkg_version);
        assertTrue(shownMessage().startsWith(error));
        // The refusal must show exactly once, and the page stays on the articles.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> message(d).startsWith(error)).count());
        assertTrue(page() instanceof MkgArticlesFragment);
    }

    @Test
    public void aLaterBuildNumberedWithTwoDigitsIsAccepted() {
        select("MKG2001");
        ((EditText) main.findViewById(R.id.edtMk3Serial)).setText("TBGJT000745");
        clickNext();
        waitForPage(MkgHelpFragment.class);
    }

    @Test
    public void theHelpPageLoadsItsAsset() throws Exception {
        enterArticles("MKG2001", "K7P2M9Q4");
        waitForPage(MkgHelpFragment.class);
        String url = shadowOf(main.<WebView>findViewById(R.id.wbvHelp)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html-en/help_mkg.html", url);
        // Opening the asset throws IOException if the file the WebView loads is missing from the
        // assets.
        main.getAssets().open("html-en/help_mkg.html").close();
    }

    @Test
    public void startLocksConfiguresPollsAndUploads() {
        start();
        assertEquals("7", WebServiceStandIn.lockedBy("MKG2001"));
        // The upload only happens once a status check answers ready.
        pollUntilReady();
        shown(main.getString(R.string.save_success));
        assertTrue(WebServiceStandIn.uploaded(DOSSIER));
        // Start must be disabled once the dossier is uploaded.
        assertFalse(main.findViewById(R.id.btnStartConfiguration).isEnabled());
    }

    /** The seeded dossier's XML configuration spans three lines. */
    @Test
    public void theUploadIsStrictJsonWithTheXmlAndTheMacAddress() throws IOException {
        start();
        pollUntilReady();
        shown(main.getString(R.string.save_success));
        JsonObject dossier = strictJson(lastRequest("UploadDossier").body).getAsJsonObject().getAsJsonObject("Dossier");
        // The XML's line breaks and quotes must come through the JSON escaping exactly.
        assertEquals("<cfg mkg=\"1\">\n  <can bus=\"1\"/>\n</cfg>", dossier.get("XMLConfigurationComplete").getAsString());
        assertTrue(dossier.getAsJsonArray("Articles").get(0).getAsJsonObject().has("MacAddress"));
    }

    @Test
    public void drawerInfoShowsTheDeviceAndLogoutReturnsToLogin() {
        menu = login();
        open();
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // Row 1 shows the device info and row 3 logs out; no confirmation is answered, and logout
        // resets the current user's ID to 0.
        shadowOf(drawer).performItemClick(1);
        assertTrue(shownMessage().startsWith("WI-FI:"));
        shadowOf(drawer).performItemClick(3);
        next(main, LoginActivity.class);
        assertEquals(0, PublicMembers.Data.CurrentUser.getID());
    }

    // ----- Error paths ----------------------------------------------------------------------------

    @Test
    public void anUnknownMkgOnLockShowsItsMessageAndReturnsToTheArticles() {
        select("MKG2001");
        ((EditText) main.findViewById(R.id.edtMkgSerial)).setText("TD3LT999999");
        clickNext();
        passHelp();
        main.findViewById(R.id.btnStartConfiguration).performClick();
        shown(main.getString(R.string.error_mkg_device_not_found));
        waitForPage(MkgArticlesFragment.class);
        assertFalse(WebServiceStandIn.mkgLocked(DOSSIER));
        // The MkgError set by the failure must survive a stop and resume.
        restartMain();
        assertEquals(MkgErrors.MkgDeviceError, PublicMembers.Data.MKG.MkgError);
    }

    @Test
    public void aWrongMkgSecretIsNotVerifiedAndTheDossierIsNotUploaded() {
        // The secret differs from the working one in its last character only.
        enterArticles("MKG2001", "K7P2M9Q5");
        passHelp();
        main.findViewById(R.id.btnStartConfiguration).performClick();
        AlertDialog error = shown(main.getString(R.string.error_unable_verify_device_configuration));
        assertEquals(main.getString(R.string.repeat_configuration), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No status check is made and nothing is uploaded after a failed verification.
        assertEquals(0, count("CheckMKGStatus"));
        assertFalse(WebServiceStandIn.uploaded(DOSSIER));
    }

    /** The dossier locked earlier is configured with another MK3, which is not paired with its MKG. */
    @Test
    public void cancelAfterAConfigurationErrorUnlocksTheDossier() {
        myDossiers();
        clickNext();
        waitForPage(MkgArticlesFragment.class);
        ((EditText) main.findViewById(R.id.edtMk3Serial)).setText("TBGJT000743");
        clickNext();
        passHelp();
        main.findViewById(R.id.btnStartConfiguration).performClick();
        AlertDialog error = shown(main.getString(R.string.error_MKG_MKX_pairing_configure));
        assertEquals(main.getString(R.string.repeat_configuration), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button cancels; it must send exactly one unlock for the dossier and go back
        // to the articles page.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> count("UnlockDossier/" + DOSSIER) == 1);
        waitForPage(MkgArticlesFragment.class);
        assertFalse(WebServiceStandIn.mkgLocked(DOSSIER));
    }
}
