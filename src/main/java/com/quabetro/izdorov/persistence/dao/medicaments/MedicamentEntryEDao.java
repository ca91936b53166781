package com.quabetro.izdorov.persistence.dao.medicaments;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Medication entries of the current user. Each entry belongs to a schedule: a one-off schedule
 * (type null) or a DAILY/WEEKLY series, whose entries are written out day by day. Local changes
 * set NOT_SYNC; entries of a schedule the server knows are marked deleted rather than removed, so
 * the deletion can be sent.
 */
public class MedicamentEntryEDao extends GenericDao {

    public static void refresh(MedicamentEntryE item) throws SQLException {
        getMedicamentEntryDao().refresh(item);
    }

    public static void update(MedicamentEntryE item, boolean isSync) throws SQLException {
        item.setSyncStatus(isSync ? SyncStatus.SYNC : SyncStatus.NOT_SYNC);
        getMedicamentEntryDao().update(item);
    }

    public static void markAsSync(MedicamentEntryE item) throws SQLException {
        update(item, true);
    }

    /**
     * Marks the entry deleted and unsynced; it stays stored until the server knows.
     */
    public static void markAsDeleted(MedicamentEntryE item) throws SQLException {
        item.setDeleteFlag(true);
        update(item, false);
    }

    /**
     * Carries the field chosen by type over from the entry to every live entry of its schedule and
     * day time dated from the given day on, the entry itself included. All of them become
     * NOT_SYNC.
     */
    public static void updatePeriodicMedicamentEntries(final MedicamentEntryE item, final Date from,
                                                       final MedicamentEntryUpdateType type) throws SQLException {
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                update(item, false);
                QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
                builder.where()
                        .eq(MedicamentEntryE.FIELD_SCHEDULE, item.getSchedule())
                        .and()
                        .eq(MedicamentEntryE.FIELD_DAY_TIME, item.getDayTime())
                        .and()
                        .ge(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(from))
                        .and()
                        .eq(MedicamentEntryE.FIELD_DELETE_FLAG, false);
                for (MedicamentEntryE entry : dao.query(builder.prepare())) {
                    switch (type) {
                        case AMOUNT:
                            entry.setAmount(item.getAmount());
                            break;
                        case UNIT:
                            entry.setMedicamentUnit(item.getMedicamentUnit());
                            break;
                        case TIME_OF_DAY:
                            entry.setTakeType(item.getTakeType());
                            break;
                        case CLARIFICATON:
                            entry.setExpertComment(item.getExpertComment());
                            break;
                    }
                    update(entry, false);
                }
                return null;
            }
        });
    }

    /**
     * Removes the entries of the entry's schedule and day time dated from the given day on. Entries
     * of a schedule the server does not know yet are deleted; the others are marked deleted.
     * With closeSchedule the schedule also ends the day before.
     */
    public static void deletePeriodicMedicamentEntries(final MedicamentEntryE item, final Date from,
                                                       final boolean closeSchedule) throws SQLException {
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProgramScheduleE schedule = item.getSchedule();
                QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
                builder.where()
                        .eq(MedicamentEntryE.FIELD_SCHEDULE, schedule)
                        .and()
                        .eq(MedicamentEntryE.FIELD_DAY_TIME, item.getDayTime())
                        .and()
                        .ge(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(from));
                boolean isKnownByServer = schedule.getScheduleID() != null && schedule.getScheduleID() > 0;
                for (MedicamentEntryE entry : dao.query(builder.prepare())) {
                    if (isKnownByServer) {
                        markAsDeleted(entry);
                    } else {
                        dao.delete(entry);
                    }
                }
                if (closeSchedule) {
                    schedule.setEndDate(DateUtil.addDays(DateUtil.initDate(from), -1));
                    schedule.setSyncStatus(SyncStatus.NOT_SYNC);
                    getScheduleDao().update(schedule);
                }
                return null;
            }
        });
    }

    /**
     * Stores the entries as one-off intakes on their own date, under a new schedule without a
     * type.
     */
    public static void addNonPeriodicMedicamentEntryListForDay(final List<MedicamentEntryE> list) throws SQLException {
        if (list == null || list.isEmpty()) {
            return;
        }
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Date day = DateUtil.initDate(list.get(0).getDate());
                ProgramScheduleE schedule = createSchedule(null, day, day, null, null);
                for (MedicamentEntryE item : list) {
                    item.setDate(DateUtil.initDate(item.getDate()));
                    create(item, schedule);
                }
                return null;
            }
        });
    }

    /**
     * Stores the entries under a new DAILY schedule, every period days from the first day. The
     * given objects become the first day's entries; later days get copies. Without an end date the
     * series is written up to DateUtil.getMaxDate().
     */
    public static void addPeriodicDailyMedicamentEntriesForDay(final List<MedicamentEntryE> list, final Date from,
                                                               final Date end, final long period) throws SQLException {
        if (list == null || list.isEmpty()) {
            return;
        }
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Date first = DateUtil.initDate(from);
                Date last = DateUtil.initDate(end != null ? end : DateUtil.getMaxDate());
                ProgramScheduleE schedule = createSchedule(ScheduleType.DAILY, first, end, period, null);
                int step = period > 0 ? (int) period : 1;
                List<Date> days = new ArrayList<Date>();
                for (Date day = first; !day.after(last); day = DateUtil.initDate(DateUtil.addDays(day, step))) {
                    days.add(day);
                }
                createSeries(list, days, schedule);
                return null;
            }
        });
    }

    /**
     * Stores the entries under a new WEEKLY schedule, on the week days of the WeekDay bit mask
     * from the first day on. The given objects become the first matching day's entries.
     */
    public static void addPeriodicWeeklyMedicamentEntriesForDay(final List<MedicamentEntryE> list, final Date from,
                                                                final Date end, final long weekdays) throws SQLException {
        if (list == null || list.isEmpty()) {
            return;
        }
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Date first = DateUtil.initDate(from);
                Date last = DateUtil.initDate(end != null ? end : DateUtil.getMaxDate());
                ProgramScheduleE schedule = createSchedule(ScheduleType.WEEKLY, first, end, 1L, weekdays);
                Set<WeekDay> weekDaySet = WeekDay.convertFromLongToSet(weekdays);
                List<Date> days = new ArrayList<Date>();
                for (Date day = first; !day.after(last); day = DateUtil.initDate(DateUtil.addDays(day, 1))) {
                    if (DateUtil.checkIfDateInWeekDaySet(day, weekDaySet)) {
                        days.add(day);
                    }
                }
                createSeries(list, days, schedule);
                return null;
            }
        });
    }

    /**
     * The current user's entries dated on that day, by sortIndex.
     */
    public static List<MedicamentEntryE> getAllMedicamentEntries(Date day, boolean deleteFlag, boolean isGhost) throws SQLException {
        return getAllMedicamentEntries(day, day, deleteFlag, isGhost);
    }

    /**
     * The current user's entries dated from one day to the other, both included, with the given
     * deleted and ghost flags, by date and sortIndex.
     */
    public static List<MedicamentEntryE> getAllMedicamentEntries(Date from, Date to, boolean deleteFlag, boolean isGhost) throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(MedicamentEntryE.FIELD_USER, HPModel.getInstance().getUserId())
                .and()
                .between(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to))
                .and()
                .eq(MedicamentEntryE.FIELD_DELETE_FLAG, deleteFlag)
                .and()
                .eq(MedicamentEntryE.FIELD_IS_GHOST, isGhost);
        builder.orderBy(MedicamentEntryE.FIELD_DATE, true).orderBy(MedicamentEntryE.FIELD_SORT_INDEX, true);
        return dao.query(builder.prepare());
    }

    /**
     * Entries of the given user on that day at that day time. Uses the given DAO and user id, as it
     * runs outside the app's DatabaseManager (from the reminder receiver).
     */
    public static List<MedicamentEntryE> getMedicamentEntriesInDayTime(Date date, DayTime dayTime, Dao<MedicamentEntryE, Long> dao,
                                                                      Long userId, boolean deleteFlag) throws SQLException {
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        builder.where()
                .eq(MedicamentEntryE.FIELD_USER, userId)
                .and()
                .eq(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(date))
                .and()
                .eq(MedicamentEntryE.FIELD_DAY_TIME, dayTime)
                .and()
                .eq(MedicamentEntryE.FIELD_DELETE_FLAG, deleteFlag);
        builder.orderBy(MedicamentEntryE.FIELD_SORT_INDEX, true);
        return dao.query(builder.prepare());
    }

    /**
     * The current user's entries that are not SYNC, oldest first, so a new schedule is sent with
     * its first day.
     */
    public static List<MedicamentEntryE> getAllUnsyncMedicamentEntries() throws SQLException {
        Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        builder.where()
                .ne(MedicamentEntryE.FIELD_SYNC_STATUS, SyncStatus.SYNC)
                .and()
                .eq(MedicamentEntryE.FIELD_USER, HPModel.getInstance().getUserId());
        builder.orderBy(MedicamentEntryE.FIELD_DATE, true).orderBy(MedicamentEntryE.FIELD_SORT_INDEX, true);
        return dao.query(builder.prepare());
    }

    /**
     * Merges the server's entries of one day.
     */
    public static void mergeCollection(List<MedicamentEntryE> data, List<ProgramScheduleE> schedules, Date day) throws SQLException {
        mergeCollection(data, schedules, day, day);
    }

    /**
     * Makes the synced entries dated from one day to the other equal the server's list: an entry
     * is matched by schedule, date and day time, updated or created, and synced entries the list
     * lacks are deleted. Entries with local changes (not SYNC) are kept as they are. Each entry's
     * schedule is resolved against the merged schedules by server id; its date is cut to local
     * midnight like every stored entry's.
     */
    public static void mergeCollection(final List<MedicamentEntryE> data, final List<ProgramScheduleE> schedules,
                                       final Date from, final Date to) throws SQLException {
        if (data == null) {
            return;
        }
        final Dao<MedicamentEntryE, Long> dao = getMedicamentEntryDao();
        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Set<Long> keptIds = new HashSet<Long>();
                for (MedicamentEntryE item : data) {
                    if (item.getDate() != null) {
                        item.setDate(DateUtil.initDate(item.getDate()));
                    }
                    item.setSchedule(findSchedule(schedules, item.getSchedule()));
                    MedicamentEntryE existingItem = findEntry(dao, item);
                    if (existingItem == null) {
                        item.setSyncStatus(SyncStatus.SYNC);
                        dao.create(item);
                        existingItem = item;
                    } else if (existingItem.getSyncStatus() == SyncStatus.SYNC) {
                        copyData(item, existingItem);
                        existingItem.setSyncStatus(SyncStatus.SYNC);
                        dao.update(existingItem);
                    }
                    keptIds.add(existingItem.getId());
                }
                QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
                builder.where()
                        .eq(MedicamentEntryE.FIELD_USER, HPModel.getInstance().getUserId())
                        .and()
                        .between(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(from), DateUtil.initDate(to))
                        .and()
                        .eq(MedicamentEntryE.FIELD_SYNC_STATUS, SyncStatus.SYNC);
                for (MedicamentEntryE entry : dao.query(builder.prepare())) {
                    if (!keptIds.contains(entry.getId())) {
                        dao.delete(entry);
                    }
                }
                return null;
            }
        });
    }

    private static ProgramScheduleE findSchedule(Collection<ProgramScheduleE> schedules, ProgramScheduleE schedule) {
        if (schedules != null && schedule != null && schedule.getScheduleID() != null) {
            for (ProgramScheduleE item : schedules) {
                if (schedule.getScheduleID().equals(item.getScheduleID())) {
                    return item;
                }
            }
        }
        return schedule;
    }

    private static MedicamentEntryE findEntry(Dao<MedicamentEntryE, Long> dao, MedicamentEntryE item) throws SQLException {
        if (item.getSchedule() == null || item.getDayTime() == null || item.getDate() == null) {
            return null;
        }
        QueryBuilder<MedicamentEntryE, Long> builder = dao.queryBuilder();
        Where<MedicamentEntryE, Long> where = builder.where();
        where.eq(MedicamentEntryE.FIELD_SCHEDULE, item.getSchedule())
                .and()
                .eq(MedicamentEntryE.FIELD_DATE, DateUtil.initDate(item.getDate()))
                .and()
                .eq(MedicamentEntryE.FIELD_DAY_TIME, item.getDayTime())
                .and()
                .eq(MedicamentEntryE.FIELD_USER, HPModel.getInstance().getUserId());
        return dao.queryForFirst(builder.prepare());
    }

    private static void copyData(MedicamentEntryE from, MedicamentEntryE to) {
        to.setUser(from.getUser());
        to.setSchedule(from.getSchedule());
        to.setLocalizedMedicament(from.getLocalizedMedicament());
        to.setMedicamentUnit(from.getMedicamentUnit());
        to.setDate(from.getDate());
        to.setDayTime(from.getDayTime());
        to.setAmount(from.getAmount());
        to.setExecuted(from.getExecuted());
        to.setSortIndex(from.getSortIndex());
        to.setReflectionType(from.getReflectionType());
        to.setTakeType(from.getTakeType());
        to.setClientComment(from.getClientComment());
        to.setExpertComment(from.getExpertComment());
        to.setIsGhost(from.getIsGhost());
        to.setDeleteFlag(from.getDeleteFlag());
    }

    private static ProgramScheduleE createSchedule(ScheduleType type, Date begin, Date end, Long period, Long weekdays) throws SQLException {
        ProgramScheduleE schedule = new ProgramScheduleE();
        schedule.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
        schedule.setTasksType(TaskType.kTaskTypeMedication);
        schedule.setSyncStatus(SyncStatus.NOT_SYNC);
        schedule.setType(type);
        schedule.setBeginDate(begin);
        schedule.setEndDate(end != null ? DateUtil.initDate(end) : null);
        schedule.setPeriod(period);
        schedule.setWeekdays(weekdays);
        getScheduleDao().create(schedule);
        return schedule;
    }

    /**
     * The given entries on the first day, copies of them on every later day.
     */
    private static void createSeries(List<MedicamentEntryE> list, List<Date> days, ProgramScheduleE schedule) throws SQLException {
        for (int i = 0; i < days.size(); i++) {
            for (MedicamentEntryE item : list) {
                MedicamentEntryE entry = i == 0 ? item : item.copy(days.get(i));
                entry.setDate(days.get(i));
                create(entry, schedule);
            }
        }
    }

    private static void create(MedicamentEntryE item, ProgramScheduleE schedule) throws SQLException {
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        item.setUser(user);
        item.setSchedule(schedule);
        item.setSyncStatus(SyncStatus.NOT_SYNC);
        if (item.getDeleteFlag() == null) {
            item.setDeleteFlag(false);
        }
        if (item.getIsGhost() == null) {
            item.setIsGhost(false);
        }
        if (item.getExecuted() == null) {
            item.setExecuted(false);
        }
        getMedicamentEntryDao().create(item);
    }
}
