/*
 * Maps one schedule row: a date range, the repetition data (type, period, weekdays), the kind of
 * tasks it drives and its sync state. The user is linked by id only. MedicamentEntryE rows refer
 * to a schedule by its local id, so that key must stay stable while entries point to it.
 */
package com.quabetro.izdorov.model.entity.programs.schedule;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;

import java.util.Date;

/**
 * A schedule that medication entries belong to. A null type is a one-off schedule; DAILY repeats
 * every period days, WEEKLY on the days of the weekdays bit mask (WeekDay). scheduleID is the
 * server id and stays null until the schedule is sent.
 */
@DatabaseTable(tableName = ProgramScheduleE.TABLE_NAME)
public class ProgramScheduleE {

    public static final String TABLE_NAME         = "programSchedule";
    public static final String FIELD_ID           = "id";
    public static final String FIELD_SCHEDULE_ID  = "scheduleID";
    public static final String FIELD_USER         = "user";
    public static final String FIELD_TASKS_TYPE   = "tasksType";
    public static final String FIELD_SYNC_STATUS  = "syncStatus";
    public static final String FIELD_BEGIN_DATE   = "beginDate";
    public static final String FIELD_END_DATE     = "endDate";
    public static final String FIELD_PERIOD       = "period";
    public static final String FIELD_WEEKDAYS     = "weekdays";
    public static final String FIELD_TYPE         = "type";

    /**
     * Local key assigned on create; it is unrelated to scheduleID, which update copies across.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_SCHEDULE_ID)
    private Long scheduleID;
    /**
     * Not auto-refreshed: a loaded schedule has only the user's id set.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    /**
     * Stored by enum name, as are syncStatus and type; renaming a constant would stop it matching
     * saved rows.
     */
    @DatabaseField(columnName = FIELD_TASKS_TYPE, dataType = DataType.ENUM_STRING)
    private TaskType tasksType;
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;
    /**
     * Both dates are nullable, and this class does not check their order.
     */
    @DatabaseField(columnName = FIELD_BEGIN_DATE)
    private Date beginDate;
    @DatabaseField(columnName = FIELD_END_DATE)
    private Date endDate;
    /**
     * Boxed Long, null when unset; this class does not check it against type.
     */
    @DatabaseField(columnName = FIELD_PERIOD)
    private Long period;
    /**
     * Kept as a plain Long; this class does not decode it.
     */
    @DatabaseField(columnName = FIELD_WEEKDAYS)
    private Long weekdays;
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private ScheduleType type;

    public ProgramScheduleE() {
    }

    /**
     * Copies everything but id.
     */
    public void update(ProgramScheduleE newSchedule) {
        // scheduleID is copied even when null, so refreshing from an instance without one clears
        // the stored value.
        setScheduleID(newSchedule.getScheduleID());
        setUser(newSchedule.getUser());
        setTasksType(newSchedule.getTasksType());
        setSyncStatus(newSchedule.getSyncStatus());
        setBeginDate(newSchedule.getBeginDate());
        setEndDate(newSchedule.getEndDate());
        setPeriod(newSchedule.getPeriod());
        // period and weekdays are copied whatever the incoming type, so the stored values are
        // overwritten, null included, even when that type does not use them.
        setWeekdays(newSchedule.getWeekdays());
        setType(newSchedule.getType());
    }

    public Long getId() {
        return id;
    }

    public Long getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(Long scheduleID) {
        this.scheduleID = scheduleID;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public TaskType getTasksType() {
        return tasksType;
    }

    public void setTasksType(TaskType tasksType) {
        this.tasksType = tasksType;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public Long getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(Long weekdays) {
        this.weekdays = weekdays;
    }

    public ScheduleType getType() {
        return type;
    }

    public void setType(ScheduleType type) {
        this.type = type;
    }
}
