package com.quabetro.izdorov.selfm;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.sync.job.Job;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Signs a new user in and opens the self-measurement screens; runs the queued sync jobs. */
public abstract class SelfMTestBase extends AppTestBase {

    protected MainActivity main;

    /** Registers a new user, lets the start-up sync run and opens the Measurements tab (month view). */
    protected MainActivity openCalendar() {
        main = register("sm" + System.nanoTime(), "secret12");
        runJobs();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_fragment_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        settle(500);
        return main;
    }

    /** The calendar, then the action bar's "day" button. */
    protected MainActivity openDayView() {
        openCalendar();
        bar(R.id.day_button).performClick();
        settle(1000);
        return main;
    }

    protected View bar(int id) {
        return main.getActionBar().getCustomView().findViewById(id);
    }

    protected MBaseFragment current() {
        return main.getTabFragment().getCurrentFragment();
    }

    /**
     * Runs the queued self-measurement sync jobs the way JobSyncService does, until none is left;
     * other areas' jobs are dropped.
     */
    protected void runJobs() {
        JobSyncService service = Robolectric.setupService(JobSyncService.class);
        List<Job> jobs = new ArrayList<Job>();
        for (int i = 0; i < 40; i++) {
            Job job = SyncManager.getInstance().getNextJob();
            if (job == null) {
                break;
            }
            String name = job.getClass().getSimpleName();
            if (name.contains("SelfMeasurement") || name.contains("SM")) {
                SyncManager.getInstance().addJob(job, com.quabetro.izdorov.model.enums.Priority.HIGH);
                service.processJob();
            }
        }
        settle(300);
    }

    /** The day view's row of the parameter whose name starts with the given text. */
    protected SMParametrSection row(String name) {
        List<SMParametrSection> rows = new ArrayList<SMParametrSection>();
        collectRows(main.findViewById(R.id.fragment_container), rows);
        for (SMParametrSection row : rows) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        return null;
    }

    protected List<String> rowNames() {
        List<SMParametrSection> rows = new ArrayList<SMParametrSection>();
        collectRows(main.findViewById(R.id.fragment_container), rows);
        List<String> names = new ArrayList<String>();
        for (SMParametrSection row : rows) {
            names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static void collectRows(View view, List<SMParametrSection> rows) {
        if (view instanceof SMParametrSection) {
            rows.add((SMParametrSection) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** Types into a row's box and presses the keyboard's Done, which saves the day. */
    protected void enter(String name, String value) {
        EditText field = (EditText) row(name).findViewById(R.id.input_field);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(300);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected void returnResult(android.app.Activity parent, android.app.Activity child) {
        org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(),
                org.robolectric.Shadows.shadowOf(child).getResultCode(),
                org.robolectric.Shadows.shadowOf(child).getResultIntent());
        settle(800);
    }

    protected String shown(String name) {
        SMParametrSection row = row(name);
        assertNotNull("no row " + name + " in " + rowNames(), row);
        return ((EditText) row.findViewById(R.id.input_field)).getText().toString();
    }
}
