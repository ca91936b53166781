package com.quabetro.izdorov.model.enums;

/**
 * Lab analysis kind: quantitative (a number), qualitative (one of named values) or binary
 * (positive or negative).
 */
public enum LabAnalysisType {
	QN,
	QL,
	BN
}
