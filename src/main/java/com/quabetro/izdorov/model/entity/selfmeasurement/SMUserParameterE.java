/*
 * Maps one user's setting for a self-measurement parameter to the ORMLite table "smUserParameter".
 * Each row links a UserE and an SMParameterE and adds a target flag, min and max bounds, sort and
 * section indices, a sync status and a delete flag. update copies most columns from another
 * instance. SMMinMaxValue packs the bounds into a separate value object.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

@DatabaseTable(tableName = "smUserParameter")
public class SMUserParameterE {

	public static final String TABLE_NAME	 		 		= "smUserParameter";
	
	/**
	 * These constants are the column names used in the annotations below, so changing a value
	 * renames that column in the schema.
	 */
	public static final String FIELD_ID	 					= "id";
	public static final String FIELD_USER					= "user";
	public static final String FIELD_PARAMETER	 			= "parameter";
	public static final String FIELD_USER_PARAMETER_ID		= "userParameterID";
	public static final String FIELD_SORT_INDEX			 	= "sortIndex";
	public static final String FIELD_IS_TARGET				= "isTarget";
	public static final String FIELD_MIN_VALUE	 			= "minValue";
	public static final String FIELD_MAX_VALUE				= "maxValue";
	public static final String FIELD_SECTION_INDEX			= "sectionIndex";
	public static final String FIELD_SYNC_STATUS			= "syncStatus";
	public static final String FIELD_DELETE_FLAG			= "deleteFlag";
	
	/**** Database descriptions *****************************************************************************************************/
	
	
	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 			id;
	
	/**
	 * foreignAutoRefresh makes ORMLite load the full UserE when this row is read. The parameter
	 * field below works the same way for SMParameterE.
	 */
	@DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
	private UserE 			user;
	
	@DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
	private  SMParameterE 	parameter;
	
	/**
	 * This is distinct from the generated local id: update copies it from the incoming object but
	 * never touches id.
	 */
	@DatabaseField(columnName = FIELD_USER_PARAMETER_ID)
	private Long 			userParameterId;
	
	@DatabaseField(columnName = FIELD_SORT_INDEX)
	private Long 			sortIndex;
	
	@DatabaseField(columnName = FIELD_IS_TARGET)
	private Boolean 		isTarget;
	
	@DatabaseField(columnName = FIELD_MIN_VALUE)
	private Double 			minValue;
	
	@DatabaseField(columnName = FIELD_MAX_VALUE)
	private Double			maxValue;

	/**
	 * ENUM_STRING stores the constant's name as text. Stored rows therefore depend on SyncStatusEx
	 * names staying unchanged, but reordering the constants does not affect them.
	 */
	@DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
	private SyncStatusEx 	syncStatus;
	
	
	
	@DatabaseField(columnName = FIELD_SECTION_INDEX)
	private Long 			sectionIndex;
	
	@DatabaseField(columnName = FIELD_DELETE_FLAG)
	private Boolean 		 deleteFlag;
	
	
	/**
	 * Copies every column except id, syncStatus and sectionIndex, so those three keep their local
	 * values. Null values in newParam overwrite existing ones, and a null newParam throws
	 * NullPointerException.
	 */
	public void update(SMUserParameterE newParam)
	{
		this.setUserParameterId(newParam.getUserParameterId());
		this.setSortIndex(newParam.getSortIndex());
		this.setIsTarget(newParam.getIsTarget());
		this.setMinValue(newParam.getMinValue());
		this.setMaxValue(newParam.getMaxValue());
		this.setUser(newParam.getUser());
		this.setParameter(newParam.getParameter());
		this.setDeleteFlag(newParam.getDeleteFlag());
	}
	
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public Long getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Long sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	public UserE getUser() {
		return user;
	}

	public void setUser(UserE user) {
		this.user = user;
	}
	
	public Long getUserParameterId() {
		return userParameterId;
	}
	public void setUserParameterId(Long userParameter) {
		this.userParameterId = userParameter;
	}
	

	public Boolean getIsTarget() {
		return isTarget;
	}

	public void setIsTarget(Boolean isTarget) {
		this.isTarget = isTarget;
	}
	 
	public Double getMinValue() {
		return minValue;
	}
	 
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}
	 
	 
	public Double getMaxValue() {
		return maxValue;
	}
	 
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	 
	/**
	 * Builds a new holder on each call from the current bounds, and null bounds pass through
	 * unchanged. Setting values on the returned object does not change this entity.
	 */
	public SMMinMaxValue getSmMinMaxValue(){
		 return new SMMinMaxValue(minValue, maxValue);
	 }
	
	public SMParameterE getParameter() {
		return parameter;
	}
	
	public void setParameter(SMParameterE parameter) {
		this.parameter = parameter;
	}

	public SyncStatusEx getSyncStatusEx() {
		return syncStatus;
	}

	public void setSyncStatusEx(SyncStatusEx syncStatus) {
		this.syncStatus = syncStatus;
	}
	
	public Boolean getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(Boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	public Long getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(Long sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
	
	/**
	 * A plain static holder with no ORMLite annotations and no reference back to an outer entity.
	 */
	public static class SMMinMaxValue{
		
		private Double minValue;
		
		private Double maxValue;

		public SMMinMaxValue(Double minValue, Double maxValue) {
			super();
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
		
		public Double getMinValue() {
			return minValue;
		}

		public void setMinValue(Double minValue) {
			this.minValue = minValue;
		}

		public Double getMaxValue() {
			return maxValue;
		}

		public void setMaxValue(Double maxValue) {
			this.maxValue = maxValue;
		}
		
		
	}
	
}
