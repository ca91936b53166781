/*
 * Changes the password from the settings profile screen and checks the result by signing out and
 * back in. openPassword walks from the settings tab to the profile screen and on to the password
 * screen; change fills the three fields and saves. A successful change finishes the screen and the
 * new password signs in. Each refused attempt shows its error dialog, leaves the screen open and
 * keeps the old password working.
 */
package com.quabetro.izdorov.settings;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.settings.SettingsPasswordActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the password from the profile screen. */
public class PasswordTest extends SettingsTestBase {

    private SettingsPasswordActivity openPassword(MainActivity main) {
        row(main, R.id.profile).performClick();
        SettingsProfileActivity profile = next(SettingsProfileActivity.class);
        settle(300);
        // The password screen is reached by the row's label text on the profile screen rather than
        // by a view id.
        click(profile, string(R.string.settings_profile_password));
        return next(SettingsPasswordActivity.class);
    }

    private void change(SettingsPasswordActivity screen, String current, String pass, String again) {
        type(screen, R.id.current_pass, current);
        type(screen, R.id.new_pass, pass);
        type(screen, R.id.new_pass_again, again);
        save(screen);
        settle(500);
    }

    @Test
    public void newPasswordWorksAtTheNextSignIn() {
        String name = user();
        MainActivity main = register(name, "secret1");
        SettingsPasswordActivity screen = openPassword(main);
        change(screen, "secret1", "better22", "better22");
        assertTrue(screen.isFinishing());
        signOutAndIn(main, name, "better22");
    }

    @Test
    public void passwordRulesRefuseWrongCurrentMismatchAndShort() {
        String name = user();
        MainActivity main = register(name, "secret1");
        SettingsPasswordActivity screen = openPassword(main);
        // Each row holds the current password, the new one, its repeat and the expected error
        // text; a mismatch and a five-character password both get the same new-password message.
        String[][] refused = {
                {"wrong11", "better22", "better22", string(R.string.dialog_er_settings_incorrect_password)},
                {"secret1", "better22", "better23", string(R.string.dialog_er_settings_incorrect_new_password)},
                {"secret1", "short", "short", string(R.string.dialog_er_settings_incorrect_new_password)}};
        for (String[] attempt : refused) {
            change(screen, attempt[0], attempt[1], attempt[2]);
            assertTrue(dialogTexts().contains(attempt[3]));
            // The dialog is dismissed before the next attempt so that each check sees only its own
            // error.
            dismissDialog();
            assertFalse(screen.isFinishing());
        }
        // The old password still signs in.
        screen.finish();
        signOutAndIn(main, name, "secret1");
    }
}
