/*
 * Declares schedule operations on ProgramScheduleE, driven by an id, a date, a dictionary, a task
 * type or a sync status, and most of them take an Android Context. Every method here returns null
 * or has an empty body. Callers therefore get null from every getter and factory, and the void
 * methods change nothing.
 */
package com.quabetro.izdorov.model.entity.programs.schedule;

import android.content.Context;

import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Arrays;
import java.util.Dictionary;

public class ProgramScheduleHPE {

	public ProgramScheduleE scheduleWithID(Long sID,Context context){
		return null;
	}
	
	public ProgramScheduleE createWithoutPeriodWithDate(DateEx date,Context context){
		return null;
	}
	
	public ProgramScheduleE createWithPSDictionary(Dictionary<Object,Object> info,Context context){
		return null;
	}
	
	public ProgramScheduleE createWithDictionary(Dictionary<Object,Object> dictionary,Context context){
		return null;
	}
	
	public Arrays getSchedulesWithTaskType(TaskType taskType,Context context){
		return null;
	}
	
	public void remomeFaultSchedulesInContext(Context context){
	}
	
	public Arrays getTasksWithDate(DateEx date){
		return null;
	}
	
	public Integer getPSSelectorConfigType() {
		return null;
	}
	
	public void setCreationInfoWithMedicamentTasks(Arrays medicamentTasks){
	}
	
	public Dictionary<Object,Object> sendDictionary(){
		return null;
	}
	
	public String representationString(){
		return null;
	}
	
	public String taskNameString(){
		return null;
	}
	
	public Arrays datesArray(){
	return null;
	}
	
	
	/**
	 * Returns null for any count, including zero or null.
	 */
	public DateEx endDateWithTerminationCount(Integer count){
		return null;
	}
	
	/**
	 * Both delete methods have empty bodies, so no items are removed whether the given date is
	 * included or excluded.
	 */
	public void deleteAllProrgamItemsIncludeFromDate(DateEx DateFrom){
	}
	public void deleteAllProrgamItemsExcludeFromDate(DateEx DateFrom){
	}
	public void resetTasksInProcessSynchronizationWithStatus(SyncStatus status){
	}
	public Arrays getTasksSyncInfoAndPrepareForSync(){	
		return null;
	}
	
	/**
	 * The result is a null Boolean. Using it directly in an if or a boolean expression throws
	 * NullPointerException on unboxing.
	 */
	public Boolean hasTaskForSync(){	
		return null;
	}
}
