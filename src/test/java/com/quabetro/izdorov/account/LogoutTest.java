/*
 * Checks the two ways a signed-in session ends on the login screen: the sign-out button reached
 * from the settings tab, and a sync that the server refuses with 401 because the token is no
 * longer known. Both tests first register a user whose name is made unique with nanoTime. Both
 * then read the screen that was opened through nextScreen, which takes intents off the
 * application's queue of started activities.
 */
package com.quabetro.izdorov.account;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from settings, and the forced log-out when the server answers 401. */
public class LogoutTest extends AccountTestBase {

    @Test
    public void signOutFromSettingsShowsLogin() {
        MainActivity main = register("out" + System.nanoTime(), "secret12");
        // Clicking the view at index 3 of the tab bar brings up the action bar that holds
        // sign_out_btn, which is clicked two steps later.
        main.getTabFragment().getViews()[3].performClick();
        settle(300);
        main.getActionBar().getCustomView().findViewById(R.id.sign_out_btn).performClick();
        settle(500);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default is false, so this assertion also passes when sign-out removed the auto-login
        // key instead of writing false to it.
        assertFalse(HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false));
    }

    @Test
    public void expiredSessionLogsOutToLogin() {
        MainActivity main = register("expired" + System.nanoTime(), "secret12");
        // Running the jobs queued by registration first lets them finish with the valid token, so
        // only the sync that is started later meets the expired one.
        runJobs();
        // The server no longer knows the session; the next sync gets 401.
        HPModel.getInstance().setToken("expired");
        // The user asks for a sync from the spinner menu.
        ((Spinner) main.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(1);
        settle(300);
        // This run carries the sync that the spinner queued; its 401 reply is what must open
        // LoginActivity.
        runJobs();
        Intent intent = nextScreen();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The clear-task flag means the login screen replaces the whole task instead of stacking
        // on top of MainActivity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Each call takes one intent off the queue, so a second call gives the next started screen, or
     * null when none is left.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
