/*
 * Base screen for adding or editing a test, holding a type section and a date section in a
 * SectionContainer. initListeners builds the date callback, which opens a date picker seeded with
 * the chosen date or today, capped at today, and writes the pick back into the date section.
 * addAllSections needs typeSection and dateSection assigned before it runs; the other callbacks
 * and the dialog are not set by this class.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.widget.DatePicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Collection;
import java.util.Date;

public class AddOrEditTestActivity extends BaseMenuActivity{
    protected boolean isEditMode = false;
    protected Date dateForEdit;
    /**
     * Null until the user picks a date; until then the picker starts on today.
     */
    protected Date selectDate;

    protected DialogFragment dialogGroupType;

    protected SectionContainer sc;

    protected MetadataParamSpinnerTextSection typeSection;
    protected MetadataParamSpinnerTextSection dateSection;

    protected SCallback typeSectionCallback;
    protected SCallback dateSectionCallback;
    protected SCallback dialogCallback;

    @Override
    public void initComponents() {

    }

    @Override
    public void initListeners() {
        dateSectionCallback = new SCallback() {
            @Override
            public void run(Object o) {
                Date selectDefaultDate = selectDate != null ? selectDate : new Date();
                DatePickerDialog pickerDialog = new DatePickerDialog(AddOrEditTestActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker counts months 0 to 11 while these DateUtil calls use 1 to 12,
                        // hence +1 here and -1 when seeding: March arrives as 2, is stored as 3
                        // and reopens as 2.
                        selectDate = DateUtil.initDate(year, month + 1, day);
                        updateDateSection();
                    }
                }, DateUtil.getYearFromDate(selectDefaultDate), DateUtil.getMonthFromDate(selectDefaultDate) - 1, DateUtil.getDayFromDate(selectDefaultDate));
                // Later dates cannot be chosen; the limit is today's date as returned by
                // DateUtil.initDate.
                pickerDialog.getDatePicker().setMaxDate(DateUtil.initDate(new Date()).getTime());
                pickerDialog.show();
            }

            @Override
            public void runCategory(Collection<SMParameterE> smParameterES) {

            }
        };
    }

    protected void addAllSections() {
        // Each call builds a new container that replaces any earlier one; sections appear in the
        // order added, type before date.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());

        sc.addSection(typeSection);

        sc.addSection(dateSection);
    }

    private void updateDateSection(){
        dateSection.updateData(DateUtil.formatDate(selectDate, R.string.format_date));
    }
}
