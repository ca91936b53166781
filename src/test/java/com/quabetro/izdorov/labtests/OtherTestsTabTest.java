package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other tests tab, reached from the health-card tile, and adding an examination. */
public class OtherTestsTabTest extends LabTestsBase {

    @Test
    public void addExaminationSeeItInTabAndSyncIt() throws Exception {
        MainActivity main = register("ot" + System.nanoTime(), "secret1");
        runJobs();
        MOtherTestsFragment tab = (MOtherTestsFragment) openTile(main, Constants.MODULE_OTHER_TESTS);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_tests).getVisibility());

        action(main, R.id.add_button);
        OTAddOrEditActivity add = next(OTAddOrEditActivity.class);
        settle(500);

        // An entry without a name is refused.
        action(add, R.id.green_button);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(add.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(add, R.id.name, "Heart scan");
        type(add, R.id.comment, "All fine");
        action(add, R.id.green_button);
        runJobs();
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(800);

        List<String> shown = texts(main);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.no_tests).getVisibility());
        assertTrue(shown.toString(), shown.contains("All fine"));
        List<OtherExaminationEntryE> entries = OtherExaminationEntryEDao.getAllOEEntriesByUser();
        assertEquals(1, entries.size());
        assertNotNull("the stand-in gave the entry its id", entries.get(0).getEntryId());
    }
}
