package com.quabetro.izdorov.model.enums;

/**
 * Kind of user data a sync or a schedule belongs to.
 */
public enum TaskType {
	kTaskTypeAction,
	kTaskTypeMedication,
	kTaskTypeNutrition,
	kTaskTypeRecommendation,
	kTaskTypeSelfMeasurements,
	kTaskTypeLabOtherTests,
	kTaskTypeLabAnalysis
}
