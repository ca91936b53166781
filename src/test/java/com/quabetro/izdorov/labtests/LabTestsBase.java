package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.quabetro.izdorov.AppTestBase;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
