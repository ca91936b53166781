/*
 * Goes from the tutorial screen through login to password restore, then sends four username and
 * email pairs and compares each dialog's text with a string resource. The account is created
 * first, so only the first pair names a known user with a matching email. The other pairs cover an
 * unknown user, a three-letter login and a malformed email.
 */
package com.quabetro.izdorov.account;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.PasswordRestoreActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Restoring a password from the login screen. */
public class PasswordRestoreTest extends AccountTestBase {

    @Test
    public void restoreSendsRequestAndRefusesUnknownOrBadInput() {
        // The nanoTime suffix keeps the user name unique, so createAccount does not clash with
        // accounts left by earlier runs.
        String user = "lost" + System.nanoTime();
        createAccount(user, "secret12");
        start();
        next(TutorialActivity.class).findViewById(R.id.login).performClick();
        next(LoginActivity.class).findViewById(R.id.password_recovery).performClick();
        PasswordRestoreActivity restore = next(PasswordRestoreActivity.class);

        assertEquals(restore.getString(R.string.restore_password_message), send(restore, user, user + "@example.com"));
        assertEquals(restore.getString(R.string.dialog_er_restore_password), send(restore, "nobody" + System.nanoTime(), ""));
        // "abc" is refused with the registration screen's login message, the same text
        // RegisterTest expects for "abc".
        assertEquals(restore.getString(R.string.dialog_er_registration_incorrect_login), send(restore, "abc", ""));
        assertEquals(restore.getString(R.string.dialog_er_email_validation), send(restore, user, "bad-email"));
    }

    /**
     * Both fields are typed on every call, so a pair never inherits a value from the previous send
     * on the same screen.
     */
    private String send(PasswordRestoreActivity restore, String user, String email) {
        type(restore, R.id.username, user);
        type(restore, R.id.email, email);
        restore.findViewById(R.id.send_button).performClick();
        settle(700);
        return dialogText();
    }
}
