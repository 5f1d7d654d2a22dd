/*
 * Walks Installation MK0 starting from login. open() reaches the serial page, type() enters a
 * serial by hand and scan() feeds one through CaptureActivity, each then pressing Next. The tests
 * read the map view's text or the dialog shown. They cover a position on the map, leaving the map,
 * recreating the activity, a serial without positions and an unknown serial. One test changes the
 * default time zone, and restoreZone puts it back after every test.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.velnelin.mk3starter.WizardTest;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.fragments.Mk0MapFragment;
import com.velnelin.mk3starter.fragments.Mk0ScanFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

/**
 * Job 4: the last position of an MK0 on the map, through MainMk0Activity and its pages as the app
 * joins them, from the app's start.
 */
public class Mk0InstallationTest extends WizardTest<MainMk0Activity> {

    /**
     * Captured when the test instance is created, before the test body runs, so it holds the JVM's
     * zone as it was before any change.
     */
    final TimeZone zone = TimeZone.getDefault();


    @After
    public void restoreZone() {
        // TimeZone.setDefault is JVM-wide, so without this restore one test's zone would leak into
        // later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    // ----- Steps of the walk -------------------------------------------------------------------

    /** Logs in and opens Installation MK0 on the serial page. */
    void open() {
        MainMenuActivity menu = login();
        menu.findViewById(R.id.btnInstallationMK0).performClick();
        main = next(menu, MainMk0Activity.class);
        waitForPage(Mk0ScanFragment.class);
    }

    void type(String serial) {
        open();
        ((EditText) main.findViewById(R.id.edtScanCode)).setText(serial);
        // Next is pressed without waiting; each test waits for the page or dialog it expects.
        main.findViewById(R.id.btnNext).performClick();
    }

    /** Scans the serial with the scanner stand-in, as the camera would read it, then Next. */
    void scan(String serial) {
        open();
        main.findViewById(R.id.btnScanCode).performClick();
        // The started intent is reused twice: to build CaptureActivity, and to route the scanner's
        // result back to main.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // In the scanner's content view, the first child is a LinearLayout whose child 1 is the
        // text field and child 2 the button that returns the typed text.
        LinearLayout screen = (LinearLayout) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(1)).setText(serial);
        screen.getChildAt(2).performClick();
        // Delivers the scanner's result code and intent to main, as happens when it finishes; idle
        // then runs the posted work before Next is pressed.
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        main.findViewById(R.id.btnNext).performClick();
    }

    // ----- Helpers ------------------------------------------------------------------------------

    /** What the map stand-in shows: the camera and the markers. */
    String map() {
        // The map view's first child is a TextView that lists the camera and then one line per
        // marker.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0)).getText().toString();
    }

    // ----- Jobs ---------------------------------------------------------------------------------

    @Test
    public void aScannedSerialShowsItsLastPositionOnTheMap() {
        // The marker's time text depends on the default zone, so the zone is fixed before the scan
        // for the expected string to match.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        scan("MK0AA000001");
        waitForPage(Mk0MapFragment.class);
        // One camera line with zoom 15, and one marker at the same coordinates labelled with the
        // serial and its time.
        assertEquals("Camera 45.464200, 9.190000 zoom 15\n"
                + "Marker MK0AA000001 (02-05-2024 17:45:20) at 45.464200, 9.190000\n", map());
    }

    @Test
    public void exitFromTheMapGoesBackToTheMainMenu() {
        type("MK0AA000001");
        waitForPage(Mk0MapFragment.class);
        main.findViewById(R.id.btnExitFromMap).performClick();
        assertTrue(main.isFinishing());
        next(main, MainMenuActivity.class);
    }

    @Test
    public void aRotationShowsOneSerialField() {
        open();
        // recreate() rebuilds the activity as a rotation does; the returned instance replaces main
        // because the old one is destroyed.
        main = controller(main).recreate().get();
        waitForPage(Mk0ScanFragment.class);
        // A single child in fragment_container shows that the serial page was not added a second
        // time on recreation.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount());
    }

    // ----- Error paths ----------------------------------------------------------------------------

    @Test
    public void aSerialWithoutPositionsGetsAWarning() {
        type("MK0AA000002");
        // The warning appears as a dialog, and the wizard stays on the serial page.
        assertEquals(main.getString(R.string.error_ws_no_positions), shownMessage());
        assertTrue(page() instanceof Mk0ScanFragment);
    }

    @Test
    public void anUnknownSerialGetsTheServicesError() {
        type("MK0ZZ999999");
        // The message is the app's failure text and the service's reason, separated by a blank
        // line.
        assertEquals(main.getString(R.string.error_mkx_get_last_pos_failed) + "\n\n" + main.getString(R.string.error_ws_sn_not_found), shownMessage());
        assertTrue(page() instanceof Mk0ScanFragment);
    }
}
