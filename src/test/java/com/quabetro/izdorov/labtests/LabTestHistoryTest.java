/*
 * Checks the lab history screen, which has three date columns paged by arrows, and the tab's date
 * after a visit there. The first test saves four results and walks from the newest page to the
 * older page and back. The second picks the older of two dates in DateAndTestActivity and changes
 * the group in the history. It then checks that returning from the history still leaves the tab on
 * that older date.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.component.section.AllTestsSection;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lab history: dates side by side, three at a time, paged with the arrows. */
public class LabTestHistoryTest extends LabTestsBase {

    @Test
    public void fourDatesShowThreeAtATimeAndPage() throws Exception {
        MainActivity main = register("lh" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.F);
        openTile(main, Constants.MODULE_LAB_TESTS);
        // The loop saves 4 days ago "1.5", 3 days "2.5", 2 days "3.5" and 1 day "4.5", giving four
        // dates.
        for (int daysAgo = 4; daysAgo >= 1; daysAgo--) {
            addResult(main, daysAgo, (5 - daysAgo) + ".5");
        }

        menu(main, 1);
        LabTestHistoryActivity history = next(LabTestHistoryActivity.class);
        settle(800);
        List<String> newest = shownDates(history);
        assertEquals(3, newest.size());
        // "Total ch-\nolesterol" is matched as the screen lays it out, with the hyphen and line
        // break in the text.
        assertTrue(texts(history).toString(), texts(history).containsAll(Arrays.asList("Blood chemistry", "Total ch-\nolesterol")));

        // Newest first; the right arrow pages to older dates, the left one back.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.left_arrow).getVisibility());
        history.findViewById(R.id.right_arrow).performClick();
        settle(800);
        List<String> oldest = shownDates(history);
        // 4 dates minus the 3 on the first page leave 1 date for the older page.
        assertEquals(1, oldest.size());
        // The lone date must not be one of the three shown first, so the page really moved instead
        // of repeating a column.
        assertTrue(!newest.contains(oldest.get(0)));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.right_arrow).getVisibility());

        history.findViewById(R.id.left_arrow).performClick();
        settle(800);
        // Paging back must give the same three dates in the same order as the first page.
        assertEquals(newest, shownDates(history));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.left_arrow).getVisibility());
    }

    /** The tab keeps its older date after the history's group was changed on the wheel. */
    @Test
    public void backFromHistoryKeepsTheTabsDate() throws Exception {
        MainActivity main = register("lh" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.F);
        MLabTestsFragment tab = (MLabTestsFragment) openTile(main, Constants.MODULE_LAB_TESTS);
        addResult(main, 3, "4.4");
        addResult(main, 1, "6.6");
        menu(main, 0);
        DateAndTestActivity choose = next(DateAndTestActivity.class);
        settle(500);
        all(choose.getWindow().getDecorView(), AllTestsSection.class).get(0).performClick();
        wheel("Blood chemistry");
        // Index 1 is the date from 3 days ago, the 4.4 result that the tab must keep.
        all(choose.getWindow().getDecorView(), DateSection.class).get(1).findViewById(R.id.section).performClick();
        settle(300);
        shadowOf(main).receiveResult(choose.getIntent(), Activity.RESULT_OK, null);
        settle(800);

        menu(main, 1);
        LabTestHistoryActivity history = next(LabTestHistoryActivity.class);
        settle(800);
        // Menu item 0 opens the history's group wheel, which is turned to "All tests".
        menu(history, 0);
        wheel("All tests");
        settle(800);
        history.onBackPressed();
        // Whatever result code the history set on back is passed to main unchanged, so the tab
        // handles it as it would in the app.
        shadowOf(main).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), null);
        settle(800);
        tab.getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        List<String> shown = texts(main);
        // The tab still shows 4.4 and not the newer 6.6, so the group change in the history did
        // not move the tab's date.
        assertTrue(shown.toString(), shown.contains("4.4") && !shown.contains("6.6"));
    }

    /**
     * Only visible columns are collected in left-to-right order, so the list has one to three
     * dates and a hidden column adds nothing.
     */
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
