package com.quabetro.izdorov.account;

import android.app.Dialog;
import android.widget.TextView;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Reads what the user is shown, and creates accounts on the stand-in. */
public abstract class AccountTestBase extends AppTestBase {

    /** The text of the error or message dialog shown since the last call, or null. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        if (dialog == null) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(R.id.text);
        if (text == null) {
            text = (TextView) dialog.findViewById(R.id.message);
        }
        return text == null ? null : text.getText().toString();
    }

    /** Creates an account on the stand-in, as another install of the app would have done. */
    protected static void createAccount(String user, String password) {
        http("/api/auth/register", null, "{\"generalClientInfo\":{\"username\":\"" + user + "\",\"password\":\""
                + password + "\",\"email\":\"" + user + "@example.com\",\"language\":\"en\"}}");
    }

    /** A JSON POST to the stand-in; auth is a Basic header value, or a session token. */
    protected static String http(String path, String auth, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + 8765 + path).openConnection();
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
