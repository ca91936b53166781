/*
 * Shows one day of medication entries for HPModel's current date in a paging container, and every
 * swipe, date-picker choice or "today" tap moves that shared date. Each new page comes from
 * initLayout, which points content, noMedicaments and the buttons at that page, so refreshData
 * always fills the newest page. refreshData reads the day's entries synchronously from
 * MedicamentEntryEDao, may queue a server sync for the day, and groups the entries by time of day
 * in initGroups. showData then builds one header and its rows per group. Row actions either change
 * an entry in place and queue PostUpdateMedicamentEntryListJob, or store the selection in
 * HPRuntimeModel and start an activity whose result reloads the day. Delete mode shares the edit
 * flag with HPModel and hides the action bar and tabs until endEditMode.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.medicament.MedicamentEditParamActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.MetadataListActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.other.Medicaments;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentEntryJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.BackgroundUtils;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.list_utils.objects.MedicamentMetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The medication day view: the entries of HPModel's current date grouped by time of day (morning,
 * noon, evening, any time). Pages day by day in both directions, future days included. A row can
 * be checked as taken, opened for editing, commented, or (in delete mode) selected and deleted.
 */
public class MMedicationFragment extends MBaseFragment {

    /**
     * Request codes that tell the results in onActivityResult apart. The add code is the one the
     * calendar uses too.
     */
    private static final int R_CODE_MEDICATION = 1002;
    /**
     * The edit screen's results come back under Constants.MED_EDIT_PARAM_CODE, not a code of this
     * class; onActivityResult treats it the same as this comment code.
     */
    private static final int R_CODE_COMMENT = 1008;

    /**
     * Group order and titles; entries without a day time go to the "any time" group.
     */
    private static final DayTime[] DAY_TIMES = {DayTime.M, DayTime.N, DayTime.E, DayTime.U};
    /**
     * Parallel to DAY_TIMES: index i holds the title of the group for DAY_TIMES[i], so the two
     * arrays must keep the same length and order. The localized titles are also the keys of
     * collapsedGroups.
     */
    private static final int[] DAY_TIME_TITLES = {R.string.morning, R.string.noon, R.string.evening,
            R.string.any_time};

    /**
     * Holds the day pages. Its callback moves the model date and swaps in a new page from
     * initLayout.
     */
    private PaggingContainer pgContainer;
    private LinearLayout editTopLayout;
    private LinearLayout editBottomLayout;
    private LinearLayout deleteButton;
    private TextView editTitle;

    /**
     * These fields belong to the current page and are reassigned by every initLayout call. Views
     * of an older page are no longer reachable through them.
     */
    private LinearLayout content;
    private LinearLayout noMedicaments;
    private TextView noMedicamentsTitle;
    private Button curDayButton;
    private LinearLayout addButton;

    /**
     * Never null once refreshData has run, since a null or failed read becomes an empty list. Its
     * size also decides the menu, delete mode and the empty panel.
     */
    private List<MedicamentEntryE> medicamentEntryList = new ArrayList<MedicamentEntryE>();
    private List<Medicaments> medicamentGroups = new ArrayList<Medicaments>();
    /**
     * Titles of the groups the user folded; kept across reloads and days.
     */
    private Set<String> collapsedGroups = new HashSet<String>();

    /**
     * Delete-mode state. entryForDelete and rowForDelete are set and cleared together, and both
     * are dropped whenever showData discards the rows.
     */
    private boolean isDeleteMode = false;
    private MedicamentEntryE entryForDelete;
    private View rowForDelete;

    /**
     * The date shown by the last load, to see whether the model date moved while away.
     */
    private Date selectDate;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            view = inflater.inflate(R.layout.fr_m_medications, container, false);
            findControls(view);
            // The page-position bullets are turned off for this container.
            pgContainer.setEnableBulletsView(false);
            pgContainer.init(initLayout(), new IPaggingCallback() {
                @Override
                public void onValueChanged(int oldValue, int newValue, Boolean slideToLeft) {
                    // Left moves one day forward and right one day back. Future days stay
                    // reachable, since courses are planned ahead.
                    HPModel.getInstance().setCurrentDate(DateUtil.addDays(
                            HPModel.getInstance().getCurrentDate(), slideToLeft ? 1 : -1));
                    // Delete mode is ended before the page swap, so no selection points at a row
                    // of the old page.
                    endEditMode();
                    selectDate = HPModel.getInstance().getCurrentDate();
                    // The new page must be in place before refreshData, because refreshData fills
                    // whatever content now points to.
                    pgContainer.setLayout(initLayout());
                    refreshData();
                }
            }, -1);
            // Runs the first load: selectDate is still null here, so initHeader calls refreshData.
            initHeader();
        }
        return view;
    }

    private void findControls(View view) {
        pgContainer = (PaggingContainer) view.findViewById(R.id.pagging);
        editBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
        editTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);
        editTitle = (TextView) view.findViewById(R.id.title);
        // Deletes the row chosen in delete mode; nothing happens when no row is selected.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedEntry();
            }
        });
    }

    /**
     * Builds a fresh day page and points the page fields at it.
     */
    private LinearLayout initLayout() {
        // Inflated without a parent, so the layout params are set by hand; weight 1 with
        // MATCH_PARENT lets the page fill the container.
        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.medicament_context_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        view.setLayoutParams(lp);
        content = (LinearLayout) view.findViewById(R.id.content);
        noMedicaments = (LinearLayout) view.findViewById(R.id.no_medicaments);
        noMedicamentsTitle = (TextView) view.findViewById(R.id.no_medicaments_title);
        curDayButton = (Button) view.findViewById(R.id.cur_day_button);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);

        // Ends delete mode before jumping, because goToCurrentDay rebuilds the rows and the
        // selection would point at discarded views.
        curDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endEditMode();
                goToCurrentDay();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void initHeader() {
        super.initHeader();
        // content is null when onCreateView returned without a view, and nothing below can run
        // without the page fields.
        if (getBaseActivity() == null || content == null) {
            return;
        }
        if (!getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            getBaseActivity().initTitle(getResources().getString(R.string.module_day));
        } else {
            getBaseActivity().initTitle("");
        }
        FlurryAgent.logEvent(getString(R.string.flurry_medicament_day_view));
        // Reloads on first show, when a reload was requested elsewhere (sync, edit, calendar), or
        // when the model date moved since the last show.
        if (selectDate == null
                || HPRuntimeModel.getInstance().isRefreshMedicaments()
                || !selectDate.equals(HPModel.getInstance().getCurrentDate())) {
            refreshData();
        }
        // Posted to the application handler, so the date panel, right button and day button are
        // updated after initHeader returns.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyDateUpdate();
                setVisibleRightButton(true);
                if (pgContainer != null) {
                    pgContainer.setAllowRightSlide(true);
                }
                selectDayButton();
            }
        });
        // Remembering the shown date means the next initHeader reloads only when something else
        // moved the model date or asked for a refresh.
        selectDate = HPModel.getInstance().getCurrentDate();
    }

    /**
     * Reloads the entries of the current date from the database and rebuilds the page.
     */
    @Override
    public void refreshData() {
        // Cleared before the early return, so a request made while the view is missing is dropped
        // too; the selectDate check in initHeader still catches a date change.
        HPRuntimeModel.getInstance().setRefreshMedicaments(false);
        if (getActivity() == null || content == null) {
            return;
        }
        notifyDateUpdate(DateType.DayOfWeekDateMonthYear);
        // showData compares this value with DateUtil.initDate(new Date()), so both sides of the
        // "today" checks pass through the same initDate call.
        Date date = DateUtil.initDate(HPModel.getInstance().getCurrentDate());
        selectDate = HPModel.getInstance().getCurrentDate();
        try {
            List<MedicamentEntryE> list = MedicamentEntryEDao.getAllMedicamentEntries(date, false, false);
            // A null result becomes an empty list, so the size() calls and loops below need no
            // null check.
            medicamentEntryList = list != null ? list : new ArrayList<MedicamentEntryE>();
        } catch (SQLException e) {
            e.printStackTrace();
            medicamentEntryList = new ArrayList<MedicamentEntryE>();
        }
        // Runs on every reload. HPController.needSyncronizeMedication decides whether this date
        // still needs loading, and the job is queued only then.
        syncDayIfNeeded(date);
        initGroups();
        showData(date);
    }

    /**
     * A day that was never loaded from the server is loaded once in the background; the job's
     * MEDICATION callback then reloads this view.
     */
    private void syncDayIfNeeded(Date date) {
        // getIsOnlineMode is a Boolean; Boolean.TRUE.equals treats null as offline, so nothing is
        // queued then.
        if (Boolean.TRUE.equals(HPModel.getInstance().getIsOnlineMode())
                && ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
            try {
                if (HPController.needSyncronizeMedication(date)) {
                    SyncManager.getInstance().addJob(new SyncMedicamentDataJob(date), Priority.LOW);
                }
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the day's entries into the four time-of-day groups, keeping the load order (sort
     * index) inside each group. Empty groups are left out.
     */
    private void initGroups() {
        // New group objects are built on every call, so a group's expanded state comes only from
        // collapsedGroups.
        medicamentGroups.clear();
        for (int i = 0; i < DAY_TIMES.length; i++) {
            Medicaments group = new Medicaments();
            group.setDayTime(getString(DAY_TIME_TITLES[i]));
            // Collapsed state is looked up by the localized title, so a group folded on one day
            // stays folded on every other day.
            group.setIsGroupExpand(!collapsedGroups.contains(group.getDayTime()));
            for (MedicamentEntryE entry : medicamentEntryList) {
                // An entry without a day time is counted in the U ("any time") group. Entries keep
                // their list order inside each group.
                DayTime dayTime = entry.getDayTime() != null ? entry.getDayTime() : DayTime.U;
                if (dayTime == DAY_TIMES[i]) {
                    group.setMedicamentEntryItem(entry);
                }
            }
            if (group.getMedicamentEntryList().size() > 0) {
                medicamentGroups.add(group);
            }
        }
    }

    private void showData(Date date) {
        // The old rows are removed, so the delete selection is dropped as well; it would otherwise
        // point at views that are no longer shown.
        content.removeAllViews();
        entryForDelete = null;
        rowForDelete = null;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Medicaments group : medicamentGroups) {
            addGroup(inflater, group, date);
        }

        boolean isEmpty = medicamentEntryList.size() == 0;
        Date today = DateUtil.initDate(new Date());
        if (isEmpty) {
            noMedicaments.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            // Example: an empty page for today shows the "no medicaments for today" text; an empty
            // page for any other date shows the general text.
            noMedicamentsTitle.setText(date.equals(today) ? R.string.no_medicaments_for_today
                    : R.string.no_medicaments);
            // When the last entry of the day is deleted, delete mode ends because nothing is left
            // to select.
            if (isDeleteMode) {
                endEditMode();
            }
        } else {
            noMedicaments.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        // The background image is used only when the resource flag allows it and the user setting
        // (default true) is on. It is chosen by today's date, not by the shown day.
        if (getResources().getBoolean(R.bool.isShowBackgrounds)
                && HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_BACKGROUNDS, true)) {
            pgContainer.setBackgroundResource(BackgroundUtils.getBckgrounByDateAndBackgroundType(
                    new Date(), Constants.BACKGROUNG_MEDICAMENT_TYPE));
        } else {
            pgContainer.setBackgroundResource(R.drawable.stripes_bg);
        }
        // The "today" button appears only on pages for other days.
        curDayButton.setVisibility(date.equals(today) ? View.GONE : View.VISIBLE);
        setVisibleRightButton(true);
        pgContainer.setAllowRightSlide(true);
        // updateMenu runs after every rebuild because getMenuId depends on how many entries the
        // day has.
        updateMenu();
    }

    /**
     * A group header (title and "taken / all" count) followed by its rows. Tapping the header
     * folds or unfolds the rows.
     */
    private void addGroup(LayoutInflater inflater, final Medicaments group, Date date) {
        // Inflated against content for its layout params but not attached yet; the header and its
        // rows are added to content only after both are built.
        final View header = inflater.inflate(R.layout.section_exp_group, content, false);
        final LinearLayout children = new LinearLayout(getActivity());
        children.setOrientation(LinearLayout.VERTICAL);
        for (MedicamentEntryE entry : group.getMedicamentEntryList()) {
            // Each row gets its group and header, so checking a row updates that group's count
            // right away without a reload.
            children.addView(initEntryRow(inflater, entry, children, group, header, date));
        }
        ((TextView) header.findViewById(R.id.title)).setText(group.getDayTime());
        updateGroupHeader(group, header);
        children.setVisibility(group.getIsGroupExpand() ? View.VISIBLE : View.GONE);
        header.findViewById(R.id.section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is recorded in collapsedGroups under the group title, so it survives
                // reloads, paging and date changes.
                group.setIsGroupExpand(!group.getIsGroupExpand());
                if (group.getIsGroupExpand()) {
                    collapsedGroups.remove(group.getDayTime());
                } else {
                    collapsedGroups.add(group.getDayTime());
                }
                children.setVisibility(group.getIsGroupExpand() ? View.VISIBLE : View.GONE);
                updateGroupHeader(group, header);
            }
        });
        content.addView(header);
        content.addView(children);
    }

    private void updateGroupHeader(Medicaments group, View header) {
        // Example: three entries with two taken show "2 / 3" on blue; with all three taken the
        // header turns gray. An empty group never reaches this method because initGroups leaves it
        // out.
        int done = 0;
        for (MedicamentEntryE entry : group.getMedicamentEntryList()) {
            if (Boolean.TRUE.equals(entry.getExecuted())) {
                done++;
            }
        }
        int all = group.getMedicamentEntryList().size();
        ((TextView) header.findViewById(R.id.details)).setText(done + " / " + all);
        header.findViewById(R.id.section).setBackgroundResource(done == all
                ? R.drawable.selector_group_item_gray : R.drawable.selector_group_item_blue);
        ((ImageView) header.findViewById(R.id.image)).setImageResource(group.getIsGroupExpand()
                ? R.drawable.ic_arr_up : R.drawable.ic_arr_down);
    }

    /**
     * One entry row: name, take type, amount and unit, the comment icon, the in-shop mark and the
     * taken checkbox. Entries set by an expert use the expert row layout.
     */
    private View initEntryRow(LayoutInflater inflater, final MedicamentEntryE entry, ViewGroup parent,
            final Medicaments group, final View header, Date date) {
        // Entries whose reflection type is Expert use the expert row layout; every other type uses
        // the client layout.
        final View row = inflater.inflate(entry.getReflectionType() == ReflectionType.Expert
                ? R.layout.section_medicament_exp_list_expert_child
                : R.layout.section_medicament_exp_list_client_child, parent, false);
        MedicamentLocE loc = entry.getLocalizedMedicament();
        ((TextView) row.findViewById(R.id.medicament_name)).setText(loc != null && loc.getName() != null
                ? loc.getName() : "");
        ((TextView) row.findViewById(R.id.take_type_title)).setText(entry.getTakeType() != null
                ? entry.getTakeType().getValue() : "");
        ((TextView) row.findViewById(R.id.amount_title)).setText(entry.getAmount() != null
                ? HPController.correctNumberValue(entry.getAmount().toString()) : "");
        ((TextView) row.findViewById(R.id.unit_title)).setText(getUnitName(entry));

        // The icon shows as filled when the client comment or the expert comment has non-blank
        // text.
        ImageView commentImage = (ImageView) row.findViewById(R.id.comment_image);
        commentImage.setImageResource(hasText(entry.getClientComment()) || hasText(entry.getExpertComment())
                ? R.drawable.selector_comment_filled : R.drawable.selector_comment_empty);
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the comment icon does nothing, so a tap is not taken as opening
                // the comment screen.
                if (!isDeleteMode) {
                    openComment(entry);
                }
            }
        });

        boolean isInShop = loc != null && loc.getMedicament() != null
                && loc.getMedicament().getIsContainsInStore();
        row.findViewById(R.id.basket_image).setVisibility(isInShop ? View.VISIBLE : View.GONE);

        final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
        checkBox.setChecked(Boolean.TRUE.equals(entry.getExecuted()));
        // A dose can be marked only on the day it is due or later, never ahead of time.
        boolean isCheckable = !date.after(DateUtil.initDate(new Date()));
        // Example: on tomorrow's page date.after(today) is true, so the box is disabled and no
        // click listener is set on its layout. On today's page or earlier it can be toggled.
        checkBox.setEnabled(isCheckable);
        View checkBoxLayout = row.findViewById(R.id.check_box_layout);
        if (isCheckable) {
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDeleteMode) {
                        checkEntry(entry);
                        // The box is set from the entry after checkEntry has flipped it, so the
                        // box matches the value written to the database.
                        checkBox.setChecked(Boolean.TRUE.equals(entry.getExecuted()));
                        updateGroupHeader(group, header);
                    }
                }
            });
        }

        // The same tap either moves the delete selection or opens the edit screen, depending on
        // the mode.
        row.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDeleteMode) {
                    selectForDelete(entry, row);
                } else {
                    editEntry(entry);
                }
            }
        });
        return row;
    }

    private String getUnitName(MedicamentEntryE entry) {
        // Returns "" when the entry has no unit, when the unit has no localization for the current
        // locale, or when the lookup fails.
        if (entry.getMedicamentUnit() != null) {
            try {
                MedicamentUnitLocE unitLoc = MedicamentUnitLocEDao.getMedicamentUnitLocByUnitAndLocale(
                        entry.getMedicamentUnit(), HPModel.getInstance().getLocaleType());
                if (unitLoc != null && unitLoc.getName() != null) {
                    return unitLoc.getName();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Marks a dose taken, or takes the mark back, and queues the upload.
     */
    private void checkEntry(MedicamentEntryE entry) {
        // Null or false becomes true, and true becomes false.
        entry.setExecuted(!Boolean.TRUE.equals(entry.getExecuted()));
        try {
            // The upload job is queued only when the local update succeeds. An SQLException skips
            // the queueing, and the in-memory entry keeps its flipped value.
            MedicamentEntryEDao.update(entry, false);
            SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The calendar is marked for a refresh even when the update failed.
        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        FlurryAgent.logEvent(getString(R.string.flurry_medicament_check));
    }

    /**
     * The entries of the same medicament course on the shown day, one per time of day. They share
     * the schedule; entries without one share the sort index the add gave them.
     */
    private List<MedicamentEntryE> getCourseEntries(MedicamentEntryE entry) {
        // The tapped entry is always included by identity, even when isSameCourse cannot match it
        // (for example when it has no localized medicament).
        List<MedicamentEntryE> result = new ArrayList<MedicamentEntryE>();
        for (MedicamentEntryE item : medicamentEntryList) {
            if (item == entry || isSameCourse(item, entry)) {
                result.add(item);
            }
        }
        return result;
    }

    private boolean isSameCourse(MedicamentEntryE a, MedicamentEntryE b) {
        MedicamentLocE locA = a.getLocalizedMedicament();
        MedicamentLocE locB = b.getLocalizedMedicament();
        // Entries of different medicaments, or without a medicament id, never belong to the same
        // course.
        if (locA == null || locB == null || locA.getId() == null || !locA.getId().equals(locB.getId())) {
            return false;
        }
        ProgramScheduleE scheduleA = a.getSchedule();
        ProgramScheduleE scheduleB = b.getSchedule();
        // Example: two entries with schedule id 7 are one course. When either entry has no
        // schedule, or the first schedule has no id, the entries are matched by sort index; two
        // null sort indices do not match.
        if (scheduleA != null && scheduleB != null && scheduleA.getId() != null) {
            return scheduleA.getId().equals(scheduleB.getId());
        }
        return a.getSortIndex() != null && a.getSortIndex().equals(b.getSortIndex());
    }

    private void editEntry(MedicamentEntryE entry) {
        HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        // The edit screen reads the period from the entry's schedule only when it has one, so the
        // period of an earlier screen must not linger.
        runtime.setPeriodic(false);
        runtime.setPeriodType(null);
        runtime.setDailyNumber(0L);
        runtime.setWeeklyNumber(0L);
        runtime.setEndDate(null);
        runtime.setSelectMedicamentEntry(entry);
        // The edit screen gets every entry of the course on this day, so it can change each
        // time-of-day entry together.
        runtime.setMedicamentEntryList(getCourseEntries(entry));
        Intent editIntent = new Intent(getActivity(), MedicamentEditParamActivity.class);
        startActivityForResult(editIntent, Constants.MED_EDIT_PARAM_CODE);
    }

    private void openComment(MedicamentEntryE entry) {
        // The comment screen reads the entry, its localized medicament and the module id from the
        // runtime model.
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(entry);
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(entry.getLocalizedMedicament());
        HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
        Intent commentIntent = new Intent(getActivity(), CommentActivity.class);
        startActivityForResult(commentIntent, R_CODE_COMMENT);
    }

    /**
     * Tapping the selected row clears the selection; tapping another row moves it.
     */
    private void selectForDelete(MedicamentEntryE entry, View row) {
        // The previous highlight is cleared first, so at most one row is highlighted.
        if (rowForDelete != null) {
            rowForDelete.setBackgroundResource(android.R.color.transparent);
        }
        // Compared by identity, which works because the rows and medicamentEntryList come from the
        // same load.
        if (entryForDelete == entry) {
            entryForDelete = null;
            rowForDelete = null;
            return;
        }
        entryForDelete = entry;
        rowForDelete = row;
        row.setBackgroundResource(android.R.color.holo_blue_light);
    }

    /**
     * A course entry asks whether to delete it from the whole course (from the shown day on) or
     * only from this day; a one-off entry is deleted at once.
     */
    private void deleteSelectedEntry() {
        final MedicamentEntryE entry = entryForDelete;
        if (entry == null) {
            return;
        }
        // Only an entry with a typed schedule counts as a course and gets the choice; any other
        // entry is deleted straight away.
        if (entry.getSchedule() != null && entry.getSchedule().getType() != null) {
            // The first action deletes across the course from the shown day and the second deletes
            // only this day.
            AlertDialog dialog = DialogUtils.PeriodicalDialog(getActivity(), new Runnable() {
                @Override
                public void run() {
                    deleteEntry(entry, true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    deleteEntry(entry, false);
                }
            }, DialogType.DELETE);
            dialog.show();
        } else {
            deleteEntry(entry, false);
        }
    }

    private void deleteEntry(MedicamentEntryE entry, boolean isAllCourse) {
        try {
            if (isAllCourse) {
                // Only this time of day leaves the course; the schedule stays open for the others.
                MedicamentEntryEDao.deletePeriodicMedicamentEntries(entry,
                        DateUtil.initDate(HPModel.getInstance().getCurrentDate()), false);
            } else {
                MedicamentEntryEDao.markAsDeleted(entry);
            }
            // The upload job is queued after either delete path, and skipped when the delete
            // threw.
            SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        // The reload rebuilds the rows and drops the selection; if the day is now empty, showData
        // also ends delete mode.
        refreshData();
    }

    private void beginDeleteMode() {
        // A day with no entries never enters delete mode.
        if (medicamentEntryList.size() == 0) {
            return;
        }
        isDeleteMode = true;
        // The edit flag is shared through HPModel, so code outside this fragment can see that
        // delete mode is on.
        HPModel.getInstance().setEditFlag(true);
        setShowPanel(true);
    }

    /**
     * Leaves delete mode: the panels close, the action bar and the tabs come back and the
     * selection is dropped. MainActivity calls it on Back while the edit flag is set.
     */
    public void endEditMode() {
        // Panels are toggled only when a mode was actually on, so the calls made on paging, date
        // changes and adds do not re-show the action bar and tabs when nothing was hidden. The
        // getActivity check is needed because setShowPanel dereferences it.
        boolean wasInMode = isDeleteMode || Boolean.TRUE.equals(HPModel.getInstance().getEditFlag());
        isDeleteMode = false;
        HPModel.getInstance().setEditFlag(false);
        if (rowForDelete != null) {
            rowForDelete.setBackgroundResource(android.R.color.transparent);
        }
        entryForDelete = null;
        rowForDelete = null;
        if (wasInMode && getActivity() != null) {
            setShowPanel(false);
        }
    }

    /**
     * While the delete panels are shown, the action bar and the tab fragment are hidden.
     */
    private void setShowPanel(boolean isShow) {
        // Activities without an action bar skip this part.
        if (getActivity().getActionBar() != null) {
            if (isShow) {
                getActivity().getActionBar().hide();
            } else {
                getActivity().getActionBar().show();
            }
        }
        // The tab fragment is hidden or shown only when the host is MainActivity and has one.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getTabFragment() != null) {
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            if (isShow) {
                transaction.hide(((MainActivity) getActivity()).getTabFragment());
            } else {
                transaction.show(((MainActivity) getActivity()).getTabFragment());
            }
            transaction.commit();
        }
        editTopLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        editBottomLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The title is set on both show and hide, but it is visible only while the panels are.
        editTitle.setText(R.string.med_title_select_medication_to_delete);
        updateMenu();
    }

    private void goToCurrentDay() {
        // The model date becomes today; refreshData then records it in selectDate.
        HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
        notifyDateUpdate();
        refreshData();
    }

    @Override
    public void leftButtonDatePanelAction() {
        super.leftButtonDatePanelAction();
        endEditMode();
        // Delete mode ends before the page changes; the date itself moves in the paging callback
        // set up in onCreateView.
        pgContainer.prevView();
    }

    @Override
    public void rightButtonDatePanelAction() {
        super.rightButtonDatePanelAction();
        endEditMode();
        pgContainer.nextView();
    }

    /**
     * Any day can be picked, future days included.
     */
    @Override
    public DatePickerDialog getDatePickerDialog() {
        FlurryAgent.logEvent(getString(R.string.flurry_calendar_select_date));
        endEditMode();
        Date currentDate = HPModel.getInstance().getCurrentDate();
        // Example: a current date in March gives DateUtil month 3, which opens the picker at month
        // 2; choosing month 2 in the picker stores month 3 again.
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based and DateUtil months 1-based.
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                notifyDateUpdate();
                refreshData();
            }
        }, DateUtil.getYearFromDate(currentDate), DateUtil.getMonthFromDate(currentDate) - 1,
                DateUtil.getDayFromDate(currentDate));
    }

    @Override
    public boolean processBack() {
        // Back in delete mode only leaves the mode and consumes the event; otherwise the base
        // class handles it.
        if (isDeleteMode) {
            endEditMode();
            return true;
        }
        return super.processBack();
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        return ce == CallbackEnum.MEDICATION;
    }

    /**
     * 410 when the day has entries (delete, sync), 420 when it is empty (sync only).
     */
    @Override
    public int getMenuId() {
        return medicamentEntryList.size() > 0 ? Constants.MENU_MEDICAMENT_TYPE_1
                : Constants.MENU_MEDICAMENT_TYPE_2;
    }

    @Override
    public void menuMedCallback(int menuItemId) {
        // With entries, item 0 starts delete mode and item 1 syncs; on an empty day item 0 syncs
        // and all other items do nothing.
        if (getMenuId() == Constants.MENU_MEDICAMENT_TYPE_1) {
            switch (menuItemId) {
                case 0:
                    beginDeleteMode();
                    break;
                case 1:
                    updateData();
                    break;
                default:
                    break;
            }
        } else if (menuItemId == 0) {
            updateData();
        }
    }

    @Override
    public void deleteAction() {
        super.deleteAction();
        beginDeleteMode();
    }

    /**
     * Uploads local changes, then reloads the shown day from the server.
     */
    private void updateData() {
        // Offline, nothing is queued and no flag is set. When the module is unavailable, only the
        // calendar is marked for a refresh.
        if (Boolean.TRUE.equals(HPModel.getInstance().getIsOnlineMode())) {
            if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
                // The jobs are queued in this order: unsynced entries are created, changed entries
                // are updated, then the shown day is loaded. All three use LOW priority.
                SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
                SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.LOW);
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(
                        DateUtil.initDate(HPModel.getInstance().getCurrentDate())), Priority.LOW);
                // The shown page is not reloaded here. The flag makes the next initHeader reload
                // it, and the sync job's MEDICATION callback can reload it as well.
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
            }
            HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
        }
    }

    @Override
    public void addAction() {
        super.addAction();
        endEditMode();
        // Set on the runtime model before the picker starts; its result comes back under
        // R_CODE_MEDICATION.
        HPRuntimeModel.getInstance().setMetadataListItem(new MedicamentMetadataListItem());
        Intent metadataIntent = new Intent(getActivity(), MetadataListActivity.class);
        startActivityForResult(metadataIntent, R_CODE_MEDICATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed screens change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == R_CODE_MEDICATION) {
            // The picker leaves the entries to create in the runtime model; null means there is
            // nothing to create.
            final List<MedicamentEntryE> newEntries = HPRuntimeModel.getInstance().getMedicamentEntryList();
            if (newEntries != null) {
                new HPAsyncTask(getBaseActivity(), true) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // The entries are created for the shown date in the background. The
                        // runtime links are cleared only when creation reports success, so a
                        // failed creation leaves them in place.
                        if (HPController.createMedicationEntry(newEntries, HPModel.getInstance().getCurrentDate())) {
                            removeLinks();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread once creation is done, so the new entries appear
                        // on the page.
                        refreshData();
                    }
                }.execute();
            }
        } else if (requestCode == Constants.MED_EDIT_PARAM_CODE || requestCode == R_CODE_COMMENT) {
            // After an edit or a comment, the day is reloaded from the database.
            refreshData();
        }
    }

    /**
     * Drops the selection and entry list kept in the runtime model once entries were created.
     */
    private void removeLinks() {
        // Called from doInBackground, so these runtime-model fields are cleared off the UI thread.
        HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
        HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
        HPRuntimeModel.getInstance().setMedicamentEntryList(null);
    }
}
