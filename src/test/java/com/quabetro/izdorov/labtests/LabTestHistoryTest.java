package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lab history: dates side by side, three at a time, paged with the arrows. */
public class LabTestHistoryTest extends LabTestsBase {

    @Test
    public void fourDatesShowThreeAtATimeAndPage() throws Exception {
        MainActivity main = register("lh" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.F);
        openTile(main, Constants.MODULE_LAB_TESTS);
        for (int daysAgo = 4; daysAgo >= 1; daysAgo--) {
            addResult(main, daysAgo, (5 - daysAgo) + ".5");
        }

        menu(main, 1);
        LabTestHistoryActivity history = next(LabTestHistoryActivity.class);
        settle(800);
        List<String> newest = shownDates(history);
        assertEquals(3, newest.size());
        assertTrue(texts(history).toString(), texts(history).containsAll(Arrays.asList("Blood chemistry", "Total ch-\nolesterol")));

        // Newest first; the right arrow pages to older dates, the left one back.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.left_arrow).getVisibility());
        history.findViewById(R.id.right_arrow).performClick();
        settle(800);
        List<String> oldest = shownDates(history);
        assertEquals(1, oldest.size());
        assertTrue(!newest.contains(oldest.get(0)));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.right_arrow).getVisibility());

        history.findViewById(R.id.left_arrow).performClick();
        settle(800);
        assertEquals(newest, shownDates(history));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.left_arrow).getVisibility());
    }

    private List<String> shownDates(Activity history) {
        List<String> dates = new java.util.ArrayList<String>();
        for (int id : new int[]{R.id.first_date, R.id.second_date, R.id.third_date}) {
            TextView view = (TextView) history.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                dates.add(view.getText().toString());
            }
        }
        return dates;
    }
}
