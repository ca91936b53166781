/*
 * Shows one selectable date row: the date in the device's long format, or the "all dates" text
 * when the value is null, next to a radio button. The button starts checked when this row's value
 * matches the date the shared runtime model holds as selected for the row's module (lab tests or
 * other tests). A tap on either the row or the button checks the button and then hands the row's
 * date to clickAction.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;

import java.util.Date;

public class DateSection extends Section {

    /**
     * Declared in this class and used by both listeners below; it is assigned from the constructor
     * argument before initSection.
     */
    private SCallback clickAction;

    private LinearLayout section;
    private TextView date;
    private LinearLayout delimiter;
    private RadioButton radioButton;
    /**
     * Must be non-null, because initTitles calls equals on it to pick the module's selection rule.
     */
    private Long moduleId;


    private Date value;


    public DateSection(Context ctx, Long moduleId, Date date, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(ctx);
        this.value = date;
        this.clickAction = clickAction;
        this.moduleId = moduleId;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_ot_date);
        section = (LinearLayout) findViewById(R.id.section);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);

        date = (TextView) findViewById(R.id.date);
        radioButton = (RadioButton) findViewById(R.id.radio_button);
        initTitles();
        initListeners();
    }

    private void initTitles() {
        if (value != null) {
            date.setText(DateFormat.getLongDateFormat(HPApplication.getContext()).format(value));
        } else {
            date.setText(HPApplication.getInstance().getResources().getString(R.string.all_dates));
        }
        if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
            if (HPRuntimeModel.getInstance().getSelectLabAnalysisDate() != null && value.equals(HPRuntimeModel.getInstance().getSelectLabAnalysisDate())) {
                radioButton.setChecked(true);
                Log.i(this.getClass().getSimpleName(), value.toString() + " checked");
            } else {
                radioButton.setChecked(false);
                Log.i(this.getClass().getSimpleName(), value.toString() + " not checked");
            }
        } else if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
            // For other tests, a null row value stands for "all dates" and counts as selected when
            // the model also holds no date.
            if ((HPRuntimeModel.getInstance().getSelectOtherTestDate() != null && value != null && value.equals(HPRuntimeModel.getInstance().getSelectOtherTestDate())) || (HPRuntimeModel.getInstance().getSelectOtherTestDate() == null && value == null)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
    }

    public void updateRadioButton() {
    }


    private void initListeners() {
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(DateSection.this.getClass().getSimpleName(), "Clicked!!!");
                if (clickAction != null) {
                    // The button is checked before the callback runs, so the callback already sees
                    // this row as chosen; nothing here unchecks other rows.
                    setChecked();
                    clickAction.run(DateSection.this.value);
                }
            }
        });

        section.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(DateSection.this.getClass().getSimpleName(), "Clicked!!!");
                // Same handling as the radio button, so a tap anywhere on the row selects it.
                if (clickAction != null) {
                    setChecked();
                    clickAction.run(DateSection.this.value);
                }
            }
        });


    }


    @Override
    public Object getData() {
        return value;
    }

    @Override
    public void setData(Object value) {
    }

    public void setChecked() {
        radioButton.setChecked(true);
    }

    public void setDelimiterVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden delimiter takes no space in the layout.
        delimiter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


}
