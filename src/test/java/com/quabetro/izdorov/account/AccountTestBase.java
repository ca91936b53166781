package com.quabetro.izdorov.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.sync.job.Job;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import standin.backend.BackendServer;

/** Drives the sync queue the way JobSyncService's loop does, reads what the user is shown, and plays other devices. */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * Runs queued jobs through JobSyncService.processJob, as the service's loop does, until the queue
     * is empty or a job that already ran comes up again (put back to wait for a later round); the
     * names of the jobs that ran.
     */
    protected List<String> runJobs() {
        JobSyncService service = Robolectric.buildService(JobSyncService.class).create().get();
        List<String> ran = new ArrayList<String>();
        Set<Job> seen = new HashSet<Job>();
        Job job;
        while ((job = SyncManager.getInstance().getNextJob()) != null) {
            SyncManager.getInstance().addJob(job, Priority.HIGH);
            if (!seen.add(job)) {
                break;
            }
            ran.add(job.getClass().getSimpleName());
            service.processJob();
        }
        settle(300);
        return ran;
    }

    /** Types a value into a measurement's row of today's day view and presses Done, which saves it. */
    protected void enterMeasurement(MainActivity main, String name, String value) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_fragment_layout)).getChildAt(0)).getChildAt(1).performClick();
        settle(500);
        main.getActionBar().getCustomView().findViewById(R.id.day_button).performClick();
        settle(1000);
        EditText field = (EditText) row(main.findViewById(R.id.fragment_container), name).findViewById(R.id.input_field);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(300);
    }

    private static View row(View view, String name) {
        if (view instanceof SMParametrSection) {
            return ((TextView) view.findViewById(R.id.title)).getText().toString().startsWith(name) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Wipes what the app keeps on the device (database, settings, model, queue), as a fresh install has none. */
    protected static void freshInstall() {
        DatabaseManager.getInstance().onDestroy();
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            new File(DatabaseHelper.getDbName() + suffix).delete();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        HPModel.restart();
        SyncManager.getInstance().onDestroy();
        DatabaseManager.getInstance().onCreationComplete();
    }

    /** The text of the last error or message dialog shown since the last call, or null. */
    protected static String dialogText() {
        List<String> texts = dialogTexts();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The texts of the error or message dialogs shown since the last call, in order. */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(R.id.text);
            if (text == null) {
                text = (TextView) dialog.findViewById(R.id.message);
            }
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        ShadowDialog.reset();
        return texts;
    }

    protected static long count(Class<?> entity) {
        try {
            return DatabaseManager.getInstance().getDbHelper().getDao(entity).countOf();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Creates an account on the stand-in, as another install of the app would have done. */
    protected static void createAccount(String user, String password) {
        http("/api/auth/register", null, "{\"generalClientInfo\":{\"username\":\"" + user + "\",\"password\":\""
                + password + "\",\"email\":\"" + user + "@example.com\",\"language\":\"en\"}}");
    }

    /** Signs in on the stand-in as another device; the session token. */
    protected static String otherDevice(String user, String password) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        String reply = http("/api/auth/authenticate", basic, "{\"WSTokenAuthenticationRequestTO\":{\"deviceToken\":\"other\"}}");
        return reply.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
    }

    /** A JSON POST to the stand-in; auth is a Basic header value, or a session token. */
    protected static String http(String path, String auth, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (auth != null) {
                c.setRequestProperty(auth.startsWith("Basic ") ? "Authorization" : "X-Auth-Token", auth);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() >= 300) {
                throw new IllegalStateException(path + ": HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
