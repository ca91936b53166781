/*
 * Checks the main screen after AppTestBase.register has created a new user and reached
 * MainActivity. Clicking tab sections switches the module and fragment held by the tab fragment,
 * and Back returns to the module shown before. The action bar's custom view carries an add button
 * and a spinner that act on the current module, and the date panel's arrows move HPModel's current
 * date by whole months. Each test puts System.nanoTime into the username so that runs against the
 * same backend never reuse an account, and each click is followed by settle so posted work
 * finishes before the assertions.
 */
package com.quabetro.izdorov;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSettingsFragment;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, the action bar's buttons and spinner menu, and the date panel. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void tabsSwitchModules() {
        // Registration ends on the main screen, whose default module is the medication calendar.
        MainActivity main = register("tab" + System.nanoTime(), "secret12");
        assertEquals(Constants.MODULE_MEDICAMENT_CALENDAR, main.getTabFragment().getCurrentModuleId());
        // The tab sections are indexed by position: index 1 is the self-measurement calendar and
        // index 3 is settings, as the assertions below show.
        TabSection[] tabs = main.getTabFragment().getViews();

        tabs[1].performClick();
        // The module switch is posted to the main looper, so without settle the old module would
        // still be current.
        settle(300);
        assertEquals(Constants.MODULE_SELFM_CALENDAR, main.getTabFragment().getCurrentModuleId());
        assertTrue(main.getTabFragment().getCurrentFragment() instanceof MSelfMCalendarFragment);

        tabs[3].performClick();
        settle(300);
        assertTrue(main.getTabFragment().getCurrentFragment() instanceof MSettingsFragment);
        // The settings module shows the sign-out button in the action bar.
        assertEquals(View.VISIBLE, actionBar(main).findViewById(R.id.sign_out_btn).getVisibility());

        // Back returns to the module shown before.
        main.onBackPressed();
        settle(300);
        // Back goes to the module shown before settings (the self-measurement calendar, index 1),
        // not to the default medication calendar.
        assertEquals(Constants.MODULE_SELFM_CALENDAR, main.getTabFragment().getCurrentModuleId());
    }

    @Test
    public void actionBarReachesCurrentModule() {
        MainActivity main = register("bar" + System.nanoTime(), "secret12");
        View bar = actionBar(main);

        // The add button of the medication calendar opens the medicament list.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.add_button).getVisibility());
        bar.findViewById(R.id.add_button).performClick();
        settle(500);
        // getNextStartedActivity consumes the intent, so this reads the screen that the add button
        // started.
        assertEquals(MetadataListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The spinner's first item (sync) queues a medication sync for the month shown.
        while (SyncManager.getInstance().getNextJob() != null) {
            // drop the jobs queued at sign-in
        }
        Spinner spinner = (Spinner) bar.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Position 1 is the sync item.
        spinner.setSelection(1);
        settle(500);
        // Exactly one job is queued by the spinner: the medication sync, then nothing.
        assertTrue(SyncManager.getInstance().getNextJob() instanceof SyncMedicamentDataJob);
        assertNull(SyncManager.getInstance().getNextJob());
        // The spinner is reset to position 0 after handling the choice; a Spinner reports a
        // selection only when the position changes, so this lets the sync item be chosen again.
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void datePanelMovesCurrentDate() {
        MainActivity main = register("date" + System.nanoTime(), "secret12");
        // Taken before any arrow is pressed, so every later date is compared with this one.
        Date before = HPModel.getInstance().getCurrentDate();
        TextView date = (TextView) main.findViewById(R.id.date);
        String shown = date.getText().toString();

        main.findViewById(R.id.arrow_left).performClick();
        settle(200);
        // One left click moves back one month; both sides go through DateUtil.initDate so they are
        // compared in the same form.
        assertEquals(DateUtil.initDate(DateUtil.addMonth(before, -1)), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
        // The date label follows the model, so its text must differ from before.
        assertTrue(!shown.equals(date.getText().toString()));

        main.findViewById(R.id.arrow_right).performClick();
        // Two right clicks from one month back end one month after the starting date (-1 + 2 =
        // +1).
        main.findViewById(R.id.arrow_right).performClick();
        settle(200);
        assertEquals(DateUtil.initDate(DateUtil.addMonth(before, 1)), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
    }

    private static View actionBar(MainActivity main) {
        // The buttons and spinner live in the action bar's custom view, not in the activity
        // layout.
        return main.getActionBar().getCustomView();
    }
}
