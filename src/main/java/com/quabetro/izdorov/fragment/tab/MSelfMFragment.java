/*
 * Shows one day of self-measurements as a paged list of editable parameter rows grouped into
 * categories, and writes edits back through the DAOs before queueing sync jobs. refreshData loads
 * the user's non-deleted parameters and that day's values, then posts initSection, addAllSection
 * and the attach step to the same application handler. As a result the row map is rebuilt before
 * the container is filled, and the container is filled before it replaces the page content.
 * Paging, the date picker and the today button move the shared date in HPModel and rerun that
 * refresh. Menu items switch between change (reorder) and delete modes, the soft keyboard switches
 * a data-entry mode, and endAllModes returns to plain viewing, while a Bluetooth controller,
 * manual entry dialogs and activity results feed readings into rows and reuse the save callback.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.container.DialogDismissCallback;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.SelfMeasurementLayoutEx;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.component.section.SMButtonsSection;
import com.quabetro.izdorov.component.section.SMCategorySection;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.fragment.other.DialogForMeasurementDialogFragment;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.BackgroundUtils;
import com.quabetro.izdorov.utils.BleTanometrController;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.list_utils.objects.SMMetadataListItem;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements keyboard, back-key, dialog-dismiss and Bluetooth listener interfaces. The Bluetooth
 * listener is registered in onCreateView and cleared in onDestroyView, so controller events reach
 * this fragment only while its view exists.
 */
public class MSelfMFragment extends MBaseFragment
        implements SelfMeasurementLayoutEx.IKeyboardChanged, SelfMeasurementLayoutEx.IBackPressed,
        DialogDismissCallback, BleTanometrController.BleControllerListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The comment
     * screen triggers a refresh, parameter creation triggers a background create, and the sensor
     * result writes a value into a row.
     */
    private static final int R_CODE_COMMENT = 1008;
    private static final int R_CODE_CREATE_PARAM = 1009;
    private static final int R_CODE_SENSOR = 1011;

    /**
     * Row-click callback that acts only in delete mode, where it toggles which row is chosen for
     * deletion.
     */
    private SCallback clickParamSectionAction;

    /**
     * Callbacks handed to each SMButtonsSection. initListeners rebuilds them every time initLayout
     * inflates a page, so rows built afterwards capture the newest instances.
     */
    private SCallback chartButtonAction;
    private SCallback commentButtonAction;
    private SCallback sensorButtonAction;
    /**
     * Pager that hosts the day pages; its callback shifts the shared date by one day per slide.
     */
    private PaggingContainer pgContainer;
    /**
     * Per-row reorder callbacks that move one parameter by sort index, +1 down or -1 up, and then
     * refresh.
     */
    private SCallback arrowDownAction;
    private SCallback arrowUpAction;
    private LinearLayout noBackground;
    private LinearLayout addButton;

    /**
     * Latest page inflated after a slide. initLayout also rebinds content, layoutEx, curDayButton,
     * noBackground and addButton to that page, so those fields point at the most recently inflated
     * page.
     */
    private LinearLayout layout_2;
    private Button curDayButton;
    private SelfMeasurementLayoutEx layoutEx;

    /**
     * Section index of the group being laid out. The value -1 means no group yet; each
     * addAllSection pass resets it, and addButtonSection reads it to pick the group whose
     * parameters go into the buttons section.
     */
    private Long sectionIndex = -1L;

    /**
     * Non-deleted user parameters of the current user, reloaded by refreshData and sorted by sort
     * index before rows are built.
     */
    private List<SMUserParameterE> smUserParametrList = new ArrayList<SMUserParameterE>();
    /**
     * Values of the shown day keyed by user parameter id; if two values share an id, the later one
     * in the DAO result wins.
     */
    private Map<Long, SMValueE> smValueMap = new LinkedHashMap<Long, SMValueE>();

    /**
     * Row views keyed by user parameter id, rebuilt by initSection; category headers are keyed by
     * section index and filled by addAllSection.
     */
    private Map<Long, SMParametrSection> parametrSections = new LinkedHashMap<Long, SMParametrSection>();
    private Map<Long, SMCategorySection> categorySections = new LinkedHashMap<Long, SMCategorySection>();

    /**
     * Save callback shared by the rows, the green menu button, the value dialog, the sensor result
     * and the Bluetooth path.
     */
    private SCallback saveButtonAction;

    /**
     * Localized names keyed by parameter id and category id. initLocalizedMaps adds to these maps
     * without clearing them, so entries from earlier days stay and entries with the same id are
     * overwritten.
     */
    private Map<Long, SMParameterLocE> locParametersMap = new TreeMap<Long, SMParameterLocE>();
    private Map<Long, SMCategoryLocE> locCategoriesMap = new TreeMap<Long, SMCategoryLocE>();

    /**
     * Container built by the latest refresh.
     */
    private SectionContainer sc;

    private LinearLayout content;

    /**
     * True when the user has at least one parameter; getMenuId uses it to choose a menu that
     * offers change and delete.
     */
    private Boolean isHaveDeleteMode = false;
    /**
     * Three modes: data entry (keyboard shown), delete and change (reorder). The keyboard handlers
     * only enter or leave data entry while the other two are off.
     */
    private boolean isEditDataMode = false;
    private boolean isDeleteMode = false;
    private boolean isChangeMode = false;
    /**
     * Blocks repeated presses of greenButtonAction; getMenuId clears it when it rebuilds the save
     * menu.
     */
    private boolean isSaveBtnPressed = false;
    private LinearLayout deleteButton;
    /**
     * Row currently highlighted for deletion, or null; clicking the same row again clears the
     * choice.
     */
    private SMParametrSection sectionForDelete;
    /**
     * Group reorder callbacks that move a whole category group by section index, -1 up or +1 down,
     * and then refresh.
     */
    private SCallback groupArrowUpAction;
    private SCallback groupArrowDownAction;
    /**
     * Panels shown at the top and bottom while delete or change mode is active; editTitle names
     * the active mode.
     */
    private LinearLayout editBottomLayout;
    private LinearLayout editTopLayout;
    private TextView editTitle;

    /**
     * Parameters of the category whose sensor button started a Bluetooth scan.
     */
    private Collection<SMParameterE> tBloodvalues = new ArrayList<SMParameterE>();
    /**
     * Readings received from the device, newest first, because onDataReady inserts each one at
     * index 0.
     */
    private List<DataBle> bleData = new ArrayList<DataBle>();

    /**
     * Dialog shown while scanning and reading; it is dismissed on disconnect or error.
     */
    private Dialog bleDialog;

    private BleTanometrController bleController;

    /**
     * Used for check when selfDate was changed and we should refresh user
     * parameters
     */
    private Date selectDate;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // When HPApplication reports termination, nothing is inflated and the method returns null.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            view = inflater.inflate(R.layout.fr_m_self_measurement, container, false);
            // date in model should not be after today
            if (HPModel.getInstance().getCurrentDate().after(DateUtil.initDate(new Date()))) {
                // For example, a stored date of tomorrow is reset to today's normalized date.
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
            }
            HPRuntimeModel.getInstance().setGraphRedRange(null);
            findControls(view);
            pgContainer.setEnableBulletsView(false);
            // The first page comes from initLayout, which also creates the callbacks that the rows
            // built by the later refresh will capture.
            pgContainer.init(initLayout(), new IPaggingCallback() {
                @Override
                public void onValueChanged(int oldValue, int newValue, Boolean slideToLeft) {
                    // A null direction means the page changed without a slide direction; the date
                    // is kept, but a fresh page is still inflated below.
                    if (slideToLeft != null) {
                        // A left slide moves to the next day (+1) and a right slide to the
                        // previous day (-1); for example, from the 10th a left slide shows the
                        // 11th.
                        if (slideToLeft) {
                            HPModel.getInstance()
                                    .setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), 1));
                        } else {
                            HPModel.getInstance()
                                    .setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -1));
                        }
                        // Modes end before the refresh so the new rows are built in view mode.
                        // selectDate is updated so that initHeader does not refresh again for the
                        // same date.
                        endAllModes();
                        selectDate = HPModel.getInstance().getCurrentDate();
                        refreshData();
                    }
                    // Each slide inflates a new page and makes it current; because initLayout
                    // rebinds the view fields, later refreshes draw into this page.
                    layout_2 = initLayout();
                    pgContainer.setLayout(layout_2);
                }
            }, -1);
            initHeader();
            // The host activity is cast to MainActivity, and the shared controller's listener is
            // pointed at this fragment.
            bleController = ((MainActivity) getActivity()).getBleController();
            bleController.setListener(this);
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops the controller from calling into a fragment whose views are gone.
        if (bleController != null) {
            bleController.setListener(null);
        }
    }

    /**
     * sort user parameters
     */
    private void sortUserParameters() {

        try {
            // Delegates to HPController with a null argument; SQL errors are printed and otherwise
            // ignored, so the caller still refreshes.
            HPController.sortSelfUserParameters(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Find all controls
     */
    private void findControls(View view) {
        pgContainer = (PaggingContainer) view.findViewById(R.id.pagging);
        editBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
        editTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);
        editTitle = (TextView) view.findViewById(R.id.title);
        // Shows the delete panels again if delete mode was still on when the view was recreated.
        if (isDeleteMode) {
            editBottomLayout.setVisibility(View.VISIBLE);
            editTopLayout.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initHeader() {
        super.initHeader();
        // When day view and calendar share one tab, the title is left empty.
        if (!getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            getBaseActivity().initTitle(getResources().getString(R.string.module_day));
        } else {
            getBaseActivity().initTitle("");
        }
        FlurryAgent.logEvent(getString(R.string.flurry_self_day_view));
        // The DAO is queried only when the in-memory list is empty. If the database also has no
        // parameters, a low-priority metadata sync is queued.
        if (smUserParametrList == null || smUserParametrList.size() == 0) {
            try {
                smUserParametrList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
                if (smUserParametrList == null || smUserParametrList.size() == 0) {
                    SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Refreshes on the first show, when another screen set the runtime refresh flag, or when
        // the shared date changed since the last show; otherwise the existing rows are kept.
        if (selectDate == null
                || HPRuntimeModel.getInstance().isRefreshMeasurements()
                || !selectDate.equals(HPModel.getInstance().getCurrentDate())) {
            refreshData();
        }
        // The right arrow shows only when the date is earlier than now minus one day. For example,
        // at 15:00 on the 10th the cutoff is the 9th at 15:00, so the 9th (stored at midnight)
        // shows the arrow and the 10th does not. Sliding right is blocked on today.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyDateUpdate();
                setVisibleRightButton(HPModel.getInstance().getCurrentDate()
                        .before(DateUtil.addDays(new Date(), -1)));
                pgContainer.setAllowRightSlide(!HPModel.getInstance().getCurrentDate()
                        .equals(DateUtil.initDate(new Date())));
                selectDayButton();
            }
        });
        // Stores the shown date for the comparison made in the next initHeader call.
        selectDate = HPModel.getInstance().getCurrentDate();
    }

    /**
     * Fills the container on the handler, walking the sorted parameters once and grouping
     * consecutive rows that share a section index. A category header opens each group whose
     * parameter has a category, and a buttons section plus a spacer closes each group. This task
     * is posted after initSection's task, so parametrSections already holds the new rows when it
     * runs.
     */
    private void addAllSection(final SectionContainer sc) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Resetting to the -1 value sends the first item into the first branch.
                sectionIndex = -1L;
                int count = 1;
                int innerCount = 0;
                boolean isFirst = false;
                SMParametrSection prevSection = null;
                SMCategorySection lastCategorySection = null;
                // Two empty spacer sections lead the list; with no rows the list contains only
                // these.
                sc.addSection(new EmptySection(getActivity(), 0));
                sc.addSection(new EmptySection(getActivity(), 0));

                SMCategoryE prevSMCategory = null;
                if (parametrSections.size() > 0) {
                    for (SMUserParameterE item : smUserParametrList) {
                        SMCategoryE smCategory = item.getParameter().getCategory();
                        SMParametrSection section = parametrSections.get(item.getUserParameterId());
                        // First branch: the very first item, or a further item of the group that
                        // is currently open.
                        if (sectionIndex.equals(-1L) || sectionIndex.equals(item.getSectionIndex())) {
                            // Only the first group gets its header here, with flag true; later
                            // groups get theirs in the other branch, with flag false.
                            if (smCategory != null && sectionIndex.equals(-1L)) {
                                lastCategorySection = new SMCategorySection(getActivity(),
                                        locCategoriesMap.get(smCategory.getId()).getName(), item
                                        .getSectionIndex(),
                                        true, groupArrowUpAction, groupArrowDownAction);
                                categorySections.put(item.getSectionIndex(), lastCategorySection);
                                sc.addSection(lastCategorySection);
                                // isFirst marks only the row right after a header; it is reset for
                                // the later rows of the group.
                                isFirst = true;
                            }
                            sc.addSection(section);
                            section.setIsFirst(isFirst);
                            // count starts at 1, so count == 1 marks the first row of the whole
                            // list.
                            if (count == 1) {
                                section.setIsFirstCategory(true);
                            }
                            isFirst = false;
                            sectionIndex = item.getSectionIndex();
                            // The last item closes its own group here, because no later item will
                            // reach the group-change branch; for example, with three items this
                            // happens when count is 3.
                            if (count == smUserParametrList.size()) {
                                // add button section
                                if (count == 1) {
                                    section.setIsFirstCategory(true);
                                }
                                if (lastCategorySection != null) {
                                    lastCategorySection.setIsLast(true);
                                }
                                section.setIsLastCategory(true);
                                addButtonSection(innerCount, smCategory, item, section, sc);
                                innerCount = 0;
                            }
                            count++;
                        } else {
                            if (!sectionIndex.equals(item.getSectionIndex())) {
                                // add button section
                                addButtonSection(innerCount, prevSMCategory, prevSection.getData(),
                                        prevSection, sc);
                                innerCount = 0;
                                lastCategorySection = null;
                            }
                            // A new header, with flag false, is added only for a group that has a
                            // category.
                            if (smCategory != null
                                    && !sectionIndex.equals(item.getSectionIndex())) {
                                lastCategorySection = new SMCategorySection(getActivity(),
                                        locCategoriesMap.get(smCategory.getId()).getName(), item
                                        .getSectionIndex(),
                                        false, groupArrowUpAction, groupArrowDownAction);
                                categorySections.put(item.getSectionIndex(), lastCategorySection);
                                sc.addSection(lastCategorySection);
                                isFirst = true;
                            }
                            section.setIsFirst(isFirst);
                            sc.addSection(section);
                            isFirst = false;
                            sectionIndex = item.getSectionIndex();

                            // Same last-item closing as in the first branch.
                            if (count == smUserParametrList.size()) {
                                if (lastCategorySection != null) {
                                    lastCategorySection.setIsLast(true);
                                }
                                if (count == 1) {
                                    section.setIsFirstCategory(true);
                                }
                                section.setIsLastCategory(true);
                                addButtonSection(innerCount, smCategory, item, section, sc);
                                innerCount = 0;
                            }
                            count++;
                        }
                        // Remembers this row and category so that the next group change can close
                        // this group.
                        prevSection = parametrSections.get(item.getUserParameterId());
                        prevSMCategory = smCategory;
                    }
                }
            }
        });
    }

    /**
     * Closes a group: gathers the parameters whose section index matches the field sectionIndex,
     * marks the given row as last, and appends a buttons section and a spacer. innerCount starts
     * from the passed value (callers pass 0) and counts the gathered parameters.
     */
    private void addButtonSection(int innerCount, SMCategoryE smCategory, SMUserParameterE item,
            SMParametrSection section, SectionContainer sc) {
        List<SMUserParameterE> params = new ArrayList<SMUserParameterE>();
        for (SMUserParameterE inner : smUserParametrList) {
            if (inner.getSectionIndex() == sectionIndex) {
                params.add(inner);
                innerCount++;
            }
        }
        // A group with a single parameter has its chart image disabled; if that parameter has no
        // category, the row itself is marked as a category.
        if (innerCount == 1) {
            if (section.getData() != null && section.getData().getParameter().getCategory() == null) {
                section.setIsCategory(true);
            }
            section.enableChartImage(false);
        }
        section.setLast(true);
        // A group with a category passes the category and its parameter list. A group without one
        // passes the parameter's ID (null when there is no parameter) and the user parameter id
        // instead.
        if (smCategory != null) {
            sc.addSection(new SMButtonsSection(getActivity(), null, null, smCategory, params,
                            chartButtonAction, commentButtonAction, sensorButtonAction)
            );
        } else {
            sc.addSection(new SMButtonsSection(getActivity(),
                    item.getParameter() != null ? item.getParameter().getParameterID() : null, item
                    .getUserParameterId(), null, params, chartButtonAction, commentButtonAction,
                    sensorButtonAction)
            );
        }
        sc.addSection(new EmptySection(getActivity(), 0));
    }

    /**
     * Rebuilds the row views on the handler: clears the row map, refreshes the localized names and
     * creates one row per user parameter with the shared callbacks. It then writes
     * display-formatted values into the rows of parameters that have a value on this day.
     */
    private void initSection() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                parametrSections.clear();
                initLocalizedMaps(smUserParametrList);
                for (SMUserParameterE item : smUserParametrList) {
                    // Each row gets the localized parameter entry looked up by parameter id.
                    parametrSections.put(item.getUserParameterId(), new SMParametrSection(getActivity(), item,
                            locParametersMap.get(item.getParameter().getId()), saveButtonAction,
                            clickParamSectionAction, arrowUpAction, arrowDownAction, groupArrowUpAction,
                            groupArrowDownAction)
                    );
                }
                if (smValueMap.values() != null) {
                    for (SMValueE item : smValueMap.values()) {
                        // Null values leave the row empty, and values whose user parameter has no
                        // row are skipped.
                        if (item.getValue() != null && parametrSections.containsKey(item
                                .getUserParameter().getUserParameterId())) {
                            String value = convertFromValue(item.getValue(), item
                                    .getUserParameter().getParameter().getParameterID());
                            parametrSections.get(item.getUserParameter().getUserParameterId())
                                    .setValue(value);
                        }
                    }
                }
            }
        });
    }

    /**
     * Formats a stored value for display. When the KEY_MEASUREMENTS preference is non-zero, IDs in
     * SM_UID_KG are divided by 0.45359237, IDs in SM_UID_CM by 2.54, and IDs in SM_UID_C mapped by
     * v*9/5+32, then formatted with at most two decimals; for example 90 gives "198.42", 180 gives
     * "70.87" and 36.6 gives "97.88". With the preference at 0, String.valueOf is used, so 72.0
     * gives "72.0".
     */
    private String convertFromValue(Double value, Long uid) {
        if (HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS) != 0) {
            DecimalFormat df = new DecimalFormat("####.##");
            if (Constants.SM_UID_KG.contains(uid)) {
                value = value / 0.45359237;
            } else if (Constants.SM_UID_CM.contains(uid)) {
                value = value / 2.54;
            } else if (Constants.SM_UID_C.contains(uid)) {
                value = ((value * 9) / 5) + 32;
            }
            // DecimalFormat uses the default locale's separator, so a comma is replaced by a dot
            // to keep the text parseable by Double.parseDouble on save.
            return df.format(value).replaceAll(",", ".");
        }

        return String.valueOf(value);
    }

    /**
     * Reverses convertFromValue for entered numbers before they are stored, then rounds to two
     * decimals whatever the preference. For example, "198.42" gives 90.0018, stored as 90.0;
     * "97.88" gives 36.6; "70.87" gives 180.0098, stored as 180.01.
     */
    private Double convertToValue(Double value, Long uid) {
        if (HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS) != 0) {
            if (Constants.SM_UID_KG.contains(uid)) {
                value = value * 0.45359237;
            } else if (Constants.SM_UID_CM.contains(uid)) {
                value = value * 2.54;
            } else if (Constants.SM_UID_C.contains(uid)) {
                value = ((value - 32) * 5) / 9;
            }
        }

        // round to two digits after the point
        value = Math.round(value * 100.0) / 100.0;

        return value;
    }

    /**
     * Collects the parameters and their categories, with a category appearing once per parameter
     * that has it, and skips null parameters. It asks the localized DAOs for rows in the current
     * locale and indexes them by parameter id and category id. On an SQL error the maps keep their
     * earlier contents.
     */
    private void initLocalizedMaps(List<SMUserParameterE> smUserParametrList) {
        List<SMParameterE> parameters = new ArrayList<SMParameterE>();
        List<SMCategoryE> categories = new ArrayList<SMCategoryE>();
        for (SMUserParameterE item : smUserParametrList) {
            if (item.getParameter() != null) {
                parameters.add(item.getParameter());
                if (item.getParameter().getCategory() != null) {
                    categories.add(item.getParameter().getCategory());
                }
            }
        }

        try {
            // The DAO results are cast to ArrayList.
            List<SMParameterLocE> locParameters = (ArrayList<SMParameterLocE>)
                    SMParameterLocEDao.getItemsByParameterList(parameters, HPModel.getInstance()
                    .getLocaleType());
            List<SMCategoryLocE> locCategories =
                    (ArrayList<SMCategoryLocE>) SMCategoryLocEDao.getItemsByCategoryList(categories,
                            HPModel.getInstance().getLocaleType());
            if (locParameters != null) {
                for (SMParameterLocE item : locParameters) {
                    locParametersMap.put(item.getParameter().getId(), item);
                }
            }
            if (locCategories != null) {
                for (SMCategoryLocE item : locCategories) {
                    locCategoriesMap.put(item.getCategory().getId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one pager page that fills its parent, rebinds the view fields to it and recreates
     * all callbacks. It must therefore run before any refresh that attaches rows to content.
     */
    public LinearLayout initLayout() {
        LinearLayout view =
                (LinearLayout) View.inflate(getActivity(), R.layout.self_m_context_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        view.setLayoutParams(lp);
        initComponents(view);
        initListeners();
        notifyDateUpdate();
        return view;
    }

    @Override
    public void leftButtonDatePanelAction() {
        super.leftButtonDatePanelAction();
        // Modes end before paging so the panels and the hidden tab are restored; the date itself
        // changes in the pager callback.
        endAllModes();
        pgContainer.prevView();
    }

    @Override
    public void rightButtonDatePanelAction() {
        super.rightButtonDatePanelAction();
        endAllModes();
        pgContainer.nextView();
    }

    /**
     * Builds a picker on the shared date; choosing a date stores it, updates the date panel and
     * refreshes. The picker's months are 0-based while DateUtil's are 1-based, hence the -1 and
     * +1.
     */
    @Override
    public DatePickerDialog getDatePickerDialog() {
        FlurryAgent.logEvent(getString(R.string.flurry_calendar_select_date));
        Date currentDate = HPModel.getInstance().getCurrentDate();
        final DatePickerDialog datePicker =
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                notifyDateUpdate();
                refreshData();
            }
        }, DateUtil.getYearFromDate(HPModel.getInstance().getCurrentDate()),
                DateUtil.getMonthFromDate(HPModel.getInstance().getCurrentDate()) - 1,
                DateUtil.getDayFromDate(HPModel.getInstance().getCurrentDate())
        );
        datePicker.getDatePicker().init(DateUtil.getYearFromDate(currentDate),
                DateUtil.getMonthFromDate(currentDate) - 1,
                DateUtil.getDayFromDate(currentDate),
                new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                Date _date = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
                // Any day later than now is pushed back to today while scrolling; for example, on
                // the 10th, turning to the 11th puts the picker back on the 10th.
                if (_date.after(new Date())) {
                    Date tadayDate = new Date();
                    datePicker.getDatePicker()
                            .updateDate(DateUtil.getYearFromDate(tadayDate),
                                    DateUtil.getMonthFromDate(tadayDate) - 1,
                                    DateUtil.getDayFromDate(tadayDate));
                }
            }
        });

        // Ends all modes before the dialog opens, and returnOldValue drops any unsaved row text.
        endAllModes();
        returnOldValue();
        return datePicker;
    }

    /**
     * Binds fields to the views of the given page; each later call overwrites these references.
     */
    private void initComponents(View view) {
        layoutEx = (SelfMeasurementLayoutEx) view.findViewById(R.id.selfLayout);
        curDayButton = (Button) view.findViewById(R.id.cur_day_button);
        content = (LinearLayout) view.findViewById(R.id.content);
        noBackground = (LinearLayout) view.findViewById(R.id.no_selfs);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);
    }

    /**
     * Recreates every callback and click listener for the page just bound. Rows built by
     * initSection read these fields when its posted task runs, so they get the newest instances.
     */
    private void initListeners() {
        curDayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endAllModes();
                goToCurrentDay();
            }
        });

        layoutEx.setKeyboardStateChangedListener(this);
        layoutEx.setBackPressedHideKeyboardListener(this);

        clickParamSectionAction = new SCallback() {

            @Override
            public void run(Object value) {
                // Ignored outside delete mode. The value is a user parameter id: clicking the
                // highlighted row resets its background and clears the choice, while clicking
                // another row moves the highlight to it.
                if (value != null && isDeleteMode) {
                    Long id = Long.valueOf(value.toString());
                    if (parametrSections.containsKey(id)) {
                        if (sectionForDelete != null) {
                            sectionForDelete.setBackground(R.drawable.middle_bg);
                            if (sectionForDelete.getData().getUserParameterId().equals(id)) {
                                sectionForDelete = null;
                                return;
                            }
                        }
                        sectionForDelete = parametrSections.get(id);
                        sectionForDelete.setBackground(
                                android.R.color.holo_blue_light
                        );
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        saveButtonAction = new SCallback() {

            @Override
            public void run(Object value) {
                // Walks every row, not only the edited one, hiding cursors and skipping rows
                // without a user parameter id. With no usable cached value, an existing stored row
                // for this parameter and date is updated, or a new one is inserted, but only if
                // the text is non-empty. With a cached value, a write happens only when the text
                // differs from that value's display form. Each write sets the refresh-calendar
                // flag.
                for (SMParametrSection item : parametrSections.values()) {
                    item.setCursorVisible(false);
                    if (item.getData() == null || item.getData().getUserParameterId() == null) {
                        continue;
                    }
                    try {
                        if (smValueMap.get(item.getData().getUserParameterId()) == null
                                || smValueMap.get(item.getData().getUserParameterId()).getValue() == null) {
                            SMValueE smValue = SMValueEDao.getByParamAndDateAndUser(item.getData().getUserParameterId(),
                                    HPModel.getInstance().getCurrentDate());
                            if (smValue != null) {
                                if (item.getValue().length() > 0) {
                                    smValue.setValue(convertToValue(Double.parseDouble(item.getValue()),
                                            item.getData().getParameter().getParameterID()));
                                    try {
                                        SMValueEDao.update(smValue, false);
                                        HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (item.getValue().length() > 0) {
                                SMValueE smValue1 = new SMValueE();
                                smValue1.setValue(convertToValue(Double.parseDouble(item.getValue()),
                                        item.getData().getParameter().getParameterID()));
                                // A new value is stamped with the shown date normalized by
                                // DateUtil.initDate and with the user loaded by internal id.
                                smValue1.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
                                smValue1.setUserParameter(item.getData());
                                try {
                                    smValue1.setUser(UserEDao.getUserByUserInternalId(HPModel
                                            .getInstance().getUserId()));
                                    SMValueEDao.add(smValue1);
                                    HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            String oldValue = convertFromValue(
                                    smValueMap.get(item.getData().getUserParameterId()).getValue(),
                                    item.getData().getParameter().getParameterID()
                            );
                            // Compares display strings. With the preference on, a cached 90.0
                            // reads "90", so typing "90" writes nothing and typing "91" updates;
                            // with the preference at 0, a cached 72.0 reads "72.0".
                            if (!oldValue.equals(item.getValue())) {
                                SMValueE smValue =
                                        smValueMap.get(item.getData().getUserParameterId());
                                // Empty text or "-" keeps the record but stores a null value.
                                if (item.getValue() != null && item.getValue().length() > 0
                                        && !item.getValue().equals("-")) {
                                    smValue.setValue(convertToValue(
                                            Double.parseDouble(item.getValue()),
                                            item.getData().getParameter().getParameterID()));
                                } else {
                                    smValue.setValue(null);
                                }
                                try {
                                    SMValueEDao.update(smValue, false);
                                    HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Non-numeric text puts the row back to its previous value; the remaining
                        // rows are still processed.
                        e.printStackTrace();
                        item.setOldValue();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // After all writes, each row takes its current text as the new baseline that
                // setOldValue later reverts to.
                for (SMParametrSection section : parametrSections.values()) {
                    section.initOldValue();
                }
                FlurryAgent.logEvent(getString(R.string.flurry_self_set_data));
                // Queues one high-priority upload job per save, however many rows changed.
                SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        chartButtonAction = new SCallback() {

            @Override
            public void run(Object value) {
                // The runtime open-activity flag blocks opening a second screen from quick
                // repeated taps; it is set before the activity starts.
                if (HPRuntimeModel.getInstance().isOpenActivity()) {
                    return;
                }
                HPRuntimeModel.getInstance().setOpenActivity(true);
                if (value != null) {
                    final List<SMUserParameterE>
                            list = (ArrayList<SMUserParameterE>) value;
                    final HPRuntimeModel mh = HPRuntimeModel.getInstance();
                    // The graph window runs from one calendar month before the shown date to the
                    // shown date; for example, a shown day on the 15th covers the 15th of the
                    // previous month through the 15th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(HPModel.getInstance().getCurrentDate());
                    calendar.add(Calendar.MONTH, -1);
                    mh.setGraphStartDate(calendar.getTime());
                    mh.setGraphEndDate(HPModel.getInstance().getCurrentDate());
                    mh.setGraphPeriod(GraphPeriod.MONTH1);
                    mh.setGraphPreviousPeriod(GraphPeriod.MONTH1);
                    mh.setGraphModuleType(GraphModuleType.SELF_MEASUREMENT);
                    mh.setGraphSMParameters(list);
                    // The title comes from the first parameter: its category's localized name if
                    // it has a category, otherwise the parameter's own localized name.
                    if (list != null && list.size() > 0) {
                        SMUserParameterE userParameter = list.get(0);
                        if (userParameter.getParameter() != null &&
                                userParameter.getParameter().getCategory() != null) {
                            mh.setGraphTitle(
                                    locCategoriesMap.get(userParameter.getParameter().getCategory().getId()).getName()
                            );
                        } else if (userParameter.getParameter() != null) {
                            mh.setGraphTitle(locParametersMap.get(userParameter.getParameter().getId()).getName());
                        }
                    }
                    endAllModes();
                    returnOldValue();
                    FlurryAgent.logEvent(getString(R.string.flurry_self_chart));
                    Intent intent = new Intent(getActivity(), SelfGraphActivity.class);
                    // Request code 1204 matches no branch in onActivityResult, so only the cursor
                    // hiding at its end runs for this result.
                    startActivityForResult(intent, 1204);
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes softly: the user parameter gets its delete flag and is updated, its
                // values are removed, and a low-priority job uploads unsynced parameters. Nothing
                // happens while no row is highlighted.
                if (sectionForDelete != null) {
                    HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                    SMUserParameterE userParameter = sectionForDelete.getData();
                    userParameter.setDeleteFlag(true);
                    try {
                        SMUserParameterEDao.update(userParameter);
                        SMValueEDao.deleteAllItemsByParameter(userParameter);
                        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);
                        // When the runtime metadata list exists, the parameter's localized entry
                        // is appended to it.
                        if (HPRuntimeModel.getInstance().getSelfMetadataLocList() != null) {
                            HPRuntimeModel.getInstance().getSelfMetadataLocList()
                                    .add(locParametersMap.get(userParameter.getParameter().getId()));
                        }
                        sectionForDelete = null;
                        // Clearing the choice, sorting and refreshing rebuild the rows without the
                        // deleted parameter, because refreshData loads only non-deleted ones.
                        sortUserParameters();
                        refreshData();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        commentButtonAction = new SCallback() {

            @Override
            public void run(Object value) {
                if (HPRuntimeModel.getInstance().isOpenActivity()) {
                    return;
                }
                HPRuntimeModel.getInstance().setOpenActivity(true);
                if (value != null) {
                    // The value is a user parameter id; -1 leaves the parameter already selected
                    // in the runtime model unchanged.
                    if (!((Long) value).equals(-1L)) {
                        HPRuntimeModel.getInstance().setSelectSMUserParametr(
                                parametrSections.get((Long) value).getData());
                    }
                    HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_SELF_MEASUREMENT);
                    endAllModes();
                    returnOldValue();

                    Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
                    startActivityForResult(commentIntent, R_CODE_COMMENT);
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        sensorButtonAction = new SCallback() {

            @Override
            public void runCategory(Collection<SMParameterE> values) {
                // Starts a Bluetooth reading for a category. When bleCheck passes, the category's
                // parameters are kept, the reading dialog is shown, old readings are cleared and
                // scanning starts; results arrive through the listener methods near the end of the
                // class.
                if (values != null && values.size() > 0) {
                    FlurryAgent.logEvent(getString(R.string.self_measurements_auto_tonometr));
                    if (bleController.bleCheck()) {
                        tBloodvalues.clear();
                        tBloodvalues.addAll(values);
                        bleDialog = bleController.getReadingDataDialog(getActivity());
                        bleDialog.show();
                        bleData.clear();
                        bleController.startScan();
                    }
                }
            }

            @Override
            public void run(Object value) {
                // Manual entry for one user parameter id; the dialog fragment calls back into
                // dismiss with the entered text.
                if (value != null) {
                    DialogForMeasurementDialogFragment.getInstance((Long) value, Constants.KEY_DIALOG_TITLE_GET_DATA,
                            MSelfMFragment.this).show(getActivity().getFragmentManager(), "dialod");
                }
            }
        };

        groupArrowDownAction = new SCallback() {

            @Override
            public void run(Object value) {
                if (value != null) {
                    try {
                        // Moves the group with this section index one step down, then rebuilds the
                        // rows in the new order.
                        HPController.reorderBySectionIndex((Long) value, 1L);
                        refreshData();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        groupArrowUpAction = new SCallback() {

            @Override
            public void run(Object value) {
                if (value != null) {
                    try {
                        // Moves the group with this section index one step up, then rebuilds the
                        // rows.
                        HPController.reorderBySectionIndex((Long) value, -1L);
                        refreshData();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        arrowDownAction = new SCallback() {

            @Override
            public void run(Object value) {
                if (value != null) {
                    try {
                        // Moves a single parameter one sort position down, then rebuilds the rows.
                        HPController.reorderBySortIndex((Long) value, 1L);
                        refreshData();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        arrowUpAction = new SCallback() {

            @Override
            public void run(Object value) {
                if (value != null) {
                    try {
                        // Moves a single parameter one sort position up, then rebuilds the rows.
                        HPController.reorderBySortIndex((Long) value, -1L);
                        refreshData();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }

        };

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button shown in the empty state opens the same parameter list as the add
                // menu item.
                addAction();
            }
        });
    }

    /**
     * Clears the delete and change flags at once, so checks made before the posted task runs
     * already see view mode. On the handler it hides the keyboard if data entry was on, then lets
     * endDeleteMode, changeMode and updateMenu redraw the panels, rows and menu from the cleared
     * flags.
     */
    private void endAllModes() {
        isDeleteMode = false;
        isChangeMode = false;
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isEditDataMode) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    HPRuntimeModel.getInstance().setSelfIsEditMode(false);
                    isEditDataMode = false;
                }
                endDeleteMode();
                changeMode();
                updateMenu();
            }
        });
    }

    /**
     * Jumps to today's normalized date and refreshes. refreshData shows the today button only for
     * dates more than four days back.
     */
    public void goToCurrentDay() {
        HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
        notifyDateUpdate();
        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act on the request code; the cursor hiding after the branches runs for
        // every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R_CODE_COMMENT) {
                refreshData();
            } else if (requestCode == R_CODE_CREATE_PARAM) {
                // Parameter creation runs in HPAsyncTask's background step, and the menu and rows
                // refresh after it finishes.
                new HPAsyncTask(getBaseActivity()) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        HPController.createSelfUserParam();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        updateMenu();
                        refreshData();
                    }
                }.execute();
            } else if (requestCode == R_CODE_SENSOR && data != null && parametrSections != null) {
                // Reads the "parameterID" extra (default 0) and the "value" extra. The text goes
                // into the row as given, without convertFromValue, and is then saved like a manual
                // edit.
                SMParametrSection section = parametrSections.get(data.getLongExtra("parameterID", 0L));
                if (section != null) {
                    section.setValue(data.getStringExtra("value"));
                    if (saveButtonAction != null) {
                        saveButtonAction.run(null);
                    }
                }
            }
        }
        if (parametrSections != null && parametrSections.size() > 0) {
            for (SMParametrSection item : parametrSections.values()) {
                item.setCursorVisible(false);
            }
        }
    }

    /**
     * Reloads the parameters and the day's values from the DAOs on the calling thread, indexes the
     * values by user parameter id and sorts the parameters, then builds rows in an HPAsyncTask. An
     * SQL error is printed, and the refresh continues with whatever the lists hold.
     */
    @Override
    public void refreshData() {
        // Clearing the runtime flag first keeps initHeader from refreshing again for the same
        // request.
        HPRuntimeModel.getInstance().setRefreshMeasurements(false);
        ((MainActivity) getActivity()).datePanelUpdate(DateType.DayOfWeekDateMonthYear);
        try {
            smUserParametrList = SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser();
            List<SMValueE> smValueList =
                    SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(HPModel.getInstance()
                            .getCurrentDate()));

            smValueMap.clear();
            if (smValueList != null) {
                for (SMValueE item : smValueList) {
                    if (item.getUserParameter() != null && item.getUserParameter()
                            .getUserParameterId() != null) {
                        smValueMap.put(item.getUserParameter().getUserParameterId(), item);
                    }
                }
            }
            sortCollection();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (smUserParametrList != null) {
            new HPAsyncTask(getBaseActivity()) {
                @Override
                protected Object doInBackground(Object... params) {
                    // The three steps are posted to the same handler in this order (initSection,
                    // addAllSection, then attach), and the handler runs them in that order; sc is
                    // set to the newest container.
                    initSection();
                    final SectionContainer container = new SectionContainer(SContainerView.NONE,
                            SContainerType.List, getActivity());
                    sc = container;
                    addAllSection(container);
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            content.removeAllViews();
                            content.addView(container.getFullLayout(true));
                            // Rows are built in view mode, so the current delete and change flags
                            // are pushed to them after attaching.
                            setSectionEditMode(isDeleteMode || isChangeMode);
                            setSectionChangeMode(isChangeMode);
                        }
                    });
                    return null;
                }
            }.execute();
        }
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no parameters, the placeholder shows, the content hides and delete mode is
                // forced off. Otherwise the pager background comes from BackgroundUtils when both
                // the resource flag and the backgrounds setting (default true) allow it, and is a
                // striped drawable if not.
                if (smUserParametrList == null || smUserParametrList.size() == 0) {
                    noBackground.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    isHaveDeleteMode = false;
                    isDeleteMode = false;
                    endDeleteMode();
                } else {
                    noBackground.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    isHaveDeleteMode = true;
                    if (getResources().getBoolean(R.bool.isShowBackgrounds)
                            && HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_BACKGROUNDS, true)) {
                        pgContainer.setBackgroundResource(BackgroundUtils.getBckgrounByDateAndBackgroundType(
                                new Date(), 20)
                        );
                    } else {
                        pgContainer.setBackgroundResource(R.drawable.stripes_bg);
                    }
                }
                // The today button shows only for dates earlier than today minus four days; for
                // example, when today is the 10th, the 5th shows it and the 6th does not.
                curDayButton.setVisibility(HPModel.getInstance().getCurrentDate()
                        .before(DateUtil.addDays(DateUtil.initDate(new Date()), -4)) ? View.VISIBLE : View.GONE);
                setVisibleRightButton(HPModel.getInstance().getCurrentDate()
                        .before(DateUtil.addDays(new Date(), -1)));
                pgContainer.setAllowRightSlide(!HPModel.getInstance().getCurrentDate()
                        .equals(DateUtil.initDate(new Date())));
                updateMenu();
            }
        });
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // Answers only SELF_MEASUREMENTS callbacks.
        return ce == CallbackEnum.SELF_MEASUREMENTS;
    }

    @Override
    public void menuMedCallback(int menuItemId) {
        // Item positions depend on the build variant: offline builds map 0 to change and 1 to
        // delete, while online builds use 0 for sync, 1 for change and 2 for delete. Flags are set
        // at once, and the panels are updated in a post on a Handler of the calling thread.
        if (!getResources().getBoolean(R.bool.isOnlineApp)) {
            switch (menuItemId) {
                case 0:
                    isChangeMode = true;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            changeMode();
                        }
                    });
                    break;
                case 1:
                    isDeleteMode = true;

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            beginDeleteMode();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            switch (menuItemId) {
                case 0:
                    // Queues two metadata sync jobs and a data sync for the shown day, all at low
                    // priority.
                    SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
                    SyncManager.getInstance().addJob(new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
                    uploadData();
                    break;
                case 1:
                    isChangeMode = true;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            changeMode();
                        }
                    });
                    break;
                case 2:
                    isDeleteMode = true;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            beginDeleteMode();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getMenuId() {
        int menuId;
        // Data-entry mode takes precedence and also re-arms greenButtonAction. Otherwise the build
        // variant and whether parameters exist choose among the other menus.
        if (isEditDataMode) {
            isSaveBtnPressed = false;
            menuId = Constants.MENU_GREEN_B_SAVE;
        } else if (!getResources().getBoolean(R.bool.isOnlineApp)) {
            menuId = isHaveDeleteMode ? Constants.MENU_SELF_DAY_VIEW_TYPE_3 : Constants.MENU_ADD;
        } else {
            menuId = isHaveDeleteMode ? Constants.MENU_SELF_DAY_VIEW_TYPE_1 : Constants.MENU_SELF_DAY_VIEW_TYPE_2;
        }

        return menuId;
    }

    private void uploadData() {
        // Queues a low-priority data sync job for the normalized shown date.
        SyncManager.getInstance().addJob(new SyncSelfMeasurementDataJob(
                DateUtil.initDate(HPModel.getInstance().getCurrentDate())
        ), Priority.LOW);
    }

    public void sortCollection() {
        // Sorts the parameter list in place by sort index; if either index is null, the pair
        // compares as equal.
        Comparator<SMUserParameterE> comparator = new Comparator<SMUserParameterE>() {

            @Override
            public int compare(SMUserParameterE o1, SMUserParameterE o2) {
                Long si1 = o1.getSortIndex();
                Long si2 = o2.getSortIndex();
                if (si1 != null && si2 != null) {
                    return si1.compareTo(si2);
                } else {
                    return 0;
                }
            }
        };
        Collections.sort(smUserParametrList, comparator);
    }

    /**
     * Hides the activity's tab fragment in a committed transaction; endEditMode shows it again the
     * same way.
     */
    private void beginEditMode() {
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.hide(((MainActivity) getActivity()).getTabFragment());
        transaction.commit();
    }

    public void endEditMode() {
        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.show(((MainActivity) getActivity()).getTabFragment());
        transaction.commit();
    }

    /**
     * Shows the panel with the delete title, puts the rows into edit mode and shows the delete
     * button. It reads isDeleteMode, so the flag must be set first, as menuMedCallback does.
     */
    private void beginDeleteMode() {
        setShowPanel(isDeleteMode, R.string.self_to_delete);
        setSectionEditMode(isDeleteMode);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the panel and rows from isDeleteMode and resets the highlighted row's background;
     * sectionForDelete itself is kept.
     */
    private void endDeleteMode() {
        setShowPanel(isDeleteMode, R.string.self_to_delete);
        setSectionEditMode(isDeleteMode);
        if (sectionForDelete != null) {
            sectionForDelete.setBackground(R.drawable.middle_bg);
        }
    }

    /**
     * Serves both entering and leaving change mode by reading isChangeMode. It updates header rows
     * and parameter rows and hides the delete button either way.
     */
    private void changeMode() {
        setShowPanel(isChangeMode, R.string.self_to_change);
        setSectionChangeMode(isChangeMode);
        setSectionEditMode(isChangeMode);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * When shown, the action bar and the tab fragment are hidden; when hidden, both come back. The
     * title text is set in both cases.
     */
    private void setShowPanel(boolean isShow, int titleTextId) {
        if (isShow) {
            getActivity().getActionBar().hide();
            beginEditMode();
        } else {
            getActivity().getActionBar().show();
            endEditMode();
        }
        editBottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        editTopLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        editTitle.setText(titleTextId);
    }

    private void setSectionEditMode(boolean isEditMode) {
        for (SMParametrSection section : parametrSections.values()) {
            // Rows also receive the isChangeMode field, so they can tell change editing from
            // delete editing.
            section.setEditMode(isEditMode, isChangeMode);
        }
    }

    private void setSectionChangeMode(boolean isChangeMode) {
        for (SMCategorySection section : categorySections.values()) {
            section.setChangeMode(isChangeMode);
        }
    }

    @Override
    public void onKeyboardShow() {
        // Enters data entry only from view mode; the tab fragment is hidden and the save menu
        // appears on the next pass of the loop.
        if (!isDeleteMode && !isChangeMode && !isEditDataMode) {
            isEditDataMode = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    beginEditMode();
                    updateMenu();
                }
            });
        }
    }

    @Override
    public void onKeyboardHidde() {
        // Leaves data entry only if it was on and no other mode is active, restoring the tab
        // fragment and the menu.
        if (!isDeleteMode && !isChangeMode && isEditDataMode) {
            isEditDataMode = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    endEditMode();
                    updateMenu();
                }
            });
        }
    }

    @Override
    public void greenButtonAction() {
        // Only the first press saves until getMenuId clears the flag; the save runs over all rows
        // and then hides the keyboard.
        if (!isSaveBtnPressed) {
            isSaveBtnPressed = true;
            super.greenButtonAction();
            HPRuntimeModel.getInstance().setSelfIsEditMode(false);
            saveButtonAction.run(null);
            HPController.hiddenKeyboard(getActivity());
        }
    }

    @Override
    public boolean onBackPressedHideKeyboard(KeyEvent event) {
        boolean handled;
        // Back during data editing cancels it: the keyboard hides and the rows revert to their
        // baseline. Otherwise processBack handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && HPRuntimeModel.getInstance().isSelfIsEditMode()) {
            HPRuntimeModel.getInstance().setSelfIsEditMode(false);
            HPController.hiddenKeyboard(HPModel.getInstance().getCurrentActivity());
            returnOldValue();
            handled = true;
        } else {
            handled = processBack();
        }
        return handled;
    }

    @Override
    public boolean processBack() {
        boolean handled = true;
        // Back leaves delete mode first, then change mode; leaving change mode also queues a
        // low-priority job for unsynced user parameters. Otherwise the base class handles the key.
        if (isDeleteMode) {
            isDeleteMode = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    endDeleteMode();
                }
            });
        } else if (isChangeMode) {
            isChangeMode = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    changeMode();
                    SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);
                }
            });
        } else {
            handled = super.processBack();
        }
        return handled;
    }

    private void returnOldValue() {
        // Reverts every row to the baseline set by initOldValue and hides the cursors.
        for (SMParametrSection section : parametrSections.values()) {
            section.setOldValue();
            section.setCursorVisible(false);
        }
    }

    @Override
    public void addAction() {
        super.addAction();
        FlurryAgent.logEvent(getString(R.string.flurry_self_search));
        // A fresh SMMetadataListItem is placed in the runtime model before the list opens; an OK
        // result creates the parameter in onActivityResult.
        HPRuntimeModel.getInstance().setMetadataListItem(new SMMetadataListItem());
        Intent metadataList = new Intent(getActivity(), MetadataListActivity.class);
        startActivityForResult(metadataList, R_CODE_CREATE_PARAM);
    }

    @Override
    public void dismiss(Long id, String value, boolean canceled) {
        // The entered text is read as a stored-unit number, converted to display form and saved
        // through saveButtonAction, which converts it back. For example, with the preference on,
        // "90" for an SM_UID_KG parameter shows "198.42" and stores 90.0. Missing input shows an
        // error toast unless the dialog was canceled.
        if (id != null && value != null && value.length() > 0 && parametrSections != null) {
            SMParametrSection section = parametrSections.get(id);
            if (section != null) {
                section.setValue(convertFromValue(Double.parseDouble(value), section.getData().getParameter().getParameterID()));
                if (saveButtonAction != null) {
                    saveButtonAction.run(null);
                }
            }
        } else {
            if (!canceled) {
                HPController.showErrorToast(getActivity());
            }
        }
    }

    @Override
    public void onScanResult(List<BluetoothDevice> devices) {
        // An empty scan result only logs an event here; the reading dialog is not dismissed.
        if (devices.size() == 0) {
            FlurryAgent.logEvent(getString(R.string.self_measurements_auto_tonometr_error));
        }
    }

    @Override
    public void onDeviceAvailable(BluetoothDevice device) {
        String address = HPSPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.PREFS_KEY_TANOMETR);
        // Connects only to the device whose address matches the saved preference, ignoring case;
        // with no saved address nothing connects.
        if (address != null && address.length() > 0
                && device.getAddress().equalsIgnoreCase(address)) {
            bleData.clear();
            bleController.connect(device);
        }
    }

    @Override
    public void onConnectingToDevice(BluetoothDevice device) {
    }

    @Override
    public void onDisconnectingToDevice(BluetoothDevice device) {
        if (bleDialog != null) {
            bleDialog.dismiss();
        }

        // The newest reading (index 0) is shown and written into the rows; with no readings an
        // error dialog is shown instead.
        if (bleData.size() > 0) {
            DataBle data = bleData.get(0);
            BleTanometrController.showDataDialog(getActivity(), data.up, data.down, data.pulse);
            setData();
            FlurryAgent.logEvent(getString(R.string.self_measurements_auto_tonometr_get_data));
        } else {
            BleTanometrController.showErrorDialog(getActivity());
            FlurryAgent.logEvent(getString(R.string.self_measurements_auto_tonometr_error));
        }
    }

    @Override
    public void onDataReady(int valueUp, int valueDown, int valuePulse) {
        // Inserting at index 0 keeps the latest reading first for onDisconnectingToDevice and
        // setData.
        bleData.add(0, new DataBle(valueUp, valueDown, valuePulse));
    }

    @Override
    public void onError() {
        // The reading dialog is closed before the error dialog opens.
        if (bleDialog != null) {
            bleDialog.dismiss();
        }

        BleTanometrController.showErrorDialog(getActivity());
        FlurryAgent.logEvent(getString(R.string.self_measurements_auto_tonometr_error));
    }

    @Override
    public void onDialogCanceled() {
        // Canceling the reading dialog stops the scan.
        bleController.stopScan();
    }

    private void setData() {
        // Copies the newest reading into rows by parameter ID: ID 7 receives the down value, 8 the
        // up value and 23 the pulse, and other IDs are untouched. Each match triggers a full save,
        // so a complete reading saves three times. bleData must be non-empty, which
        // onDisconnectingToDevice checks before calling.
        DataBle data = bleData.get(0);
        Collection<SMParametrSection> sections = parametrSections.values();
        for (SMParametrSection sec : sections) {
            SMUserParameterE smUserParam = sec.getData();
            if (smUserParam != null) {
                SMParameterE paramE = smUserParam.getParameter();
                if (paramE != null) {
                    switch (Integer.parseInt(String.valueOf(paramE.getParameterID()))) {
                        case 7:
                            sec.setValue(data.getDown());
                            if (saveButtonAction != null) {
                                saveButtonAction.run(null);
                            }
                            break;
                        case 8:
                            sec.setValue(data.getUp());
                            if (saveButtonAction != null) {
                                saveButtonAction.run(null);
                            }
                            break;
                        case 23:
                            sec.setValue(data.getPulse());
                            if (saveButtonAction != null) {
                                saveButtonAction.run(null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * One device reading; the getters return the values as decimal strings so they can be put into
     * row text.
     */
    class DataBle {
        int up;
        int down;
        int pulse;

        public DataBle(int up, int down, int pulse) {
            this.up = up;
            this.down = down;
            this.pulse = pulse;
        }

        public String getUp() {
            return String.valueOf(up);
        }

        public String getDown() {
            return String.valueOf(down);
        }

        public String getPulse() {
            return String.valueOf(pulse);
        }
    }
}
