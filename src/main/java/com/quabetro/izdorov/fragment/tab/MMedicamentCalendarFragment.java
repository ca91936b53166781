/*
 * Shows a month calendar of medication intake. A background task loads the month's medication
 * entries, writes per-day done and not-done counts into the shared calendar data held by
 * HPRuntimeModel, and keeps running totals in fields. The UI thread then redraws the calendar and
 * fills two progress widgets and a status line from those totals. The month buttons, the calendar
 * section callbacks and the header all read and write the shared current date in HPModel, and
 * selectDate records the last date the header saw. Adding a course goes through a metadata list
 * activity; its result creates entries in the background and switches to the medications module.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.list_utils.objects.MedicamentMetadataListItem;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Calendar tab for medications; depends on the base class for the calendar section, progress
 * widgets, status and subtitle views.
 */
public class MMedicamentCalendarFragment extends MCalendarFragment {

    /**
     * Past entries, dated before today, that were executed; today's and later entries are not
     * counted here.
     */
    private int doneMedicaments;
    /**
     * Past entries, dated before today, that were not executed.
     */
    private int undoneMedicaments;
    /**
     * Shared current date at the last header setup or navigation, compared in initHeader to decide
     * whether a reload is needed.
     */
    private Date selectDate;
    /**
     * Sum of done and undone past entries, recomputed in initProgressData before initStatus reads
     * it.
     */
    private int allMedicamentsCount;
    /**
     * Every entry with a non-null date in the loaded month, including today and future days; lets
     * initStatus tell an empty month from one without past entries.
     */
    private int medicamentsCountForMonth;
    /**
     * Request code for the metadata list activity, matched again in onActivityResult.
     */
    private static final int R_CODE_MEDICATION = 1002;

    /**
     * инициализация компонентов фрагмента.
     *
     * @param inflater           инфлэйтер.
     * @param container          контейнер.
     * @param savedInstanceState сохраненый инстанс.
     * @return заинфлейтеную вью.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Header setup runs on every view creation and may start a reload from there.
        initHeader();

        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();

        getBaseActivity().initTitle("");

        // Reloads when no date has been recorded yet, when the shared current date changed since
        // the last header setup, or when the runtime refresh flag is set.
        if (selectDate == null || (selectDate != null &&
                (!selectDate.equals(HPModel.getInstance().getCurrentDate()))
                        || HPRuntimeModel.getInstance().isRefreshMedicamentCalendar())) {
            refreshData();
        }

        // The calendar is redrawn even when no reload starts, so it shows the per-day counts
        // already in the shared calendar data.
        calendar.invalidate();
        notifyDateUpdate(DateType.MonthYear);

        // Recording the date here lets the next header setup skip reloading if the date has not
        // changed in between.
        selectDate = HPModel.getInstance().getCurrentDate();
        selectMonthButton();
    }

    /**
     * инициализация своих компонентов
     *
     * @param view корневое вью
     */
    @Override
    public void initComponents(View view) {
        super.initComponents(view);

        doneProgress.setText(getString(R.string.cal_title_done));
        doneProgress.setBacground(R.drawable.calendar_progres_bar_green);
        doneProgress.setImage(R.drawable.ic_white_checkmark);
        doneProgress.setVisibility(View.VISIBLE);

        undoneProgress.setText(getString(R.string.cal_title_undone));
        undoneProgress.setBacground(R.drawable.calendar_progres_bar_red);
        undoneProgress.setImage(R.drawable.ic_white_cross);
    }

    /**
     * Обработка нажатия левой кнопки навигации по месяцам.
     */
    @Override
    public void leftButtonDatePanelAction() {
        // Moves the shared date back one month through DateUtil.addMonth, for example from a day
        // in March to one in February, then reloads that month.
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), -1));
        // Keeping selectDate in step stops initHeader from starting a second reload for the same
        // date.
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    /**
     * Обработка нажатия правой кнопки навигации по месяцам.
     */
    @Override
    public void rightButtonDatePanelAction() {
        // Same as the left button but one month forward, for example from March to April.
        HPModel.getInstance().setCurrentDate(DateUtil.addMonth(HPModel.getInstance().getCurrentDate(), 1));
        selectDate = HPModel.getInstance().getCurrentDate();
        refreshData();
    }

    /**
     * заполнение агрегатов данными.
     */
    @Override
    public void refreshData() {
        // Creates the calendar section lazily so the calls below always have a target.
        if (calendar == null) {
            initSections();
        }

        notifyDateUpdate(DateType.MonthYear);

        final Calendar cal = Calendar.getInstance();
        cal.setTime(HPModel.getInstance().getCurrentDate());

        // Calendar.MONTH is zero-based and is passed to updatePeriod as is; later code adds one
        // wherever DateUtil.initDate needs a month number.
        calendar.updatePeriod(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        // Year and month shown when the load starts; both background and UI-thread steps compare
        // them with the calendar to drop a stale result, for example month 3 while March is shown.
        final int year = calendar.getCurrentYear();
        final int month = calendar.getCurrentMonth() + 1;

        if (HPModel.getInstance().getCurrentDate() == null) {
            HPModel.getInstance().setCurrentDate(DateUtil.initDate(
                    calendar.getCurrentYear(),
                    calendar.getCurrentMonth() + 1,
                    calendar.getCurrentDay()
            ));
        }

        new HPAsyncTask((BaseActivity) getActivity(), false) {
            // Set only when the query throws; read on the UI thread to decide whether the refresh
            // flag may be cleared.
            private boolean loadFailed;

            @Override
            protected Object doInBackground(Object... params) {
                // Covers the first to the last day of the displayed month, for example the 1st to
                // the 30th of April if getLastDay returns 30.
                final Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(),
                        calendar.getCurrentMonth() + 1, 1);
                final Date dateTo = DateUtil.initDate(calendar.getCurrentYear(),
                        calendar.getCurrentMonth() + 1, calendar.getLastDay());

                List<MedicamentEntryE> medicamentsList = null;

                try {
                    // With the module unavailable the list stays null and no failure is recorded,
                    // so the counters end at zero and the refresh flag is still cleared.
                    if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
                        medicamentsList = MedicamentEntryEDao.getAllMedicamentEntries(dateFrom, dateTo,
                                false, false);
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    loadFailed = true;
                }

                // результат применяется, только если пользователь не переключил месяц во время загрузки
                if ((year == calendar.getCurrentYear()) && (month == calendar.getCurrentMonth() + 1)) {
                    // Clearing first keeps counts from a previous load from adding up with the new
                    // ones.
                    HPRuntimeModel.getInstance().clearCalendarStruct();


                    // lastDay holds the day index of the previous dated entry; for future days it
                    // lets only the first of consecutive same-day entries add a not-done mark, so
                    // entries on the 20th, 20th and 21st add one mark to index 19 and one to index
                    // 20.
                    int lastDay = -1;
                    int day = 0;
                    // The counters are reset whenever a result is applied, so a missing list
                    // leaves them at zero.
                    doneMedicaments = 0;
                    undoneMedicaments = 0;
                    allMedicamentsCount = 0;
                    medicamentsCountForMonth = 0;
                    if ( medicamentsList != null) {

                        for (final MedicamentEntryE medicaEntryE : medicamentsList) {
                            if (medicaEntryE.getDate() != null) {
                                medicamentsCountForMonth++;
                                // Zero-based day index into the shared calendar data, so an entry
                                // on the 5th lands at index 4.
                                day = medicaEntryE.getDate().getDate() - 1;

                                // Entries before today's date, as built by DateUtil.initDate,
                                // update both the totals and the per-day counts.
                                if (medicaEntryE.getDate().before(DateUtil.initDate(new Date()))) {
                                    if (medicaEntryE.getExecuted()) {
                                        doneMedicaments++;
                                        HPRuntimeModel.getInstance().getCalendarData()[day].incDoneMedicition();
                                    } else {
                                        undoneMedicaments++;
                                        HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                    }
                                } else if (medicaEntryE.getDate().equals(DateUtil.initDate(new Date()))) {
                                    if (medicaEntryE.getExecuted()) {
                                        HPRuntimeModel.getInstance().getCalendarData()[day].incDoneMedicition();
                                    } else {
                                        HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                    }
                                } else if (lastDay != day) {
                                    HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                } else {
                                    if (lastDay != day) {
                                        HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                    } else {
                                        if (lastDay != day) {
                                            HPRuntimeModel.getInstance().getCalendarData()[day].incNotDoneMedicition();
                                        }
                                    }
                                }

                                // Updated after every dated entry whatever branch ran, so the
                                // comparison always looks at the entry just before.
                                lastDay = day;
                            }
                        }
                    }
                }

                // The task returns nothing; its results live in the fields and the shared calendar
                // data.
                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                super.onPostExecute(result);

                // This repeats the month check on the UI thread. The refresh flag is cleared only
                // when the result is actually shown and the query succeeded, so a discarded or
                // failed load leaves it set.
                if ((year == calendar.getCurrentYear()) && (month == calendar.getCurrentMonth() + 1)) {
                    // Redraws from the shared calendar data before the widgets read the new
                    // totals.
                    invalidateCalendar();
                    initProgressData();

                    if (!loadFailed) {
                        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(false);
                    }
                }
            }

        }.execute();
    }


    /**
     * настройка виджетов прогресса.
     */
    @Override
    protected void initProgressData() {

        // Example: 6 done and 2 undone give a maximum of 8 for both bars.
        allMedicamentsCount = doneMedicaments + undoneMedicaments;

        doneProgress.setMaxValue(allMedicamentsCount);
        doneProgress.setProgress(doneMedicaments);
        doneProgress.setCountText(String.valueOf(doneMedicaments));

        undoneProgress.setMaxValue(allMedicamentsCount);
        undoneProgress.setProgress(undoneMedicaments);
        undoneProgress.setCountText(String.valueOf(undoneMedicaments));

        initStatus();
    }

    /**
     * инициализация стутуса
     */
    private void initStatus() {
        // Percent of past entries done picks the message: 0 gives med_1, up to 50 gives med_2, up
        // to 75 gives med_3, below 100 gives med_4, and 100 gives med_5; for example 6 of 8 is 75
        // and gives med_3.
        if (allMedicamentsCount > 0) {
            final double percent = ((double) doneMedicaments / (double) allMedicamentsCount) * 100;
            if (percent == 0) {
                status.setText(R.string.cal_title_med_1);
            } else {
                if (percent > 0 && percent <= 50) {
                    status.setText(R.string.cal_title_med_2);
                } else {
                    if (percent > 50 && percent <= 75) {
                        status.setText(R.string.cal_title_med_3);
                    } else {
                        if (percent > 75 && percent < 100) {
                            status.setText(R.string.cal_title_med_4);
                        } else {
                            status.setText(R.string.cal_title_med_5);
                        }
                    }
                }
            }
            doneProgress.setVisibility(View.VISIBLE);
            undoneProgress.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            // Without past entries the message depends on the month: the current month with no
            // entries at all, a shared date after today, or any other case.
            if (medicamentsCountForMonth == 0 &&
                    DateUtil.initDate(new Date()).getMonth() == HPModel.getInstance().getCurrentDate().getMonth() &&
                    DateUtil.initDate(new Date()).getYear() == HPModel.getInstance().getCurrentDate().getYear()) {
                status.setText(R.string.cal_title_med_no_month);
            } else {
                if (medicamentsCountForMonth >= 0 &&
                        HPModel.getInstance().getCurrentDate().getTime() > DateUtil.initDate(new Date()).getTime()) {
                    status.setText(R.string.cal_title_med_next_mont);
                } else {
                    status.setText(R.string.cal_title_med_no);
                }
            }

            // Progress widgets and subtitle are hidden whenever there is no past entry to show.
            doneProgress.setVisibility(View.GONE);
            undoneProgress.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        }

        setSubTitleText(R.string.cal_title_med);
    }

    /**
     * инициализация календаря.
     */
    @Override
    protected void initSections() {
        // The section gets three callbacks: the first handles a picked date, the one after the two
        // nulls reloads the data, and the last records the shared date in selectDate.
        calendar = new CalendarSection(getActivity(), new SCallback() {
            @Override
            public void run(Object value) {
                final Date date = (Date) value;
                if (date != null) {
                    // The stored date is rebuilt from the calendar's own year, month and day; the
                    // callback value is only checked for null.
                    HPModel.getInstance().setCurrentDate(DateUtil.initDate(
                            calendar.getCurrentYear(),
                            calendar.getCurrentMonth() + 1,
                            calendar.getCurrentDay()
                    ));

                    // The module switch is posted through the application handler with a 100 ms
                    // delay, and only when the main activity has a tab fragment.
                    if (((MainActivity) getBaseActivity()).getTabFragment() != null) {
                        HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getBaseActivity()).getTabFragment()
                                        .selectModule(Constants.MODULE_MEDICATIONS);
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        }, null, null, new SCallback() {

            @Override
            public void run(Object value) {
                refreshData();
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        }, new SCallback() {
            @Override
            public void run(Object value) {
                selectDate = HPModel.getInstance().getCurrentDate();
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        }, CalendarType.MEDICAMENT);

        // Points the new section at the shared current date.
        calendar.updatePeriod(HPModel.getInstance().getCurrentDate());
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only when the main activity has a tab fragment, since the module
        // switch afterwards needs it.
        if (((MainActivity) getBaseActivity()).getTabFragment() != null) {
            // работа с медикаментами.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // добавление курса приема медикаментов.
                    case R_CODE_MEDICATION:
                        // Entries prepared in the runtime model by the metadata flow; if the list
                        // is null, the result is ignored.
                        final List<MedicamentEntryE> medicamentEntryList = HPRuntimeModel
                                .getInstance().getMedicamentEntryList();
                        if (medicamentEntryList != null) {
                            new HPAsyncTask (getBaseActivity(), true) {
                                private boolean creationFailed;

                                @Override
                                protected Object doInBackground(final Object... params) {
                                    try {
                                        // The shared selection is cleared only when creation
                                        // reports success. Exceptions are logged, and the
                                        // module switch below is skipped when one occurs.
                                        if (HPController.createMedicationEntry(medicamentEntryList, HPModel
                                                .getInstance().getCurrentDate())) {
                                            removeLinks();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception during creation lands here and stops the
                                        // module switch in onPostExecute.
                                        creationFailed = true;
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(final Object value) {
                                    // After a failed creation the tab stays where it is.
                                    if (creationFailed) {
                                        return;
                                    }
                                    ((MainActivity) getBaseActivity()).getTabFragment()
                                            .selectModule(Constants.MODULE_MEDICATIONS);
                                }
                            }.execute();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * удаление ссылок после добавления данных.
     */
    private void removeLinks() {
        // Clears the four shared medication selections so a later add starts from nothing.
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
        HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
        HPRuntimeModel.getInstance().setMedicamentEntryList(null);
    }

    /**
     * колбек медикаментов.
     */
    @Override
    public boolean checkCallback (CallbackEnum ce) {
        // Only the MEDICATION callback is accepted; every other value returns false.
        boolean result = false;

        switch (ce) {
            case MEDICATION:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_CALENDAR_MEDICAMENT;
    }

    @Override
    public void menuMedCallback(final int menuItemId) {
        // Menu item 0 starts a data sync; other items do nothing.
        switch (menuItemId) {
            case 0:
                updateData();
                break;

            default:
                    break;
        }
    }

    /**
     * обновление данных о медикаментах.
     */
    public void updateData() {
        // Same month range as refreshData, built from the calendar's displayed month.
        final Date dateFrom = DateUtil.initDate(calendar.getCurrentYear(),
                calendar.getCurrentMonth() + 1, 1);
        final Date dateTo = DateUtil.initDate(calendar.getCurrentYear(),
                calendar.getCurrentMonth() + 1, calendar.getLastDay());
        // Does nothing offline. Online, a sync job for the month is queued only when the module is
        // available, but the calendar refresh flag is set either way, so the next initHeader
        // reloads; no reload starts here.
        if (HPModel.getInstance().getIsOnlineMode()) {
            if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(
                        DateUtil.initDate(dateFrom), DateUtil.initDate(dateTo)), Priority.LOW);
            }
            HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        }
    }

    @Override
    public void addAction() {
        // The metadata list item is set in the runtime model before the activity starts; its
        // result comes back through onActivityResult with R_CODE_MEDICATION.
        HPRuntimeModel.getInstance().setMetadataListItem(new MedicamentMetadataListItem());
        final Intent metadataIntent = new Intent(getActivity(), MetadataListActivity.class);
        startActivityForResult(metadataIntent, R_CODE_MEDICATION);
    }
}
