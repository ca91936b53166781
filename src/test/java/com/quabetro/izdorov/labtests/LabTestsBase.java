package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** Adds a numeric result for the first analysis of the default group type, on a day some days back. */
    protected void addResult(MainActivity main, int daysAgo, String value) {
        action(main, R.id.add_button);
        LabTestAddOrEditActivity add = next(LabTestAddOrEditActivity.class);
        settle(300);
        all(add.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class).get(1).performClick();
        settle(200);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        ListView list = (ListView) add.findViewById(R.id.list);
        ((EditText) list.getChildAt(1).findViewById(R.id.input_field_number)).setText(value);
        action(add, R.id.green_button);
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(500);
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
