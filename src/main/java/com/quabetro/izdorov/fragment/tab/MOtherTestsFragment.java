/*
 * Lists the user's other examination entries as collapsible cards and opens the add-or-edit screen
 * for them. refreshData loads entries and localized category names on a background task through
 * loadData, then showData rebuilds the views on completion; the two fields entries and
 * categoryNames carry results between those steps. HPRuntimeModel is shared state: it holds the
 * chosen date and category, the refresh flag, the edit mode and the entry being edited, which the
 * started activities read. Any activity result with RESULT_OK, and every finished sync job,
 * triggers another refreshData.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Other tests tab: the examinations of the date chosen in DateAndTestActivity (all dates when
 * none), optionally of one category, newest first. Each shows its title, category, date,
 * description and attachments; a tap on an attachment or the pencil opens the entry for
 * editing, where its files are shown (and downloaded when missing).
 */
public class MOtherTestsFragment extends MBaseFragment {

    /**
     * Both request codes are used with startActivityForResult, but onActivityResult reloads for
     * any code as long as the result is RESULT_OK.
     */
    private static final int R_CODE_ADD_OR_EDIT = 1;
    private static final int R_CODE_DATE_AND_TEST = 2;

    private LinearLayout noTests;
    private LinearLayout otherTestsLayout;
    private LayoutInflater inflater;

    /**
     * Replaced as a whole by loadData after sorting, never changed in place, so showData only ever
     * sees a finished, ordered list.
     */
    private List<OtherExaminationEntryE> entries = new ArrayList<>();
    /**
     * Maps a category id to its name in the current locale type; categories without a localized
     * row have no key here.
     */
    private Map<Long, String> categoryNames = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // When the application has been terminated the method returns a null view and skips
        // initHeader, so the layout fields stay null and later refreshes do nothing.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            this.inflater = inflater;
            view = inflater.inflate(R.layout.fr_m_other, container, false);
            noTests = (LinearLayout) view.findViewById(R.id.no_tests);
            otherTestsLayout = (LinearLayout) view.findViewById(R.id.other_tests_layout);
            ((TextView) view.findViewById(R.id.no_test_title)).setText(R.string.no_other_test);
            // A new view is always filled, whatever the refresh flag says.
            HPRuntimeModel.getInstance().setRefreshOtherTests(true);
            initHeader();
        }
        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_OTHER_TESTS));
        // otherTestsLayout is null until a view has been created, so a header call before that
        // only sets the title; the flag stays set for the next call.
        if (HPRuntimeModel.getInstance().isRefreshOtherTests() && otherTestsLayout != null) {
            refreshData();
        }
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_OTHER_TEST_TYPE_3;
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        return ce == CallbackEnum.OTHER_TESTS;
    }

    @Override
    public void refreshData() {
        // The flag is cleared before the task starts, so another initHeader call while loading
        // does not start a second load.
        HPRuntimeModel.getInstance().setRefreshOtherTests(false);
        new HPAsyncTask(getBaseActivity()) {
            @Override
            protected Object doInBackground(Object... params) {
                // On an interrupted session nothing is loaded, yet onPostExecute still runs and
                // redraws whatever entries were kept from the last load.
                if (HPModel.getInstance().getIsInterruptSession()) {
                    return null;
                }
                loadData();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The fragment may have been detached or never given a view while the task ran;
                // drawing is skipped then.
                if (getActivity() != null && otherTestsLayout != null) {
                    showData();
                }
            }
        }.execute();
    }

    private void loadData() {
        HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        List<OtherExaminationEntryE> newEntries = new ArrayList<>();
        Map<Long, String> newCategoryNames = new HashMap<>();
        try {
            // A selected date limits the query to that date; with no date every entry of the user
            // is fetched.
            List<OtherExaminationEntryE> list = runtime.getSelectOtherTestDate() != null
                    ? OtherExaminationEntryEDao.getAllOEEntriesByDateAndUser(runtime.getSelectOtherTestDate())
                    : OtherExaminationEntryEDao.getAllOEEntriesByUser();
            OtherExaminationCategoryLocE categoryLoc = runtime.getSelectOECategoryLoc();
            List<OtherExaminationCategoryE> categories = new ArrayList<>();
            if (list != null) {
                for (OtherExaminationEntryE entry : list) {
                    // Sub-collections such as category and files are refreshed before the category
                    // check and before createEntryView reads them.
                    OtherExaminationEntryEDao.refreshWithSubCollections(entry);
                    // With a category selected, entries without a category or with another
                    // category id are dropped; with none selected every entry is kept.
                    if (categoryLoc != null && (entry.getCategory() == null
                            || !entry.getCategory().getId().equals(categoryLoc.getOtherExaminationCategory().getId()))) {
                        continue;
                    }
                    newEntries.add(entry);
                    if (entry.getCategory() != null) {
                        categories.add(entry.getCategory());
                    }
                }
            }
            if (!categories.isEmpty()) {
                // One lookup for all collected categories in the current locale type; duplicates
                // in the list are harmless because later puts overwrite the same id.
                for (OtherExaminationCategoryLocE loc : OtherExaminationCategoryLocEDao.getItemsByCategoryList(categories, HPModel.getInstance().getLocaleType())) {
                    newCategoryNames.put(loc.getOtherExaminationCategory().getId(), loc.getName());
                }
            }
        } catch (SQLException e) {
            // On a database error the entries gathered so far are still sorted and shown, and the
            // name map may be partly or entirely empty.
            e.printStackTrace();
        }
        Collections.sort(newEntries, new Comparator<OtherExaminationEntryE>() {
            @Override
            public int compare(OtherExaminationEntryE o1, OtherExaminationEntryE o2) {
                // Entries without a date go last. Example: o1 undated, o2 dated returns 1, placing
                // o1 after o2; both undated return 0.
                if (o1.getDate() == null || o2.getDate() == null) {
                    return o1.getDate() == null ? (o2.getDate() == null ? 0 : 1) : -1;
                }
                // Arguments reversed for newest first: a later o2 date gives a positive result,
                // putting o2 before o1.
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        entries = newEntries;
        categoryNames = newCategoryNames;
    }

    private void showData() {
        // Cards are rebuilt from scratch on every refresh, so no views from the previous load
        // remain.
        otherTestsLayout.removeAllViews();
        for (OtherExaminationEntryE entry : entries) {
            otherTestsLayout.addView(createEntryView(entry));
        }
        // Exactly one of the empty message and the list is visible.
        noTests.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        otherTestsLayout.setVisibility(entries.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * One entry: a header (title, with category and date below) that folds the body, and a body
     * with the description, the attachments and an edit row.
     */
    private View createEntryView(final OtherExaminationEntryE entry) {
        View view = inflater.inflate(R.layout.section_ot_drop_down_list, otherTestsLayout, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        final LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        final ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

        StringBuilder header = new StringBuilder(entry.getTitle() != null ? entry.getTitle() : "");
        // A category without a localized name is treated like no category, so only the date line
        // follows the title.
        String category = entry.getCategory() != null ? categoryNames.get(entry.getCategory().getId()) : null;
        if (category != null) {
            header.append("\n").append(category);
        }
        if (entry.getDate() != null) {
            // Example: title "Blood", category "Lab", a date gives "Blood\nLab, " plus the long
            // date; without a category it is "Blood\n" plus the date.
            header.append(category != null ? ", " : "\n").append(DateFormat.getLongDateFormat(getActivity()).format(entry.getDate()));
        }
        title.setText(header.toString());

        View item = inflater.inflate(R.layout.section_ot_item, content, false);
        LinearLayout descriptionLayout = (LinearLayout) item.findViewById(R.id.description_layout);
        TextView description = (TextView) item.findViewById(R.id.description_title);
        LinearLayout attachmentLayout = (LinearLayout) item.findViewById(R.id.attachment_layout);
        LinearLayout attachments = (LinearLayout) item.findViewById(R.id.add_image_layout);
        TextView editTitle = (TextView) item.findViewById(R.id.edit_title);

        // Whitespace-only comments count as empty and hide the description block.
        boolean hasComment = entry.getComment() != null && entry.getComment().trim().length() > 0;
        descriptionLayout.setVisibility(hasComment ? View.VISIBLE : View.GONE);
        description.setText(hasComment ? entry.getComment() : "");

        // One listener instance is shared by attachments, edit title, edit image and edit row; all
        // open the same entry.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEntry(entry);
            }
        };
        int count = 0;
        if (entry.getFiles() != null) {
            for (OtherExaminationFileE file : entry.getFiles()) {
                // A null active flag counts as active; only files explicitly marked inactive are
                // hidden.
                if (file.getIsActive() != null && !file.getIsActive()) {
                    continue;
                }
                TextView fileView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, attachments, false);
                fileView.setText(file.getName());
                fileView.setOnClickListener(editListener);
                attachments.addView(fileView);
                count++;
            }
        }
        // count holds the number of shown files; with none the whole attachment block is hidden.
        attachmentLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        editTitle.setOnClickListener(editListener);
        item.findViewById(R.id.edit_image).setOnClickListener(editListener);
        view.findViewById(R.id.edit_layout).setOnClickListener(editListener);

        content.addView(item);
        // Each card starts expanded, with the up arrow matching that state.
        content.setVisibility(View.VISIBLE);
        arrow.setBackgroundResource(R.drawable.ic_arr_up_lt);
        view.findViewById(R.id.head_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap toggles: a hidden body is shown with the up arrow, a shown one hidden
                // with the down arrow.
                boolean isExpand = content.getVisibility() != View.VISIBLE;
                content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                arrow.setBackgroundResource(isExpand ? R.drawable.ic_arr_up_lt : R.drawable.ic_arr_down_lt);
            }
        });
        return view;
    }

    private void editEntry(OtherExaminationEntryE entry) {
        // The add-or-edit activity reads mode and entry from HPRuntimeModel, so both are set
        // before it starts.
        HPRuntimeModel.getInstance().setTestIsEditMode(true);
        HPRuntimeModel.getInstance().setSelectOtherExEntry(entry);
        startActivityForResult(new Intent(getBaseActivity(), OTAddOrEditActivity.class), R_CODE_ADD_OR_EDIT);
    }

    @Override
    public void addAction() {
        super.addAction();
        // Only the mode is reset here; the previously selected entry stays in HPRuntimeModel.
        HPRuntimeModel.getInstance().setTestIsEditMode(false);
        startActivityForResult(new Intent(getBaseActivity(), OTAddOrEditActivity.class), R_CODE_ADD_OR_EDIT);
    }

    /**
     * Items of menu 930: select date and test, sync.
     */
    @Override
    public void menuMedCallback(int cbTag) {
        // Tag 0 opens date and test selection for this module; every other tag starts a sync.
        if (cbTag == 0) {
            // Tells the selection screen which module's wheel to show before it starts.
            HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_OTHER_TESTS);
            startActivityForResult(new Intent(getBaseActivity(), DateAndTestActivity.class), R_CODE_DATE_AND_TEST);
        } else {
            syncAction();
        }
    }

    @Override
    public void syncAction() {
        super.syncAction();
        // The sync job receives updateUI and reports completion through it.
        SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(updateUI), Priority.LOW);
    }

    private SCallback updateUI = new SCallback() {
        @Override
        public void run(Object value) {
            // The reload is posted to the application handler rather than run in the callback, and
            // checks again whether the fragment still has an activity and a view.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && otherTestsLayout != null) {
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
        // Cancelled screens leave the list as it is; any confirmed add, edit or date and test
        // choice reloads it with the current selection.
        if (resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }
}
