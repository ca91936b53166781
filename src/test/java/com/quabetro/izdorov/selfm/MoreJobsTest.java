/*
 * Drives the self-measurement month calendar, unit conversion and comments through the app's own
 * screens, checking the result on screen, in the local DAOs and in the server's copy. The tests
 * share the `main` activity and helpers from SelfMTestBase. Each test first calls openCalendar or
 * openDayView, which registers a fresh user, and only then taps views. Calendar cells are reached
 * by reflection and tapped with synthetic touch events at their bounds. Comments go through
 * CommentActivity, and its result is passed back to `main` by hand.
 */
package com.quabetro.izdorov.selfm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.settings.SettingsMeasurementActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.ext.Cell;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calendar, units, comments and sync with the stand-in. */
public class MoreJobsTest extends SelfMTestBase {

    /** Taps a day of the month view's calendar. */
    private void tapDay(int day) throws Exception {
        // Only the first match counts, so any cell whose class is GrayCell is passed over even
        // when it shows the same day number.
        if (!tapCell(cell -> cell.getDayOfMonth() == day && !cell.getClass().getSimpleName().equals("GrayCell"))) {
            throw new AssertionError("no day " + day);
        }
    }

    /** Taps the first cell of the month view's calendar that matches; false when none does. */
    private boolean tapCell(Predicate<Cell> which) throws Exception {
        // Depends on the month view being the current tab fragment, so openCalendar or a
        // month-button tap must come first.
        CalendarView view = (CalendarView) current().getView().findViewById(R.id.calendar);
        // The cell grid and each cell's bounds are private fields, so reflection reads them;
        // renaming either field breaks this lookup at runtime.
        Field cellsField = CalendarView.class.getDeclaredField("mCells");
        cellsField.setAccessible(true);
        Field bound = Cell.class.getDeclaredField("mBound");
        bound.setAccessible(true);
        for (Cell[] row : (Cell[][]) cellsField.get(view)) {
            for (Cell cell : row) {
                if (which.test(cell)) {
                    android.graphics.Rect r = (android.graphics.Rect) bound.get(cell);
                    // A DOWN then UP at the centre of the cell's bound rectangle is what the view
                    // gets from a real tap; sending only one of the two would not complete the
                    // tap.
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
                    // Lets work posted by the tap run, such as switching fragments, before the
                    // caller checks the outcome.
                    settle(800);
                    return true;
                }
            }
        }
        // Reached when no cell in any row matches, including a grid with no cells.
        return false;
    }

    @Test
    public void grayDaysBackAndForthReturnToToday() throws Exception {
        // assumeTrue turns a missing previous-month cell into a skipped test rather than a
        // failure.
        openCalendar();
        // A month that begins on Sunday shows no day of the previous month.
        assumeTrue(tapCell(Cell::isLastMonth));
        // After stepping back a month and then forward a month, the model's current date must
        // again be today's day; initDate drops the time on both sides.
        assertTrue(tapCell(Cell::isNextMonth));
        assertEquals(DateUtil.initDate(new Date()), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
        bar(R.id.day_button).performClick();
        settle(1000);
        // The day button must open the date just restored, whose header reads "Today".
        assertEquals("Today", ((TextView) main.findViewById(R.id.date)).getText().toString());
    }

    /** On a screen of twice the density, the weekday names are drawn at 14dp, as the day numbers. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void weekdayNamesKeepTheirSizeOnADenseScreen() throws Exception {
        // xhdpi has density 2.0, so 14dp is 14 × 2 = 28 pixels, and the assertion allows ±0.5.
        openCalendar();
        CalendarView view = (CalendarView) current().getView().findViewById(R.id.calendar);
        // Draws once into an off-screen 2000×2000 bitmap, so whatever the draw pass sets on the
        // cells is in place before the paint is read.
        view.draw(new Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)));
        Field paint = Cell.class.getDeclaredField("mPaint");
        paint.setAccessible(true);
        Field titles = CalendarView.class.getDeclaredField("weekTitle");
        titles.setAccessible(true);
        assertEquals(28f, ((Paint) paint.get(((Cell[]) titles.get(view))[0])).getTextSize(), 0.5f);
    }

    @Test
    public void calendarPickedDayOpensTheDayView() throws Exception {
        // A weight value is entered before switching views, so the month shown is one with data.
        openDayView();
        enter("Weight", "70");
        bar(R.id.month_button).performClick();
        settle(800);
        assertTrue(current() instanceof MSelfMCalendarFragment);
        Calendar today = Calendar.getInstance();
        // A day two ahead of today is expected to leave the month view showing. The check is
        // skipped in a month's last two days, where that day does not exist.
        if (today.get(Calendar.DAY_OF_MONTH) + 2 <= today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            tapDay(today.get(Calendar.DAY_OF_MONTH) + 2);
            assertTrue(current() instanceof MSelfMCalendarFragment);
        }
        // Day 1 is always on or before today, so tapping it must open the day view for that date.
        tapDay(1);
        assertTrue(current() instanceof MSelfMFragment);
        // Calendar.MONTH counts from 0, hence the +1 for initDate's month argument.
        assertEquals(DateUtil.initDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1),
                DateUtil.initDate(com.quabetro.izdorov.app.HPModel.getInstance().getCurrentDate()));
    }

    @Test
    public void imperialUnitsConvertWhatIsShownAndTyped() throws Exception {
        openDayView();
        enter("Weight", "70");
        // The tab bar's child 3 leads to the row with id measurements, and child 1 goes back to
        // Measurements, as in openCalendar.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_fragment_layout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        settle(500);
        main.findViewById(R.id.measurements).performClick();
        SettingsMeasurementActivity units = next(SettingsMeasurementActivity.class);
        ListView list = (ListView) units.findViewById(R.id.list);
        // Picking list item 1 stores preference value 1 under KEY_MEASUREMENTS, which the later
        // checks tie to pounds.
        shadowOf(list).performItemClick(1);
        assertEquals(1, HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS));
        tabs.getChildAt(1).performClick();
        settle(500);
        bar(R.id.day_button).performClick();
        settle(800);
        // 70 kg × 2.20462 lb/kg ≈ 154.32 lb, shown to two decimals.
        assertEquals("154.32", shown("Weight"));
        assertTrue(texts(main).toString(), texts(main).toString().contains("lb"));
        enter("Weight", "165.35");
        // The DAO holds the saved value, so it is read back there to see the stored unit.
        double kg = com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao
                .getAllSMValuesByDateAndUser(DateUtil.initDate(new Date())).get(0).getValue();
        // 165.35 lb ÷ 2.20462 ≈ 75.00 kg, checked within 0.01.
        assertEquals(75.0, kg, 0.01);
    }

    /** Taps a comment button, writes the text, saves, and hands the result back to the day view. */
    private void comment(View button, String text) {
        button.performClick();
        settle(300);
        CommentActivity comment = next(CommentActivity.class);
        ((EditText) comment.findViewById(R.id.client_comm)).setText(text);
        comment.getActionBar().getCustomView().findViewById(R.id.green_button).performClick();
        settle(500);
        // The green button must finish CommentActivity; otherwise there is no result to pass on.
        assertTrue(comment.isFinishing());
        Intent result = shadowOf(comment).getResultIntent();
        // Pairs the result with the intent `main` started for a result, so `main` takes it as the
        // answer to that request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(comment).getResultCode(), result);
        settle(500);
    }

    @Test
    public void commentOnAGroupIsStoredAndSynced() throws Exception {
        openDayView();
        enter("Systolic", "118");
        // The group header's second_title opens the comment screen for the whole group, here the
        // one holding Systolic.
        comment(main.findViewById(R.id.second_title), "After a walk");
        // The group comment is stored by today's date and category 1.
        SMCommentE stored = SMCommentEDao.getSMCommentByDateAndCategoryAndUser(DateUtil.initDate(new Date()), 1L);
        assertEquals("After a walk", stored.getClientComment());
        // A comment on a value typed just before lands on that value's row.
        enter("Weight", "79.9");
        ViewGroup parent = (ViewGroup) row("Weight").getParent();
        // The view right after Weight's row in the same parent holds that row's comment button.
        comment(parent.getChildAt(parent.indexOfChild(row("Weight")) + 1).findViewById(R.id.second_title), "Before breakfast");
        List<SMValueE> values = SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(new Date()));
        assertEquals(2, values.size());
        // Both rows come back in no fixed order, so the value that is not 118 is taken as the
        // weight.
        SMValueE weight = values.get(values.get(0).getValue() == 118.0 ? 1 : 0);
        assertEquals("Before breakfast", weight.getClientComment());
        assertEquals(79.9, weight.getValue(), 0.001);
        // Sync jobs push the values and comments, then the server's values for today are turned
        // into JSON for plain substring checks.
        runJobs();
        String onServer = new com.google.gson.Gson().toJson(ServerServiceManager.getInstance().getMeasurementsService()
                .getAllParamsValues(DateUtil.initDateEx(new Date()), DateUtil.initDateEx(new Date())));
        assertTrue(onServer, onServer.contains("After a walk") && onServer.contains("118"));
        assertTrue(onServer, onServer.contains("Before breakfast") && onServer.contains("79.9"));
    }
}
