/*
 * Covers registration: a new user reaches the main screen with a token and a stored user, and the
 * register form refuses bad input. The form checks are run one after another on a single
 * RegisterActivity. Each submit types all four fields, clicks register and returns the dialog's
 * text, ending with the server's refusal of a login that already exists.
 */
package com.quabetro.izdorov.account;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.RegisterActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration: a new account, then the profile screen and the main screen; and its checks. */
public class RegisterTest extends AccountTestBase {

    @Test
    public void newUserRegistersAndLandsOnMain() throws Exception {
        String user = "reg" + System.nanoTime();
        MainActivity main = register(user, "secret12");
        // Four tab views show that MainActivity finished building its tab bar after registration.
        assertEquals(4, main.getTabFragment().getViews().length);
        // Signed in with the stand-in's token, and the user stored on the device.
        assertFalse(HPModel.getInstance().getToken().isEmpty());
        // The stored user is found by the internal id the model now holds; the next line expects
        // its email to be the user name followed by "@example.com".
        UserE stored = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        assertEquals(user, stored.getEmail().replace("@example.com", ""));
    }

    @Test
    public void checksRefuseBadInputAndServerRefusesTakenLogin() {
        String user = "taken" + System.nanoTime();
        createAccount(user, "secret12");
        start();
        next(TutorialActivity.class).findViewById(R.id.registration).performClick();
        RegisterActivity register = next(RegisterActivity.class);

        // The checks step through the form's rules: "abc" fails on the login, and "abcd" passes it
        // so the later rows reach the password and email checks.
        assertEquals(register.getString(R.string.dialog_er_registration_incorrect_login), submit(register, "abc", "a@b.com", "secret12", "secret12"));
        // The passwords differ only in their last character, "secret12" against "secret13".
        assertEquals(register.getString(R.string.dialog_er_registration_incorrect_password), submit(register, "abcd", "a@b.com", "secret12", "secret13"));
        // "short" matches its repeat but is five characters long, and it gets the same password
        // message as a mismatch.
        assertEquals(register.getString(R.string.dialog_er_registration_incorrect_password), submit(register, "abcd", "a@b.com", "short", "short"));
        assertEquals(register.getString(R.string.dialog_er_email_validation), submit(register, "abcd", "not-an-email", "secret12", "secret12"));
        // A login that exists: the server's own message.
        assertEquals("This login is already taken", submit(register, user, "x" + user + "@example.com", "secret12", "secret12"));
        // A null next activity shows that none of the five refused submissions opened another
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The same activity is reused, so every field is typed each time to replace the previous
     * attempt's text.
     */
    private String submit(RegisterActivity register, String user, String email, String password, String repeat) {
        type(register, R.id.username, user);
        type(register, R.id.email, email);
        type(register, R.id.password, password);
        type(register, R.id.repeat_password, repeat);
        register.findViewById(R.id.register_button).performClick();
        settle(700);
        return dialogText();
    }
}
