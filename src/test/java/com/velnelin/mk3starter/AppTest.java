package com.velnelin.mk3starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velnelin.mk3starter.activities.LoginActivity;
import com.velnelin.mk3starter.activities.MainMenuActivity;
import com.velnelin.mk3starter.classes.HelperFunctions;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonElement;
import com.google.gson.Strictness;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.function.BooleanSupplier;

import stubs.ws.WebServiceStandIn;

/**
 * Base of the app's tests: the web-service stand-in, started once per JVM and reset to its seed
 * before each test, and the steps every flow takes from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String USER = "fitter";
    public static final String PASSWORD = "secret";

    @Before
    public void resetWebServiceAndSession() {
        WebServiceStandIn.start();
        WebServiceStandIn.reset();
        HelperFunctions.resetData();
        HelperFunctions.resetDataMk0();
        HelperFunctions.resetDataMkg();
    }

    /** Runs the main looper until the condition holds, while the app's requests go on in the background. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while a request's progress dialog is up. */
    public static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The controller that built the activity, to take it through the lifecycle as the system would. */
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The message of the latest dialog shown, once the background request behind it is answered. */
    public static String shownMessage() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** How many requests to the service's path (or a path containing it) it received. */
    public static long count(String path) {
        return WebServiceStandIn.received().stream().filter(r -> r.path.contains(path)).count();
    }

    /** The last request to that path, null when none. */
    public static WebServiceStandIn.Request lastRequest(String path) {
        return WebServiceStandIn.received().stream().filter(r -> r.path.contains(path)).reduce((a, b) -> b).orElse(null);
    }

    /** A request body read as strict JSON (no trailing comma, every value quoted as JSON wants); throws when it is not. */
    public static JsonElement strictJson(String body) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(body));
        reader.setStrictness(Strictness.STRICT);
        JsonElement json = TypeAdapters.JSON_ELEMENT.read(reader);
        assertEquals(JsonToken.END_DOCUMENT, reader.peek());
        return json;
    }

    /** Logs the seeded fitter in from the app's start and returns the main menu. */
    public static MainMenuActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        return next(login, MainMenuActivity.class);
    }
}
