/*
 * Checks that DateAndTestActivity sets which test group and date the lab tab shows. Two results
 * are saved, three days ago (4.4) and one day ago (6.6). The test group is picked on the wheel,
 * and then the second of the two dates is picked. Once the activity's OK result is passed to main,
 * the expanded tab must show only the older value.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.component.section.AllTestsSection;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DateAndTestActivity: a test picked on its "all tests" wheel and a date picked below it set the tab. */
public class DateAndTestTest extends LabTestsBase {

    @Test
    public void pickedTestAndDateShowInTab() throws Exception {
        MainActivity main = register("ld" + System.nanoTime(), "secret1");
        runJobs();
        setProfile(GenderType.M);
        MLabTestsFragment tab = (MLabTestsFragment) openTile(main, Constants.MODULE_LAB_TESTS);
        // addResult is given how many days ago the result was taken; the older result at 3 days is
        // the one picked later.
        addResult(main, 3, "4.4");
        addResult(main, 1, "6.6");

        menu(main, 0);
        DateAndTestActivity choose = next(DateAndTestActivity.class);
        settle(500);
        // The first AllTestsSection opens the wheel that wheel("Blood chemistry") then turns.
        all(choose.getWindow().getDecorView(), AllTestsSection.class).get(0).performClick();
        wheel("Blood chemistry");
        settle(500);
        List<String> shown = texts(choose);
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DAY_OF_MONTH, -3);
        // The expected text uses the same long date format as the screen and goes back 3 days,
        // matching the 4.4 result.
        String olderDate = DateFormat.getLongDateFormat(choose).format(older.getTime());
        assertTrue(shown.toString(), shown.contains("Blood chemistry") && shown.contains(olderDate));

        // Dates newest first: the second is the older one.
        List<View> dates = all(choose.getWindow().getDecorView(), DateSection.class);
        assertEquals(2, dates.size());
        // With newest first, index 1 is the date from three days ago; clicking its section is what
        // closes the screen.
        dates.get(1).findViewById(R.id.section).performClick();
        settle(300);
        assertTrue(choose.isFinishing());
        // The finished screen's OK result is handed to main explicitly here, which makes the tab
        // reload.
        shadowOf(main).receiveResult(choose.getIntent(), Activity.RESULT_OK, null);
        settle(800);

        tab.getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        shown = texts(main);
        assertTrue(shown.toString(), shown.contains("4.4"));
        // 4.4 shown and 6.6 absent prove that the tab now shows the picked older date and not the
        // newest one.
        assertFalse(shown.toString(), shown.contains("6.6"));
    }
}
