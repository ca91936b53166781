/*
 * Follows medication entries through one long scenario. Daily periodic entries are generated from
 * a list of template entries over a range, then edited and deleted from a given day on. They are
 * marked synced together with their schedule, merged with server entries for a window of days, and
 * finally joined by a weekly series and a one-off entry. Each step reads back through
 * getAllMedicamentEntries; setting its first boolean to true reads the rows that are kept as
 * deleted. The helpers build template and server entries, pick an entry by time of day and list
 * amounts in query order.
 */
package com.quabetro.izdorov.storage;

import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Medication entries and their schedules for the signed-in user. */
public class MedicationStorageTest extends StorageTestBase {

    @Test
    public void periodicEntriesByRangeEditDeleteAndMerge() throws Exception {
        UserE user = registerUser();
        // every second day from today to day 5, morning and evening, dated as the screen passes them
        MedicamentEntryEDao.addPeriodicDailyMedicamentEntriesForDay(
                new ArrayList<MedicamentEntryE>(Arrays.asList(entry(DayTime.M, 1.0), entry(DayTime.E, 2.0))),
                day(0, true), day(5, true), 2);
        // An interval of 2 inside days 0..5 gives days 0, 2 and 4, with a morning and an evening
        // on each: 6 entries. The sixth entry is day 4's evening, and its stored date equals
        // day(4, false) even though the range was passed in the other form.
        List<MedicamentEntryE> all = MedicamentEntryEDao.getAllMedicamentEntries(day(0, true), day(5, true), false, false);
        assertEquals(6, all.size());
        assertEquals(day(4, false), all.get(5).getDate());
        // Day 2 has its morning and its evening. Day 1 falls between the intervals and has no
        // entries. All 6 entries are unsynced because nothing has been uploaded yet.
        assertEquals(2, MedicamentEntryEDao.getAllMedicamentEntries(day(2, true), false, false).size());
        assertEquals(0, MedicamentEntryEDao.getAllMedicamentEntries(day(1, false), false, false).size());
        assertEquals(6, MedicamentEntryEDao.getAllUnsyncMedicamentEntries().size());

        // a new amount from day 2 on reaches the later mornings only
        MedicamentEntryE morning2 = find(MedicamentEntryEDao.getAllMedicamentEntries(day(2, false), false, false), DayTime.M);
        morning2.setAmount(3.0);
        // With AMOUNT as the update type, only the amount spreads, and only to the mornings from
        // day 2 on. In order (day 0 M, E; day 2 M, E; day 4 M, E) the amounts read 1, 2, 3, 2, 3,
        // 2.
        MedicamentEntryEDao.updatePeriodicMedicamentEntries(morning2, day(2, true), MedicamentEntryUpdateType.AMOUNT);
        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 2.0, 3.0, 2.0),
                amounts(MedicamentEntryEDao.getAllMedicamentEntries(day(0, false), day(5, false), false, false)));

        // the schedule is not on the server yet: its mornings from day 2 on are removed outright
        MedicamentEntryEDao.deletePeriodicMedicamentEntries(morning2, day(2, true), false);
        // The mornings of days 2 and 4 are gone, leaving 4 of the 6 entries. The deleted-rows
        // query finds none of them, so they were not kept as deleted rows.
        assertEquals(4, MedicamentEntryEDao.getAllMedicamentEntries(day(0, false), day(5, false), false, false).size());
        assertEquals(0, MedicamentEntryEDao.getAllMedicamentEntries(day(0, false), day(5, false), true, false).size());

        // uploaded: schedule gets its server id, entries are synced
        ProgramScheduleE schedule = morning2.getSchedule();
        // The schedule shared by the generated entries gets server id 900, the same id the server
        // schedule below carries.
        ProgramScheduleEDao.markAsSync(schedule, 900L);
        for (MedicamentEntryE item : MedicamentEntryEDao.getAllUnsyncMedicamentEntries()) {
            MedicamentEntryEDao.markAsSync(item);
        }
        assertTrue(MedicamentEntryEDao.getAllUnsyncMedicamentEntries().isEmpty());

        // once known to the server, a deleted evening stays as a deleted, unsynced row to send
        MedicamentEntryE evening4 = find(MedicamentEntryEDao.getAllMedicamentEntries(day(4, false), false, false), DayTime.E);
        // After the upload, the same delete call keeps day 4's evening as one deleted row, and
        // that row is now the only unsynced entry.
        MedicamentEntryEDao.deletePeriodicMedicamentEntries(evening4, day(4, false), false);
        assertEquals(1, MedicamentEntryEDao.getAllMedicamentEntries(day(4, false), true, false).size());
        assertEquals(1, MedicamentEntryEDao.getAllUnsyncMedicamentEntries().size());

        // the server's days 0..2: the morning of day 0 changes, the evening of day 2 is gone, a
        // noon of day 1 is new; the schedule comes as the job merges it
        MedicamentEntryE evening0 = find(MedicamentEntryEDao.getAllMedicamentEntries(day(0, false), false, false), DayTime.E);
        // The local comment on day 0's evening is expected to survive the merge. Below,
        // merged.get(1) keeps "after meal" and the local amount 2.0 instead of the server's 9.0.
        evening0.setClientComment("after meal");
        MedicamentEntryEDao.update(evening0, false);
        ProgramScheduleE serverSchedule = new ProgramScheduleE();
        serverSchedule.setScheduleID(900L);
        serverSchedule.setUser(user);
        serverSchedule.setTasksType(TaskType.kTaskTypeMedication);
        serverSchedule.setSyncStatus(SyncStatus.SYNC);
        // mergeList returns the stored schedules, and the server entries point at that returned
        // row, not at serverSchedule itself.
        List<ProgramScheduleE> schedules = ProgramScheduleEDao.mergeList(Arrays.asList(serverSchedule));
        MedicamentEntryE serverMorning = serverEntry(user, schedules.get(0), DayTime.M, day(0, true), 4.0);
        MedicamentEntryE serverNoon = serverEntry(user, schedules.get(0), DayTime.N, day(1, true), 5.0);
        MedicamentEntryE serverEvening = serverEntry(user, schedules.get(0), DayTime.E, day(0, true), 9.0);
        // For the window of days 0..2 the expected result is: day 0's morning at the server's 4.0,
        // day 0's evening at the local 2.0, and day 1's new noon at 5.0. Day 2's evening is
        // dropped because the server list lacks it.
        MedicamentEntryEDao.mergeCollection(Arrays.asList(serverMorning, serverNoon, serverEvening), schedules,
                day(0, false), day(2, false));
        List<MedicamentEntryE> merged = MedicamentEntryEDao.getAllMedicamentEntries(day(0, true), day(2, true), false, false);
        assertEquals(Arrays.asList(4.0, 2.0, 5.0), amounts(merged));
        assertEquals("after meal", merged.get(1).getClientComment());
        assertEquals(day(1, false), merged.get(2).getDate());
        // Day 1 now holds only the new noon entry.
        assertEquals(1, MedicamentEntryEDao.getAllMedicamentEntries(day(1, true), false, false).size());

        // a weekly series on day 10's week day up to day 24, and a one-off intake on day 11
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(10, false));
        // The mask is the bit flag of the WeekDay whose Calendar day matches day 10. It stays 0 if
        // no WeekDay matches.
        long mask = 0;
        for (WeekDay weekDay : WeekDay.values()) {
            if (weekDay.getDayOfWeek() == calendar.get(Calendar.DAY_OF_WEEK)) {
                mask = weekDay.getBitFlag();
            }
        }
        // A weekly series on that week day from day 10 to day 24 falls on days 10, 17 and 24.
        MedicamentEntryEDao.addPeriodicWeeklyMedicamentEntriesForDay(
                new ArrayList<MedicamentEntryE>(Arrays.asList(entry(DayTime.M, 1.0))), day(10, true), day(24, true), mask);
        MedicamentEntryE once = entry(DayTime.U, 1.0);
        once.setDate(day(11, true));
        // The one-off intake on day 11 falls between the weekly dates. The listing for days 6..30
        // then reads 10, 11, 17, 24 in date order; none of the daily entries appear, since they
        // ended by day 4.
        MedicamentEntryEDao.addNonPeriodicMedicamentEntryListForDay(new ArrayList<MedicamentEntryE>(Arrays.asList(once)));
        List<Date> dates = new ArrayList<Date>();
        for (MedicamentEntryE entry : MedicamentEntryEDao.getAllMedicamentEntries(day(6, false), day(30, false), false, false)) {
            dates.add(entry.getDate());
        }
        assertEquals(Arrays.asList(day(10, false), day(11, false), day(17, false), day(24, false)), dates);
    }

    /**
     * Template entry with the DayTime number copied into its sort index. It has no date: the
     * periodic add methods receive the range, and the one-off caller sets the date itself.
     */
    private static MedicamentEntryE entry(DayTime dayTime, double amount) {
        MedicamentEntryE entry = new MedicamentEntryE();
        entry.setDayTime(dayTime);
        entry.setAmount(amount);
        entry.setSortIndex((long) dayTime.getNum());
        return entry;
    }

    /**
     * A server-shaped entry that is not executed, not a ghost, not deleted and marked SYNC, tied
     * to the schedule that mergeList returned.
     */
    private static MedicamentEntryE serverEntry(UserE user, ProgramScheduleE schedule, DayTime dayTime, Date date, double amount) {
        MedicamentEntryE entry = entry(dayTime, amount);
        entry.setUser(user);
        entry.setSchedule(schedule);
        entry.setDate(date);
        entry.setExecuted(false);
        entry.setIsGhost(false);
        entry.setDeleteFlag(false);
        entry.setSyncStatus(SyncStatus.SYNC);
        return entry;
    }

    /**
     * Returns the first entry at the given time of day, or throws AssertionError, so a missing
     * entry fails the test at the lookup.
     */
    private static MedicamentEntryE find(List<MedicamentEntryE> entries, DayTime dayTime) {
        for (MedicamentEntryE entry : entries) {
            if (entry.getDayTime() == dayTime) {
                return entry;
            }
        }
        throw new AssertionError("no entry at " + dayTime);
    }

    /**
     * Keeps the query order, so the list assertions check the order of the entries as well as
     * their amounts.
     */
    private static List<Double> amounts(List<MedicamentEntryE> entries) {
        List<Double> result = new ArrayList<Double>();
        for (MedicamentEntryE entry : entries) {
            result.add(entry.getAmount());
        }
        return result;
    }
}
