/*
 * Loads the current user's devices from DeviceEDao on a background thread, for the support loader
 * framework.
 */
package com.quabetro.izdorov.utils.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.DeviceEDao;

import java.sql.SQLException;
import java.util.List;

public class DeviceLoader extends AsyncTaskLoader<List<DeviceE>> {

	public DeviceLoader(Context context) {
		super(context);
	}

	@Override
	public List<DeviceE> loadInBackground() {
		List<DeviceE> result = null;
		try {
			// A SQLException is only printed, and the loader then delivers null instead of a list.
			result = DeviceEDao.getDevicesByCurrentUser();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
