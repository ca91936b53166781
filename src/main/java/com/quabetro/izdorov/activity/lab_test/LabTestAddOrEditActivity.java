/*
 * Lets the user enter or edit one set of lab test results: a test group type, a date, and a value
 * for each analysis in that group. Whether it edits is read from HPRuntimeModel, which also
 * carries the date and type to edit and receives the chosen date back on save. Loading runs off
 * the UI thread: initData fetches group types, taken dates and rows, then initSections and
 * refreshData build the header sections and bind the list. In add mode a type change reloads rows
 * through acceptNewType. Saving, or deleting in edit mode, goes through saveOrUpdateButtonAction,
 * which writes through the DAOs, queues a sync job and finishes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.app.DialogFragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AddOrEditTestActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.LabTestAddAdapter;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.wheel.WheelDataLabTest;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisValueEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.analysis.PostCreateOrUpdateUnsyncUserLabAnalysisJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class LabTestAddOrEditActivity extends AddOrEditTestActivity{

    private LinearLayout container;
    private ListView list;
    private View header;

    /**
     * Type picker, created only in add mode, so in edit mode typeSectionCallback finds it null and
     * does nothing.
     */
    private DialogFragment dialogGroupType;
    /**
     * Group type whose analyses are listed. In edit mode it comes from HPRuntimeModel; otherwise
     * it starts as the first of the sorted group types and changes through the wheel dialog.
     */
    private LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc;

    /**
     * Rows shown by the adapter, one per localized analysis of the selected type. initAdapterData
     * swaps in a new list rather than changing this one, and saving writes this list.
     */
    private List<LabTestDataForAddOrEdit> adapterData = new ArrayList<>();
    private LabTestAddAdapter adapter;

    private SCallback dialogCallback;
    private SCallback helpCallback;
    private SCallback deleteCallback;

    private LinearLayout deleteButton;
    private LinearLayout deleteLayout;

    /**
     * Set only by the delete confirmation. It skips the duplicate-date check and the writing of
     * new values, and is cleared again if the delete fails.
     */
    private boolean isDeleteMode = false;

    /**
     * Dates on which the user already has results of the selected type, used to stop two result
     * sets landing on the same date.
     */
    private List<Date> dates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_add);
        // Read before super.onCreate so the flag is already set while the base class's creation
        // code runs; initComponents and initListeners both branch on it.
        isEditMode = HPRuntimeModel.getInstance().getTestIsEditMode();
        super.onCreate(savedInstanceState);

        // When the app has been flagged as terminated, the titles, the date setup and all data
        // loading are skipped.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            if (isEditMode) {
                setTitle(R.string.activity_title_lab_test_edit);
                selectDate = HPRuntimeModel.getInstance().getSelectLabAnalysisDate();
                // dateForEdit keeps the date the results were stored under. On save, a differing
                // selectDate can then be detected and the old date's entries removed.
                dateForEdit = selectDate;
                selectLabAnalysisTypeLoc = HPRuntimeModel.getInstance().getSelectLATypeLocForAddOrEdit();
            } else {
                setTitle(R.string.activity_title_lab_test_add);
                // New entries default to today's date, passed through DateUtil.initDate.
                selectDate = DateUtil.initDate(new Date());
                // The wheel dialog reports its choice through dialogCallback, which leads to
                // acceptNewType.
                dialogGroupType = new MWheelDialogFragment();
                ((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, new WheelDataLabTest());
            }

            init();
        }
    }

    private void init(){
        // Database reads run in doInBackground; the views are built only in onPostExecute, on the
        // UI thread, once the adapter exists.
        new HPAsyncTask(this){
            @Override
            protected Object doInBackground(Object... args) {
                initData();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                initSections();
                // refreshData needs the adapter created by initData, so it must come after the
                // background step.
                refreshData();
                super.onPostExecute(o);
            }
        }.execute();
    }

    private void initSections(){
        // In edit mode the type section gets no callback, so the group type cannot be changed. A
        // missing type or name shows as an empty string.
        typeSection = new MetadataParamSpinnerTextSection(this,
                getResources().getString(R.string.lab_test_type),
                selectLabAnalysisTypeLoc == null || selectLabAnalysisTypeLoc.getName() == null ? "" : selectLabAnalysisTypeLoc.getName(),
                isEditMode ? null : typeSectionCallback);

        dateSection = new MetadataParamSpinnerTextSection(this,
                getResources().getString(R.string.lab_test_date),
                selectDate == null ? getResources().getString(R.string.lab_test_not_selected) : DateUtil.formatDate(selectDate, R.string.format_date_type4),
                dateSectionCallback);
        dateSection.setDelimiterVisible(false);
    }

    private void initData(){
        List<LabAnalysisGroupTypeLocE> tempArray = null;
        // The raw ArrayList cast assumes the DAO returns an ArrayList. On SQLException tempArray
        // stays null, and no type, dates or rows are loaded.
        try { tempArray = (ArrayList) LabAnalysisGroupTypeLocEDao.getAllItems(HPModel.getInstance().getLocaleType());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (tempArray != null && tempArray.size() > 0) {
            // The TreeSet orders the types by the entity's natural ordering and drops any that
            // compare equal. The sorted set is shared through HPRuntimeModel.
            HPRuntimeModel.getInstance().setAnalysisGroupTypeLocSet(new TreeSet<LabAnalysisGroupTypeLocE>(tempArray));
            Iterator<LabAnalysisGroupTypeLocE> iterator = HPRuntimeModel.getInstance().getAnalysisGroupTypeLocSet().iterator();

            // The type is still unset here only in add mode, and then the first type in sort order
            // becomes the default.
            if (selectLabAnalysisTypeLoc == null) {
                selectLabAnalysisTypeLoc = iterator.next();
            }
            initDates();
            initAdapterData();
        }

        // The adapter is created even when no types were found, in which case it gets an empty row
        // list.
        adapter = new LabTestAddAdapter(this, adapterData);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        dialogCallback = new SCallback() {
            @Override
            public void run(Object o) {
                acceptNewType();
            }

            @Override
            public void runCategory(Collection<SMParameterE> o) {
            }
        };

        typeSectionCallback = new SCallback() {
            @Override
            public void run(Object o) {
                // dialogGroupType exists only in add mode.
                if (dialogGroupType != null) {
                    dialogGroupType.show(getFragmentManager(), "analysisAllTypes");
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> o) {
            }
        };

        helpCallback = new SCallback() {
            @Override
            public void run(Object o) {
                // The argument is the Point at which the units help dialog is anchored. A null
                // argument shows nothing.
                if (o != null) {
                    Point point = (Point) o;
                    DialogUtils.createHelpDialog(LabTestAddOrEditActivity.this, R.string.dialog_help_text_units, -1, point,
                            1, R.drawable.ic_question);
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> o) {
            }
        };

        if (isEditMode) {
            // deleteButton must already have been looked up by initComponents.
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteCallback is assigned just below; it is only read when the button is
                    // clicked.
                    deleteCallback.run(null);
                }
            });

            deleteCallback = new SCallback() {
                @Override
                public void run(Object o) {
                    DialogUtils.createAlertDialog(LabTestAddOrEditActivity.this,
                            R.string.lab_test_dialog_title,
                            R.string.lab_test_delete_dialog_text,
                            R.string.lab_test_delete_dialog_positive_btn,
                            R.string.lab_test_dialog_negative_btn,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Confirming reuses the save path with isDeleteMode set. That
                                    // path removes the stored date's entries and writes nothing
                                    // new.
                                    isDeleteMode = true;
                                    saveOrUpdateButtonAction();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                }

                @Override
                public void runCategory(Collection<SMParameterE> o) {
                }
            };
        }
    }

    @Override
    public void initComponents() {
        list = (ListView) findViewById(R.id.list);
        list.setItemsCanFocus(true);
        // The header holds the type and date sections and is inflated without a parent;
        // refreshData attaches it to the list.
        header = getLayoutInflater().inflate(R.layout.section_lab_test_header, null);
        container = (LinearLayout) header.findViewById(R.id.container);

        deleteButton = (LinearLayout) findViewById(R.id.delete_button);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

        if (isEditMode) {
            deleteLayout.setVisibility(View.VISIBLE);
            // In edit mode the delete layout is shown and the list gets 50dp of bottom padding,
            // converted to pixels.
            list.setPadding(0, 0, 0, (int) HPController.convertDpToPixel(50));
        }
    }

    @Override
    public void refreshData() {
        // Removing the header first keeps repeated calls from stacking copies. It is added as
        // non-selectable and before setAdapter, which older ListView versions require.
        list.removeHeaderView(header);
        list.addHeaderView(header, null, false);

        adapter.setHelpCallback(helpCallback);
        list.setAdapter(adapter);
        addAllSections();
        // The container is cleared before the new layout goes in, so section views are not
        // duplicated.
        container.removeAllViews();
        container.addView(sc.getFullLayout(true));
    }

    @Override
    public void onBackPressed() {
        // Clearing the shared type selection and index means a cancelled choice is not picked up
        // later from HPRuntimeModel.
        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(null);
        HPRuntimeModel.getInstance().setSelectLabTestTypeForAddIndex(0);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void acceptNewType() {
        // The new choice is read from HPRuntimeModel, not from the callback argument. A null type
        // or name leaves the screen unchanged.
        selectLabAnalysisTypeLoc = HPRuntimeModel.getInstance().getSelectLATypeLocForAddOrEdit();
        if (selectLabAnalysisTypeLoc != null && selectLabAnalysisTypeLoc.getName() != null) {
            typeSection.updateData(selectLabAnalysisTypeLoc.getName());

            // Dates and rows are reloaded for the new type off the UI thread and then handed to
            // the adapter, which keeps showing its old rows until then.
            new HPAsyncTask(this, false) {
                @Override
                protected Object doInBackground(Object... args) {
                    initDates();
                    initAdapterData();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    adapter.setDataList(adapterData);
                    adapter.notifyDataSetChanged();
                    super.onPostExecute(o);
                }
            }.execute();
        }
    }

    private void initDates(){
        try {
            // On SQLException, dates keeps the previous type's list.
            dates = UserLabAnalysisEDao.getAllDatesByTypeAndUser(selectLabAnalysisTypeLoc.getAnalysisGroupType());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initAdapterData() {
        List<LabAnalysisE> labAnalysisListAll = new ArrayList<>();
        List<LabAnalysisLocE> labAnalysisLocListAll = new ArrayList<>();
        List<Long> labAnalysisExistIDList = new ArrayList<>();

        try {
            // Rows are built into a new list and replace adapterData only once complete, so the
            // list the adapter is showing is never modified here.
            List<LabTestDataForAddOrEdit> newData = new ArrayList<>();

            // Existing values are looked up only when editing a stored date.
            if (selectDate != null && isEditMode) {
                labAnalysisExistIDList = UserLabAnalysisEDao.getAllAnalysisIdByDateAndUser(selectDate);
            }

            labAnalysisListAll = LabAnalysisEDao.getLAByType(selectLabAnalysisTypeLoc.getAnalysisGroupType());
            labAnalysisListAll = LabAnalysisEDao.refreshWithSubCollections(labAnalysisListAll);
            labAnalysisLocListAll = (ArrayList) LabAnalysisLocEDao.getItemsByAnalysisList(labAnalysisListAll, HPModel.getInstance().getLocaleType());

            sortCollection(labAnalysisLocListAll);

            for (LabAnalysisLocE labAnalysisLoc : labAnalysisLocListAll) {
                boolean integer = true;

                List<LabAnalysisValueE> anValues = LabAnalysisValueEDao.refreshWithoutSubCollections(labAnalysisLoc.getAnalysis().getAnalysisValues());

                // BN analyses replace their stored values with two built here: getnV() with marker
                // false and getpV() with marker true.
                if (labAnalysisLoc.getAnalysis().getAnalysisType().equals(LabAnalysisType.BN)) {
                    anValues = new ArrayList<>();
                    anValues.add(new LabAnalysisValueE(labAnalysisLoc.getAnalysis().getnV(), false));
                    anValues.add(new LabAnalysisValueE(labAnalysisLoc.getAnalysis().getpV(), true));
                }

                // The refreshed or built values are set back on the analysis, so each row sees
                // them.
                labAnalysisLoc.getAnalysis().setAnalysisValues(anValues);

                // integer stays true for every analysis except a QL one with no values.
                if (anValues == null || (anValues != null && anValues.size() == 0)) {
                    if (labAnalysisLoc.getAnalysis().getAnalysisType().equals(LabAnalysisType.QL)) {
                        integer = false;
                    }
                }

                LabTestDataForAddOrEdit labTestData = new LabTestDataForAddOrEdit(labAnalysisLoc, integer);

                // A stored result is prefilled only when its analysis id is among those recorded
                // for selectDate.
                if (isEditMode && labAnalysisExistIDList.contains(labAnalysisLoc.getuId())) {
                    UserLabAnalysisE ULA = UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(labAnalysisLoc.getuId(), selectDate, false);
                    if (ULA != null) {
                        // For QL and BN results with a marker, the string and the marker go into
                        // setValueQL as a LabAnalysisValueE; without a marker only the string is
                        // set. Other types show the numeric value when it is present.
                        if (labAnalysisLoc.getAnalysis().getAnalysisType().equals(LabAnalysisType.QL)
                                || labAnalysisLoc.getAnalysis().getAnalysisType().equals(LabAnalysisType.BN)) {
                            if (ULA.getMarker() != null) {
                                labTestData.setValueQL(new LabAnalysisValueE(ULA.getStrValue(), ULA.getMarker()));
                            } else {
                                labTestData.setValue(String.valueOf(ULA.getStrValue()));
                            }
                        } else {
                            if (ULA.getNumValue() != null) {
                                labTestData.setValue(String.valueOf(ULA.getNumValue()));
                            }
                        }
                    }
                }
                newData.add(labTestData);
            }
            adapterData = newData;

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMenuId() {
        // The menu shows a save button when editing and an add button otherwise.
        return isEditMode ? Constants.MENU_GREEN_B_SAVE : Constants.MENU_GREEN_B_ADD;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        if (selectDate != null) {
            // Blocks a date that already has results of this type, unless it is the date being
            // edited or a delete is under way. Example: editing results of D with dates {D, E}:
            // keeping D passes, moving to E shows the error, and moving to F passes.
            if (dates.contains(selectDate) && (!isEditMode || (isEditMode && !selectDate.equals(dateForEdit))) && !isDeleteMode) {
                DialogUtils.createErrorDialog(this, R.string.dialog_er_lab_test_error_date);
            } else {
                new HPAsyncTask(LabTestAddOrEditActivity.this) {
                    @Override
                    protected Object doInBackground(Object... args) {
                        // Editing onto a new date, or deleting, first calls
                        // setDeleteAllULAByTypeAndDate for the old date. A failure returns the
                        // exception instead of writing anything.
                        if ((isEditMode && !selectDate.equals(dateForEdit)) || isDeleteMode) {
                            try {
                                UserLabAnalysisEDao.setDeleteAllULAByTypeAndDate(selectLabAnalysisTypeLoc.getAnalysisGroupType(), dateForEdit);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                return e;
                            }
                        }

                        // The saved date goes back to HPRuntimeModel, and the type selection is
                        // reset as on back press.
                        HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selectDate);
                        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(null);
                        HPRuntimeModel.getInstance().setSelectLabTestTypeForAddIndex(0);

                        if (!isDeleteMode) {
                            // Values are written under selectDate; in delete mode nothing new is
                            // written.
                            HPController.createOrUpdateUserLabAnalysis(adapterData, selectDate);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);

                        // A failed delete clears isDeleteMode so that a later save goes through
                        // the duplicate-date check again. The screen stays open.
                        if (o instanceof SQLException) {
                            isDeleteMode = false;
                            return;
                        }

                        // The upload of unsynced results is queued at high priority only after the
                        // local writes succeed; the screen then closes with RESULT_OK.
                        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncUserLabAnalysisJob(),
                                Priority.HIGH);

                        HPController.hiddenKeyboard(LabTestAddOrEditActivity.this);
                        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_add));

                        setResult(RESULT_OK);
                        finish();
                    }
                }.execute();
            }
        } else {
            // Saving without a date shows an error and writes nothing.
            DialogUtils.createErrorDialog(this, R.string.dialog_er_lab_test_check_date);
        }
    }

    /**
     * Sorts in place by analysis order. Collections.sort is stable, so entries with equal or
     * missing orders keep their query order. Example: orders 3, null, 1 become 1, 3, null.
     */
    public void sortCollection(List<LabAnalysisLocE> labAnalysisLocList) {
        Comparator comparator = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                int i = 0;
                // Pairs that are not both LabAnalysisLocE compare as equal.
                if (arg0 instanceof LabAnalysisLocE && arg1 instanceof LabAnalysisLocE) {
                    boolean null0 = ((LabAnalysisLocE) arg0).getAnalysis().getOrder() == null;
                    boolean null1 = ((LabAnalysisLocE) arg1).getAnalysis().getOrder() == null;
                    if (null0 || null1) {
                        // Entries without an order sort after those with one.
                        i = null0 == null1 ? 0 : (null0 ? 1 : -1);
                    } else {
                        // Sorts ascending by analysis order.
                        i = ((LabAnalysisLocE) arg0).getAnalysis().getOrder().compareTo(((LabAnalysisLocE) arg1).getAnalysis().getOrder());
                    }
                }
                return i;
            }
        };

        Collections.sort(labAnalysisLocList, comparator);
    }
}
