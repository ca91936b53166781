/*
 * Shows one row of a parameter picker dialog: the localized parameter name, a checkbox and a
 * colour swatch picked by moduleId from Constants.graphColors. Rows wrapping a user parameter
 * report taps to the checkedItem callback with moduleId and leave the checked state to that
 * caller, while rows without one just toggle their own checkbox. setEnabled switches the row
 * background and the checkbox's enabled flag, which also gates row taps.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.other.SMParameters;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;

public class SMParameterDialogSection extends Section {

	private TextView title;
	private CheckBox checkBox;
	private LinearLayout colourLayout;

    
	private SMParameters parameter;
    /**
     * Identifies the row to the callback and is the key for its graph colour.
     */
    private int moduleId = 0;

	private LinearLayout layout_2;
    private SCallback checkedItem;


    public SMParameterDialogSection(int moduleID,Context context,SMParameters parameter, SCallback checkedItem) {
		super(context);
         this.parameter = parameter;
         this.moduleId = moduleID;
        this.checkedItem = checkedItem;
		initSection(null, null,  null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_self_m_param_list_dialog_item);

		layout_2 	= (LinearLayout) findViewById(R.id.layout);

        colourLayout = (LinearLayout) findViewById(R.id.colour_layout);

		title 	= (TextView) findViewById(R.id.title);

		checkBox = (CheckBox) findViewById(R.id.check_box);

        initData();
        initListeners();
	}

    private void initListeners() {
        // A CheckBox toggles itself before its click listener runs, so setChecked(!isChecked())
        // undoes that toggle for parameter rows and leaves the change to the callback; rows
        // without a user parameter keep the normal toggle.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(parameter.getSmParameter() != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                    checkedItem.run(moduleId);
                }
            }
        });

        layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps do nothing while the checkbox is disabled; otherwise parameter rows
                // call back without toggling, and other rows toggle the checkbox by hand, matching
                // a direct tap on it.
                if(checkBox.isEnabled()) {
                    if(parameter.getSmParameter() != null) {
                        checkedItem.run(moduleId);
                    } else {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        });
    }

    /**
     * Rows without a user parameter keep the layout's default title, check state and colour. If
     * the localized name is missing or the lookup throws, the title stays at its default but the
     * check state and colour are still set.
     */
    private void initData() {

		if(parameter.getSmParameter() != null) {
            SMUserParameterE selfUserParameter = parameter.getSmParameter();
			try {
				SMParameterLocE locParameter = SMParameterLocEDao.getParameterByParentAndLocale(selfUserParameter.getParameter(), HPModel.getInstance().getLocaleType());
				if (locParameter != null) {
					title.setText(locParameter.getName());
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

            checkBox.setChecked(parameter.getIsChecked());
            colourLayout.setBackgroundColor(Constants.graphColors.get(moduleId));


		}
	}


	@Override
	public Object getData() {
		return (this.parameter);
	}

	@Override
	public void setData(Object data) {
	}


    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean flag){
         checkBox.setChecked(flag);
    }
    public int getSectionID() {
        return moduleId;
    }


    @Override
    public void setEnabled(boolean flag) {
        if (flag) {
            layout_2.setBackgroundDrawable( HPApplication.getInstance().getResources().getDrawable(R.drawable.default_section_selector));
        } else {
            layout_2.setBackgroundColor(HPApplication.getInstance().getResources().getColor(R.color.white));
        }

        checkBox.setEnabled(flag);
    }
}
