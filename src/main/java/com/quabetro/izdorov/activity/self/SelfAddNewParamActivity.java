/*
 * Form for creating a self-measurement parameter from a name, an optional unit, and a group that
 * is either chosen from a wheel dialog or created through SelfAddNewGroupActivity. The group
 * selection is shared with that screen through HPRuntimeModel: the group screen writes the new
 * category there, onActivityResult reads it, and back or a successful save clears it. Saving is
 * triggered by the menu's save action. It builds one localized copy per language in R.array.lang
 * and stores the parameter. It then records the copy for the current language as the selected
 * parameter and appends it to the runtime metadata list when that list exists.
 */
package com.quabetro.izdorov.activity.self;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.wheel.WheelDataSelfGroup;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class SelfAddNewParamActivity extends BaseMenuActivity{
	
	private EditText nameEdt;
	private EditText unitEdt;
	private TextView groupTitle;
	private TextView groupSubTitle;
	private LinearLayout spinnerSection;
    private LinearLayout delimiter;
    private LinearLayout addGroup;
    private DialogFragment dialog;
    private WheelDataSelfGroup wheelData;
    private SMCategoryLocE selectCategoryLoc;
    
    private final static int R_CODE_ADD_NEW_CATEGORY = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.screen_self_add_new_param);
		super.onCreate(savedInstanceState);
		
		FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_show));
		
		if (HPApplication.getInstance().isHasBeenTerminated()) return;
		setTitle(R.string.activity_title_self_add_parameter);

		// initData reads the views found in initComponents, so it runs after super.onCreate and
		// only when the application was not terminated.
		initData();
	}
	
	private void initData() {
		// A parameter name left in HPRuntimeModel by the calling screen prefills the name field.
		if(HPRuntimeModel.getInstance().getSelfParameterName() != null)
			nameEdt.setText(HPRuntimeModel.getInstance().getSelfParameterName());
		
		dialog = new MWheelDialogFragment();
		wheelData = new WheelDataSelfGroup();
		// The title shows the wheel's current item, but selectCategoryLoc stays null until the
		// user picks in the dialog or creates a group, so saving before either leaves the
		// parameter without a category set here.
		groupTitle.setText(wheelData.getSelectItemName());
		groupSubTitle.setText(R.string.self_param_group);
	}

	@Override
	public void initComponents() {

		nameEdt = (EditText) findViewById(R.id.name);
		unitEdt = (EditText) findViewById(R.id.unit);
		
		groupTitle = (TextView) findViewById(R.id.title);
		groupSubTitle = (TextView) findViewById(R.id.sub_title);
		spinnerSection = (LinearLayout) findViewById(R.id.section);
		delimiter = (LinearLayout) findViewById(R.id.delimiter);
		addGroup = (LinearLayout) findViewById(R.id.add_group);
		// The separator is hidden on this screen.
		delimiter.setVisibility(View.GONE);
		
	}

	@Override
	public void initListeners() {
		
		spinnerSection.setOnClickListener(new View.OnClickListener() {

			// The same dialog and wheel data are reused on every tap; the dialog gets a callback
			// that copies the wheel's picked item into the title and into selectCategoryLoc.
			@Override
			public void onClick(View v) {
				((MWheelDialogFragment) dialog).initData(new SCallback() {
					
					@Override
					public void run(Object data) {
						groupTitle.setText(wheelData.getSelectItemName());
						selectCategoryLoc = wheelData.getSelectItemData();
					}

					@Override
					public void runCategory(Collection<SMParameterE> data) {}
				}, wheelData);
				FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_show_group));
				dialog.show(getFragmentManager(), "selfGroups");
			}
			
		});
		
		spinnerSection.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(spinnerSection, event);
			}
		});
		
		addGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent newGroupIntent = new Intent(SelfAddNewParamActivity.this, SelfAddNewGroupActivity.class);
                // The new group comes back through HPRuntimeModel and is applied in
                // onActivityResult under this request code.
                startActivityForResult(newGroupIntent, R_CODE_ADD_NEW_CATEGORY);
			}
		});
		
		this.nameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Puts the cursor after any prefilled text when the field gains focus.
					nameEdt.setSelection(nameEdt.getText().length());
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the shared group selection in HPRuntimeModel whenever the user backs out.
		HPRuntimeModel.getInstance().setSelectSelfCategoryLoc(null);
		finish();
	}

	@Override
	public int getMenuId() {
		return Constants.MENU_GREEN_B_ADD;
	}
	
	@Override
	public void saveOrUpdateButtonAction() {
		super.saveOrUpdateButtonAction();
		
		SMParameterLocE parameterLoc = new SMParameterLocE();
		SMParameterLocE selectLocParameter = new SMParameterLocE();
		SMParameterE parameter = new SMParameterE();
		parameter.setLocalizedParameters(new ArrayList<SMParameterLocE>());

		// An empty name shows an error and returns before anything is built or saved.
		if(nameEdt.getText() != null && nameEdt.getText().length() > 0) {
			parameterLoc.setName(nameEdt.getText().toString());
		} else {
			DialogUtils.createErrorDialog(this, R.string.dialog_er_sm_enter_parameter_name);
			return;
		}
		
		// The unit is optional and may be saved as an empty string.
		if(unitEdt.getText() != null) {
			parameterLoc.setUnit(unitEdt.getText().toString());
		}
		
		if(selectCategoryLoc != null)
			parameter.setCategory(selectCategoryLoc.getCategory());
		
		parameter.setCalculable(false);
		
		try {
			parameter.setOwnerId(UserEDao.findCurrent().getUid());
			String[] locales = HPApplication.getInstance().getResources().getStringArray(R.array.lang);
			for (String locale : locales) {
				// Each language gets the same name and unit plus a short label made from the
				// name's first character in upper case, e.g. "pulse" gives "P"; the check above
				// guarantees at least one character.
				SMParameterLocE locParam = new SMParameterLocE(null, parameterLoc.getName(), parameterLoc.getName().substring(0, 1).toUpperCase(), true, parameterLoc.getUnit(), LocaleType.getLocaleType(locale));
				locParam.setParameter(parameter);
				parameter.getLocalizedParameters().add(locParam);
				// The copy whose language equals the current locale's, ignoring case, becomes the
				// selection; if none matches, the empty entity created above is stored.
				if (HPModel.getInstance().getLocaleType().getLanguage().equalsIgnoreCase(locale)) {
					selectLocParameter = locParam;
				}
			}
			// The parameter is inserted first so that getId returns its id; that id is then copied
			// into parameterID and written with a second update.
			SMParameterEDao.addParameter(parameter);
			parameter.setParameterID(parameter.getId());
			SMParameterEDao.update(parameter);
			HPRuntimeModel.getInstance().setSelectSelfParameterLoc(selectLocParameter);
			// The metadata list is extended only when another screen has already created it.
			if(HPRuntimeModel.getInstance().getSelfMetadataLocList() != null)
				HPRuntimeModel.getInstance().getSelfMetadataLocList().add(selectLocParameter);
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
		// Reached only after a successful save.
		HPRuntimeModel.getInstance().setSelectSelfCategoryLoc(null);
		HPController.hiddenKeyboard(this);
		setResult(RESULT_OK);
		FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_added));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful group creation is applied: SelfAddNewGroupActivity sets RESULT_OK
		// after storing the new category in HPRuntimeModel, so it is read from there, not from the
		// intent, which carries no data.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case R_CODE_ADD_NEW_CATEGORY:
				selectCategoryLoc = HPRuntimeModel.getInstance().getSelectSelfCategoryLoc();
				groupTitle.setText(selectCategoryLoc.getName());
				break;
			}
		}
	}
}
