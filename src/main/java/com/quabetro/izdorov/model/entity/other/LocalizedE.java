/*
 * Shared base for ORMLite entities that each hold one localized name record. Subclasses inherit
 * the annotated columns into their own tables: generated id, name, locale stored as the enum's
 * name, uId, active flag and first-name symbol. Instances sort case-insensitively by name through
 * compareTo and compare equal by name alone. update copies the editable values from another record
 * while this row keeps its own id and uId.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.quabetro.izdorov.model.enums.LocaleType;

public abstract class LocalizedE implements Comparable<LocalizedE> {

    public static final String FIELD_NAME       = "name";
    public static final String FIELD_ID         = "id";
    public static final String FIELD_LOCALE     = "locale";
    public static final String FIELD_UID        = "uId";
    public static final String FIELD_ACTIVE     = "active";
    public static final String FIELD_FIRST_NAME_SIMBOL = "first_name_simbol";

    /**
     * Primary key assigned by the database on insert; it stays null on a new object until the row
     * is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    protected Long id;
    @DatabaseField(columnName = FIELD_NAME)
    protected String name;
    @DatabaseField(columnName = FIELD_LOCALE, dataType = DataType.ENUM_STRING)
    protected LocaleType locale;
    @DatabaseField(columnName = FIELD_UID)
    protected Long uId;
    @DatabaseField(columnName = FIELD_ACTIVE)
    protected Boolean active;
    @DatabaseField(columnName = FIELD_FIRST_NAME_SIMBOL)
    protected String firstNameSimbol;

    /**
     * No-argument constructor, needed so ORMLite can build subclass instances when reading rows.
     */
    public LocalizedE() {
        super();
    }

    public LocalizedE(Long uId, String name, Boolean active, LocaleType locale) {
        super();
        this.name = name;
        this.locale = locale;
        this.uId = uId;
        this.active = active;
    }

    public LocalizedE(Long uId, String name, String firstNameSimbol, Boolean active, LocaleType locale) {
        super();
        this.name = name;
        this.firstNameSimbol = firstNameSimbol;
        this.locale = locale;
        this.uId = uId;
        this.active = active;
    }

    /**
     * Copies locale, name, active and first-name symbol, including nulls from newItem. id and uId
     * are left untouched, so this object still refers to the same database row and the same uId.
     */
    public void update(LocalizedE newItem) {
        this.setLocale(newItem.getLocale());
        this.setName(newItem.getName());
        this.setActive(newItem.getActive());
        this.setFirstNameSimbol(newItem.getFirstNameSimbol());
    }

    /**
     * Equality looks only at name, so two records with different id, locale or uId but the same
     * name are equal.
     */
    public boolean equals(Object o) {
        return this.name.equals(((LocalizedE)o).getName());
    }

    /**
     * Orders names ignoring case, so "apple" sorts before "Banana". When either name is null, the
     * pair counts as equal and 0 is returned.
     */
    public int compareTo(LocalizedE another) {
        if (this.name != null && another.getName() != null){
            return this.getName().compareToIgnoreCase(another.getName());
        } else {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleType getLocale() {
        return locale;
    }

    public void setLocale(LocaleType locale) {
        this.locale = locale;
    }

    public Long getuId() {
        return uId;
    }

    public void setuId(Long uId) {
        this.uId = uId;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getFirstNameSimbol() {
        return firstNameSimbol;
    }

    public void setFirstNameSimbol(String firstNameSimbol) {
        this.firstNameSimbol = firstNameSimbol;
    }

}
