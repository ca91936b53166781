package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lab tests tab, reached from the health-card tile, and adding a result set. */
public class LabTestsTabTest extends LabTestsBase {

    @Test
    public void addResultsAfterProfileAndSeeThemGroupedInTab() throws Exception {
        MainActivity main = register("lab" + System.nanoTime(), "secret1");
        runJobs();
        MLabTestsFragment tab = (MLabTestsFragment) openTile(main, Constants.MODULE_LAB_TESTS);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());

        // No gender or birth date yet: the profile is asked for first.
        action(main, R.id.add_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(SettingsProfileActivity.class);

        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        user.setGender(GenderType.M);
        user.setBirthdate(new GregorianCalendar(1980, 0, 1).getTime());
        UserEDao.update(user);

        action(main, R.id.add_button);
        LabTestAddOrEditActivity add = next(LabTestAddOrEditActivity.class);
        settle(500);
        ListView list = (ListView) add.findViewById(R.id.list);
        List<String> rows = texts(add);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Blood chemistry", "Total cholesterol", "Blood glucose")));
        EditText first = (EditText) list.getChildAt(1).findViewById(R.id.input_field_number);
        first.setText("7.5");
        action(add, R.id.green_button);
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(800);

        assertEquals(View.GONE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());
        tab.getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Blood chemistry", "Total cholesterol", "7.5")));

        // A result opens its histogram, and from there the chart of the analysis.
        all(main.getWindow().getDecorView(), LabTestsSection.class).get(0).performClick();
        settle(300);
        LabTestGraphActivity graph = next(LabTestGraphActivity.class);
        settle(500);
        assertTrue(texts(graph).toString(), texts(graph).contains("7.5"));
        graph.findViewById(R.id.view_chart_button).performClick();
        settle(500);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.graphView).getVisibility());
        graph.onBackPressed();

        // The date and test are chosen in DateAndTestActivity.
        menu(main, 0);
        DateAndTestActivity choose = next(DateAndTestActivity.class);
        settle(500);
        assertTrue(texts(choose).toString(), texts(choose).contains("All tests"));
        choose.onBackPressed();

        runJobs();
        List<UserLabAnalysisE> saved = UserLabAnalysisEDao.getAllUserLAByUser();
        assertEquals(1, saved.size());
        assertEquals(SyncStatus.SYNC, saved.get(0).getSyncStatus());

        // The pencil of the group opens it for editing; delete empties the date.
        tab.getView().findViewById(R.id.edit_layout).performClick();
        settle(300);
        LabTestAddOrEditActivity edit = next(LabTestAddOrEditActivity.class);
        settle(500);
        edit.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        settle(800);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());
        runJobs();
    }
}
