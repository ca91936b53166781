/*
 * Stores a user's examination record as a row of otherExaminationEntry through ORMLite, with a
 * link to its category and a lazy collection of attached files. Two ids are kept apart: id is
 * generated by the database and never copied, while entryId is the server id and is carried over
 * by update. Reading a row also loads its category, while the user link carries only its id. Sync
 * status is stored by enum constant name.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;
import java.util.Date;

/**
 * A user's other examination on one date, with title, comment and attached files. entryId is the
 * server id. A removed entry stays inactive until the server knows.
 */
@DatabaseTable(tableName = OtherExaminationEntryE.TABLE_NAME)
public class OtherExaminationEntryE {

    public static final String TABLE_NAME        = "otherExaminationEntry";
    public static final String FIELD_ID          = "id";
    public static final String FIELD_ENTRY_ID    = "entryID";
    public static final String FIELD_USER        = "user";
    public static final String FIELD_CATEGORY    = "category";
    public static final String FIELD_DATE        = "date";
    public static final String FIELD_TITLE       = "title";
    public static final String FIELD_COMMENT     = "comment";
    public static final String FIELD_IS_ACTIVE   = "isActive";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Separate from id: DAO lookups by id use the generated key, not this value.
     */
    @DatabaseField(columnName = FIELD_ENTRY_ID)
    private Long entryId;
    /**
     * Without auto-refresh, only the UserE's id is set after a read.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;
    /**
     * Auto-refresh loads the category with each entry read, one extra query per row. The
     * category's own lazy collections are queried only when iterated.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationCategoryE category;
    @DatabaseField(columnName = FIELD_DATE)
    private Date date;
    @DatabaseField(columnName = FIELD_TITLE)
    private String title;
    @DatabaseField(columnName = FIELD_COMMENT)
    private String comment;
    /**
     * Boxed; compare it with Boolean.TRUE.equals, since unboxing a null throws.
     */
    @DatabaseField(columnName = FIELD_IS_ACTIVE)
    private Boolean isActive;
    /**
     * SyncStatusEx constants are stored by name, so renaming one stops stored rows from matching
     * it.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;
    /**
     * Lazy: each iteration queries for the OtherExaminationFileE rows that reference this entry.
     */
    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationFileE> files;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public OtherExaminationEntryE() {
    }

    /**
     * Copies everything but id. The file collection is shared by reference.
     */
    public void update(OtherExaminationEntryE newEntry) {
        // User and category are copied too, so update can move this row to another category. Nulls
        // in newEntry are copied as nulls.
        setEntryId(newEntry.getEntryId());
        setUser(newEntry.getUser());
        setCategory(newEntry.getCategory());
        setDate(newEntry.getDate());
        setTitle(newEntry.getTitle());
        setComment(newEntry.getComment());
        setIsActive(newEntry.getIsActive());
        setSyncStatus(newEntry.getSyncStatus());
        setFiles(newEntry.getFiles());
    }

    public Long getId() {
        return id;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public OtherExaminationCategoryE getCategory() {
        return category;
    }

    public void setCategory(OtherExaminationCategoryE category) {
        this.category = category;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public SyncStatusEx getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Collection<OtherExaminationFileE> getFiles() {
        return files;
    }

    public void setFiles(Collection<OtherExaminationFileE> files) {
        this.files = files;
    }
}
