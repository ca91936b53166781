/*
 * Maps one measured value row: the user and the chosen user parameter as foreign keys, the day,
 * the number, the client and expert comments, and a sync status. The user parameter is loaded in
 * full with the value, while the user is only an id. update merges an incoming copy into a stored
 * row by replacing just the number and the two comments.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

/**
 * The value a user measured for one of their parameters on one day, with comments.
 */
@DatabaseTable(tableName = SMValueE.TABLE_NAME)
public class SMValueE {

	/**
	 * The columnName values below come from these constants, so renaming one changes the schema.
	 */
	public static final String TABLE_NAME				= "smValue";
	public static final String FIELD_ID					= "id";
	public static final String FIELD_USER				= "user";
	public static final String FIELD_USER_PARAMETER		= "userParameter";
	public static final String FIELD_DATE				= "date";
	public static final String FIELD_VALUE				= "value";
	public static final String FIELD_CLIENT_COMMENT		= "clientComment";
	public static final String FIELD_EXPERT_COMMENT		= "expertComment";
	public static final String FIELD_SYNC_STATUS		= "syncStatus";

	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 				id;

	/**
	 * Only the id is stored, and without auto-refresh the loaded UserE has only that id set.
	 */
	@DatabaseField(columnName = FIELD_USER, foreign = true)
	private UserE 				user;

	/**
	 * foreignAutoRefresh reads the whole SMUserParameterE along with the value, so the parameter
	 * it was measured for can be used at once.
	 */
	@DatabaseField(columnName = FIELD_USER_PARAMETER, foreign = true, foreignAutoRefresh = true)
	private SMUserParameterE 	userParameter;

	@DatabaseField(columnName = FIELD_DATE)
	private Date 				date;

	/**
	 * Boxed Double, so a row may have no number. update copies a null too, which erases the stored
	 * measurement.
	 */
	@DatabaseField(columnName = FIELD_VALUE)
	private Double 				value;

	@DatabaseField(columnName = FIELD_CLIENT_COMMENT)
	private String 				clientComment;

	@DatabaseField(columnName = FIELD_EXPERT_COMMENT)
	private String 				expertComment;

	/**
	 * ENUM_STRING stores the constant's name, so renaming a SyncStatus constant breaks rows that
	 * are already saved.
	 */
	@DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
	private SyncStatus 			syncStatus;

	public SMValueE() {
	}

	/**
	 * Copies the measured data and comments from newValue; id, user, parameter, date and sync
	 * status stay.
	 */
	public void update(SMValueE newValue) {
		// Nothing here checks for null, so the incoming copy's values replace the stored ones
		// exactly, nulls included.
		this.setValue(newValue.getValue());
		this.setClientComment(newValue.getClientComment());
		this.setExpertComment(newValue.getExpertComment());
	}

	/**
	 * Read-only: the database sets it on insert.
	 */
	public Long getId() {
		return id;
	}

	public void setUser(UserE user) {
		this.user = user;
	}

	public SMUserParameterE getUserParameter() {
		return userParameter;
	}

	public void setUserParameter(SMUserParameterE userParameter) {
		this.userParameter = userParameter;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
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

	public SyncStatus getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(SyncStatus syncStatus) {
		this.syncStatus = syncStatus;
	}
}
