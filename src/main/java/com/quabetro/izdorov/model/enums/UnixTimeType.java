package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.constant.Constants;

/**
 * Server time stamp kinds. The data type tells whether the stamp is kept per user
 * (Constants.UNIX_TIME_WITH_USER) or once for all users (Constants.UNIX_TIME_WITHOUT_USER).
 */
public enum UnixTimeType {
	kUnixTimeTypeMedicationMetaData( Constants.UNIX_TIME_WITH_USER ),
	kUnixTimeTypeLabAnalysisMetaData( Constants.UNIX_TIME_WITHOUT_USER ),
	kUnixTimeTypeLabAnalysisData( Constants.UNIX_TIME_WITH_USER ),
	kUnixTimeTypeOtherTestsMetaData( Constants.UNIX_TIME_WITHOUT_USER ),
	kUnixTimeTypeOtherTestsData( Constants.UNIX_TIME_WITH_USER );

	private int dataType;

	private UnixTimeType( int dataType )
	{
		this.dataType = dataType;
	}

	public int getDataType()
	{
		return dataType;
	}
}
