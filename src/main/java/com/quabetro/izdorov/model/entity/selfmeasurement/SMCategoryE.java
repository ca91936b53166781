/*
 * Maps one category row for ORMLite: a local key made by the database, the server categoryId, an
 * ownerId, and two lazy foreign collections, one of per-locale names and one of the parameters
 * that point back at this category. update lets a stored object take an incoming copy's values
 * while keeping its own local key, so it still stands for the same row.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;

import java.util.Collection;

/**
 * A group of self-measurement parameters. categoryId is the server id (-1 marks the pseudo
 * category of parameters without one, which is never stored); ownerId is set for a user's own
 * category.
 */
@DatabaseTable(tableName = SMCategoryE.TABLE_NAME)
public class SMCategoryE {

	/**
	 * Each columnName below comes from these constants, so renaming one renames the database
	 * column, and tables made with the old name no longer match.
	 */
	public static final String TABLE_NAME			= "smCategory";
	public static final String FIELD_ID				= "id";
	public static final String FIELD_CATEGORY_ID	= "categoryID";
	public static final String FIELD_OWNER_ID		= "ownerId";

	/**
	 * Filled in by the database when the row is created, so it is null before that. update never
	 * copies it.
	 */
	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 		id;

	@DatabaseField(columnName = FIELD_CATEGORY_ID)
	private Long 		categoryId;

	@DatabaseField(columnName = FIELD_OWNER_ID)
	private Long 		ownerId;

	/**
	 * eager = false makes ORMLite query the SMCategoryLocE rows whose category column points here
	 * when the collection is used, not when the category is loaded.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<SMCategoryLocE> 	localizedCategories;

	/**
	 * Built from the category foreign field of SMParameterE, the rows whose category is this one.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<SMParameterE> 	params;

	public SMCategoryE() {
	}

	/**
	 * Copies everything but id. The collections are shared by reference.
	 */
	public void update(SMCategoryE newCategory) {
		// Plain assignment with no null checks, so a null categoryId or ownerId in the source
		// clears the stored value, unlike DeviceE.update.
		this.setCategoryId(newCategory.getCategoryId());
		this.setOwnerId(newCategory.getOwnerId());
		this.setLocalizedCategories(newCategory.getLocalizedCategories());
		this.setParams(newCategory.getParams());
	}

	/**
	 * No setter: the id only comes from the database.
	 */
	public Long getId() {
		return id;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public Collection<SMCategoryLocE> getLocalizedCategories() {
		return localizedCategories;
	}

	public void setLocalizedCategories(Collection<SMCategoryLocE> localizedCategories) {
		this.localizedCategories = localizedCategories;
	}

	public Collection<SMParameterE> getParams() {
		return params;
	}

	public void setParams(Collection<SMParameterE> params) {
		this.params = params;
	}
}
