/*
 * Covers lab results whose values are picked from lists instead of typed. First, a set saved with
 * no values closes its screen and stores nothing, and the tab keeps its empty message. Next, a
 * Urinalysis set gets "+" for Protein and "positive" for Glucose, and both appear in the expanded
 * tab. Finally, Protein's chart icon in the history opens a histogram list that shows its value.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistogramListActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A result set of another group type, chosen on the wheel, with qualitative and binary values. */
public class LabChoiceResultsTest extends LabTestsBase {

    @Test
    public void choiceValuesShowInTabAndHistogramList() throws Exception {
        MainActivity main = register("lq" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.F);
        MLabTestsFragment tab = (MLabTestsFragment) openTile(main, Constants.MODULE_LAB_TESTS);

        // A set without values is saved as nothing: the screen closes and no result is stored.
        action(main, R.id.add_button);
        LabTestAddOrEditActivity add = next(LabTestAddOrEditActivity.class);
        // Saving at once, with no value entered, is the empty case checked by the next asserts.
        action(add, R.id.green_button);
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(500);
        // No stored result and a visible no_lab_tests view show that the empty save wrote nothing.
        assertTrue(UserLabAnalysisEDao.getAllUserLAByUser().isEmpty());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_lab_tests).getVisibility());

        action(main, R.id.add_button);
        add = next(LabTestAddOrEditActivity.class);
        // The first MetadataParamSpinnerTextSection on the add screen is the group picker.
        all(add.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class).get(0).performClick();
        wheel("Urinalysis");
        ListView list = (ListView) add.findViewById(R.id.list);
        assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Urinalysis", "Protein", "Glucose")));
        // The list's children 1 and 2 are the Protein and Glucose rows, which come after its first
        // child.
        choose((Spinner) list.getChildAt(1).findViewById(R.id.spinner), "+");
        choose((Spinner) list.getChildAt(2).findViewById(R.id.spinner), "positive");
        action(add, R.id.green_button);
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(800);
        tab.getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Urinalysis", "Protein", "+", "Glucose", "positive")));

        // In the history, the chart icon of a non-numeric analysis opens the list of its histograms.
        menu(main, 1);
        LabTestHistoryActivity history = next(LabTestHistoryActivity.class);
        settle(800);
        ListView rows = (ListView) history.findViewById(R.id.list);
        View protein = null;
        // Only the rows the ListView has laid out as children are scanned; if two rows were titled
        // Protein, the last one would be kept.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Protein".equals(title.getText().toString())) {
                protein = rows.getChildAt(i);
            }
        }
        // The failure message lists the history's texts, so a missing Protein row shows what was
        // there instead.
        assertTrue(texts(history).toString(), protein != null);
        protein.findViewById(R.id.image).performClick();
        LabTestHistogramListActivity histograms = next(LabTestHistogramListActivity.class);
        settle(500);
        shown = texts(histograms);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Protein", "+")));
        // no_data being GONE shows that the list found at least one histogram for Protein.
        assertEquals(View.GONE, histograms.findViewById(R.id.no_data).getVisibility());
    }

    /** Picks a value of a choice row as the user does on its spinner. */
    private void choose(Spinner spinner, String label) {
        // Every position is compared with equals, so the spinner's items must be the label strings
        // themselves. Each match is selected, so with duplicate labels the last one wins; with no
        // match nothing is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // The listener is called directly with the position given as both position and id,
                // so the row's handler runs within this call.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), i, i);
            }
        }
        settle(100);
    }
}
