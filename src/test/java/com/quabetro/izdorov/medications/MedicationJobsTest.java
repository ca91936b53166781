/*
 * Drives the app's medication screens end to end, starting each test from a signed-in day view and
 * checking the day list, the month calendar's counts, edits, deletes, comments, reminders and what
 * reaches the server service. Each test follows the same pattern: a click opens a screen, which
 * `next` picks up. Answers come back to the calling screen through `returnResult` before that
 * screen is read. Clicks are followed by `settle` before views are read. The private helpers
 * `day`, `pickDate`, `addCourse`, `edit`, `amount`, `find` and `program` are shared by several
 * tests and build on the base class's screen helpers.
 */
package com.quabetro.izdorov.medications;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentEditParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.activity.other.PeriodActivity;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The medication jobs, each driven from the app's start through the screens. */
public class MedicationJobsTest extends MedTestBase {

    /**
     * Pages the day view with one of its arrow buttons, then settles so the rows of the new day
     * are in place before a test reads them.
     */
    private void day(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle(500);
    }

    @Test
    public void dayListGroupsByTimeOfDayAndPagesDays() {
        MainActivity main = signedInDayView();
        assertTrue(texts(main).contains(main.getString(R.string.no_medicaments_for_today)));
        // The last two arguments of `add` are dose amounts; `reminderListsTheDosesAndOpensTheApp`
        // shows the second one is the evening dose, so "1" and "2" give both a morning and an
        // evening heading.
        add(main, openAdd(main, "Paracetamol"), "1", "2");
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList(
                main.getString(R.string.morning), main.getString(R.string.evening))));
        assertNotNull(row(main, "Paracetamol"));
        // No period was chosen, so the entry is a one-off: the next day has no row and shows the
        // no-medicaments text, and paging back brings the row back.
        day(main, R.id.arrow_right);
        assertNull(row(main, "Paracetamol"));
        assertTrue(texts(main).contains(main.getString(R.string.no_medicaments)));
        day(main, R.id.arrow_left);
        assertNotNull(row(main, "Paracetamol"));
    }

    @Test
    public void markTakenAndTakeBackCountsOnCalendar() {
        MainActivity main = signedInDayView();
        // The entry goes on yesterday because the calendar totals count only past days; an entry
        // for today would show in neither count.
        day(main, R.id.arrow_left);
        add(main, openAdd(main, "Vitamin C"), "1", "");
        row(main, "Vitamin C").findViewById(R.id.check_box_layout).performClick();
        settle(300);
        assertTrue(((CheckBox) row(main, "Vitamin C").findViewById(R.id.checkbox)).isChecked());
        clickBar(main, R.id.month_button);
        settle(1000);
        // `containsAll` only checks that these texts appear somewhere on the screen, not that "1"
        // sits next to "Taken".
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Taken", "1", "Missed", "0")));
        clickBar(main, R.id.day_button);
        row(main, "Vitamin C").findViewById(R.id.check_box_layout).performClick();
        settle(300);
        // Clicking the row again clears the mark, so the same past dose now counts as missed:
        // Taken 0, Missed 1.
        assertFalse(((CheckBox) row(main, "Vitamin C").findViewById(R.id.checkbox)).isChecked());
        clickBar(main, R.id.month_button);
        settle(1000);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Taken", "0", "Missed", "1")));
    }

    @Test
    public void addCatalogueMedicamentChecksTheDose() {
        MainActivity main = signedInDayView();
        MedicamentParamActivity param = openAdd(main, "Paracetamol");
        clickBar(param, R.id.green_button);
        // With both amounts empty, saving shows the enter-amount error and the add screen stays
        // open.
        assertEquals(main.getString(R.string.dialog_er_medicament_enter_amount), errorText());
        assertFalse(param.isFinishing());
        // An evening amount alone is enough to save, and the day then has no morning heading.
        add(main, param, "", "2");
        assertNotNull(row(main, "Paracetamol"));
        assertFalse(texts(main).contains(main.getString(R.string.morning)));
    }

    @Test
    public void addPrivateMedicamentUploadsIt() throws Exception {
        MainActivity main = signedInDayView();
        clickBar(main, R.id.add_button);
        MetadataListActivity list = next(MetadataListActivity.class);
        // The typed name is not picked from the catalogue rows; `add_button_layout` turns the
        // filter text into a new medicament of the user's own.
        type(list, R.id.list_filter, "Herbal tea");
        settle(800);
        list.findViewById(R.id.add_button_layout).performClick();
        lastList = list;
        add(main, next(MedicamentParamActivity.class), "1", "");
        assertNotNull(row(main, "Herbal tea"));
        // The closed list stops listening for catalogue updates once it is destroyed.
        assertEquals(list, ReflectionHelpers.getStaticField(SyncMedicamentMetaDataJob.class, "observer"));
        // Calling `performDestroy` runs the list activity's destroy path directly, which must
        // clear the job's static `observer` field.
        ReflectionHelpers.callInstanceMethod(list, "performDestroy");
        assertNull(ReflectionHelpers.getStaticField(SyncMedicamentMetaDataJob.class, "observer"));
        // The pending jobs run first, so the service already holds the new entry when the
        // programme is read back as JSON.
        runJobs();
        String program = program(new Date(), new Date());
        assertTrue(program, program.contains("\"amount\":1.0,\"dayTime\":\"M\""));
        assertTrue(program, program.contains("\"productId\":1000"));
    }

    /** The typed filter is bold in a name that it starts or is inside of; the name keeps its capital. */
    @Test
    public void filterIsBoldInTheNames() {
        MainActivity main = signedInDayView();
        clickBar(main, R.id.add_button);
        MetadataListActivity list = next(MetadataListActivity.class);
        ListView view = (ListView) list.findViewById(R.id.list);
        // One filter is a prefix of the name and one lies inside it. For both, exactly one
        // `StyleSpan` must mark the name, and the plain text must stay "Lisinopril", capital L
        // included.
        for (String filter : new String[]{"lisin", "isin"}) {
            type(list, R.id.list_filter, filter);
            settle(800);
            CharSequence name = ((TextView) catalogueRow(view, "Lisinopril").findViewById(R.id.itemName)).getText();
            assertEquals("Lisinopril", name.toString());
            assertTrue(filter, name instanceof Spanned && ((Spanned) name).getSpans(0, name.length(), StyleSpan.class).length == 1);
        }
    }

    /** Every second day until the end date; an end date before the start is refused. */
    @Test
    public void periodEveryNDays() {
        MainActivity main = signedInDayView();
        MedicamentParamActivity param = openAdd(main, "Lisinopril");
        param.findViewById(R.id.period_button).performClick();
        PeriodActivity period = next(PeriodActivity.class);
        // Row 1 of the period list picks the repeating schedule. An end date three days back is
        // then refused with the same-date error, and that dialog must be dismissed before the next
        // date is picked.
        clickRow((ListView) period.findViewById(R.id.list), 1);
        clickText(period, period.getString(R.string.period_end));
        pickDate(DateUtil.addDays(new Date(), -3));
        clickBar(period, R.id.green_button);
        assertEquals(period.getString(R.string.dialog_er_the_same_date), errorText());
        ShadowDialog.getLatestDialog().dismiss();
        clickText(period, period.getString(R.string.period_end));
        pickDate(DateUtil.addDays(new Date(), 6));
        clickText(period, period.getString(R.string.period_every_day));
        // Row 1 of the step dialog sets the step. The day checks below expect the course today and
        // two days on, but not tomorrow, which makes it every second day.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        clickBar(period, R.id.green_button);
        returnResult(param, period);
        assertTrue(texts(param).contains(param.getString(R.string.period_daily)));
        add(main, param, "1", "");
        assertNotNull(row(main, "Lisinopril"));
        day(main, R.id.arrow_right);
        assertNull(row(main, "Lisinopril"));
        day(main, R.id.arrow_right);
        assertNotNull(row(main, "Lisinopril"));
    }

    private void pickDate(Date date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes zero-based months, so one is subtracted from `DateUtil`'s month, as the
        // -1 implies; for example, 3 becomes 2.
        picker.updateDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1,
                DateUtil.getDayFromDate(date));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    @Test
    public void deleteEntryFromTheDay() {
        MainActivity main = signedInDayView();
        add(main, openAdd(main, "Paracetamol"), "1", "");
        // The menu action at index 0 is used before a row click, so that the current fragment
        // offers `delete_button` for the clicked entry.
        main.menuActionCallback(0);
        settle(500);
        row(main, "Paracetamol").performClick();
        current(main).getView().findViewById(R.id.delete_button).performClick();
        settle(500);
        assertNull(row(main, "Paracetamol"));
    }

    @Test
    public void commentOnEntry() {
        MainActivity main = signedInDayView();
        add(main, openAdd(main, "Paracetamol"), "1", "");
        row(main, "Paracetamol").findViewById(R.id.comment_image).performClick();
        settle(300);
        CommentActivity comment = next(CommentActivity.class);
        // The typed text goes into `client_comm`. Reopening the comment screen after the result is
        // returned must show it again, which proves it was stored on the entry.
        type(comment, R.id.client_comm, "After breakfast");
        clickBar(comment, R.id.green_button);
        returnResult(main, comment);
        row(main, "Paracetamol").findViewById(R.id.comment_image).performClick();
        settle(300);
        comment = next(CommentActivity.class);
        assertEquals("After breakfast", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
    }

    /** Adds a daily course of the medicament, ending in six days. */
    private void addCourse(MainActivity main, String name, String morning) {
        // The course uses periodic row 1 and an end date six days ahead with no step chosen.
        // `editEntryOrWholeCourse` finds the course on the next day too, so it repeats daily.
        MedicamentParamActivity param = openAdd(main, name);
        param.findViewById(R.id.period_button).performClick();
        PeriodActivity period = next(PeriodActivity.class);
        clickRow((ListView) period.findViewById(R.id.list), 1);
        clickText(period, period.getString(R.string.period_end));
        pickDate(DateUtil.addDays(new Date(), 6));
        clickBar(period, R.id.green_button);
        returnResult(param, period);
        add(main, param, morning, "");
    }

    /**
     * Reads the dose shown on the named row; if the day has no such row, `row` yields null and
     * this throws.
     */
    private String amount(MainActivity main, String name) {
        return ((TextView) row(main, name).findViewById(R.id.amount_title)).getText().toString();
    }

    /**
     * Opens the row's edit screen, sets the morning dose and saves. `courseDialog(all)` then
     * chooses between changing the whole course and only this entry.
     */
    private void edit(MainActivity main, String name, String morning, boolean all) {
        row(main, name).performClick();
        settle(300);
        MedicamentEditParamActivity edit = next(MedicamentEditParamActivity.class);
        // A course taken only mornings takes no dose at noon.
        assertFalse(edit.findViewById(R.id.noon).isEnabled());
        type(edit, R.id.morning, morning);
        clickBar(edit, R.id.green_button);
        courseDialog(all);
        settle(500);
        returnResult(main, edit);
    }

    @Test
    public void editEntryOrWholeCourse() {
        MainActivity main = signedInDayView();
        addCourse(main, "Lisinopril", "1");
        // Only today's entry becomes 3, so tomorrow keeps 1.
        edit(main, "Lisinopril", "3", false);
        assertEquals("3", amount(main, "Lisinopril"));
        day(main, R.id.arrow_right);
        assertEquals("1", amount(main, "Lisinopril"));
        // Editing tomorrow for the whole course changes it from there on. The day after shows 2,
        // while today keeps 3, so earlier days of the course are left alone.
        edit(main, "Lisinopril", "2", true);
        day(main, R.id.arrow_right);
        assertEquals("2", amount(main, "Lisinopril"));
        day(main, R.id.arrow_left);
        day(main, R.id.arrow_left);
        assertEquals("3", amount(main, "Lisinopril"));
    }

    /** OK on the period screen without a change still lets the amount be saved for the course. */
    @Test
    public void editAfterUnchangedPeriodSavesTheAmount() {
        MainActivity main = signedInDayView();
        addCourse(main, "Lisinopril", "1");
        row(main, "Lisinopril").performClick();
        settle(300);
        MedicamentEditParamActivity edit = next(MedicamentEditParamActivity.class);
        edit.findViewById(R.id.period_button).performClick();
        PeriodActivity period = next(PeriodActivity.class);
        // OK is pressed on the period screen with nothing changed. Saving must still bring up the
        // all/current dialog, and the amount 4 then reaches today and tomorrow.
        clickBar(period, R.id.green_button);
        returnResult(edit, period);
        type(edit, R.id.morning, "4");
        clickBar(edit, R.id.green_button);
        settle(500);
        assertTrue("no all/current dialog", ShadowDialog.getLatestDialog().isShowing());
        courseDialog(true);
        settle(500);
        returnResult(main, edit);
        assertEquals("4", amount(main, "Lisinopril"));
        day(main, R.id.arrow_right);
        assertEquals("4", amount(main, "Lisinopril"));
    }

    @Test
    public void deleteFromTheCourse() {
        MainActivity main = signedInDayView();
        addCourse(main, "Lisinopril", "1");
        // The delete is made on tomorrow for the whole course. Tomorrow and the day after lose the
        // row, while today keeps it.
        day(main, R.id.arrow_right);
        main.menuActionCallback(0);
        settle(500);
        row(main, "Lisinopril").performClick();
        current(main).getView().findViewById(R.id.delete_button).performClick();
        settle(300);
        courseDialog(true);
        assertNull(row(main, "Lisinopril"));
        day(main, R.id.arrow_right);
        assertNull(row(main, "Lisinopril"));
        day(main, R.id.arrow_left);
        day(main, R.id.arrow_left);
        assertNotNull(row(main, "Lisinopril"));
    }

    @Test
    public void clarificationOnTheAddScreen() {
        MainActivity main = signedInDayView();
        MedicamentParamActivity param = openAdd(main, "Paracetamol");
        param.findViewById(R.id.clarification).performClick();
        ClarificationActivity clarification = next(ClarificationActivity.class);
        // A clarification typed on the add screen is later shown in the comment screen's
        // `expert_comm` field, not in `client_comm`.
        type(clarification, R.id.clarification, "With water");
        clarification.findViewById(R.id.save).performClick();
        settle(300);
        returnResult(param, clarification);
        add(main, param, "1", "");
        row(main, "Paracetamol").findViewById(R.id.comment_image).performClick();
        settle(300);
        CommentActivity comment = next(CommentActivity.class);
        assertEquals("With water", ((TextView) comment.findViewById(R.id.expert_comm)).getText().toString());
    }

    @Test
    public void calendarDayOpensTheDayView() throws Exception {
        MainActivity main = signedInDayView();
        addCourse(main, "Lisinopril", "1");
        clickBar(main, R.id.month_button);
        settle(800);
        com.quabetro.izdorov.component.ext.CalendarView calendar = find(main.getWindow().getDecorView(),
                com.quabetro.izdorov.component.ext.CalendarView.class);
        // Tomorrow is the target unless it falls in the next month; then yesterday is used, so the
        // cell lies in the month shown. On 31 January, for example, tomorrow is 1 February, so the
        // target is 30 January.
        Date target = DateUtil.addDays(new Date(), 1);
        if (DateUtil.getMonthFromDate(target) != DateUtil.getMonthFromDate(new Date())) {
            target = DateUtil.addDays(new Date(), -1);
        }
        // The calendar exposes no cell positions, so reflection reads its `mCells` grid and each
        // cell's `mBound` rectangle. Cells of class `GrayCell` are skipped, and the last other
        // cell with the target day number is used.
        java.lang.reflect.Field cellsField = calendar.getClass().getDeclaredField("mCells");
        cellsField.setAccessible(true);
        java.lang.reflect.Field boundField = com.quabetro.izdorov.component.ext.Cell.class.getDeclaredField("mBound");
        boundField.setAccessible(true);
        android.graphics.Rect bound = null;
        for (Object[] cells : (Object[][]) cellsField.get(calendar)) {
            for (Object cell : cells) {
                if (!cell.getClass().getSimpleName().equals("GrayCell")
                        && ((com.quabetro.izdorov.component.ext.Cell) cell).getDayOfMonth() == DateUtil.getDayFromDate(target)) {
                    bound = (android.graphics.Rect) boundField.get(cell);
                }
            }
        }
        // A down and an up event at the cell's centre make the tap. If no cell matched, `bound` is
        // still null and this line throws.
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                bound.centerX(), bound.centerY(), 0));
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                bound.centerX(), bound.centerY(), 0));
        settle(800);
        assertTrue(current(main) instanceof com.quabetro.izdorov.fragment.tab.MMedicationFragment);
        // Both dates go through `DateUtil.initDate` before they are compared.
        assertEquals(DateUtil.initDate(target), DateUtil.initDate(com.quabetro.izdorov.app.HPModel.getInstance().getCurrentDate()));
        assertNotNull(row(main, "Lisinopril"));
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first view of
     * the wanted type, or null when the tree holds none.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reminderListsTheDosesAndOpensTheApp() throws Exception {
        MainActivity main = signedInDayView();
        // The dose is in the evening only. Even so, the scheduled alarms must include the 09:00,
        // 14:00 and 19:00 times.
        add(main, openAdd(main, "Paracetamol"), "", "2");
        android.app.AlarmManager alarms = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        java.util.List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> scheduled =
                org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms();
        android.content.Intent evening = null;
        java.util.List<String> times = new java.util.ArrayList<String>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent();
            // Trigger times are formatted in the default time zone, so they compare as times of
            // day.
            times.add(new java.text.SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
            // The intent whose `dayTime` extra is "E" is kept; if no alarm carries it, `evening`
            // stays null.
            if ("E".equals(intent.getStringExtra("dayTime"))) {
                evening = intent;
            }
        }
        assertTrue(times.toString(), times.containsAll(java.util.Arrays.asList("09:00", "14:00", "19:00")));
        // The receiver is called directly with the saved evening intent instead of waiting for the
        // alarm to fire.
        new com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver().onReceive(main, evening);
        android.app.NotificationManager manager = (android.app.NotificationManager) main.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        // Taking element 0 assumes the receiver posted at least one notification; its text must be
        // the medicament's name.
        android.app.Notification notification = org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Paracetamol", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // Sending the notification's content intent must start `PrepareActivity`.
        notification.contentIntent.send();
        settle(300);
        assertNotNull(next(com.quabetro.izdorov.activity.other.PrepareActivity.class));
    }

    /**
     * Asks the medicaments service for the health programme between the two days, each passed
     * through `DateUtil.initDate`. Gson turns the result into JSON so that tests can look for
     * fragments of it.
     */
    private static String program(Date from, Date to) throws Exception {
        return new com.google.gson.Gson().toJson(com.quabetro.izdorov.controller.ServerServiceManager.getInstance()
                .getMedicamentsService().loadHealthProgram(
                        new com.quabetro.izdorov.model.ext.DateEx(DateUtil.initDate(from).getTime()),
                        new com.quabetro.izdorov.model.ext.DateEx(DateUtil.initDate(to).getTime())));
    }

    /** A course and a taken mark reach the stand-in; the day view's sync loads them back. */
    @Test
    public void syncProgrammeAndEntries() throws Exception {
        MainActivity main = signedInDayView();
        addCourse(main, "Lisinopril", "1");
        row(main, "Lisinopril").findViewById(R.id.check_box_layout).performClick();
        settle(300);
        // The jobs run before the programme is read, so today's taken mark reaches the service as
        // "executed":true. A course day three days on was never marked and reads false.
        runJobs();
        String today = program(new Date(), new Date());
        assertTrue(today, today.contains("\"executed\":true"));
        String later = program(DateUtil.addDays(new Date(), 3), DateUtil.addDays(new Date(), 3));
        assertTrue(later, later.contains("\"executed\":false"));
        // The menu action at index 1 is followed by the jobs, after which the row must still be
        // checked, now loaded back from the service.
        main.menuActionCallback(1);
        settle(500);
        runJobs();
        assertTrue(((CheckBox) row(main, "Lisinopril").findViewById(R.id.checkbox)).isChecked());
    }
}
