/*
 * Start screen for setting how an entry repeats: never, daily at a chosen interval, or weekly on
 * chosen weekdays, with an end date. onCreate reads the current choice from the HPRuntimeModel
 * singleton into fields, fills the three-item list, marks the current choice, and builds the date
 * and interval sections. Selecting a list item only switches which layouts are visible. The daily
 * interval dialog and the date picker update the fields and the section text. Nothing is written
 * back until the save action copies the fields into HPRuntimeModel and finishes with RESULT_OK;
 * back finishes with RESULT_CANCELED and changes nothing.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

public class PeriodActivity extends BaseMenuActivity {

    private ListView list;
    /**
     * Filled in initComponents in Sunday-to-Saturday order from togglesID, so index i is the
     * weekday whose 1-based number is i+1.
     */
    private ToggleButton[] toggles = new ToggleButton[7];
    /**
     * dailyIndex is a 0-based position in repeatTitles. weeklyIndex is not a position: it holds
     * the weekday bitmask read from the model.
     */
    private int dailyIndex = 0, weeklyIndex = 0;
    private ArrayAdapter<String> adapter, repeatAdapter;
    private LinearLayout container;
    private SectionContainer sc;
    private LinearLayout dailyLayout, weeklyLayout, datesLayout;
    private MetadataParamSpinnerTextSection startDateSection,
            endDateSection,
            dailySection;
    private Date endDate, currentDate;

    private DatePickerDialog datePicker;
    private SCallback checkDateCallback, dailyCallback;
    private Resources res;
    /**
     * Static, so every instance shares the last loaded array. initParameters fills it in onCreate
     * before the daily dialog can read it.
     */
    private static String[] repeatTitles;

    private static final int[] togglesID = {
            R.id.sun,
            R.id.mon,
            R.id.tue,
            R.id.wed,
            R.id.thu,
            R.id.fri,
            R.id.sat};

    private static final int TOGGLE_SUN_ID = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_period);
        super.onCreate(savedInstanceState);
        // The steps run in a fixed order. res must be set before initDateSections reads strings,
        // fillList must attach the adapter before initSections checks an item, and the sections
        // must exist before initSections and notifyDateUpdate update their text.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_period);
            res = getResources();
            initDateSections();
            initParameters();
            initIndex();

            initDates();

            fillList();
            initSections();
            notifyDateUpdate();

            addAllSections();
        }
    }

    private void addAllSections() {
        // Two separate containers are built. The first holds the start and end dates and goes into
        // the content area. The second holds only the interval section and goes into dailyLayout,
        // so that hiding dailyLayout hides only the interval.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, this.getApplicationContext());
        sc.addSection(startDateSection);
        sc.addSection(endDateSection);
        container.removeAllViews();
        container.addView(sc.getFullLayout(true));

        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, this.getApplicationContext());
        sc.addSection(dailySection);
        dailyLayout.removeAllViews();
        dailyLayout.addView(sc.getFullLayout(true));
    }

    private void initDateSections() {
        startDateSection = new MetadataParamSpinnerTextSection(this, res.getString(R.string.period_begin), "", null);
        // Only the end date and the interval sections get callbacks. The start date is shown
        // grayed as the fixed current date.
        endDateSection = new MetadataParamSpinnerTextSection(this, res.getString(R.string.period_end), "", checkDateCallback);
        dailySection = new MetadataParamSpinnerTextSection(this, res.getString(R.string.period_repeat_interval), res.getString(R.string.period_every_day), dailyCallback);

        startDateSection.setGrayTextColor();
        endDateSection.setDelimiterVisible(false);
        dailySection.setDelimiterVisible(false);

    }

    private void initParameters() {
        repeatTitles = getResources().getStringArray(R.array.period);
    }

    private void initIndex() {
        if (HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.DAILY) {
            // The model stores the daily interval 1-based. For example, a stored 3 gives index 2,
            // and a stored 0 gives -1, which is clamped to the first title.
            dailyIndex = (int) HPRuntimeModel.getInstance().getDailyNumber() - 1;
            if (dailyIndex == -1) {
                dailyIndex = 0;
            }
        } else if (HPRuntimeModel.getInstance().getPeriodType() == ScheduleType.WEEKLY) {
            // The weekly number is passed on unchanged; initWeekly decodes it as a bitmask.
            weeklyIndex = (int) HPRuntimeModel.getInstance().getWeeklyNumber();
        }
    }

    private void initDates() {
        Date _date = HPRuntimeModel.getInstance().getEndDate();
        currentDate = HPModel.getInstance().getCurrentDate();

        // With no end date saved, the end date starts at the current date. Saving is refused while
        // it still falls on the same day.
        if (_date != null) {
            endDate = _date;
        } else {
            endDate = currentDate;
        }

        datePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based and DateUtil works with 1-based months,
                        // hence the +1 here and the -1 when the picker is seeded. A picked day
                        // earlier than the current date is pulled back to the current date.
                        endDate = DateUtil.initDate(year,
                                monthOfYear + 1,
                                dayOfMonth);
                        if (endDate.before(currentDate)) {
                            endDate = currentDate;
                        }
                        notifyDateUpdate();
                    }
                },
                DateUtil.getYearFromDate(endDate),
                DateUtil.getMonthFromDate(endDate) - 1,
                DateUtil.getDayFromDate(endDate));

        // The picker only allows days from the start of the current day up to 90 days after the
        // current date.
        datePicker.getDatePicker().setMinDate(DateUtil.initDate(currentDate).getTime());
        datePicker.getDatePicker().setMaxDate(DateUtil.addDays(currentDate, 90).getTime());

    }

    private void initSections() {
        ScheduleType periodType = HPRuntimeModel.getInstance().getPeriodType();

        if (periodType != null) {
            // Schedule types other than DAILY and WEEKLY mark no item. With no type saved, the
            // first item, "don't repeat", is marked.
            switch (periodType) {
                case DAILY:
                    initDaily(dailyIndex);
                    break;
                case WEEKLY:
                    initWeekly(weeklyIndex);
                    break;
            }
        } else {
            list.setItemChecked(0, true);
        }
    }

    private void initWeekly(long periodicNumber) {
        list.setItemChecked(2, true);
        weeklyLayout.setVisibility(View.VISIBLE);
        dailyLayout.setVisibility(View.GONE);
        datesLayout.setVisibility(View.VISIBLE);

        // Each weekday in the decoded set checks its toggle at index getDayOfWeek()-1 and sets the
        // pressed text colour. Toggles not in the set keep their default state.
        Set<WeekDay> daySet = WeekDay.convertFromLongToSet(periodicNumber);
        for (WeekDay item : daySet) {
            toggles[item.getDayOfWeek() - 1].setChecked(true);
            toggles[item.getDayOfWeek() - 1].setTextColor(getResources().getColor(R.color.toggle_text_pressed));
        }
    }

    private void initDaily(int index) {
        // Only indexes below 4 replace the section text. Any other index leaves the default "every
        // day" label set in initDateSections.
        if (index < 4){
            dailySection.updateData(repeatTitles[index]);
        }
        list.setItemChecked(1, true);
        dailyLayout.setVisibility(View.VISIBLE);
        weeklyLayout.setVisibility(View.GONE);
        datesLayout.setVisibility(View.VISIBLE);
    }

    private Date getEndDate() {
        return endDate;
    }

    public void notifyDateUpdate() {
        startDateSection.updateData(DateUtil.getLongDateFormat(currentDate));
        endDateSection.updateData(DateUtil.getLongDateFormat(endDate));
    }

    private void fillList() {
        ArrayList<String> periodList = new ArrayList<String>();
        periodList.add(getResources().getString(R.string.period_dont_repeat));
        periodList.add(getResources().getString(R.string.period_daily));
        periodList.add(getResources().getString(R.string.period_weekly));

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, periodList);
        list.setAdapter(adapter);
    }

    @Override
    public void initListeners() {

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0, "don't repeat", hides the whole dates area. Positions 1 and 2 show
                // it and switch between the daily and weekly layouts.
                switch (position) {
                    case 1:
                        datesLayout.setVisibility(View.VISIBLE);

                        dailyLayout.setVisibility(View.VISIBLE);
                        weeklyLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        datesLayout.setVisibility(View.VISIBLE);
                        weeklyLayout.setVisibility(View.VISIBLE);
                        dailyLayout.setVisibility(View.GONE);
                        break;
                    default:
                        datesLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        checkDateCallback = new SCallback() {

            @Override
            public void run(Object arg) {
                // Before the picker is shown, it is moved to the current endDate so that it opens
                // on the last accepted value.
                datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(endDate),
                        DateUtil.getMonthFromDate(endDate) - 1,
                        DateUtil.getDayFromDate(endDate));
                datePicker.show();
            }

            @Override
            public void runCategory(Collection<SMParameterE> arg) {
            }
        };

        dailyCallback = new SCallback() {

            @Override
            public void run(Object arg) {
                final Dialog dialog = new Dialog(PeriodActivity.this);
                dialog.setContentView(R.layout.dialog_list_single_choice);

                // This list is the dialog's own list; it hides the activity's period list field.
                ListView list = (ListView) dialog.findViewById(R.id.list);

                repeatAdapter = new ArrayAdapter<String>(PeriodActivity.this, android.R.layout.simple_list_item_single_choice, repeatTitles);
                list.setAdapter(repeatAdapter);
                // Pre-checks the current interval. Picking a row stores its position, refreshes
                // the section label and closes the dialog.
                list.setItemChecked(dailyIndex, true);
                dialog.setTitle(getResources().getString(R.string.period_repeat_interval));

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dailyIndex = position;
                        dailySection.updateData(repeatTitles[dailyIndex]);
                        dialog.cancel();
                    }
                });

                dialog.show();
            }

            @Override
            public void runCategory(Collection<SMParameterE> arg) {
            }
        };

        for (ToggleButton item : toggles
                ) {
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Keeps the text colour in step with the checked state, matching the colour
                    // initWeekly sets.
                    buttonView.setTextColor(isChecked ? getResources().getColor(R.color.toggle_text_pressed) : getResources().getColor(R.color.toggle_text));
                }
            });
        }
    }

    @Override
    public void initComponents() {
        container = (LinearLayout) findViewById(R.id.content);
        dailyLayout = (LinearLayout) findViewById(R.id.daily_layout);
        weeklyLayout = (LinearLayout) findViewById(R.id.weekly_layout);
        datesLayout = (LinearLayout) findViewById(R.id.dates_layout);
        list = (ListView) findViewById(R.id.list);

        for (int i = 0; i < toggles.length; i++) {
            toggles[i] = (ToggleButton) findViewById(togglesID[i]);
            // getShortWeekdaysName takes a 1-based day number, hence i+1. The same name is used
            // for the on, off and current text, so the label never changes with state.
            String dayName = WeekDay.getShortWeekdaysName(i+1);
            toggles[i].setTextOn(dayName);
            toggles[i].setTextOff(dayName);
            toggles[i].setText(dayName);
            if ( i == 0){
                // Only the Sunday toggle, at index 0, gets a tag.
                toggles[i].setTag(TOGGLE_SUN_ID);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_GREEN_B_SAVE;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        // Item 0 clears periodicity and the type but leaves any stored end date or numbers as they
        // are.
        if (list.isItemChecked(0)) {
            HPRuntimeModel.getInstance().setPeriodic(false);
            HPRuntimeModel.getInstance().setPeriodType(null);
        } else {
            // Both dates are reduced by DateUtil.initDate before comparing, so an end date on the
            // current day is rejected. The error dialog is shown and the screen stays open.
            if (DateUtil.initDate(currentDate).equals(DateUtil.initDate(getEndDate()))) {
                DialogUtils.createErrorDialog(PeriodActivity.this, R.string.dialog_er_the_same_date);
                return;
            }
            if (list.isItemChecked(1)) {
                HPRuntimeModel.getInstance().setPeriodType(ScheduleType.DAILY);
                HPRuntimeModel.getInstance().setEndDate(getEndDate());
                // The 0-based index is stored 1-based again, matching the -1 in initIndex.
                HPRuntimeModel.getInstance().setDailyNumber(dailyIndex + 1);
                HPRuntimeModel.getInstance().setPeriodic(true);
                HPRuntimeModel.getInstance().setEndDate(getEndDate());
            } else if (list.isItemChecked(2)) {

                // bit i is set when the i-th weekday toggle (starting from Sunday) is checked
                long res = 0;
                // For example, Sunday (i=0) and Tuesday (i=2) checked give 1 + 4 = 5. Math.pow
                // returns a double, which the compound += converts back to long.
                for (int i = 0; i < toggles.length; i++) {
                    if (toggles[i].isChecked()) {
                        res += Math.pow(2, i);
                    }
                }

                // With no weekday selected, the mask stays 0 and saving is refused with an error.
                if (res == 0) {
                    DialogUtils.createErrorDialog(PeriodActivity.this, R.string.dialog_er_check_week_day);
                    return;
                }

                HPRuntimeModel.getInstance().setPeriodType(ScheduleType.WEEKLY);
                HPRuntimeModel.getInstance().setWeeklyNumber(res);
                HPRuntimeModel.getInstance().setPeriodic(true);
                HPRuntimeModel.getInstance().setEndDate(getEndDate());
            }
        }
        // Reached on every path except the two error returns above.
        setResult(RESULT_OK);
        finish();
    }

}
