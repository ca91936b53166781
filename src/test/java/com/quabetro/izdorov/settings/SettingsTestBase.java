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

    /** The text field of the profile row with the given title. */
    protected static android.widget.EditText field(Activity activity, String title) {
        View view = find(activity.getWindow().getDecorView(), title);
        assertNotNull("no row " + title, view);
        for (ViewGroup row = (ViewGroup) view.getParent(); row != null; row = (ViewGroup) row.getParent()) {
            for (android.widget.EditText edit : edits(row)) {
                if (edit.getVisibility() == View.VISIBLE) {
                    return edit;
                }
            }
        }
        throw new AssertionError("no field in " + title);
    }

    private static java.util.List<android.widget.EditText> edits(View view) {
        java.util.List<android.widget.EditText> result = new java.util.ArrayList<android.widget.EditText>();
        if (view instanceof android.widget.EditText) {
            result.add((android.widget.EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The texts of the dialog shown last (an error, a list), or an empty list. */
    protected static java.util.List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<String> result = new java.util.ArrayList<String>();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), result);
        }
        return result;
    }

    private static void collectTexts(View view, java.util.List<String> result) {
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /** Closes the dialog shown last. */
    protected void dismissDialog() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        settle(100);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The intent of the screen the app started last, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
