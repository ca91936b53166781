/*
 * Checks that the lab tab's sync restores results from the server after the local table is
 * emptied. Two sets are saved: one from five days ago, and one from two days ago that holds 4.4
 * and 6.2. The 6.2 is then erased in an edit before the jobs upload everything. Once the rows are
 * deleted and the lab sync time is set to 0, menu item 2 must bring back both sets, with 4.4 and
 * without 6.2.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lab results posted to the stand-in come down again by the tab's sync, as on a new install. */
public class LabSyncTest extends LabTestsBase {

    @Test
    public void resultsComeBackFromStandInBySync() throws Exception {
        MainActivity main = register("ls" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.M);
        MLabTestsFragment tab = (MLabTestsFragment) openTile(main, Constants.MODULE_LAB_TESTS);
        // Two sets wait for sync, and the newer one loses a value on editing before the jobs run.
        addResult(main, 5, "5.1");
        addResult(main, 2, "4.4", "6.2");
        // edit_layout opens the set the tab shows, which is the newest one.
        tab.getView().findViewById(R.id.edit_layout).performClick();
        settle(300);
        LabTestAddOrEditActivity edit = next(LabTestAddOrEditActivity.class);
        settle(500);
        ((EditText) ((ListView) edit.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.input_field_number)).setText("");
        action(edit, R.id.green_button);
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        settle(500);
        // The jobs run only after the edit, so the server gets the newer set already without 6.2.
        runJobs();

        // This device forgets its results, as a new install has none.
        DatabaseManager.getInstance().getDbHelper().getDao(UserLabAnalysisE.class).deleteBuilder().delete();
        // Storing 0 as the lab-data sync time matches the emptied table, so the next sync does not
        // start from the earlier sync's time.
        UnixTimeEDao.addTime(0L, UnixTimeType.kUnixTimeTypeLabAnalysisData);
        tab.refreshData();
        settle(500);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());

        // Menu item 2 starts the sync, and the jobs it queues are run just after.
        menu(main, 2);
        runJobs();
        settle(500);
        assertEquals(2, UserLabAnalysisEDao.getAllUserLAByUser().size());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());
        tab.getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        // 4.4 present and 6.2 absent show that the server kept the edited set and not its first
        // version.
        assertTrue(texts(main).toString(), texts(main).contains("4.4") && !texts(main).contains("6.2"));
    }
}
