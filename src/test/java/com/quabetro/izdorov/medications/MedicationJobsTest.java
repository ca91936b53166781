package com.quabetro.izdorov.medications;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The medication jobs, each driven from the app's start through the screens. */
public class MedicationJobsTest extends MedTestBase {

    private void day(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle(500);
    }

    @Test
    public void dayListGroupsByTimeOfDayAndPagesDays() {
        MainActivity main = signedInDayView();
        assertTrue(texts(main).contains(main.getString(R.string.no_medicaments_for_today)));
        add(main, openAdd(main, "Paracetamol"), "1", "2");
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList(
                main.getString(R.string.morning), main.getString(R.string.evening))));
        assertNotNull(row(main, "Paracetamol"));
        day(main, R.id.arrow_right);
        assertNull(row(main, "Paracetamol"));
        assertTrue(texts(main).contains(main.getString(R.string.no_medicaments)));
        day(main, R.id.arrow_left);
        assertNotNull(row(main, "Paracetamol"));
    }

    @Test
    public void markTakenAndTakeBackCountsOnCalendar() {
        MainActivity main = signedInDayView();
        day(main, R.id.arrow_left);
        add(main, openAdd(main, "Vitamin C"), "1", "");
        row(main, "Vitamin C").findViewById(R.id.check_box_layout).performClick();
        settle(300);
        assertTrue(((CheckBox) row(main, "Vitamin C").findViewById(R.id.checkbox)).isChecked());
        clickBar(main, R.id.month_button);
        settle(1000);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList("Taken", "1", "Missed", "0")));
        clickBar(main, R.id.day_button);
        row(main, "Vitamin C").findViewById(R.id.check_box_layout).performClick();
        settle(300);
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
        assertEquals(main.getString(R.string.dialog_er_medicament_enter_amount), errorText());
        assertFalse(param.isFinishing());
        add(main, param, "", "2");
        assertNotNull(row(main, "Paracetamol"));
        assertFalse(texts(main).contains(main.getString(R.string.morning)));
    }

    @Test
    public void addPrivateMedicamentUploadsIt() throws Exception {
        MainActivity main = signedInDayView();
        clickBar(main, R.id.add_button);
        MetadataListActivity list = next(MetadataListActivity.class);
        type(list, R.id.list_filter, "Herbal tea");
        settle(800);
        list.findViewById(R.id.add_button_layout).performClick();
        lastList = list;
        add(main, next(MedicamentParamActivity.class), "1", "");
        assertNotNull(row(main, "Herbal tea"));
        runJobs();
        String program = new com.google.gson.Gson().toJson(com.quabetro.izdorov.controller.ServerServiceManager
                .getInstance().getMedicamentsService().loadHealthProgram(
                        new com.quabetro.izdorov.model.ext.DateEx(DateUtil.initDate(new Date()).getTime()),
                        new com.quabetro.izdorov.model.ext.DateEx(DateUtil.initDate(new Date()).getTime())));
        assertTrue(program, program.contains("\"amount\":1.0,\"dayTime\":\"M\""));
        assertTrue(program, program.contains("\"productId\":1000"));
    }

    /** Every second day until the end date; an end date before the start is refused. */
    @Test
    public void periodEveryNDays() {
        MainActivity main = signedInDayView();
        MedicamentParamActivity param = openAdd(main, "Lisinopril");
        param.findViewById(R.id.period_button).performClick();
        PeriodActivity period = next(PeriodActivity.class);
        clickRow((ListView) period.findViewById(R.id.list), 1);
        clickText(period, period.getString(R.string.period_end));
        pickDate(DateUtil.addDays(new Date(), -3));
        clickBar(period, R.id.green_button);
        assertEquals(period.getString(R.string.dialog_er_the_same_date), errorText());
        ShadowDialog.getLatestDialog().dismiss();
        clickText(period, period.getString(R.string.period_end));
        pickDate(DateUtil.addDays(new Date(), 6));
        clickText(period, period.getString(R.string.period_every_day));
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
        picker.updateDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1,
                DateUtil.getDayFromDate(date));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    @Test
    public void deleteEntryFromTheDay() {
        MainActivity main = signedInDayView();
        add(main, openAdd(main, "Paracetamol"), "1", "");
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
        type(comment, R.id.client_comm, "After breakfast");
        clickBar(comment, R.id.green_button);
        returnResult(main, comment);
        row(main, "Paracetamol").findViewById(R.id.comment_image).performClick();
        settle(300);
        comment = next(CommentActivity.class);
        assertEquals("After breakfast", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
    }
}
