/*
 * Maps one parameter row: the server parameterID, a comment, a calculable flag, an ownerId and a
 * foreign category that is loaded with the parameter, plus lazy collections of per-locale names
 * and of user parameters. SMCategoryE's params collection is built from this category link. update
 * takes the server fields and localized names from an incoming copy but keeps the local key and
 * the user parameter collection, so the rows linked to the stored parameter stay attached.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;

import java.util.Collection;

/**
 * A self-measurement parameter of the catalogue, or a user's own one (ownerId set). parameterID is
 * the server id. A null category means the parameter has none.
 */
@DatabaseTable(tableName = SMParameterE.TABLE_NAME)
public class SMParameterE {

	/**
	 * The columnName values below come from these constants, so renaming one changes the database
	 * column.
	 */
	public static final String TABLE_NAME			= "smParameter";
	public static final String FIELD_ID				= "id";
	public static final String FIELD_PARAMETER_ID	= "parameterID";
	public static final String FIELD_COMMENT		= "comment";
	public static final String FIELD_CALCULABLE		= "calculable";
	public static final String FIELD_OWNER_ID		= "ownerId";
	public static final String FIELD_CATEGORY		= "category";

	/**
	 * Assigned by the database on insert. It has no setter, and update does not touch it.
	 */
	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 			id;

	@DatabaseField(columnName = FIELD_PARAMETER_ID)
	private Long 			parameterID;

	@DatabaseField(columnName = FIELD_COMMENT)
	private String 			comment;

	/**
	 * Boxed, so it can be null. update copies a null as it is.
	 */
	@DatabaseField(columnName = FIELD_CALCULABLE)
	private Boolean 		calculable;

	@DatabaseField(columnName = FIELD_OWNER_ID)
	private Long 			ownerId;

	/**
	 * Auto-refresh loads the whole category with the parameter. For a parameter without a category
	 * getCategory() returns null, so callers have to check.
	 */
	@DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
	private SMCategoryE 	category;

	/**
	 * Lazy: the SMParameterLocE rows are queried only when the collection is used.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<SMParameterLocE> 	localizedParameters;

	/**
	 * No setter; ORMLite sets this collection when the row is read, and update leaves it as it is.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<SMUserParameterE> 	userParameters;

	public SMParameterE() {
	}

	/**
	 * Copies everything but id and the user parameters. The localized collection is shared by
	 * reference.
	 */
	public void update(SMParameterE newParameter) {
		// Each field is assigned without a null check, so nulls in the source overwrite the stored
		// values.
		this.setParameterID(newParameter.getParameterID());
		this.setComment(newParameter.getComment());
		this.setCalculable(newParameter.getCalculable());
		this.setOwnerId(newParameter.getOwnerId());
		this.setCategory(newParameter.getCategory());
		this.setLocalizedParameters(newParameter.getLocalizedParameters());
	}

	public Long getId() {
		return id;
	}

	public Long getParameterID() {
		return parameterID;
	}

	public void setParameterID(Long parameterID) {
		this.parameterID = parameterID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Boolean getCalculable() {
		return calculable;
	}

	public void setCalculable(Boolean calculable) {
		this.calculable = calculable;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public SMCategoryE getCategory() {
		return category;
	}

	public void setCategory(SMCategoryE category) {
		this.category = category;
	}

	public Collection<SMParameterLocE> getLocalizedParameters() {
		return localizedParameters;
	}

	public void setLocalizedParameters(Collection<SMParameterLocE> localizedParameters) {
		this.localizedParameters = localizedParameters;
	}

	public Collection<SMUserParameterE> getUserParameters() {
		return userParameters;
	}
}
