/*
 * Stores each lab result as a row of userLabAnalysis through ORMLite, linked to its user, analysis
 * and normal-range group. Reading a row also loads the analysis and the group, because both links
 * are auto-refreshed; the user link carries only its id. update copies every field but the
 * generated id, including the sync status and the delete flag, so it overwrites this object's
 * state with another instance's. Sync status is stored by enum constant name.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

/**
 * A user's result of one lab analysis on one date: a number (QN) or a text with a marker (QL,
 * BN). The group is the normal range the number was judged against. Deleted results stay as rows
 * with deleteFlag set until the server knows.
 */
@DatabaseTable(tableName = UserLabAnalysisE.TABLE_NAME)
public class UserLabAnalysisE {
    public static final String TABLE_NAME = "userLabAnalysis";
    public static final String FIELD_ID = "id";
    public static final String FIELD_USER = "user";
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_GROUP = "analysisGroup";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_MARKER = "marker";
    public static final String FIELD_NUM_VALUE = "numValue";
    public static final String FIELD_STR_VALUE = "strValue";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Not auto-refreshed: after a read only the UserE's id is set, which is enough for queries on
     * FIELD_USER.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    /**
     * Auto-refresh costs one extra query for the analysis and one for the group on each row read.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE analysis;
    @DatabaseField(columnName = FIELD_GROUP, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisGroupE group;
    @DatabaseField(columnName = FIELD_DATE)
    private Date date;
    /**
     * Boxed, so a row saved without a value reads back as null rather than false; test it with
     * Boolean.TRUE.equals instead of unboxing.
     */
    @DatabaseField(columnName = FIELD_DELETE_FLAG)
    private Boolean deleteFlag;
    @DatabaseField(columnName = FIELD_MARKER)
    private Boolean marker;
    @DatabaseField(columnName = FIELD_NUM_VALUE)
    private Double numValue;
    @DatabaseField(columnName = FIELD_STR_VALUE)
    private String strValue;
    /**
     * ENUM_STRING stores the constant's name, so SyncStatus constants must keep their names for
     * stored rows to load.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * Required by ORMLite to build the rows it reads.
     */
    public UserLabAnalysisE() {
    }

    /**
     * Copies everything but id.
     */
    public void update(UserLabAnalysisE newAnalysis) {
        // A null in newAnalysis is copied as null; e.g. a null group clears this row's group link.
        setUser(newAnalysis.getUser());
        setAnalysis(newAnalysis.getAnalysis());
        setGroup(newAnalysis.getGroup());
        setDate(newAnalysis.getDate());
        setDeleteFlag(newAnalysis.getDeleteFlag());
        setMarker(newAnalysis.getMarker());
        setNumValue(newAnalysis.getNumValue());
        setStrValue(newAnalysis.getStrValue());
        setSyncStatus(newAnalysis.getSyncStatus());
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }

    public LabAnalysisGroupE getGroup() {
        return group;
    }

    public void setGroup(LabAnalysisGroupE group) {
        this.group = group;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

    public Double getNumValue() {
        return numValue;
    }

    public void setNumValue(Double numValue) {
        this.numValue = numValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
}
