/*
 * Shows the user's lab results for one date as collapsible sections, one per localized analysis
 * group type. onCreateView forces the shared refresh flag on and calls initHeader, which starts
 * refreshData only while that flag is set and the view exists. refreshData clears the flag, runs
 * loadData in an HPAsyncTask and then calls showData on the UI thread. loadData reads the chosen
 * date and type filter from HPRuntimeModel and writes the fallback date back there. It swaps in
 * three fields that showData and the tap callback read. Taps, menu items and the sync job write
 * their choices into HPRuntimeModel before starting an activity, and onActivityResult reloads the
 * tab.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.LabTestDDSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lab tests tab: the results of one date (HPRuntimeModel.selectLabAnalysisDate, the newest date
 * when none is chosen), one collapsible LabTestDDSection per analysis group type, optionally only
 * the group type chosen in DateAndTestActivity.
 */
public class MLabTestsFragment extends MBaseFragment {

    /**
     * Request codes for startActivityForResult. In onActivityResult only R_CODE_HISTORY is matched
     * by value; the other two reload only with RESULT_OK.
     */
    private static final int R_CODE_ADD_OR_UPDATE = 1;
    private static final int R_CODE_DATE_AND_TEST = 2;
    private static final int R_CODE_HISTORY = 3;

    private LinearLayout noLabTests;
    private ScrollView scrollContent;

    /**
     * These three fields are replaced as whole objects at the end of loadData, never changed in
     * place, so showData and headerClickAction always read one complete set from a single load.
     */
    private List<LabAnalysisGroupTypeLocE> groupTypes = new ArrayList<>();
    /**
     * HashMap lookups go through LabAnalysisGroupTypeLocE's equals and hashCode, so showData must
     * look a group up with the same objects loadData stored in groupTypes.
     */
    private Map<LabAnalysisGroupTypeLocE, List<UserLabAnalysisE>> groups = new HashMap<>();
    /**
     * Keyed by the id of LabAnalysisE (getAnalysis().getId()), not by the localization's own id,
     * because both LabTestDDSection and headerClickAction look up by the analysis.
     */
    private Map<Long, LabAnalysisLocE> locAnalysisMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // After termination the method returns a null view and findControls never runs, so
        // scrollContent stays null and initHeader never loads data.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            FlurryAgent.logEvent(getString(R.string.flurry_lab_test_screen));
            view = inflater.inflate(R.layout.fr_m_lab_tests, container, false);
            findControls(view);
            // A new view is always filled, whatever the refresh flag says.
            HPRuntimeModel.getInstance().setRefreshLabAnalysis(true);
            initHeader();
        }
        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_LAB_TESTS));
        // scrollContent is null until findControls has run. A call made before that leaves the
        // refresh flag set, so a later call still loads.
        if (HPRuntimeModel.getInstance().isRefreshLabAnalysis() && scrollContent != null) {
            refreshData();
        }
    }

    private void findControls(View view) {
        noLabTests = (LinearLayout) view.findViewById(R.id.no_lab_tests);
        scrollContent = (ScrollView) view.findViewById(R.id.scroll_content);
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_LAB_TEST_TYPE_1;
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        return ce == CallbackEnum.LAB_ANALYSIS;
    }

    @Override
    public void refreshData() {
        // Cleared before the task starts, so an initHeader that comes in during the load does not
        // start a second one. Anything that sets the flag afterwards causes one more reload.
        HPRuntimeModel.getInstance().setRefreshLabAnalysis(false);
        new HPAsyncTask(getBaseActivity()) {
            @Override
            protected Object doInBackground(Object... params) {
                // With an interrupted session the fields keep their previous contents, and
                // onPostExecute rebuilds the same sections from them.
                if (HPModel.getInstance().getIsInterruptSession()) {
                    return null;
                }
                loadData();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The task can finish after the fragment has been detached or before it has a
                // view; showData is skipped then.
                if (getActivity() != null && scrollContent != null) {
                    showData();
                }
            }
        }.execute();
    }

    /**
     * Reads the results of the selected date, grouped by the localized group type and sorted by
     * group name. Runs in the background; the sections are built in showData.
     */
    private void loadData() {
        HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        List<LabAnalysisGroupTypeLocE> newGroupTypes = new ArrayList<>();
        Map<LabAnalysisGroupTypeLocE, List<UserLabAnalysisE>> newGroups = new HashMap<>();
        Map<Long, LabAnalysisLocE> newLocAnalysisMap = new HashMap<>();
        try {
            LabAnalysisGroupTypeLocE typeLoc = runtime.getSelectLabAnalysisTypeLoc();
            // With a group type filter, only dates that have results of that type are candidates,
            // so the fallback below never picks a date with nothing of the chosen type.
            List<Date> dates = typeLoc == null ? UserLabAnalysisEDao.getAllDatesByUser()
                    : UserLabAnalysisEDao.getAllDatesByTypeAndUser(typeLoc.getAnalysisGroupType());
            Date date = runtime.getSelectLabAnalysisDate();
            // Example: the chosen date 5 March no longer has results and the candidates are 1
            // March and 10 March, so Collections.max gives 10 March. With no candidates the date
            // becomes null, and that null is also stored in the runtime model.
            if (date == null || !dates.contains(date)) {
                // Without a chosen date (or when its results are gone) the newest date is shown.
                date = dates.isEmpty() ? null : Collections.max(dates);
                runtime.setSelectLabAnalysisDate(date);
            }

            List<UserLabAnalysisE> list = UserLabAnalysisEDao.getAllUserLAByDateAndUser(date);
            if (list != null) {
                // byGroupType collects the results per group type id. groupTypeById keeps one
                // LabAnalysisGroupTypeE per id, so the localization query gets each type once even
                // when many results share it.
                Map<Long, List<UserLabAnalysisE>> byGroupType = new LinkedHashMap<>();
                Map<Long, LabAnalysisGroupTypeE> groupTypeById = new LinkedHashMap<>();
                List<LabAnalysisE> analyses = new ArrayList<>();
                for (UserLabAnalysisE item : list) {
                    LabAnalysisE analysis = item.getAnalysis();
                    if (analysis == null) {
                        continue;
                    }
                    // Refreshed through its DAO before getGroupType is read a few lines below; the
                    // group entity is refreshed the same way when present.
                    LabAnalysisEDao.refreshWithoutSubCollections(analysis);
                    if (item.getGroup() != null) {
                        LabAnalysisGroupEDao.refreshWithoutSubCollections(item.getGroup());
                    }
                    LabAnalysisGroupTypeE groupType = analysis.getGroupType();
                    // Results whose analysis has no group type are dropped. With a filter, a type
                    // is kept only when its getGroupTypeId equals the filter's getuId, so at most
                    // one section can remain.
                    if (groupType == null || (typeLoc != null && !groupType.getGroupTypeId().equals(typeLoc.getuId()))) {
                        continue;
                    }
                    if (!byGroupType.containsKey(groupType.getGroupTypeId())) {
                        byGroupType.put(groupType.getGroupTypeId(), new ArrayList<UserLabAnalysisE>());
                        groupTypeById.put(groupType.getGroupTypeId(), groupType);
                    }
                    byGroupType.get(groupType.getGroupTypeId()).add(item);
                    // One entry is added per kept result, so an analysis can appear more than
                    // once. The map filled from the query below keeps a single localization per
                    // analysis id.
                    analyses.add(analysis);
                }

                if (!analyses.isEmpty()) {
                    // LabTestDDSection looks names up by the analysis' local id.
                    Collection<LabAnalysisLocE> locAnalyses = LabAnalysisLocEDao.getItemsByAnalysisList(analyses, HPModel.getInstance().getLocaleType());
                    for (LabAnalysisLocE loc : locAnalyses) {
                        newLocAnalysisMap.put(loc.getAnalysis().getId(), loc);
                    }
                    Collection<LabAnalysisGroupTypeLocE> locGroupTypes = LabAnalysisGroupTypeLocEDao.getItemsByGroupTypeList(
                            new ArrayList<>(groupTypeById.values()), HPModel.getInstance().getLocaleType());
                    for (LabAnalysisGroupTypeLocE loc : locGroupTypes) {
                        // The byGroupType check drops localizations of types with no kept results,
                        // and the newGroups check skips a localization already added. A type with
                        // no localization for the current locale gets no section at all.
                        if (byGroupType.containsKey(loc.getuId()) && !newGroups.containsKey(loc)) {
                            newGroupTypes.add(loc);
                            newGroups.put(loc, byGroupType.get(loc.getuId()));
                        }
                    }
                    // Sorted by localized name, with a null name treated as "" so it comes first.
                    // String.compareTo is case-sensitive, so "Zinc" sorts before "albumin".
                    Collections.sort(newGroupTypes, new Comparator<LabAnalysisGroupTypeLocE>() {
                        @Override
                        public int compare(LabAnalysisGroupTypeLocE o1, LabAnalysisGroupTypeLocE o2) {
                            String name1 = o1.getName() != null ? o1.getName() : "";
                            String name2 = o2.getName() != null ? o2.getName() : "";
                            return name1.compareTo(name2);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // These assignments also run after an SQLException, so a failed read shows whatever was
        // collected up to that point. If nothing was collected, showData shows the no-tests panel.
        groupTypes = newGroupTypes;
        groups = newGroups;
        locAnalysisMap = newLocAnalysisMap;
    }

    private void showData() {
        // A new container is built on every call, and the old views are removed further down, so
        // the sections never pile up across reloads.
        SectionContainer sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
        for (LabAnalysisGroupTypeLocE groupType : groupTypes) {
            // Every section shares locAnalysisMap and the two callbacks below; the last
            // constructor argument is passed as null.
            sc.addSection(new LabTestDDSection(getBaseActivity(), groups.get(groupType), groupType, locAnalysisMap,
                    headerClickAction, editCallback, null));
        }
        scrollContent.removeAllViews();
        scrollContent.addView(sc.getFullLayout(true));
        // The two panels are mutually exclusive: one shows exactly when groupTypes is empty and
        // the other exactly when it is not.
        noLabTests.setVisibility(groupTypes.isEmpty() ? View.VISIBLE : View.GONE);
        scrollContent.setVisibility(groupTypes.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A tap on a result opens its histogram, with the graph fields set as the history table sets
     * them.
     */
    private SCallback headerClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            // Only a UserLabAnalysisE opens the graph; any other value passed by the section is
            // ignored.
            if (!(value instanceof UserLabAnalysisE)) {
                return;
            }
            UserLabAnalysisE userLabAnalysis = (UserLabAnalysisE) value;
            HPRuntimeModel runtime = HPRuntimeModel.getInstance();
            runtime.setSelectUserLabAnalisys(userLabAnalysis);
            // The tapped result's date becomes the selected date as well, so the tab shows that
            // date again after the graph closes.
            runtime.setSelectLabAnalysisDate(userLabAnalysis.getDate());
            runtime.setIsChart(false);
            runtime.setOnlyChart(false);
            // The graph spans from DateUtil.getMinDate to this result's date with the FULL period,
            // so it shows every earlier value of the analysis.
            runtime.setGraphStartDate(DateUtil.getMinDate());
            runtime.setGraphEndDate(userLabAnalysis.getDate());
            runtime.setGraphPeriod(GraphPeriod.FULL);
            runtime.setGraphPreviousPeriod(GraphPeriod.FULL);
            runtime.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);
            runtime.setGraphParam(userLabAnalysis.getAnalysis());
            // getAnalysis() is non-null here because loadData skipped results without an analysis.
            // loc is null when the current locale has no localization for the analysis, and then
            // both the unit and the title are set to null.
            LabAnalysisLocE loc = locAnalysisMap.get(userLabAnalysis.getAnalysis().getId());
            runtime.setGraphUnit(loc != null ? loc.getUnit() : null);
            runtime.setGraphTitle(loc != null ? loc.getName() : null);
            startActivity(new Intent(getBaseActivity(), LabTestGraphActivity.class));
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

    /**
     * The pencil of a group: LabTestDDSection has already set edit mode and the group type; the
     * date is the one shown.
     */
    private SCallback editCallback = new SCallback() {
        @Override
        public void run(Object value) {
            // When the profile is incomplete, the edit mode and group type that LabTestDDSection
            // set are reset, so a later add does not open in edit mode for that group.
            if (isProfileComplete()) {
                startActivityForResult(new Intent(getBaseActivity(), LabTestAddOrEditActivity.class), R_CODE_ADD_OR_UPDATE);
            } else {
                HPRuntimeModel.getInstance().setTestIsEditMode(false);
                HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(null);
                showProfileDialog();
            }
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

    /**
     * Results are evaluated by the user's gender and age, so both must be in the profile.
     */
    private boolean isProfileComplete() {
        UserE user = null;
        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed lookup or a missing user counts as incomplete, so the profile dialog is shown
        // instead of the editor.
        return user != null && user.getBirthdate() != null && user.getGender() != null;
    }

    private void showProfileDialog() {
        // The positive button opens the profile settings; the negative button only closes the
        // dialog.
        DialogUtils.createAlertDialog(getBaseActivity(), R.string.lab_test_dialog_title,
                R.string.lab_test_dialog_text, R.string.lab_test_dialog_positive_btn,
                R.string.lab_test_dialog_negative_btn, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getBaseActivity(), SettingsProfileActivity.class));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    @Override
    public void addAction() {
        super.addAction();
        if (isProfileComplete()) {
            // Adding always opens the editor in create mode, clearing any edit mode that a
            // section's pencil left in the runtime model.
            HPRuntimeModel.getInstance().setTestIsEditMode(false);
            startActivityForResult(new Intent(getBaseActivity(), LabTestAddOrEditActivity.class), R_CODE_ADD_OR_UPDATE);
        } else {
            showProfileDialog();
        }
    }

    /**
     * Items of menu 1010: select date and test, lab test history (only when history is not a tab
     * of its own), sync.
     */
    @Override
    public void menuMedCallback(int cbTag) {
        // When history has its own tab, isHistoryItem is false and tag 1 falls through to sync.
        // Any tag other than 0 and 1 also syncs.
        boolean isHistoryItem = !getResources().getBoolean(R.bool.isLabTestHistoryTab);
        if (cbTag == 0) {
            // Set on the shared runtime model before DateAndTestActivity starts; its result comes
            // back under R_CODE_DATE_AND_TEST.
            HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_LAB_TESTS);
            startActivityForResult(new Intent(getBaseActivity(), DateAndTestActivity.class), R_CODE_DATE_AND_TEST);
        } else if (cbTag == 1 && isHistoryItem) {
            startActivityForResult(new Intent(getBaseActivity(), LabTestHistoryActivity.class), R_CODE_HISTORY);
        } else {
            syncAction();
        }
    }

    @Override
    public void syncAction() {
        super.syncAction();
        // The job receives updateUI as its callback. Its run posts refreshData to the application
        // handler, so the reload starts from that handler's thread whatever thread the job calls
        // back on.
        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI), Priority.LOW);
    }

    private SCallback updateUI = new SCallback() {
        @Override
        public void run(Object value) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The post can run after the fragment has been detached or before its view
                    // exists; the reload is skipped then.
                    if (getActivity() != null && scrollContent != null) {
                        refreshData();
                    }
                }
            });
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The history screen returns RESULT_CANCELED unless it added a test, but may have changed
        // the shared selection, so it always refreshes.
        if (resultCode == Activity.RESULT_OK || requestCode == R_CODE_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result also marks the history screen for a refresh.
                HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(true);
            }
            refreshData();
        }
    }
}
