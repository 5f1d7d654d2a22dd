/*
 * Drives LoginActivity and MainMenuActivity against the seeded service, which AppTest resets
 * before each test. The tests cover a successful login and the user the drawer shows, what the
 * preferences keep, a rejected password, and when the login button is enabled. They also check
 * where each main-menu entry and the logout drawer entry lead.
 */
package com.velnelin.mk3starter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnelin.mk3starter.AppTest;
import com.velnelin.mk3starter.R;
import com.velnelin.mk3starter.classes.PublicMembers;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 1 and 2: logging in, and the main menu with its drawer.
 */
public class LoginTest extends AppTest {

    @Test
    public void fitterLogsInAndReachesTheMainMenuWithTheirNameInTheDrawer() {
        MainMenuActivity menu = login();

        // 7 is the ID the seeded service returns for USER, copied into
        // PublicMembers.Data.CurrentUser by the login.
        assertEquals(7, PublicMembers.Data.CurrentUser.getID());
        ListView drawer = menu.findViewById(R.id.lstDrawer);
        // Row 0 of the drawer adapter is the header row, whose title must show the logged-in
        // user's name.
        TextView header = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.txtDrawerHeaderTitle);
        assertEquals("John Fitter", header.getText().toString());
    }

    @Test
    public void theUserNameIsRememberedButNotThePassword() {
        MainMenuActivity menu = login();
        SharedPreferences preferences = menu.getSharedPreferences(LoginActivity.PREFERENCES, Context.MODE_PRIVATE);
        assertEquals(USER, preferences.getString(LoginActivity.PREFERENCE_USER, ""));
        // contains is used instead of a value check because the password key must not exist at
        // all, not even as an empty string.
        assertFalse(preferences.contains(LoginActivity.PREFERENCE_PASSWORD));
    }

    @Test
    public void wrongPasswordShowsTheServicesUnauthorizedMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();

        // endsWith allows text placed before the service's unauthorized message; the activity must
        // not finish, so the user stays on the login screen.
        assertTrue(shownMessage().endsWith(login.getString(R.string.error_ws_unauthorized)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginButtonIsEnabledOnlyWhenBothFieldsAreFilled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.edtUserName);
        EditText password = login.findViewById(R.id.edtPassword);

        // The three steps check user name only, then both fields, then password only after the
        // user name is cleared.
        user.setText(USER);
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        password.setText(PASSWORD);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        user.setText("");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void mainMenuEntriesOpenTheirActivitiesAndLogoutReturnsToLogin() {
        MainMenuActivity menu = login();
        menu.findViewById(R.id.btnDossierManagement).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Each entry is tried on a fresh main menu from a new login, so the started intent checked
        // belongs only to that click.
        menu = login();
        menu.findViewById(R.id.btnInstallationMK0).performClick();
        assertEquals(MainMk0Activity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = login();
        menu.findViewById(R.id.btnInstallationMKG).performClick();
        assertEquals(MainMkgActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu = login();
        ListView drawer = menu.findViewById(R.id.lstDrawer);
        // Drawer position 2 is the logout entry. It must start LoginActivity and set the current
        // user's ID back to 0.
        shadowOf(drawer).performItemClick(2);
        next(menu, LoginActivity.class);
        assertEquals(0, PublicMembers.Data.CurrentUser.getID());
    }
}
