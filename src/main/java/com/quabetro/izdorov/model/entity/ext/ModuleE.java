/*
 * Stores a user's module settings as rows of the module table through ORMLite. The FIELD_*
 * constants name the columns both in the annotations and for queries, so renaming one changes the
 * column the code expects in existing tables. A row is built with the four-argument constructor
 * and linked to its owner with setUser. It may later take another module's values through update.
 */
package com.quabetro.izdorov.model.entity.ext;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;

/**
 * One app module of a user (uid is a Constants.MODULE_* id): whether it is mandatory, available,
 * and at which tab it sits (-1 for none).
 */
@DatabaseTable(tableName = ModuleE.TABLE_NAME)
public class ModuleE {

    public static final String TABLE_NAME      = "module";
    public static final String FIELD_ID        = "id";
    public static final String FIELD_USER      = "userid";
    public static final String FIELD_UID       = "uid";
    public static final String FIELD_MANDATORY = "mandatory";
    public static final String FIELD_AVAILABLE = "avail";
    public static final String FIELD_TAB_INDEX = "tabIndex";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * foreignAutoRefresh makes ORMLite load the whole UserE with each module read, at the cost of
     * an extra query per row.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;
    @DatabaseField(columnName = FIELD_UID)
    private Long uid;
    /**
     * Boxed, unlike available, so a stored null comes back as null from getMandatory. The
     * constructor autoboxes its boolean, so rows built there never hold null.
     */
    @DatabaseField(columnName = FIELD_MANDATORY)
    private Boolean mandatory;
    @DatabaseField(columnName = FIELD_AVAILABLE)
    private boolean available;
    @DatabaseField(columnName = FIELD_TAB_INDEX)
    private int tabIndex;

    /**
     * ORMLite needs a no-argument constructor to build rows read from the table.
     */
    public ModuleE() {}

    /**
     * Leaves user null; call setUser before saving, or the row has no value in its owner column.
     */
    public ModuleE(Long uid, boolean mandatory, int tabIndex, boolean available) {
        this.uid = uid;
        this.mandatory = mandatory;
        this.tabIndex = tabIndex;
        this.available = available;
    }

    /**
     * Copies everything except id and the user link.
     */
    public void update(ModuleE newModule) {
        // Because id is kept, an ORMLite update of this object afterwards rewrites its own row
        // rather than newModule's. A null mandatory in newModule is copied as null.
        this.setUid(newModule.getUid());
        this.setMandatory(newModule.getMandatory());
        this.setAvailable(newModule.isAvailable());
        this.setTabIndex(newModule.getTabIndex());
    }

    public Long getId() {
        return id;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
