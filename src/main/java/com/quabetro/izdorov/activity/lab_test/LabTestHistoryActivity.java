/*
 * Shows the signed-in user's lab test results as a list with three date columns. The list holds
 * analyses grouped under localized group-type header rows. Loading runs in an HPAsyncTask.
 * initDate reads the distinct sorted test dates into HPRuntimeModel, refreshData builds the rows,
 * and initDates fills the columns; every view change is posted to the application handler. The
 * arrows page through the dates three at a time, using the shared dateIndex and lastClickedButton.
 * The menu either picks a group type in a wheel dialog, which rebuilds the rows from cached data,
 * or queues a sync job whose callback reloads everything from the database. On back, the type and
 * date selection that were in HPRuntimeModel when the screen opened are put back.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.LabTestHistoryAdapter;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.LabAnalysisData;
import com.quabetro.izdorov.model.other.wheel.WheelDataLabTestUsed;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Screen that lets the user browse recorded lab analyses by date, filter them by group type, and
 * start adding a new test.
 */
public class LabTestHistoryActivity extends BaseMenuActivity {

    private ListView listView;

    /**
     * noData and content are shown in turn depending on whether any rows were built; listTitle is
     * shown only when no type filter is active.
     */
    private LinearLayout noData, content, listTitle;
    private ImageView leftArrow, rightArrow;
    private TextView firstDate, secondDate, thirdDate, typeTitle, selectType;

    /**
     * selectDate is the date to restore on back; first, second and third are the dates in the
     * three columns, newest on the left, and null when a column has no date.
     */
    private Date selectDate, first, second, third;

    /**
     * Distinct analyses the user has results for, sorted by localized type name and then by order;
     * refreshData rebuilds rows from it.
     */
    private List<LabAnalysisE> labAnalysisList;
    private Set<LabAnalysisE> labAnalysisSet;
    /**
     * Backing list of the adapter; it is only cleared and refilled inside a handler post, never
     * from the background task.
     */
    private List<LabAnalysisData> labAnalisysDataList;
    /**
     * Cache of the user's results; null means the next refreshData reloads everything from the
     * database.
     */
    private List<UserLabAnalysisE> userLabAnalysisList;
    /**
     * Localized group types keyed by group type id, and localized analyses keyed by analysis id,
     * both filled while loading.
     */
    private Map<Long, LabAnalysisGroupTypeLocE> locGroupTypeMap;
    private Map<Long, LabAnalysisLocE> locAnalysisMap;

    /**
     * Group type selected when the screen was created, put back into HPRuntimeModel by
     * onBackPressed.
     */
    private LabAnalysisGroupTypeLocE locGroupType;

    /**
     * Request code for the add screen, checked in onActivityResult.
     */
    private final static int _ADD = 1;

    /**
     * Index into the runtime date list that getDate moves one step per call; after a back fill it
     * sits on the oldest shown date, after a forward fill on the newest.
     */
    private int dateIndex;
    private final int forward = 1, back = -1;

    private LabTestHistoryAdapter labHistoryAdapter;
    /**
     * Direction of the last arrow press (forward, back, or 0 for none), used by initDateIndex to
     * move dateIndex across the current window when the direction changes.
     */
    private int lastClickedButton = 0;

    private DialogFragment dialogGroupType;
    private SCallback dialogCallback, updateUI;

    /**
     * -100 marks that the yellow-zone preference has not been read yet, so the first onResume only
     * records it.
     */
    private float yellow = -100;

    /**
     * Set after a test was added, so the result returned on back is RESULT_OK.
     */
    private boolean isCreateNewLabTest = false;

    private boolean isSelectDateSaved = false;

    private DateFormat mDateFormat;

    /**
     * The collections are created here, before onCreate, because the adapter is built over
     * labAnalisysDataList and the loaders fill the others.
     */
    public LabTestHistoryActivity() {
        labAnalysisList = new ArrayList<>();
        labAnalysisSet = new TreeSet<>();
        labAnalisysDataList = new ArrayList<>();
        locGroupTypeMap = new TreeMap<>();
        locAnalysisMap = new TreeMap<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. This method then reads listView and
        // dialogCallback, which only initComponents and initListeners assign, so these must be
        // filled by the time super.onCreate returns.
        setContentView(R.layout.screen_lab_test_history);
        super.onCreate(savedInstanceState);
        // When the application has been terminated, nothing is logged or loaded.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return;
        }
        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_history));
        initTitle(R.string.activity_title_lab_test_history);
        dialogGroupType = new MWheelDialogFragment();
        ((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, new WheelDataLabTestUsed());

        mDateFormat = android.text.format.DateFormat.getDateFormat(this);
        locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();

        // The adapter shares labAnalisysDataList, so refreshData only has to refill that list and
        // notify.
        labHistoryAdapter = new LabTestHistoryAdapter(this,
                R.layout.section_lab_test_history_item, labAnalisysDataList);
        listView.setAdapter(labHistoryAdapter);

        initLabTestHistoryData();
    }


    private void initLabTestHistoryData() {

        // initDate must run before initDates so that the runtime date list exists when dateIndex
        // is taken from its size. Setting dateIndex to the size makes initDates(back) start one
        // past the newest date.
        new HPAsyncTask(this) {

            @Override
            protected Object doInBackground(Object... params) {
                lastClickedButton = 0;
                initDate();
                refreshData();
                initTitleType();
                if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
                    dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
                }
                initDates(back);
                return null;
            }
        }.execute();
    }

    /**
     * Fills the three columns by calling getDate three times in a row. Moving back fills first,
     * second, third from newer to older; moving forward fills third, second, first from older to
     * newer, so first always holds the newest date. For example, with five dates and dateIndex 5,
     * a back fill gives indexes 4, 3 and 2 and leaves dateIndex at 2.
     */
    private void initDates(int index) {
        if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
            if (index < 0) {
                first = getDate(dateIndex, index);
                second = getDate(dateIndex, index);
                third = getDate(dateIndex, index);
            } else {
                third = getDate(dateIndex, index);
                second = getDate(dateIndex, index);
                first = getDate(dateIndex, index);
            }
            labHistoryAdapter.setDates(first, second, third);


            // View work is posted to the handler because this method also runs inside the
            // background task.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {

                    // The right arrow pages to older dates and is hidden when dateIndex is already
                    // at index 0. The left arrow pages to newer dates and shows only while size -
                    // 3 > dateIndex. With five dates and dateIndex 2 that is 2 > 2, so it stays
                    // hidden.
                    rightArrow.setVisibility(dateIndex <= 0 ? View.INVISIBLE : View.VISIBLE);
                    leftArrow.setVisibility(HPRuntimeModel.getInstance().getLabAnalysisDates().size()
                            - 3 > dateIndex ? View.VISIBLE : View.INVISIBLE);

                    // A column without a date is formatted with today's date but hidden, so the
                    // text never shows.
                    Date newDate = new Date();

                    firstDate.setText(initDateFormat(first, newDate));
                    firstDate.setVisibility(first != null ? View.VISIBLE
                            : View.INVISIBLE);

                    secondDate.setText(initDateFormat(second, newDate));
                    secondDate.setVisibility(second != null ? View.VISIBLE
                            : View.INVISIBLE);

                    thirdDate.setText(initDateFormat(third, newDate));
                    thirdDate.setVisibility(third == null ? View.INVISIBLE
                            : View.VISIBLE);

                    labHistoryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Formats with the device's short date pattern and replaces one slash with a space to split
     * the year from the rest. A year-first value is split at its first slash, any other value at
     * its last slash. Text with no slash gives -1 and is returned unchanged.
     */
    private String initDateFormat(Date date, Date newDate) {
        String dateStr = mDateFormat.format(date == null ? newDate : date);

        int position = 0;
        if (dateStr.matches("\\d{4}/\\d{2}/\\d{2}"))
            position = dateStr.indexOf("/");
        else
            position = dateStr.lastIndexOf("/");

        if (position > 0 && position + 1 <= dateStr.length()) {
            dateStr = dateStr.substring(0, position) + " "
                    + dateStr.substring(position + 1);
        }

        return dateStr;
    }


    /**
     * Reads the user's test dates, only for the selected group type if one is set. Passing them
     * through a TreeSet drops duplicates and sorts them ascending.
     */
    private void initDate() {

        List<Date> dates = null;
        try {
            if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
                dates = new ArrayList<>(new TreeSet<>(
                        UserLabAnalysisEDao.getAllDatesByTypeAndUser(HPRuntimeModel
                                .getInstance().getSelectLabAnalysisTypeLoc().getAnalysisGroupType())));
            } else {
                dates = new ArrayList<>(new TreeSet<>(
                        UserLabAnalysisEDao.getAllDatesByUser()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On an SQL error or with no dates, an empty list is stored. Callers therefore always find
        // a non-null list after this method.
        if (dates != null && dates.size() > 0) {
            HPRuntimeModel.getInstance().setLabAnalysisDates(dates);
            // The previous selected date is captured only once per load cycle, before it is
            // overwritten with the newest date; onActivityResult clears the flag to capture again.
            if (!isSelectDateSaved) {
                selectDate = HPRuntimeModel.getInstance().getSelectLabAnalysisDate();
                isSelectDateSaved = true;
            }
            HPRuntimeModel.getInstance().setSelectLabAnalysisDate(dates.get(dates.size() - 1));
        } else {
            HPRuntimeModel.getInstance().setLabAnalysisDates(new ArrayList<Date>());
        }
    }

    /**
     * Moves dateIndex by value (+1 or -1) and returns the date there. When the step would go below
     * 0, or dateIndex already exceeds the list size, it returns null and dateIndex stays put.
     */
    private Date getDate(int index, int value) {
        Date date;
        if ((dateIndex + value < 0)
                || (dateIndex > HPRuntimeModel.getInstance().getLabAnalysisDates()
                .size())) {
            date = null;
        } else {
            dateIndex += value;
            date = HPRuntimeModel.getInstance().getLabAnalysisDates()
                    .get(dateIndex);
        }
        return date;
    }

    @Override
    public void initComponents() {
        listView = (ListView) findViewById(R.id.list);
        listTitle = (LinearLayout) findViewById(R.id.list_title);
        noData = (LinearLayout) findViewById(R.id.no_data);
        content = (LinearLayout) findViewById(R.id.content);
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        firstDate = (TextView) findViewById(R.id.first_date);
        secondDate = (TextView) findViewById(R.id.second_date);
        thirdDate = (TextView) findViewById(R.id.third_date);
        typeTitle = (TextView) findViewById(R.id.type_title);
        selectType = (TextView) findViewById(R.id.select_type);
    }


    /**
     * Before paging in the opposite direction, dateIndex is moved across the current window so the
     * next fill starts beyond it. After a forward fill, dateIndex is on first's index; going back
     * subtracts one for each non-null first and second to reach third's index. If a back fill left
     * third null, dateIndex stays on second's, and a forward switch adds just 1.
     */
    private void initDateIndex(int value) {
        switch (value) {
            case back:
                if (lastClickedButton == forward) {
                    if (first != null)
                        dateIndex--;
                    if (second != null)
                        dateIndex--;
                }
                break;
            case forward:
                if (lastClickedButton == back) {
                    if (third != null)
                        dateIndex++;
                    if (second != null)
                        dateIndex++;
                }
                break;
        }
    }

    @Override
    public void initListeners() {
        // Runs after a group type is picked in the wheel dialog; the chosen value itself is not
        // read, the selection is taken from HPRuntimeModel. userLabAnalysisList is still set here,
        // so refreshData rebuilds rows from the cached analyses without querying.
        dialogCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                new HPAsyncTask(LabTestHistoryActivity.this) {

                    @Override
                    protected Object doInBackground(Object... params) {
                        // Nothing is reloaded while the session is interrupted.
                        if (!HPModel.getInstance().getIsInterruptSession()) {
                            lastClickedButton = 0;
                            refreshData();
                            initDate();
                            if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
                                dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
                            }
                            initDates(back);
                            initTitleType();
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        // Full reload used after a sync or an add. Clearing the result cache and analysis list
        // makes refreshData query the database again.
        updateUI = new SCallback() {
            @Override
            public void run(Object value) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        userLabAnalysisList = null;
                        labAnalysisList.clear();
                        initLabTestHistoryData();
                    }
                });
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        };

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow shows newer dates. initDateIndex first corrects dateIndex if the
                // last press was the right arrow, then a forward fill takes the next three newer
                // dates.
                initDateIndex(forward);
                if (dateIndex > 0)
                    rightArrow.setVisibility(View.VISIBLE);
                initDates(forward);
                lastClickedButton = forward;
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow shows older dates, mirroring the left arrow with the back
                // direction.
                initDateIndex(back);
                if (dateIndex < HPRuntimeModel.getInstance().getLabAnalysisDates()
                        .size() - 4)
                    leftArrow.setVisibility(View.VISIBLE);
                initDates(back);
                lastClickedButton = back;
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The sticky type title follows the first visible row. totalItemCount > 0 keeps
                // get from running on an empty list.
                if (totalItemCount > 0 && labAnalisysDataList.get(firstVisibleItem) != null && labAnalisysDataList.get(firstVisibleItem).getTypeName() != null) {
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            typeTitle.setText(labAnalisysDataList.get(firstVisibleItem).getTypeName());
                        }
                    });
                }
            }
        });
    }


    @Override
    public void refreshData() {
        super.refreshData();
        final List<LabAnalysisData> dataList = new ArrayList<>();
        // labAnalysisSet is emptied on every call, but labAnalysisList is only appended to when
        // the cache is reloaded, so callers that reload must clear the list themselves, as
        // updateUI does.
        labAnalysisSet.clear();
        try {
            if (userLabAnalysisList == null) {
                userLabAnalysisList = UserLabAnalysisEDao.getAllUserLAByUser();

                for (UserLabAnalysisE userLabItem : userLabAnalysisList) {

                    try {
                        if (userLabItem.getAnalysis() != null)
                            LabAnalysisEDao.refreshWithoutSubCollections(userLabItem.getAnalysis());
                        // An analysis the user has several results for is kept once in the
                        // TreeSet, using the set's ordering.
                        labAnalysisSet.add(userLabItem.getAnalysis());

                        if (userLabItem.getAnalysis().getGroupType() != null)
                            LabAnalysisGroupTypeEDao.refreshWithoutSubCollections(userLabItem.getAnalysis().getGroupType());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                labAnalysisList.addAll(labAnalysisSet);

                List<LabAnalysisGroupTypeE> groupTypeList = getGroupTypeList(labAnalysisList);
                initLocalizedGroupTypeMap(groupTypeList);
                initLocalizedAnalysisMap(labAnalysisList);
                sortCollection();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Without a filter, a placeholder type with uId -1 is used, so the first analysis always
        // differs from it and opens the first header.
        LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
        if (locGroupType == null) {
            locGroupType = new LabAnalysisGroupTypeLocE();
            locGroupType.setuId(-1L);
        }

        long id = 0;
        if (labAnalysisList != null) {
            for (LabAnalysisE item : labAnalysisList) {
                LabAnalysisData data = new LabAnalysisData();


                // With a type filter, analyses of other group types are skipped. A single header
                // is added before the first matching analysis, while dataList is still empty.
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {

                    if ((dataList.size() == 0) &&
                            (item.getGroupType().getGroupTypeId().equals(locGroupType.getuId()))) {

                        LabAnalysisData _data = new LabAnalysisData();

                        if(locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId()))
                            _data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());

                        _data.setId(id);
                        dataList.add(_data);
                        id++;
                    } else if (!(item.getGroupType().getGroupTypeId().equals(locGroupType.getuId()))) {
                        continue;
                    }
                } else if (!(item.getGroupType().getGroupTypeId().equals(locGroupType.getuId()))) {

                    LabAnalysisData _data = new LabAnalysisData();
                    if(locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId()))
                        _data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());

                    _data.setId(id);
                    dataList.add(_data);

                    locGroupType = locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
                    id++;
                }


                // Collects this analysis's results by date, in ascending order. If two results
                // share a date, the later one in the list replaces the earlier.
                Map<Date, UserLabAnalysisE> userMap = new TreeMap<>();
                if (userLabAnalysisList != null) {
                    for (UserLabAnalysisE userItem : userLabAnalysisList) {
                        if (userItem.getAnalysis().getAnalysisId().equals(item.getAnalysisId()))
                            userMap.put(userItem.getDate(), userItem);
                    }
                }

                // Ids run across headers and analysis rows alike, so each row in the list has a
                // distinct id.
                data.setId(id);
                if(locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId()))
                    data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());
                data.setLabAnalysisLoc(locAnalysisMap.get(item.getAnalysisId()));
                data.setUserLabAnalysis(userMap);

                dataList.add(data);
                id++;
            }
        }

        // The shared list is replaced on the UI thread, because the adapter reads it there and
        // this method runs in the background task.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                labAnalisysDataList.clear();
                labAnalisysDataList.addAll(dataList);
                if (labAnalisysDataList != null && labAnalisysDataList.size() > 0) {
                    noData.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                }
                labHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns one group type per analysis, in list order, with repeats, as the argument for the
     * localized lookup.
     */
    private List<LabAnalysisGroupTypeE> getGroupTypeList(List<LabAnalysisE> labAnalysisList) {
        List<LabAnalysisGroupTypeE> groupTypeList = new ArrayList<>();
        for (LabAnalysisE item : labAnalysisList) {
            groupTypeList.add(item.getGroupType());
        }
        return groupTypeList;
    }

    /**
     * Loads the localized group types for the current locale and keys them by uId. The sorting and
     * header code looks up each analysis's group type id in this map.
     */
    private void initLocalizedGroupTypeMap(List<LabAnalysisGroupTypeE> list) {

        try {

            List<LabAnalysisGroupTypeLocE> locGroupTypeList =
                    (ArrayList<LabAnalysisGroupTypeLocE>) LabAnalysisGroupTypeLocEDao.getItemsByGroupTypeList(list,
                            HPModel.getInstance().getLocaleType());
            if (locGroupTypeList != null) {
                for (LabAnalysisGroupTypeLocE item : locGroupTypeList) {
                    locGroupTypeMap.put(item.getuId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the localized analyses for the current locale, wraps each name for display, and keys
     * them by uId. Rows look them up by analysis id.
     */
    private void initLocalizedAnalysisMap(List<LabAnalysisE> list) {
        try {
            List<LabAnalysisLocE> locAnalysisList = (ArrayList<LabAnalysisLocE>) LabAnalysisLocEDao
                    .getItemsByAnalysisList(list, HPModel.getInstance()
                            .getLocaleType());

            if (locAnalysisList != null) {
                for (LabAnalysisLocE item : locAnalysisList) {
                    initLabAnalysisName(item);
                    locAnalysisMap.put(item.getuId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Breaks a long analysis name into hyphenated rows of a fixed symbol count.
    private void initLabAnalysisName(LabAnalysisLocE locLabAnalysis) {
        // The row width N comes from a resource. Each full row holds N - 2 characters plus a
        // hyphen. For example, with N = 10 a 25-character name becomes rows of 8, 8 and 9
        // characters. The loop keeps cutting until the rest fits in N, and the last row is then
        // appended whole. Names of N characters or fewer are left as they are.
        String name = locLabAnalysis.getName().trim();

        float countOfSimbolsInOneRow = getResources().getInteger(R.integer.lab_test_history_symbols_count);
        String newName = "";
        int i = 0;
        ++i;

        if (name.length() > countOfSimbolsInOneRow) {
            newName += name.substring(0, (int) countOfSimbolsInOneRow - 2).trim();

            while (!(name.length() - i * (countOfSimbolsInOneRow - 2) <= countOfSimbolsInOneRow)) {
                newName += "-\n" + name.substring((int) (countOfSimbolsInOneRow - 2) * i,
                        (int) (countOfSimbolsInOneRow - 2) * (i + 1) <= name.length() ?
                                (int) (countOfSimbolsInOneRow - 2) * (i + 1) : name.length());

                i++;
            }
            newName += "-\n" + name.substring((int) (countOfSimbolsInOneRow - 2) * i,
                    (name.length()));
        } else {
            newName += name;
        }

        locLabAnalysis.setName(newName);
    }

    /**
     * The type-name sort runs first, and then a pass that orders by getOrder within the same type
     * name.
     */
    private void sortCollection() {
        sortCollectionByType();
        sortCollectionByOrder();
    }

    private void sortCollectionByType() {

        Comparator<Object> comparator = new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof LabAnalysisE && rhs instanceof LabAnalysisE) {
                    // Orders analyses by the localized name of their group type. Every analysis's
                    // group type id must therefore have an entry in locGroupTypeMap, since the
                    // lookup result is dereferenced.
                    return locGroupTypeMap.get(((LabAnalysisE) lhs).getGroupType().getGroupTypeId()).getName()
                            .compareTo(locGroupTypeMap.get(((LabAnalysisE) rhs).getGroupType().getGroupTypeId()).getName());
                } else {
                    return 0;
                }
            }
        };

        Collections.sort(labAnalysisList, comparator);
    }

    private void sortCollectionByOrder() {

        Comparator<Object> comparator = new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof LabAnalysisE && rhs instanceof LabAnalysisE) {
                    // Analyses with equal type names are compared by getOrder; any other pair
                    // compares as 0.
                    if (locGroupTypeMap.get(((LabAnalysisE) lhs).getGroupType().getGroupTypeId()).getName()
                            .equals(locGroupTypeMap.get(((LabAnalysisE) rhs).getGroupType().getGroupTypeId()).getName())) {

                        return ((LabAnalysisE) lhs).getOrder().compareTo(((LabAnalysisE) rhs).getOrder());

                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        };

        Collections.sort(labAnalysisList, comparator);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == _ADD) {
            // The add screen selected the date of the new test; the reload keeps that one for
            // onBackPressed instead of the date saved on opening.
            isSelectDateSaved = false;
            updateUI.run(null);
            // Set after updateUI is started, so the next back press reports RESULT_OK to the
            // caller.
            isCreateNewLabTest = true;
        }
    }

    /**
     * Shows the selected type's name, or the all-tests label with the column title row visible
     * when no filter is set. This is posted because it is called from the background task.
     */
    private void initTitleType() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
                if (locGroupType != null){
                    selectType.setText(locGroupType.getName());
                    listTitle.setVisibility(View.GONE);
                } else {
                    selectType.setText(HPApplication.getInstance().getResources().getString(R.string.all_tests));
                    listTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Restores the type captured in onCreate and the date the first initDate (or the one
        // after an add) read before selecting the newest one. Filter and date changes made here
        // therefore do not outlast this screen.
        HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(locGroupType);
        HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selectDate);
        setResult(isCreateNewLabTest ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Queues a low-priority lab data sync and hands it updateUI as its callback.
     */
    private void updateData() {
        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI),
                Priority.LOW);
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_LAB_TEST_HISTORY;
    }

    /**
     * Menu item 0 opens the group-type wheel dialog and item 1 starts a data sync; the base class
     * handles the id first.
     */
    @Override
    public void menuActionCallback(int menuId) {
        super.menuActionCallback(menuId);
        switch (menuId) {
            case 0:
                dialogGroupType.show(getFragmentManager(),
                        "labtestGroupUsed");
                break;
            case 1:
                updateData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The yellow-zone threshold is read on every resume. The adapter is only updated and
        // redrawn when a value was read before and the stored one has changed since.
        float newYellow = HPController.getPreferenceFloat(Context.MODE_PRIVATE,Constants.KEY_YELLOW_ZONE);
        if (yellow != -100 && yellow != newYellow) {
            labHistoryAdapter.setYellowZone(newYellow);
            labHistoryAdapter.notifyDataSetChanged();
        }

        yellow = newYellow;
    }

    @Override
    public void addAction() {
        super.addAction();
        UserE user = null;

        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        // Adding a test requires a user record with birthdate and gender. Without them, a dialog
        // offers the profile screen, and the negative button just closes it.
        if (user == null || user.getBirthdate() == null || user.getGender() == null) {

            DialogUtils.createAlertDialog(this, R.string.lab_test_dialog_title,
                    R.string.lab_test_dialog_text, R.string.lab_test_dialog_positive_btn, R.string.lab_test_dialog_negative_btn,
                    new Runnable() {
                        @Override
                        public void run() {

                            Intent profileIntent = new Intent(LabTestHistoryActivity.this, SettingsProfileActivity.class);
                            startActivity(profileIntent);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

        } else {

            Intent addIntent = new Intent(this,
                    LabTestAddOrEditActivity.class);
            // Edit mode is cleared in the shared runtime model before the add screen starts, so
            // that screen opens for a new test; its OK result comes back as _ADD.
            HPRuntimeModel.getInstance().setTestIsEditMode(false);
            startActivityForResult(addIntent, _ADD);

        }
    }
}
