package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.NumberPicker;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the lab-test and other-test tests: tabs, action-bar buttons, menu items, the job queue. */
public abstract class LabTestsBase extends AppTestBase {

    /** A new process starts with a new runtime model: no chosen date or test left by an earlier test. */
    @Before
    public void freshRuntimeModel() {
        HPRuntimeModel.getInstance().cleanUp();
    }

    /** Opens the health-card tab and taps the tile of the given module (lab tests or other tests). */
    protected Fragment openTile(MainActivity main, Long module) {
        for (TabSection tab : main.getTabFragment().getViews()) {
            if (Constants.MODULE_HEALTH_CARD.equals(tab.getData())) {
                tab.performClick();
            }
        }
        settle(800);
        HealthCardSection tile = null;
        for (View v : all(main.getWindow().getDecorView(), HealthCardSection.class)) {
            if (module.equals(((HealthCardSection) v).getData())) {
                tile = (HealthCardSection) v;
            }
        }
        assertNotNull("no tile for module " + module, tile);
        tile.performClick();
        settle(800);
        return main.getTabFragment().getCurrentFragment();
    }

    /** Clicks an action-bar button (add_button, green_button, sync_button, ...). */
    protected void action(Activity activity, int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        settle(400);
    }

    /** Picks an item of the action-bar menu spinner (0-based, as the screen receives it). */
    protected void menu(Activity activity, int position) {
        Spinner spinner = (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.spinner);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position + 1, 0);
        settle(400);
    }

    /**
     * Runs the queued sync jobs the way JobSyncService's loop does (on a worker thread of its own),
     * until the queue is empty, while the main looper handles what the jobs post.
     */
    protected void runJobs() {
        final JobSyncService service = Robolectric.setupService(JobSyncService.class);
        final boolean[] done = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int idle = 0;
                for (int i = 0; i < 300 && idle < 2; i++) {
                    idle = service.processJob() ? 0 : idle + 1;
                }
                done[0] = true;
            }
        });
        worker.start();
        for (int i = 0; i < 600 && !done[0]; i++) {
            settle(50);
        }
        assertTrue("sync jobs did not finish", done[0]);
        settle(200);
    }

    /** Gives the signed-in user the gender and birth date that lab results need. */
    protected void setProfile(GenderType gender) throws SQLException {
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        user.setGender(gender);
        user.setBirthdate(new GregorianCalendar(1980, 0, 1).getTime());
        UserEDao.update(user);
    }

    /** Adds numeric results for the first analyses of the default group type, on a day some days back. */
    protected void addResult(MainActivity main, int daysAgo, String... values) {
        action(main, R.id.add_button);
        LabTestAddOrEditActivity add = next(LabTestAddOrEditActivity.class);
        settle(300);
        all(add.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class).get(1).performClick();
        pickDate(daysAgo);
        ListView list = (ListView) add.findViewById(R.id.list);
        for (int i = 0; i < values.length; i++) {
            ((EditText) list.getChildAt(i + 1).findViewById(R.id.input_field_number)).setText(values[i]);
        }
        action(add, R.id.green_button);
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(500);
    }

    /** Sets the date picker that a date row opened to a day some days back and confirms it. */
    protected Calendar pickDate(int daysAgo) {
        settle(200);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        return day;
    }

    /** Turns the shown wheel dialog (MWheelDialogFragment) to the given item and taps Done. */
    protected void wheel(String label) {
        NumberPicker picker = null;
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 40 && !shown.contains(label); i++) {
            settle(50);
            picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_picker);
            shown = Arrays.asList(picker.getDisplayedValues());
        }
        assertTrue(label + " not in " + shown, shown.contains(label));
        picker.setValue(shown.indexOf(label));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(400);
    }

    /** Attaches a photo "taken" with the camera, through the gallery's add slot and the picker. */
    protected void addPhoto(OTAddOrEditActivity add) throws IOException {
        ((Gallery) add.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
        settle(200);
        Dialog picker = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.camera_btn) != null) {
                picker = dialog;
            }
        }
        assertNotNull("no image picker shown", picker);
        picker.findViewById(R.id.camera_btn).performClick();
        settle(200);
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle(300);
    }

    /**
     * Clears the app's data as a fresh install has it: no database rows, files or preferences.
     * The database file is deleted and the helper reopened, the way AppTestBase reopens it.
     */
    protected void clearAppData() {
        DatabaseManager.getInstance().onDestroy();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        delete(app.getFilesDir());
        DatabaseManager.getInstance().onCreationComplete();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    protected static List<View> all(View root, Class<?> type) {
        List<View> result = new ArrayList<View>();
        if (type.isInstance(root)) {
            result.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                result.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return result;
    }
}
