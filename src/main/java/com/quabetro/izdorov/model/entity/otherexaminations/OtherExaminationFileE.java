/*
 * Maps one row of the otherExaminationFile table through ORMLite, with each field bound to the
 * column named by one of the FIELD_ constants so queries can refer to those constants. A row
 * points to its OtherExaminationEntryE and its UserE by their stored ids. update copies one
 * instance's state into another, so a row that is already saved keeps its local key while taking
 * in new data.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

/**
 * A file attached to an other examination. name is also the local file name in the images
 * folder; fileId and generatedId are set by the server once uploaded.
 */
@DatabaseTable(tableName = OtherExaminationFileE.TABLE_NAME)
public class OtherExaminationFileE {

    /**
     * Column-name constants; renaming one changes the schema and every query built from it.
     */
    public static final String TABLE_NAME         = "otherExaminationFile";
    public static final String FIELD_ID           = "id";
    public static final String FIELD_FILE_ID      = "fileID";
    public static final String FIELD_GENERATED_ID = "generatedId";
    public static final String FIELD_NAME         = "name";
    public static final String FIELD_ACTIVE       = "active";
    public static final String FIELD_ENTRY        = "entry";
    public static final String FIELD_USER         = "user";
    public static final String FIELD_SYNC_STATUS  = "syncStatus";

    /**
     * The database assigns the key on create, so it is null on an unsaved instance; there is no
     * setter, so only ORMLite fills it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_FILE_ID)
    private Long fileId;
    @DatabaseField(columnName = FIELD_GENERATED_ID)
    private String generatedId;
    @DatabaseField(columnName = FIELD_NAME)
    private String name;
    @DatabaseField(columnName = FIELD_ACTIVE)
    private Boolean isActive;
    /**
     * foreignAutoRefresh makes ORMLite load the whole entry whenever a file row is read, at the
     * cost of one more query per row that has an entry.
     */
    @DatabaseField(columnName = FIELD_ENTRY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationEntryE entry;
    /**
     * Without foreignAutoRefresh only the user's id is filled on read; its other fields stay empty
     * until the user is refreshed through its own DAO.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    /**
     * ENUM_STRING stores the constant's name, so renaming a SyncStatus constant would stop it
     * matching rows already saved.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    public OtherExaminationFileE() {
    }

    /**
     * Copies everything but id.
     */
    public void update(OtherExaminationFileE newFile) {
        // Copied one field at a time through the setters; entry and user are taken as the same
        // objects, not cloned, and null values are copied as well.
        setFileId(newFile.getFileId());
        setGeneratedId(newFile.getGeneratedId());
        setName(newFile.getName());
        setIsActive(newFile.getIsActive());
        setEntry(newFile.getEntry());
        setUser(newFile.getUser());
        setSyncStatus(newFile.getSyncStatus());
    }

    public Long getId() {
        return id;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(String generatedId) {
        this.generatedId = generatedId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public OtherExaminationEntryE getEntry() {
        return entry;
    }

    public void setEntry(OtherExaminationEntryE entry) {
        this.entry = entry;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
}
