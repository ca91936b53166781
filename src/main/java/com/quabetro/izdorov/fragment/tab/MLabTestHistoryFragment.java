/*
 * Shows the current user's lab test results as a list of analyses grouped under localized
 * group-type headers, with values laid out against a window of three result dates that the arrow
 * buttons slide through. Loading runs in background tasks: initHeader checks whether any records
 * exist, then initLabTestHistoryData stores the sorted distinct dates in HPRuntimeModel, builds
 * rows in refreshData and opens the window at the newest dates through initDates. Rows are built
 * in a local list and swapped into the adapter's list on the application handler, as are the view
 * updates in initDates and initTitleType. The selected group type and the date list live in
 * HPRuntimeModel and are shared with the wheel dialog, while dateIndex and lastClickedButton carry
 * the window position and the last direction between clicks.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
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
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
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
 * Fills the MBaseFragment hooks for header, menu, add and sync actions, and reacts to the add
 * screen's result.
 */
public class MLabTestHistoryFragment extends MBaseFragment {

    /**
     * Request code for the add screen; a RESULT_OK return with it sets the refresh flags and
     * reloads through initHeader.
     */
    private static final int R_CODE_ADD = 1;

    private DateFormat mDateFormat;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Null means the records have not been loaded yet. refreshData queries the database only while
     * this is null, and initHeader sets it back to null to force a reload.
     */
    private List<UserLabAnalysisE> userLabAnalysisList;
    /**
     * Distinct analyses from the user's records, sorted by localized group name and then by order,
     * one data row each. It is only added to while userLabAnalysisList is being loaded, so
     * initHeader clears it before a reload.
     */
    private List<LabAnalysisE> labAnalysisList = new ArrayList<>();
    /**
     * Removes analyses repeated across records before they are copied into labAnalysisList; as a
     * TreeSet it orders them by the natural ordering of LabAnalysisE.
     */
    private Set<LabAnalysisE> labAnalysisSet = new TreeSet<>();
    /**
     * Cursor into the HPRuntimeModel date list. Every getDate step moves it, so after a window is
     * filled it rests on the last date taken: the oldest shown date after a back step, the newest
     * after a forward step.
     */
    private int dateIndex;
    private LabTestHistoryAdapter labHistoryAdapter;
    /**
     * Backing list given to the adapter; refreshData clears and refills it on the handler instead
     * of replacing it, and the scroll listener reads it too.
     */
    private List<LabAnalysisData> labAnalisysDataList = new ArrayList<>();

    /**
     * Step directions, also used as case labels in initDateIndex. The date list is ascending, so
     * back moves to older dates and forward to newer ones.
     */
    private final int forward = 1;
    private final int back = -1;
    /**
     * Direction of the last arrow step, or 0 right after a load; initDateIndex uses it to move
     * dateIndex across the window when the direction changes.
     */
    private int lastClickedButton = 0;

    /**
     * The three shown dates, newest in first and oldest in third; a slot is null when the list
     * runs out before it.
     */
    private Date first;
    private Date second;
    private Date third;

    private TextView firstDate;
    private TextView secondDate;
    private TextView thirdDate;

    /**
     * Localized group types keyed by the entity's uId, which the row and sort code match against
     * group type ids.
     */
    private Map<Long, LabAnalysisGroupTypeLocE> locGroupTypeMap = new TreeMap<>();
    /**
     * Localized analyses keyed by uId and looked up by analysis id; their names are already
     * wrapped by initLabAnalysisName.
     */
    private Map<Long, LabAnalysisLocE> locAnalysisMap = new TreeMap<>();

    private ListView listView;
    private LinearLayout listTitle;
    private LinearLayout labTestLayout;
    private LinearLayout labTestHistoryLayout;

    private TextView typeTitle;
    private SCallback dialogCallback;
    private DialogFragment dialogGroupType;
    private TextView selectType;
    private LinearLayout addButton;
    /**
     * Last yellow-zone preference read in onResume; -100 marks that none has been read yet.
     */
    private float yellow = -100f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // When the application reports it has been terminated, nothing is inflated and null is
        // returned.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {

            FlurryAgent.logEvent(getString(R.string.flurry_lab_test_history));
            view = inflater.inflate(R.layout.fr_m_lab_tests_history, container, false);

            initComponents(view);
            initListeners();

            // initListeners has to run before this, because the dialog is given dialogCallback,
            // which initListeners creates.
            dialogGroupType = new MWheelDialogFragment();
            ((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, new WheelDataLabTestUsed());

            mDateFormat = android.text.format.DateFormat.getDateFormat(getBaseActivity());
            // The adapter is given labAnalisysDataList, which refreshData later clears and refills
            // in place.
            labHistoryAdapter = new LabTestHistoryAdapter(getBaseActivity(), R.layout.section_lab_test_history_item, labAnalisysDataList);
            listView.setAdapter(labHistoryAdapter);
            initHeader();
        }
        return view;
    }

    @Override
    public void initHeader() {
        // Reloads only when HPRuntimeModel asks for a refresh or a previous load found no records;
        // otherwise only the menu and title are set and the shown rows stay.
        super.initHeader();
        Log.i("LabTestHistoryFragment", "init Header");
        updateMenu();
        getBaseActivity().initTitle(R.string.activity_title_lab_test_history);

        if (HPRuntimeModel.getInstance().isRefreshLabAnalysisHistory() ||
                (userLabAnalysisList != null && userLabAnalysisList.size() == 0)) {

            // Both the history view and the empty-state view stay hidden until the background
            // check decides which one to show.
            labTestLayout.setVisibility(View.GONE);
            labTestHistoryLayout.setVisibility(View.GONE);

            // Dropping the cached records and analyses makes refreshData query the database again.
            userLabAnalysisList = null;
            labAnalysisList.clear();

            new HPAsyncTask(getBaseActivity(), true) {
                @Override
                protected Object doInBackground(Object... params) {
                    Boolean res;
                    try {
                        // initLabTestHistoryData runs in the same background step, and only when
                        // records exist; a SQLException counts as no data, so the empty-state
                        // layout is shown.
                        res = UserLabAnalysisEDao.isContainsDataForUser(HPModel.getInstance().getUserId());
                        if (res) {
                            initLabTestHistoryData();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        res = false;
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    // True shows the history layout and false the empty-state layout; a null
                    // result leaves both hidden.
                    if (result != null) {
                        if ((Boolean) result) {
                            labTestHistoryLayout.setVisibility(View.VISIBLE);
                        } else {
                            labTestLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }.execute();

        }
    }

    private void initLabTestHistoryData() {
        // The order matters: initDate must fill the date list before dateIndex is set from its
        // size, and the first back step then fills the window with the three newest dates.
        // lastClickedButton is reset so no adjustment happens before the next arrow step.
        lastClickedButton = 0;
        initDate();
        refreshData();
        initTitleType();

        if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
            dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
        }

        initDates(back);

    }

    private void initDates(int count) {
        if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {

            // Each getDate call moves dateIndex by count, so the three calls take consecutive
            // dates. A back step fills first, second, third with descending indices, and a forward
            // step fills third, second, first with ascending ones, which keeps the newest date in
            // first. Example with eight dates and dateIndex 8: a back step gives first=7,
            // second=6, third=5 and leaves dateIndex at 5.
            if (count < 0) {
                first = getDate(dateIndex, count);
                second = getDate(dateIndex, count);
                third = getDate(dateIndex, count);
            } else {
                third = getDate(dateIndex, count);
                second = getDate(dateIndex, count);
                first = getDate(dateIndex, count);
            }

            labHistoryAdapter.setDates(first, second, third);

            // The view changes are posted to the handler because this method is also called from
            // background tasks.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The right arrow (older) hides at index 0. The left arrow (newer) shows only
                    // while dateIndex is below size minus 3: with eight dates, index 5 (the newest
                    // window) hides it and index 2 shows it.
                    rightArrow.setVisibility(dateIndex <= 0 ? View.INVISIBLE : View.VISIBLE);
                    leftArrow.setVisibility(HPRuntimeModel.getInstance()
                            .getLabAnalysisDates().size() - 3 > dateIndex ? View.VISIBLE : View.INVISIBLE);
                    // For a null slot today's date only fills the text; that view is made
                    // invisible anyway.
                    Date newDate = new Date();

                    firstDate.setText(initDateFormat(first, newDate));
                    firstDate.setVisibility(first != null ? View.VISIBLE : View.INVISIBLE);

                    secondDate.setText(initDateFormat(second, newDate));
                    secondDate.setVisibility(second != null ? View.VISIBLE : View.INVISIBLE);

                    thirdDate.setText(initDateFormat(third, newDate));
                    thirdDate.setVisibility(third != null ? View.VISIBLE : View.INVISIBLE);

                    labHistoryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private String initDateFormat(Date date, Date newDate) {
        // Replaces one slash of the locale date with a space. For text shaped exactly like
        // yyyy/MM/dd it replaces the first slash, giving yyyy MM/dd. For other text it replaces
        // the last one, so dd/MM/yyyy becomes dd/MM yyyy. Text with no slash, or with one only at
        // the start, is returned unchanged.
        String dateStr = mDateFormat.format(date == null ? newDate : date);
        int position;
        if (dateStr.matches("\\d{4}/\\d{2}/\\d{2}")) {
            position = dateStr.indexOf("/");
        } else {
            position = dateStr.lastIndexOf("/");
        }
        if (position > 0 && (position + 1 <= dateStr.length())) {
            dateStr = dateStr.substring(0, position) + " " + dateStr.substring(position + 1);
        }
        return dateStr;
    }

    private void initDate() {
        List<Date> dates = null;
        try {
            // With a group type selected, only dates of that type are read; otherwise all the
            // user's dates are read. The TreeSet removes duplicates and sorts the dates ascending,
            // oldest first.
            if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
                dates = new ArrayList<>(new TreeSet<>(UserLabAnalysisEDao.getAllDatesByTypeAndUser(
                        HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc().getAnalysisGroupType())));
            } else {
                dates = new ArrayList<>(new TreeSet<>(UserLabAnalysisEDao.getAllDatesByUser()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A failed query or an empty result stores an empty list, so after this call the runtime
        // date list is not null.
        if (dates != null && dates.size() > 0) {
            HPRuntimeModel.getInstance().setLabAnalysisDates(dates);
        } else {
            HPRuntimeModel.getInstance().setLabAnalysisDates(new ArrayList<Date>());
        }
    }

    private Date getDate(int index, int count) {
        Date date;
        // Steps dateIndex by count and returns the date there. When the step would go below zero,
        // it returns null and leaves dateIndex unchanged. Example: with two dates and dateIndex 2,
        // a back step fills indices 1 and 0, and the third slot gets null with dateIndex staying
        // at 0.
        if (dateIndex + count >= 0 && dateIndex <= HPRuntimeModel.getInstance().getLabAnalysisDates().size()) {
            dateIndex = dateIndex + count;
            date = HPRuntimeModel.getInstance().getLabAnalysisDates().get(dateIndex);
        } else {
            date = null;
        }
        return date;
    }

    private void initDateIndex(int count) {
        // On a change of direction, dateIndex is moved across the current window by one place per
        // non-null slot checked, so it lands on the opposite edge. Example: after a back step
        // showing indices 4, 3, 2 with dateIndex 2, a forward click adds 2 to reach 4, and the
        // forward step then takes 5, 6 and 7. Two steps in the same direction need no change.
        switch (count) {
            case back:
                if (lastClickedButton == forward) {
                    if (first != null) {
                        dateIndex--;
                    }
                    if (second != null) {
                        dateIndex--;
                    }
                }
                break;
            case forward:
                if (lastClickedButton == back) {
                    if (third != null) {
                        dateIndex++;
                    }
                    if (second != null) {
                        dateIndex++;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData() {

        // The refresh flag is cleared first. The database is read only while userLabAnalysisList
        // is null; later calls rebuild rows from the cached analyses, applying the group type
        // currently selected.
        HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(false);

        final List<LabAnalysisData> newDataList = new ArrayList<>();
        labAnalysisSet.clear();
        try {
            if (userLabAnalysisList == null) {
                userLabAnalysisList = UserLabAnalysisEDao.getAllUserLAByUser();

                // Each record's analysis and its group type are refreshed from the database so
                // their fields are filled before grouping and sorting. A SQLException skips the
                // remaining steps for that record only.
                for (UserLabAnalysisE userLabItem : userLabAnalysisList) {
                    try {
                        if (userLabItem.getAnalysis() != null) {
                            LabAnalysisEDao.refreshWithoutSubCollections(userLabItem.getAnalysis());
                        }
                        labAnalysisSet.add(userLabItem.getAnalysis());
                        if (userLabItem.getAnalysis().getGroupType() != null) {
                            LabAnalysisGroupTypeEDao.refreshWithoutSubCollections(userLabItem.getAnalysis().getGroupType());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                labAnalysisList.addAll(labAnalysisSet);

                // Localizations must be loaded before sortCollection, whose comparators look up
                // group names in locGroupTypeMap.
                List<LabAnalysisGroupTypeE> groupTypeList = getGroupTypeList(labAnalysisList);
                initLocalizedGroupTypeMap(groupTypeList);
                initLocalizedAnalysisMap(labAnalysisList);

                sortCollection();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
        // Without a selection, a placeholder with uId -1 stands in as the current group, so the
        // first analysis starts a header row unless its group id is -1.
        if (locGroupType == null) {
            locGroupType = new LabAnalysisGroupTypeLocE();
            locGroupType.setuId(-1L);
        }

        if (labAnalysisList != null) {

            long id = 0;
            for (LabAnalysisE item : labAnalysisList) {
                LabAnalysisData data = new LabAnalysisData();
                // With a group selected, only its analyses are kept and one header row goes before
                // the first of them. Without one, a header row is added whenever the group id
                // differs from the current group, and locGroupType then follows that group.
                // Example: analyses A1 and A2 of group G1 and B1 of G2 give rows header G1 (id 0),
                // A1 (1), A2 (2), header G2 (3), B1 (4).
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
                    if (newDataList.size() == 0 && item.getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
                        LabAnalysisData _data = new LabAnalysisData();
                        if (locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
                            _data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());
                        }
                        _data.setId(id);
                        newDataList.add(_data);
                        id++;
                    } else if (!item.getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
                        continue;
                    }
                } else {
                    if (!item.getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
                        LabAnalysisData _data = new LabAnalysisData();
                        if (locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
                            _data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());
                        }
                        _data.setId(id);
                        newDataList.add(_data);
                        locGroupType = locGroupTypeMap.get(item.getGroupType().getGroupTypeId());
                        id++;
                    }
                }

                // Collects this analysis's results keyed by date. The TreeMap keeps them in date
                // order, and a second result on the same date replaces the first.
                Map<Date, UserLabAnalysisE> userMap = new TreeMap<>();
                if (userLabAnalysisList != null) {
                    for (UserLabAnalysisE userItem : userLabAnalysisList) {
                        if (userItem.getAnalysis().getAnalysisId().equals(item.getAnalysisId())) {
                            userMap.put(userItem.getDate(), userItem);
                        }
                    }
                }

                data.setId(id);
                // Data rows carry the group name too, so the scroll listener can show the group of
                // whatever row is at the top.
                if (locGroupTypeMap.containsKey(item.getGroupType().getGroupTypeId())) {
                    data.setTypeName(locGroupTypeMap.get(item.getGroupType().getGroupTypeId()).getName());
                }
                data.setLabAnalysisLoc(locAnalysisMap.get(item.getAnalysisId()));
                data.setUserLabAnalysis(userMap);
                newDataList.add(data);
                id++;
            }
        }

        // The finished rows replace the adapter list in one posted step, so the list the adapter
        // and the scroll listener read changes only on the handler's thread.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                labAnalisysDataList.clear();
                labAnalisysDataList.addAll(newDataList);
                labHistoryAdapter.notifyDataSetChanged();
            }
        });
    }


    private List<LabAnalysisGroupTypeE> getGroupTypeList(List<LabAnalysisE> labAnalysisList) {
        // One entry per analysis, in list order, duplicates included.
        List<LabAnalysisGroupTypeE> groupTypeList = new ArrayList<>();
        for (LabAnalysisE item : labAnalysisList) {
            groupTypeList.add(item.getGroupType());
        }
        return groupTypeList;
    }

    private void initLocalizedGroupTypeMap(List<LabAnalysisGroupTypeE> list) {
        // Fills locGroupTypeMap with group-type localizations for the current locale; a put for an
        // existing uId replaces the older entry. A SQLException leaves the map as it was.
        try {
            @SuppressWarnings("unchecked")
            List<LabAnalysisGroupTypeLocE> locGroupTypeList = (ArrayList<LabAnalysisGroupTypeLocE>) LabAnalysisGroupTypeLocEDao.getItemsByGroupTypeList(list, HPModel.getInstance().getLocaleType());
            if (locGroupTypeList != null) {
                for (LabAnalysisGroupTypeLocE item : locGroupTypeList) {
                    locGroupTypeMap.put(item.getuId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initLocalizedAnalysisMap(List<LabAnalysisE> list) {
        // Works like the group-type map, but wraps each analysis name before storing it.
        try {
            @SuppressWarnings("unchecked")
            List<LabAnalysisLocE> locAnalysisList = (ArrayList<LabAnalysisLocE>) LabAnalysisLocEDao.getItemsByAnalysisList(list, HPModel.getInstance().getLocaleType());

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

    private void initLabAnalysisName(LabAnalysisLocE locLabAnalysis) {
        // Breaks a long name into lines of n-2 characters joined by "-\n", where n is the
        // symbols-per-row integer resource; the last piece holds up to n characters. Names no
        // longer than n are only trimmed. Example with n=10 and a 25-character name: pieces 0-8
        // and 8-16, then 16-25 because only 9 characters remain, giving three lines. The entity's
        // name is replaced in place.
        String name = locLabAnalysis.getName().trim();
        float countOfSimbolsInOneRow = getResources().getInteger(R.integer.lab_test_history_symbols_count);
        String newName = "";
        if (name.length() > countOfSimbolsInOneRow) {
            newName = newName + name.substring(0, (int) countOfSimbolsInOneRow - 2).trim();
            int i = 1;
            while ((name.length() - i * (countOfSimbolsInOneRow - 2)) > countOfSimbolsInOneRow) {
                newName = newName + "-\n" +
                        name.substring((int) (countOfSimbolsInOneRow - 2) * i, (int) (countOfSimbolsInOneRow - 2) * (i + 1) <= name.length() ? (int) (countOfSimbolsInOneRow - 2) * (i + 1) : name.length());
                i++;
            }
            newName = newName + "-\n" + name.substring((int) (countOfSimbolsInOneRow - 2) * i, name.length());
        } else {
            newName = newName + name;
        }
        locLabAnalysis.setName(newName);
    }

    private void sortCollection() {
        // The type pass must run first. The second pass compares order only between analyses whose
        // localized group names match and returns 0 for every other pair; Collections.sort is
        // stable, so pairs reported as equal keep the relative order from the first pass.
        sortCollectionByType();
        sortCollectionByOrder();
    }

    private void sortCollectionByType() {
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Compares localized group names as plain strings, which requires every group to
                // have an entry in locGroupTypeMap.
                if ((o1 instanceof LabAnalysisE) && (o2 instanceof LabAnalysisE)) {
                    return locGroupTypeMap.get(((LabAnalysisE) o1).getGroupType().getGroupTypeId()).getName()
                            .compareTo(locGroupTypeMap.get(((LabAnalysisE) o2).getGroupType().getGroupTypeId()).getName());
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(labAnalysisList, comparator);
    }

    private void sortCollectionByOrder() {
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof LabAnalysisE) && (o2 instanceof LabAnalysisE)) {
                    if (locGroupTypeMap.get(((LabAnalysisE) o1).getGroupType().getGroupTypeId()).getName()
                            .equals(locGroupTypeMap.get(((LabAnalysisE) o2).getGroupType().getGroupTypeId()).getName())) {
                        return ((LabAnalysisE) o1).getOrder().compareTo(((LabAnalysisE) o2).getOrder());
                    }
                }
                return 0;
            }
        };
        Collections.sort(labAnalysisList, comparator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1100 with RESULT_OK rebuilds rows, dates and title in the background for
        // the current group selection, unless the session was interrupted; the cached records are
        // not re-read because userLabAnalysisList stays set. The add screen's result sets both
        // refresh flags, so initHeader reloads everything. Any other result code only calls
        // initHeader.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1100) {
                new HPAsyncTask(getBaseActivity()) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        if (HPModel.getInstance().getIsInterruptSession()) {
                            return null;
                        }
                        // refreshData can run before initDate because the rows depend only on the
                        // selection, while dateIndex has to wait for the new date list before it
                        // is reset to that list's size.
                        refreshData();
                        initDate();
                        if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
                            dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
                        }
                        initDates(back);
                        initTitleType();
                        return null;
                    }
                }.execute();
            }
            if (requestCode == R_CODE_ADD) {
                HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(true);
                HPRuntimeModel.getInstance().setRefreshLabAnalysis(true);
                initHeader();
            }

        } else {
            initHeader();
        }

    }

    private void initTitleType() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With a group selected, its name fills the selector and the list title row is
                // hidden; otherwise the all-tests label is shown together with the list title.
                LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
                if (locGroupType != null) {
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
    public void onResume() {
        super.onResume();
        // The first resume only records the yellow-zone preference; later resumes pass a changed
        // value to the adapter and redraw.
        float newYellow = HPController.getPreferenceFloat(Context.MODE_PRIVATE, Constants.KEY_YELLOW_ZONE);
        if (yellow != -100f && yellow != newYellow){
            labHistoryAdapter.setYellowZone(newYellow);
            labHistoryAdapter.notifyDataSetChanged();
        }
        yellow = newYellow;
    }

    @Override
    public void addAction() {
        super.addAction();
        // Adding a test needs a profile with birth date and gender. Without them, or if the user
        // lookup fails, a dialog offers the profile settings screen, and its negative button does
        // nothing. Edit mode is switched off in HPRuntimeModel before the add screen opens.
        UserE user = null;
        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (user != null && user.getBirthdate() != null && user.getGender() != null) {
            Intent addIntent = new Intent(getBaseActivity(), LabTestAddOrEditActivity.class);
            HPRuntimeModel.getInstance().setTestIsEditMode(false);
            startActivityForResult(addIntent, R_CODE_ADD);
        } else {
            DialogUtils.createAlertDialog(getBaseActivity(), R.string.lab_test_dialog_title,
                    R.string.lab_test_dialog_text, R.string.lab_test_dialog_positive_btn,
                    R.string.lab_test_dialog_negative_btn, new Runnable() {
                        @Override
                        public void run() {
                            Intent profileIntent = new Intent(getBaseActivity(), SettingsProfileActivity.class);
                            startActivity(profileIntent);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
        }
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_LAB_TEST_HISTORY;
    }

    @Override
    public void menuMedCallback(int menuItemId) {
        // Item 0 opens the group-type wheel dialog and item 1 queues a lab data sync; other ids
        // are ignored.
        switch (menuItemId) {
            case 0:
                dialogGroupType.show(getFragmentManager(), "labtestGroupUsed");
                break;

            case 1:
                updateData();
                break;

            default:
                break;
        }
    }

    private void initComponents(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        listTitle = (LinearLayout) view.findViewById(R.id.list_title);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);

        labTestLayout = (LinearLayout) view.findViewById(R.id.lab_test_layout);
        labTestHistoryLayout = (LinearLayout) view.findViewById(R.id.lab_test_history_layout);

        leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);

        firstDate = (TextView) view.findViewById(R.id.first_date);
        secondDate = (TextView) view.findViewById(R.id.second_date);
        thirdDate = (TextView) view.findViewById(R.id.third_date);

        typeTitle = (TextView) view.findViewById(R.id.type_title);

        selectType = (TextView) view.findViewById(R.id.select_type);
    }

    private void initListeners() {

        // Runs when the wheel dialog reports a choice. Rows, dates and title are rebuilt in the
        // background for the group type then held in HPRuntimeModel, starting again at the newest
        // dates. Nothing happens if the session was interrupted.
        dialogCallback = new SCallback() {
            @Override
            public void run(Object value) {
                new HPAsyncTask(getBaseActivity()) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        if (HPModel.getInstance().getIsInterruptSession()) {
                            return null;
                        }
                        refreshData();
                        initDate();
                        if (HPRuntimeModel.getInstance().getLabAnalysisDates() != null) {
                            dateIndex = HPRuntimeModel.getInstance().getLabAnalysisDates().size();
                        }
                        initDates(back);
                        initTitleType();
                        return null;
                    }
                }.execute();
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow moves toward newer dates. The right arrow is shown at once when
                // dateIndex is above 0 after the adjustment, and initDates then sets both arrows
                // again from the new position.
                initDateIndex(forward);
                if (dateIndex > 0) {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                initDates(forward);
                lastClickedButton = forward;
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow moves toward older dates. The left arrow is shown early while
                // dateIndex is more than four below the list size, and initDates settles both
                // arrows afterwards.
                initDateIndex(back);
                if (dateIndex < HPRuntimeModel.getInstance().getLabAnalysisDates().size() - 4) {
                    leftArrow.setVisibility(View.VISIBLE);
                }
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
                // Sets the floating title to the group name of the top visible row; a row without
                // a type name leaves the title as it was.
                if (totalItemCount > 0) {
                    if (labAnalisysDataList.get(firstVisibleItem) != null &&
                            labAnalisysDataList.get(firstVisibleItem).getTypeName() != null) {
                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                typeTitle.setText(labAnalisysDataList.get(firstVisibleItem).getTypeName());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        return false;
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public void syncAction() {
        // Queues the same lab data sync as menu item 1.
        super.syncAction();
        updateData();
    }

    private void updateData() {
        // The job is queued at low priority. When it calls updateUI, initHeader is posted to the
        // handler, and it reloads only if a refresh is flagged or no records were found.
        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI), Priority.LOW);
    }

    private SCallback updateUI = new SCallback() {
        @Override
        public void run(Object value) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initHeader();
                }
            });
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

}
