package com.quabetro.izdorov.medications;

import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under the medication jobs: schedule expansion, done and missed counts, reminder times. */
public class MedicationRulesTest extends MedTestBase {

    private MedicamentLocE loc;

    /** Adds one morning entry the way the add screen hands it over, with the period in the runtime model. */
    private void create(Date day, ScheduleType type, long number, Date end) {
        HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        runtime.setPeriodic(type != null);
        runtime.setPeriodType(type);
        runtime.setDailyNumber(type == ScheduleType.DAILY ? number : 0L);
        runtime.setWeeklyNumber(type == ScheduleType.WEEKLY ? number : 0L);
        runtime.setEndDate(end);
        MedicamentEntryE entry = new MedicamentEntryE();
        entry.setLocalizedMedicament(loc);
        entry.setAmount(1.0);
        entry.setDayTime(DayTime.M);
        entry.setTakeType(TakeType.N);
        List<MedicamentEntryE> list = new ArrayList<MedicamentEntryE>();
        list.add(entry);
        assertTrue(HPController.createMedicationEntry(list, day));
    }

    /** Offsets from the base day of the days that hold entries, within the span. */
    private List<Integer> days(Date base, int span) throws Exception {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i <= span; i++) {
            if (!MedicamentEntryEDao.getAllMedicamentEntries(DateUtil.addDays(base, i), false, false).isEmpty()) {
                result.add(i);
            }
        }
        return result;
    }

    private MainActivity signedInWithCatalogue() throws Exception {
        MainActivity main = signedInDayView();
        loc = MedicamentLocEDao.getMedicamentsByName("Paracetamol").get(0);
        return main;
    }

    @Test
    public void scheduleExpandsIntoEntries() throws Exception {
        signedInWithCatalogue();
        Date base = DateUtil.initDate(DateUtil.addDays(new Date(), 30));
        // Every third day up to the end date, the end date included when it falls on a step.
        create(base, ScheduleType.DAILY, 3, DateUtil.addDays(base, 6));
        assertEquals(Arrays.asList(0, 3, 6), days(base, 9));

        // On the checked week days only: Monday (bit 1) and Thursday (bit 4), Sunday being bit 0.
        Date weekly = DateUtil.addDays(base, 20);
        create(weekly, ScheduleType.WEEKLY, 2 + 16, DateUtil.addDays(weekly, 13));
        List<Integer> expected = new ArrayList<Integer>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i <= 13; i++) {
            day.setTime(DateUtil.addDays(weekly, i));
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.MONDAY || dow == Calendar.THURSDAY) {
                expected.add(i);
            }
        }
        assertEquals(expected, days(weekly, 16));

        // A one-off entry stays on its day.
        Date single = DateUtil.addDays(base, 40);
        create(single, null, 0, null);
        assertEquals(Arrays.asList(0), days(single, 2));
    }

    /** Past days count as taken or missed; today's and future doses are left out of the totals. */
    @Test
    public void doneAndMissedCounts() throws Exception {
        MainActivity main = signedInWithCatalogue();
        Date today = DateUtil.initDate(new Date());
        // Two past days in the month the calendar shows: this one, or the last one early in a month.
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Date past = dayOfMonth >= 3 ? today : DateUtil.addDays(today, 1 - dayOfMonth);
        create(DateUtil.addDays(past, -2), null, 0, null);
        create(DateUtil.addDays(past, -1), null, 0, null);
        create(today, null, 0, null);
        create(DateUtil.addDays(today, 1), null, 0, null);
        for (Date date : new Date[] {DateUtil.addDays(past, -1), today}) {
            MedicamentEntryE entry = MedicamentEntryEDao.getAllMedicamentEntries(date, false, false).get(0);
            entry.setExecuted(true);
            MedicamentEntryEDao.update(entry, false);
        }
        clickBar(main, com.quabetro.izdorov.R.id.month_button);
        settle(1000);
        if (dayOfMonth < 3) {
            main.findViewById(com.quabetro.izdorov.R.id.arrow_left).performClick();
            settle(1000);
        }
        List<String> texts = texts(main);
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Taken") + 1));
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Missed") + 1));
        assertTrue(texts.toString(), texts.contains(main.getString(com.quabetro.izdorov.R.string.cal_title_med_2)));
    }

    private static String at(Calendar calendar) {
        return String.format("%tF %<tR", calendar);
    }

    /** A time still ahead rings today, less the offset; a passed one rings tomorrow or at its next repeat. */
    @Test
    public void reminderTimes() {
        // Reminder times are times of day: the test runs in a zone where it is now about noon, so
        // none of its times crosses midnight.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600 * 1000, "noon"));
        try {
            checkReminderTimes();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void checkReminderTimes() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 2);
        Calendar expected = (Calendar) ahead.clone();
        expected.add(Calendar.MINUTE, -15);
        assertEquals(at(expected), at(HPController.initDateForNotify(ahead.getTime(), 15 * 60, 0, 0)));

        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.HOUR_OF_DAY, -2);
        expected = (Calendar) passed.clone();
        expected.add(Calendar.DATE, 1);
        assertEquals(at(expected), at(HPController.initDateForNotify(passed.getTime(), 0, 0, 0)));

        // Passed half an hour ago, repeated twice an hour apart: the first repeat still lies ahead.
        Calendar repeated = Calendar.getInstance();
        repeated.add(Calendar.MINUTE, -30);
        expected = (Calendar) repeated.clone();
        expected.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(at(expected), at(HPController.initDateForNotify(repeated.getTime(), 0, 2, 3600)));
        // Both repeats passed: tomorrow at the first time.
        repeated.add(Calendar.HOUR_OF_DAY, -2);
        expected = (Calendar) repeated.clone();
        expected.add(Calendar.DATE, 1);
        assertEquals(at(expected), at(HPController.initDateForNotify(repeated.getTime(), 0, 2, 3600)));
    }
}
