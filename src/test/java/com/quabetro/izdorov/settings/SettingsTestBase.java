package com.quabetro.izdorov.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the settings tests: tabs, the sync queue, started screens. */
public abstract class SettingsTestBase extends AppTestBase {

    protected static String user() {
        return "s" + Long.toString(System.nanoTime(), 36);
    }

    /** Taps the tab bar entry of the module (the settings or health card tab). */
    protected void tab(MainActivity main, Long moduleId) {
        for (TabSection tab : main.getTabFragment().getViews()) {
            if (tab.getData().equals(moduleId)) {
                tab.performClick();
                settle(300);
                return;
            }
        }
        throw new AssertionError("no tab for module " + moduleId);
    }

    /** The settings tab's row with the given id. */
    protected View row(MainActivity main, int id) {
        tab(main, Constants.MODULE_SETTINGS);
        View row = main.findViewById(id);
        assertNotNull(row);
        return row;
    }

    /** Works through the queued sync jobs as JobSyncService's loop would. */
    protected void runJobs() {
        JobSyncService service = Robolectric.setupService(JobSyncService.class);
        for (int i = 0; i < 200 && service.processJob(); i++) {
            settle(10);
        }
        settle(300);
    }

    /** The view of the tab shown now. */
    protected static View current(MainActivity main) {
        return main.getTabFragment().getCurrentFragment().getView();
    }

    /** Taps the row that shows the given text: the text's nearest clickable view. */
    protected void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(300);
    }

    protected void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the green save button of the screen's action bar. */
    protected void save(Activity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.green_button).performClick();
        settle(400);
    }

    /** Signs out from the settings tab and signs in again through the login screen. */
    protected MainActivity signOutAndIn(MainActivity main, String username, String password) {
        tab(main, Constants.MODULE_SETTINGS);
        main.getActionBar().getCustomView().findViewById(R.id.sign_out_btn).performClick();
        settle(500);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.username_edit, username);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_button).performClick();
        return next(MainActivity.class);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The intent of the screen the app started last, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
