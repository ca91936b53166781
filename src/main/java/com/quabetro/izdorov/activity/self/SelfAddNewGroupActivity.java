/*
 * Lets the user name a new self-measurement group and saves it as a category owned by the current
 * user. The category gets one localized entry per language in R.array.lang, and every entry
 * carries the same typed name. The entry matching the current app language is stored in
 * HPRuntimeModel as the selected category, and RESULT_OK tells the caller to read it from there.
 * Cancel or a failed save writes no selection.
 */
package com.quabetro.izdorov.activity.self;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelfAddNewGroupActivity extends BaseActivity{
	
	private EditText categoryName;
	private Button ok;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.screen_self_add_new_group);
		super.onCreate(savedInstanceState);
		
		// Stops after layout setup when the application reports it was terminated, leaving the
		// title unset.
		if (HPApplication.getInstance().isHasBeenTerminated()) return;
		setTitle(R.string.activity_title_self_add_group_parameters);
	}

	@Override
	public void initComponents() {

		this.ok = (Button) findViewById(R.id.button_ok);
		this.cancel = (Button) findViewById(R.id.button_cancel);
		
		this.categoryName = (EditText) findViewById(R.id.category_name);
		
	}

	@Override
	public void initListeners() {
		
		this.ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				SMCategoryLocE tempLocCategory = new SMCategoryLocE();
				// Stays an empty entity when no language in R.array.lang equals the current
				// locale's language, and that empty entity is then what gets stored as the
				// selection.
				SMCategoryLocE selectLocCategory = new SMCategoryLocE();
				SMCategoryE category = new SMCategoryE();
				// The localized list must exist before the loop below appends to it.
				category.setLocalizedCategories(new ArrayList<SMCategoryLocE>());
				
				// Only a non-empty name is saved; otherwise an error dialog is shown and the
				// screen stays open.
				if(categoryName.getText() != null && categoryName.getText().length() > 0) {
					tempLocCategory.setName(categoryName.getText().toString());
					HashMap<String, String> fMap = new HashMap<String, String>();
					fMap.put("group", categoryName.getText().toString());
					FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_add_group), fMap);
					
					String[] locales = HPApplication.getInstance().getResources().getStringArray(R.array.lang);
					for (String locale : locales) {
						// Every language gets a copy with the same name, e.g. a group typed as
						// "Sport" with two languages yields two entries both named "Sport", each
						// linked back to the category.
						SMCategoryLocE categoryLoc = new SMCategoryLocE(null, tempLocCategory.getName(), true, LocaleType.getLocaleType(locale));
						categoryLoc.setCategory(category);
						category.getLocalizedCategories().add(categoryLoc);
						// The current language is compared with the array entry ignoring case; if
						// several entries match, the last one wins.
						if (HPModel.getInstance().getLocaleType().getLanguage().equalsIgnoreCase(locale)) {
							selectLocCategory = categoryLoc;
						}
					}
				
					try {
						category.setOwnerId(UserEDao.findCurrent().getUid());
						// Saved only after the owner id is set from the current user; the
						// selection and RESULT_OK follow only if this call succeeds.
						SMCategoryEDao.addCategory(category);
						HPRuntimeModel.getInstance().setSelectSelfCategoryLoc(selectLocCategory);
						HPController.hiddenKeyboard(SelfAddNewGroupActivity.this);
						setResult(RESULT_OK);
					} catch (SQLException e) {
						e.printStackTrace();
						// RESULT_CANCELED is returned when the group could not be saved.
						setResult(RESULT_CANCELED);
					}
					HPController.hiddenKeyboard(SelfAddNewGroupActivity.this);
					finish();
					
				} else {
					DialogUtils.createErrorDialog(SelfAddNewGroupActivity.this, R.string.dialog_er_sm_group_name);
				}
				
			}
		});
		
		this.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();				
			}
		});
	}

}
