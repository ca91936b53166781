/*
 * Maps one medication intake row: the schedule it belongs to, the localized medicament and unit,
 * the date with its DayTime slot, the amount, and the flags for execution, ghost state and
 * deletion. Three of its four links (schedule, localized medicament and unit) are loaded in full
 * on read, while the user is kept as an id only. copy builds an unsaved twin moved to another
 * date; saving that twin through a DAO inserts a new row, because its id is empty.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TakeType;

import java.util.Date;

/**
 * One intake of a medicament on one day at one time of day. It has no server id: the server
 * knows it by schedule, date and day time.
 */
@DatabaseTable(tableName = MedicamentEntryE.TABLE_NAME)
public class MedicamentEntryE {

    public static final String TABLE_NAME                = "medicamentEntry";
    public static final String FIELD_ID                  = "id";
    public static final String FIELD_USER                = "user";
    public static final String FIELD_SCHEDULE            = "schedule";
    public static final String FIELD_LOCALIZED_MEDICAMENT = "localizedMedicament";
    public static final String FIELD_MEDICAMENT_UNIT     = "medicamentUnit";
    public static final String FIELD_DATE                = "date";
    public static final String FIELD_DAY_TIME            = "dayTime";
    public static final String FIELD_AMOUNT              = "amount";
    public static final String FIELD_EXECUTED            = "executed";
    public static final String FIELD_SORT_INDEX          = "sortIndex";
    public static final String FIELD_SYNC_STATUS         = "syncStatus";
    public static final String FIELD_REFLECTION_TYPE     = "reflectionType";
    public static final String FIELD_TAKE_TYPE           = "takeType";
    public static final String FIELD_CLIENT_COMMENT      = "clientComment";
    public static final String FIELD_EXPERT_COMMENT      = "expertComment";
    public static final String FIELD_IS_GHOST            = "isGhost";
    public static final String FIELD_DELETE_FLAG         = "deleteFlag";

    /**
     * Assigned on create; there is no setter, so only ORMLite fills it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Only the user's id is loaded on read; its other fields stay empty unless the user is
     * refreshed.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    /**
     * Auto-refreshed, so reading an entry also queries its schedule row whenever the link is set.
     */
    @DatabaseField(columnName = FIELD_SCHEDULE, foreign = true, foreignAutoRefresh = true)
    private ProgramScheduleE schedule;
    /**
     * Auto-refreshed: its name, uId and locale are read straight from a loaded entry.
     */
    @DatabaseField(columnName = FIELD_LOCALIZED_MEDICAMENT, foreign = true, foreignAutoRefresh = true)
    private MedicamentLocE localizedMedicament;
    /**
     * Also auto-refreshed; reading a list of entries therefore issues extra queries for each link
     * that is set, on every entry.
     */
    @DatabaseField(columnName = FIELD_MEDICAMENT_UNIT, foreign = true, foreignAutoRefresh = true)
    private MedicamentUnitE medicamentUnit;
    /**
     * Holds the day of the intake; the time-of-day slot is stored separately in dayTime.
     */
    @DatabaseField(columnName = FIELD_DATE)
    private Date date;
    @DatabaseField(columnName = FIELD_DAY_TIME, dataType = DataType.ENUM_STRING)
    private DayTime dayTime;
    /**
     * Boxed Double, so a missing amount is null rather than 0.0 and must be checked before
     * unboxing.
     */
    @DatabaseField(columnName = FIELD_AMOUNT)
    private Double amount;
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Boolean executed;
    /**
     * Boxed; null when no order was set, and copy carries it over unchanged.
     */
    @DatabaseField(columnName = FIELD_SORT_INDEX)
    private Long sortIndex;
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;
    /**
     * Like the other enum columns, this one is stored by constant name, so renaming a
     * ReflectionType or TakeType constant would stop it matching saved rows.
     */
    @DatabaseField(columnName = FIELD_REFLECTION_TYPE, dataType = DataType.ENUM_STRING)
    private ReflectionType reflectionType;
    @DatabaseField(columnName = FIELD_TAKE_TYPE, dataType = DataType.ENUM_STRING)
    private TakeType takeType;
    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;
    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;
    /**
     * Boxed Boolean, so null, false and true are three separate stored states.
     */
    @DatabaseField(columnName = FIELD_IS_GHOST)
    private Boolean isGhost;
    @DatabaseField(columnName = FIELD_DELETE_FLAG)
    private Boolean deleteFlag;

    public MedicamentEntryE() {
    }

    /**
     * A new, unsaved entry with the same medicament, unit, schedule, user and intake data, for
     * another date.
     */
    public MedicamentEntryE copy(Date newDate) {
        // A new instance, so id stays null and ORMLite gives it its own key when it is created.
        MedicamentEntryE result = new MedicamentEntryE();
        // Links are shared, not cloned: the copy points at the same user, schedule, medicament and
        // unit rows, so saving it creates no new parent rows.
        result.setUser(user);
        result.setSchedule(schedule);
        result.setLocalizedMedicament(localizedMedicament);
        result.setMedicamentUnit(medicamentUnit);
        // Only the date changes; for example, copying a MORNING entry with amount 2.0 to the next
        // day gives the same dayTime and amount 2.0 on that day.
        result.setDate(newDate);
        result.setDayTime(dayTime);
        result.setAmount(amount);
        // executed, syncStatus, isGhost and deleteFlag are carried over as well, so the copy
        // starts in the same state as its source; any reset has to happen after copy returns.
        result.setExecuted(executed);
        result.setSortIndex(sortIndex);
        result.setSyncStatus(syncStatus);
        result.setReflectionType(reflectionType);
        result.setTakeType(takeType);
        result.setClientComment(clientComment);
        result.setExpertComment(expertComment);
        result.setIsGhost(isGhost);
        result.setDeleteFlag(deleteFlag);
        return result;
    }

    public Long getId() {
        return id;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public ProgramScheduleE getSchedule() {
        return schedule;
    }

    public void setSchedule(ProgramScheduleE schedule) {
        this.schedule = schedule;
    }

    public MedicamentLocE getLocalizedMedicament() {
        return localizedMedicament;
    }

    public void setLocalizedMedicament(MedicamentLocE localizedMedicament) {
        this.localizedMedicament = localizedMedicament;
    }

    public MedicamentUnitE getMedicamentUnit() {
        return medicamentUnit;
    }

    public void setMedicamentUnit(MedicamentUnitE medicamentUnit) {
        this.medicamentUnit = medicamentUnit;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DayTime getDayTime() {
        return dayTime;
    }

    public void setDayTime(DayTime dayTime) {
        this.dayTime = dayTime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public ReflectionType getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(ReflectionType reflectionType) {
        this.reflectionType = reflectionType;
    }

    public TakeType getTakeType() {
        return takeType;
    }

    public void setTakeType(TakeType takeType) {
        this.takeType = takeType;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public Boolean getIsGhost() {
        return isGhost;
    }

    public void setIsGhost(Boolean isGhost) {
        this.isGhost = isGhost;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
