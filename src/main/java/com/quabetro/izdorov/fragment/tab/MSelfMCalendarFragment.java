/*
 * Shows one month of self-measurements as a calendar, with a progress bar and a status line that
 * rate how many values were entered against the days that have passed. The shared current date in
 * HPModel drives every step: initHeader, the month arrows, the date picker and the calendar
 * callbacks change it and then call refreshData. refreshData loads the month's values on a
 * background task and fills the per-day counts in HPRuntimeModel and the measurementsCountDates
 * total. On the main thread it then redraws the calendar and calls initProgressData, which ends in
 * initStatus. A sync raises a refresh flag that the next initHeader acts on.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.list_utils.objects.SMMetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MSelfMCalendarFragment extends MCalendarFragment {
    /**
     * Request code for MetadataListActivity; onActivityResult acts only on results that carry it.
     */
    private static final int R_CODE_CREATE_PARAM = 1009;
    /**
     * Number of the month's values counted by the last background load. It is written in
     * doInBackground and read by initProgressData and initStatus after onPostExecute.
     */
    private int measurementsCountDates;
    /**
     * Month shown last; initHeader compares it with the shared current date to decide whether a
     * reload is needed.
     */
    protected Date selectDate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initHeader();

        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        if (getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab) == false) {
            getBaseActivity().initTitle(getResources().getString(R.string.module_month));
        } else {
            getBaseActivity().initTitle("");
        }
        // A shared date later than today is pulled back to today, so this screen never opens on a
        // future month.
        if (HPModel.getInstance().getCurrentDate().after(DateUtil.initDate(new Date()))){
            HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
        }
        if (selectDate != null) {
            // Reloads only when the shared date moved since the last visit or a sync asked for it.
            // On the first call selectDate is still null, so no reload happens here.
            if (!selectDate.equals(HPModel.getInstance().getCurrentDate()) || HPRuntimeModel.getInstance().isRefreshSelfCalendar()) {
                refreshData();
            }
        }
        notifyDateUpdate(DateType.MonthYear);
        selectDate = HPModel.getInstance().getCurrentDate();

        // The next-month arrow is hidden only while the current month of the current year is
        // shown, so the user cannot step past it. Date.getMonth is 0-based and getYear counts
        // years since 1900, and both sides use the same scale.
        setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() ||
                new Date().getYear() != selectDate.getYear());

        selectMonthButton();
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        undoneProgress.setBacground(R.drawable.calendar_progres_bar_green);
        undoneProgress.setVisibleBottomTextPanel(true);
    }

    @Override
    public void leftButtonDatePanelAction() {
        // Moves the shared date back one month and reloads. selectDate follows it so that
        // initHeader does not reload the same month again.
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), -1));
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    @Override
    public void rightButtonDatePanelAction() {
        // Forward counterpart of the previous-month action; initHeader and refreshData hide this
        // arrow again once the current month is reached.
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), 1));
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    @Override
    public void refreshData() {
        // The section is built here if a refresh arrives before initSections has run.
        if (calendar == null) {
            initSections();
        }

        setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() ||
                new Date().getYear() != selectDate.getYear());

        notifyDateUpdate(DateType.MonthYear);

        final Calendar cal = Calendar.getInstance();
        cal.setTime(HPModel.getInstance().getCurrentDate());
        // updatePeriod takes the 0-based Calendar month, while DateUtil.initDate below takes a
        // 1-based one, hence the + 1 around it.
        calendar.updatePeriod(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        // The month being loaded is captured here, so the task and onPostExecute can tell whether
        // the user moved to another month in the meantime.
        final int year = calendar.getCurrentYear();
        final int month = calendar.getCurrentMonth() + 1;

        if (HPModel.getInstance().getCurrentDate() == null) {
            HPModel.getInstance().setCurrentDate(DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getCurrentDay()));
        }

        new HPAsyncTask((BaseActivity) getActivity(), false) {
            @Override
            protected Object doInBackground(Object... params) {
                // The range covers the first to the last day of the displayed month, e.g. day 1 to
                // day 29 for February of a leap year.
                Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, 1);
                Date dateTo = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getLastDay());

                List<SMValueE> measurementList = null;

                try {

                    if (ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT)) {
                        // measurementList stays null when the module is off, and counting is then
                        // skipped. A failed query leaves an empty list, so the count is reset.
                        measurementList = new ArrayList<SMValueE>(SMValueEDao.getAllDataByIntervalAndUser(dateFrom, dateTo));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    measurementList = new ArrayList<SMValueE>();
                }

                // Skip the result if the user switched to another month meanwhile
                if (year == calendar.getCurrentYear() && month == (calendar.getCurrentMonth() + 1)) {

                    // Per-day counts left over from any previous month are cleared before
                    // refilling; this runs off the main thread.
                    HPRuntimeModel.getInstance().clearCalendarStruct();

                    if (measurementList != null) {
                        measurementsCountDates = 0;
                        for (SMValueE measurement : measurementList) {
                            // Values dated today are left out of the total, except on the 1st of a
                            // month. For example, on the 15th with values on the 3rd, 10th and
                            // 15th the total is 2. Each value counts on its own, so two values on
                            // one day add 2.
                            if (!measurement.getDate().equals(DateUtil.initDate(new Date())) || measurement.getDate().getDate() == 1) {
                                measurementsCountDates++;
                            }

                            int day = measurement.getDate().getDate();


                            // getDate is the day of month, 1 to 31, so day 1 maps to cell 0. Every
                            // value, today's included, adds one to its day's cell.
                            HPRuntimeModel.getInstance().getCalendarData()[day - 1].incDoneSelfM();
                        }
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Repeats the month check so a late load does not redraw a month the user has
                // left; only a load for the shown month clears the refresh flag.
                if (year == calendar.getCurrentYear() && month == (calendar.getCurrentMonth() + 1)) {
                    invalidateCalendar();
                    initProgressData();

                    HPRuntimeModel.getInstance().setRefreshSelfCalendar(false);
                }
            }
        }.execute();
    }

    @Override
    protected void initProgressData() {
        final Calendar cal = Calendar.getInstance();
        int days;
        // Starts from the full length of the displayed month; MonthDisplayHelper takes the 0-based
        // month.
        days = new MonthDisplayHelper(calendar.getCurrentYear(), calendar.getCurrentMonth()).getNumberOfDaysInMonth();

        if (cal.get(Calendar.YEAR) == calendar.getCurrentYear() &&
                cal.get(Calendar.MONTH) == calendar.getCurrentMonth()) {
            // For the current month only the days before today count, e.g. 14 on the 15th, which
            // matches leaving today's values out in refreshData.
            days = cal.get(Calendar.DAY_OF_MONTH) - 1;
        } else if (calendar.getCurrentYear() > cal.get(Calendar.YEAR) &&
                calendar.getCurrentMonth() > cal.get(Calendar.MONTH)) {
            // A month gets zero days only when both its year and its month number are greater than
            // today's. All other months keep their full length.
            days = 0;
        }

        // On the 1st the maximum is 0; a value entered that day raises it to 1, so the bar reads 1
        // of 1 instead of dividing by zero.
        if (days == 0 && measurementsCountDates > 0) {
            days++;
        }

        // The bar and both counters show the same pair: the total as the done count and the days
        // as the maximum.
        undoneProgress.setMaxValue(days);
        undoneProgress.setProgress(measurementsCountDates);
        undoneProgress.setLeftCountText(String.valueOf(measurementsCountDates));
        undoneProgress.setRightCountText(String.valueOf(days));

        initStatus(days, cal);
    }


    /**
     * Shows the rating when values were counted and the maximum is positive, or in the current
     * month whenever values were counted. Otherwise the no-data text is shown and the bar and
     * subtitle are hidden.
     */
    private void initStatus(int days, Calendar cal){
        boolean flag = (days > 0 && measurementsCountDates > 0)
            || (calendar.getCurrentMonth() == cal.get(Calendar.MONTH) && calendar.getCurrentYear() == cal.get(Calendar.YEAR)
                && measurementsCountDates > 0);
        if(flag){
            // For example, 2 values over 14 days gives about 14.3, which picks cal_title_self_2,
            // and 11 over 14 gives about 78.6, which picks cal_title_self_3. Anything above 99
            // picks cal_title_self_4, including results over 100 when several values fall on one
            // day.
            double percent = measurementsCountDates / (double)days * 100;
            if (percent == 0) {
                status.setText(R.string.cal_title_self_1);
            } else if (percent > 0 && percent <= 75) {
                status.setText(R.string.cal_title_self_2);
            } else if (percent > 75 && percent <=99) {
                status.setText(R.string.cal_title_self_3);
            } else {
                status.setText(R.string.cal_title_self_4);
            }
            undoneProgress.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            status.setText(R.string.cal_title_self_no);
            undoneProgress.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        }
        // The subtitle text is set in both branches, even when the subtitle is hidden.
        setSubTitleText(R.string.cal_title_self);
    }
    
    @Override
    protected void initSections() {
        // The first callback gets the tapped date but reads the day back from the section itself.
        // The callback after the two nulls reloads the data, and the last one brings selectDate
        // and the next-month arrow back in line with the shared date.
        calendar = new CalendarSection(getActivity(),
                new SCallback() {
                    @Override
                    public void run(Object data) {
                        Date date = (Date)data;
                        if (date != null) {
                            // This local shadows the selectDate field, so the field is not changed
                            // by a tap.
                            Date selectDate = DateUtil.initDate(calendar.getCurrentYear(),
                                    calendar.getCurrentMonth() + 1, calendar.getCurrentDay());
                            // Days after today are ignored. Today or an earlier day becomes the
                            // shared date and switches the tab to the self-measurement module.
                            if(selectDate.before(DateUtil.initDate(new Date())) || selectDate.equals(DateUtil.initDate(new Date()))) {
                                HPModel.getInstance().setCurrentDate(selectDate);
                                if (((MainActivity) getBaseActivity()).getTabFragment() != null) {
                                    ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
                                }
                            }

                        }
                    }

                    @Override
                    public void runCategory(Collection<SMParameterE> data) {

                    }
                },
                null,
                null,
                new SCallback() {
                @Override
                public void run(Object data) {
                    refreshData();
                    }

                @Override
                public void runCategory(Collection<SMParameterE> data) {

                }
                },
                new SCallback() {
                    @Override
                    public void run(Object data) {
                        selectDate = HPModel.getInstance().getCurrentDate();
                        setVisibleRightButton(new Date().getMonth() != selectDate.getMonth() ||
                                new Date().getYear() != selectDate.getYear());
                    }

                    @Override
                    public void runCategory(Collection<SMParameterE> data) {
                    }
                },
                CalendarType.SELF_MEASUREMENT);
        // The new section starts on the shared current date.
        calendar.updatePeriod(HPModel.getInstance().getCurrentDate());
    }

    @Override
    public boolean checkCallback(CallbackEnum callbackEnum) {
        // This screen handles SELF_MEASUREMENTS callbacks and no others.
        switch (callbackEnum) {
            case SELF_MEASUREMENTS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void syncAction() {
        super.syncAction();

        // The sync range is the displayed month, from day 1 to its last day.
        Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, 1);
        Date dateTo = DateUtil.initDate(calendar.getCurrentYear(), calendar.getCurrentMonth() + 1, calendar.getLastDay());
        // Offline, nothing is queued and the refresh flag keeps its value.
        if (HPModel.getInstance().getIsOnlineMode()) {
            if (ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT)) {
                HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                // Queues a low-priority sync of the displayed month and marks the measurement list
                // for refresh.
                SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(DateUtil.initDate(dateFrom),
                        DateUtil.initDate(dateTo)), Priority.LOW);
            }

            // The flag makes the next initHeader reload even when the month did not change, so
            // values from the sync appear.
            HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
        }
    }

    @Override
    public DatePickerDialog getDatePickerDialog() {
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are 0-based: updatePeriod takes them as given, while
                        // DateUtil.initDate gets month + 1.
                        HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, month + 1, day));
                        calendar.updatePeriod(year, month, day);
                        selectDate = DateUtil.initDate(year, month + 1, day);
                        refreshData();
                    }
                }, calendar.getCurrentYear(),calendar.getCurrentMonth(), calendar.getCurrentDay());

        // Days after today cannot be picked.
        datePicker.getDatePicker().setMaxDate(DateUtil.initDate(new Date()).getTime());

        return datePicker;
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_SELF_CALENDAR;
    }

    @Override
    public void menuMedCallback(int idItem) {
        switch (idItem) {

            // Menu item 0 runs a sync; other items do nothing here.
            case 0:
                syncAction();
                break;
        }
    }

    @Override
    public void addAction() {
        super.addAction();

        // The runtime model gets a fresh SMMetadataListItem before MetadataListActivity starts.
        HPRuntimeModel.getInstance().setMetadataListItem(new SMMetadataListItem());
            final Intent metadataList = new Intent(getActivity(), MetadataListActivity.class);
            startActivityForResult(metadataList, R_CODE_CREATE_PARAM);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the create-parameter request is handled here; everything
        // else stops at the base class.
        if (resultCode == Activity.RESULT_OK) {
                if (requestCode == R_CODE_CREATE_PARAM) {
                        HPAsyncTask createBtn = new HPAsyncTask (getBaseActivity()){
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The parameter is created on the background thread. The refresh
                                // flag and the module switch wait for onPostExecute on the main
                                // thread.
                                HPController.createSelfUserParam();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                                ((MainActivity) getBaseActivity()).getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
                            }

                        };

                        createBtn.execute();
                    }
            }
        }



}
