/*
 * Checks the client's error paths against the local backend. Sign-in without a network shows the
 * network error and turns auto-login off, both on screen and in the stored preference. Without a
 * network, an unsynced measurement upload and a medication programme load stay in the queue until
 * the network returns and are then run. A request that the server refuses shows the server's
 * message and then the network error, and the job leaves the queue. The network helper switches
 * Robolectric's active network between a connected Wi-Fi and none, and runJobs drives the queue
 * between the switches.
 */
package com.quabetro.izdorov.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentShopInfoDataJob;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client's error paths: no network at sign-in and for queued jobs, and an error from the server. */
public class ClientErrorsTest extends AccountTestBase {

    @Test
    public void noNetworkAtLoginShowsNetworkError() {
        String user = "offline" + System.nanoTime();
        // The account is made directly on the server, so the app only has to sign in.
        createAccount(user, "secret12");
        start();
        next(TutorialActivity.class).findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        // The network goes off only once the login screen is built, so launching and the tutorial
        // are unaffected.
        network(false);
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, "secret12");
        ((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        settle(1000);
        // dialogText gives the last dialog shown, here the network error.
        assertEquals(login.getString(R.string.error_http_network), dialogText());
        assertFalse(((CheckBox) login.findViewById(R.id.autologin)).isChecked());
        // The stored preference is cleared as well as the checkbox, so the next start does not try
        // to sign in by itself.
        assertFalse(HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false));
    }

    @Test
    public void offlineDataWaitsForNetworkAndServerErrorsAreShown() throws Exception {
        MainActivity main = register("wait" + System.nanoTime(), "secret12");
        // Drains the jobs queued at sign-in, so the list below holds only what entering the value
        // adds.
        runJobs();

        // Entered without a network: the upload is kept in the queue and the value stays unsynced.
        network(false);
        enterMeasurement(main, "Weight", "80");
        List<String> ran = runJobs();
        // runJobs stops once a job comes up a second time, so one name means the upload ran once
        // and was put back in the queue.
        assertEquals(Arrays.asList("PostCreateOrUpdateUnsyncSMValuesAndCommentsJob"), ran);
        assertEquals(1, SMValueEDao.getAllUnsyncSMValues().size());
        network(true);
        // With the network back, the same queued upload runs again and the value is marked synced.
        assertTrue(runJobs().contains("PostCreateOrUpdateUnsyncSMValuesAndCommentsJob"));
        assertTrue(SMValueEDao.getAllUnsyncSMValues().isEmpty());

        // A programme load without a network waits for it too, instead of passing for an empty programme.
        network(false);
        SyncManager.getInstance().addJob(new SyncMedicamentDataJob(new Date()), Priority.HIGH);
        // Run offline; the job must stay queued rather than finish as if the programme were empty.
        runJobs();
        network(true);
        assertTrue(runJobs().contains("SyncMedicamentDataJob"));

        // The server refuses a request: its message is shown, then the network error, and the job is dropped.
        dialogTexts();
        // The server refuses this product id, as its message in the assertion below shows.
        SyncManager.getInstance().addJob(new SyncMedicamentShopInfoDataJob(4999L, null), Priority.HIGH);
        runJobs();
        // Two dialogs, in this order: the server's message, then the network error.
        assertEquals(Arrays.asList("No product with id 4999", main.getString(R.string.error_http_network)), dialogTexts());
        // Nothing is left in the queue, so the refused job was dropped rather than put back.
        assertTrue(runJobs().isEmpty());
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no active network, which the app treats as being offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
