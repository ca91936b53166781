/*
 * Adapts the medicament localization table to the shared metadata-list contract. Cursor and symbol
 * queries go to MedicamentLocEDao, and the unfiltered ones use the locale from HPModel. User
 * actions write selections into the HPRuntimeModel singleton and then start
 * MedicamentParamActivity for a result. Both addAction and onListItemClick pass data to that
 * activity only through the runtime model, so the model must be set before the intent is launched.
 */
package com.quabetro.izdorov.utils.list_utils.objects;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;

import java.sql.SQLException;
import java.util.List;

public class MedicamentMetadataListItem implements MetadataListItem {

	@Override
	public Cursor getCursor() throws SQLException {
		return MedicamentLocEDao
				.getCursorForAllItems(HPModel.getInstance().getLocaleType());
	}

	@Override
	public Cursor getCursorByName(String name) throws SQLException {
		return MedicamentLocEDao.getCursorByName(name);
	}

	@Override
	public String getSimbols() throws SQLException {
		return MedicamentLocEDao.getSimbols(HPModel.getInstance().getLocaleType());
	}

	@Override
	public String getSimbolsByName(String name) throws SQLException {
		return MedicamentLocEDao.getSimbolsByName(name);
	}

	@Override
	public void addAction(Activity activity, String name) {
		FlurryAgent
				.logEvent(activity
						.getString(R.string.flurry_medicament_private));
		// A null name is stored as an empty string.
		HPRuntimeModel.getInstance().setMedicamentName(name == null ? "" : name);
		// Clears any match list that an earlier list click stored, so the parameter activity gets
		// no existing medicaments.
		HPRuntimeModel.getInstance().setSelectMedicamentLocList(null);
		Intent addMedicamentIntent = new Intent(activity,
				MedicamentParamActivity.class);
		activity.startActivityForResult(addMedicamentIntent, 0);
	}

	@Override
	public void removeLinks() {
		// Resets the selected localized medicament, its category, the match list and the search
		// text.
		HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
		HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
		HPRuntimeModel.getInstance().setSelectMedicamentLocList(null);
		HPRuntimeModel.getInstance().setSelectText("");
	}

	public void onListItemClick(Activity activity, String name)
			throws SQLException {
		List<MedicamentLocE> listMedicaments = MedicamentLocEDao.getMedicamentsByName(name);
		// If the name matches nothing, nothing is stored and no activity starts. Otherwise every
		// match, not just the first, goes to the parameter activity.
		if (listMedicaments != null && listMedicaments.size() > 0) {
			HPRuntimeModel.getInstance().setSelectMedicamentLocList(listMedicaments);
			Intent medicamentParamIntent = new Intent(activity,
					MedicamentParamActivity.class);
			activity.startActivityForResult(medicamentParamIntent, 0);
		}
	}

	@Override
	public int getTitleId() {
		return R.string.activity_title_medicament_add;
	}
	
}
