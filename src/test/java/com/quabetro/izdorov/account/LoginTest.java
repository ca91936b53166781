/*
 * Checks logging in against accounts created on the backend. With auto-login checked, a successful
 * login saves the choice once the login screen pauses, and a later start after HPModel.restart
 * passes from the tutorial through the login screen to the main screen without any input. Pressing
 * login with empty fields shows a local prompt, and a wrong password shows the server's error,
 * starts no screen and clears auto-login both on the checkbox and in the stored preference.
 * loginScreen is shared by both tests and reaches the login screen through start and the tutorial.
 */
package com.quabetro.izdorov.account;

import android.content.Context;
import android.widget.CheckBox;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, with auto-login when it is checked; a wrong password shows the server's error. */
public class LoginTest extends AccountTestBase {

    @Test
    public void loginWithAutoLoginSignsInAgainByItself() {
        String user = "auto" + System.nanoTime();
        createAccount(user, "secret12");
        LoginActivity login = loginScreen();
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, "secret12");
        // Clicking the checkbox both checks it and shows an explanatory dialog, which is read
        // before logging in.
        login.findViewById(R.id.autologin).performClick();
        assertEquals(login.getString(R.string.check_box_dialog_text), dialogText());
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = next(MainActivity.class);
        assertTrue(main.getTabFragment().getViews().length > 0);
        // The login screen closes behind the main screen, which saves its fields.
        ReflectionHelpers.callInstanceMethod(login, "performPause");
        // The preference is written on pause, so it is read only after performPause has run.
        assertTrue(HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false));

        // The next start (a new process: the model is built again) signs in without typing.
        HPModel.restart();
        start();
        next(TutorialActivity.class);
        next(LoginActivity.class);
        // Tutorial, login and main follow one another without any clicks or typing, driven by the
        // saved auto-login.
        next(MainActivity.class);
        assertEquals(user, HPModel.getInstance().getUsername());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyFieldsAreRefused() {
        String user = "wrong" + System.nanoTime();
        createAccount(user, "secret12");
        LoginActivity login = loginScreen();

        // With both fields empty the app refuses before any request and shows its own prompt.
        login.findViewById(R.id.login_button).performClick();
        settle(300);
        assertEquals(login.getString(R.string.dialog_er_login_enter_login_or_email_or_password), dialogText());

        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, "secret13");
        ((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        // Longer wait, because the refusal arrives from the server.
        settle(1500);
        assertEquals("Wrong login or password", dialogText());
        // No screen was started after the refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Auto-login goes off, so the next start does not sign in again with the refused password.
        assertFalse(((CheckBox) login.findViewById(R.id.autologin)).isChecked());
        assertFalse(HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false));
    }

    private LoginActivity loginScreen() {
        // The login screen is reached the same way a user reaches it: launch, tutorial, then its
        // login button.
        start();
        next(TutorialActivity.class).findViewById(R.id.login).performClick();
        return next(LoginActivity.class);
    }
}
