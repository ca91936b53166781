/*
 * Adapts self-measurement parameter localizations to the metadata-list contract. It delegates
 * cursor and symbol queries to SMParameterLocEDao, using HPModel's locale for the unfiltered ones.
 * Unlike the medicament variant, a list click stores the chosen parameter in HPRuntimeModel and
 * ends the current activity with RESULT_OK. addAction instead opens SelfAddNewParamActivity with
 * the typed name.
 */
package com.quabetro.izdorov.utils.list_utils.objects;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.self.SelfAddNewParamActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;

public class SMMetadataListItem implements MetadataListItem {

	@Override
	public Cursor getCursor() throws SQLException {
		return SMParameterLocEDao
				.getCursorForAllItems(HPModel.getInstance().getLocaleType());
	}

	@Override
	public Cursor getCursorByName(String name) throws SQLException {
		return SMParameterLocEDao.getCursorByName(name);
	}

	@Override
	public String getSimbols() throws SQLException {
		return SMParameterLocEDao.getSimbols(HPModel.getInstance()
				.getLocaleType());
	}

	@Override
	public String getSimbolsByName(String name) throws SQLException {
		return SMParameterLocEDao.getSimbolsByName(name);
	}

	@Override
	public void addAction(Activity activity, String name) {
		// Clears any earlier selection first, so the add screen starts with no chosen parameter.
		// Unlike the medicament variant, the name is stored as given, including null.
		HPRuntimeModel.getInstance().setSelectSelfParameterLoc(null);
		HPRuntimeModel.getInstance().setSelfParameterName(name);
		FlurryAgent.logEvent(activity.getString(R.string.flurry_self_private));
		Intent addParameterIntent = new Intent(activity,
				SelfAddNewParamActivity.class);
		activity.startActivityForResult(addParameterIntent, 0);
	}

	@Override
	public void removeLinks() {
		// Only the search text is reset; the selected parameter stays in the runtime model.
		HPRuntimeModel.getInstance().setSelectText("");
	}

	@Override
	public void onListItemClick(Activity activity, String name)
			throws SQLException {
		SMParameterLocE parameter = SMParameterLocEDao
				.getParameterByName(name);
		FlurryAgent.logEvent(activity.getString(R.string.flurry_self_add));
		HPRuntimeModel.getInstance()
				.setSelectSelfParameterLoc(parameter);
		// No result intent is attached, so the chosen parameter travels only through
		// HPRuntimeModel.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public int getTitleId() {
		return R.string.activity_title_self_add_parameter;
	}
	
}
