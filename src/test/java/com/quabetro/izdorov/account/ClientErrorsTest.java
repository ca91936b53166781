package com.quabetro.izdorov.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The client without a network: sign-in fails with the network message. */
public class ClientErrorsTest extends AccountTestBase {

    @Test
    public void noNetworkAtLoginShowsNetworkError() {
        String user = "offline" + System.nanoTime();
        createAccount(user, "secret12");
        start();
        next(TutorialActivity.class).findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        network(false);
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, "secret12");
        ((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        settle(1000);
        assertEquals(login.getString(R.string.error_http_network), dialogText());
        assertFalse(((CheckBox) login.findViewById(R.id.autologin)).isChecked());
        assertFalse(HPController.getPreferenceBoolean(0, Constants.KEY_AUTOLOGIN, false));
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }
}
