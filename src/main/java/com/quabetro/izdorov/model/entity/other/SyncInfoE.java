package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.TaskType;

import java.util.Date;

/**
 * Marks the days from date to endDate (both included, local midnights) of one kind of user data
 * as loaded from the server. A day no row covers is not synced.
 */
@DatabaseTable(tableName = SyncInfoE.TABLE_NAME)
public class SyncInfoE {

    public static final String TABLE_NAME  = "syncInfo";
    public static final String FIELD_ID    = "id";
    public static final String FIELD_USER  = "user";
    public static final String FIELD_DATE  = "date";
    public static final String FIELD_END_DATE = "endDate";
    public static final String FIELD_TYPE  = "type";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    @DatabaseField(columnName = FIELD_DATE)
    private Date date;
    @DatabaseField(columnName = FIELD_END_DATE)
    private Date endDate;
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private TaskType type;

    public SyncInfoE() {}

    public SyncInfoE(UserE user, Date date, Date endDate, TaskType type) {
        this.user = user;
        this.date = date;
        this.endDate = endDate;
        this.type = type;
    }
}
