/*
 * Maps one comment row: the user and category as foreign keys, the day, the client's text, the
 * expert's reply and a sync status. The category is loaded in full when a comment is read; the
 * user is not, so only its id is set. update carries over just the two texts, so merging an
 * incoming comment never moves it to another day or category and never changes its sync state.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

/**
 * A user's comment on one self-measurement category for one day, with the expert's answer.
 */
@DatabaseTable(tableName = SMCommentE.TABLE_NAME)
public class SMCommentE {

	/**
	 * The columnName values below come from these constants, so renaming one changes the schema
	 * and breaks existing tables.
	 */
	public static final String TABLE_NAME				= "smComment";
	public static final String FIELD_ID					= "id";
	public static final String FIELD_USER				= "user";
	public static final String FIELD_CATEGORY			= "category";
	public static final String FIELD_DATE				= "date";
	public static final String FIELD_CLIENT_COMMENT		= "clientComment";
	public static final String FIELD_EXPERT_COMMENT		= "expertComment";
	public static final String FIELD_SYNC_STATUS		= "syncStatus";

	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 			id;

	/**
	 * Only the user's id is stored. Without foreignAutoRefresh, a loaded comment holds a UserE
	 * with just that id filled in.
	 */
	@DatabaseField(columnName = FIELD_USER, foreign = true)
	private UserE 			user;

	/**
	 * foreignAutoRefresh makes ORMLite read the whole SMCategoryE along with the comment, so
	 * getCategory() gives its categoryId without a separate refresh.
	 */
	@DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
	private SMCategoryE 	category;

	/**
	 * Stored as given. Nothing here cuts the time to midnight, so two comments of one day match
	 * only if callers normalise the date.
	 */
	@DatabaseField(columnName = FIELD_DATE)
	private Date 			date;

	@DatabaseField(columnName = FIELD_CLIENT_COMMENT)
	private String 			clientComment;

	@DatabaseField(columnName = FIELD_EXPERT_COMMENT)
	private String 			expertComment;

	/**
	 * ENUM_STRING stores the constant's name, so renaming a SyncStatus constant leaves rows that
	 * are already saved unreadable.
	 */
	@DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
	private SyncStatus 		syncStatus;

	public SMCommentE() {
	}

	/**
	 * Copies the comments from newComment; id, user, category, date and sync status stay.
	 */
	public void update(SMCommentE newComment) {
		// Both texts are copied even when null, so an incoming comment without an expert answer
		// clears the stored answer.
		this.setClientComment(newComment.getClientComment());
		this.setExpertComment(newComment.getExpertComment());
	}

	/**
	 * Read-only: the database assigns it on insert.
	 */
	public Long getId() {
		return id;
	}

	public void setUser(UserE user) {
		this.user = user;
	}

	public SMCategoryE getCategory() {
		return category;
	}

	public void setCategory(SMCategoryE category) {
		this.category = category;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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
