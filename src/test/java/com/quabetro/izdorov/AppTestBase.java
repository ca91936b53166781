package com.quabetro.izdorov;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.activity.other.ProfileActivity;
import com.quabetro.izdorov.activity.other.RegisterActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.xtremeprog.sdk.ble.BleService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the stand-in backend on this machine, then PrepareActivity (the
 * launcher), following each screen that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = BackendServer.start(BackendServer.DEFAULT_PORT);
        }
    }

    /**
     * The database helper is a process-wide singleton while each test gets a fresh application, so
     * the helper is reopened, the app's own reopen path, on the new application's files.
     */
    @Before
    public void reopenDatabase() {
        DatabaseManager.getInstance().onRefresh();
    }

    /** The host's part of binding the tonometer service, which the main screen binds. */
    @Before
    public void registerBleService() {
        Application app = RuntimeEnvironment.getApplication();
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(null));
    }

    /** Launches PrepareActivity and lets its one-second start-up decision run. */
    protected Activity start() {
        Robolectric.buildActivity(PrepareActivity.class).setup();
        settle(1500);
        return null;
    }

    /** Registers a new user through the tutorial and the registration screen, skips the profile. */
    protected MainActivity register(String username, String password) {
        start();
        next(TutorialActivity.class).findViewById(R.id.registration).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username, username);
        type(register, R.id.email, username + "@example.com");
        type(register, R.id.password, password);
        type(register, R.id.repeat_password, password);
        register.findViewById(R.id.register_button).performClick();
        next(ProfileActivity.class).findViewById(R.id.skip).performClick();
        return next(MainActivity.class);
    }

    /** Signs in through the tutorial and the login screen. */
    protected MainActivity signIn(String username, String password) {
        start();
        next(TutorialActivity.class).findViewById(R.id.login).performClick();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_edit, username);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_button).performClick();
        return next(MainActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper for the given time, letting background work post back meanwhile. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits for the app to start the given screen, then builds it from the app's own intent. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                settle(50);
            }
        }
        assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(200);
        return activity;
    }

    /** The texts that the screen shows. */
    protected static List<String> texts(Activity activity) {
        List<String> result = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
