/*
 * Shows one group of lab analyses as a drop-down: a header with the group name and an edit button,
 * plus a content area that holds one LabTestsSection per analysis. The child sections are built on
 * the application handler, sorted by each analysis's order and separated by empty spacer sections.
 * The filled container is placed into the content area by a later posted runnable. Tapping the
 * header toggles isExpand, restyles the header and animates the arrow while showing or hiding the
 * content. Tapping edit stores edit mode and this group type in the shared runtime model and then
 * calls editCallback with null.
 */
package com.quabetro.izdorov.component.section;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LabTestDDSection extends Section {

    private LinearLayout headerLayout;
    private LinearLayout content;
    private LinearLayout editLayout;
    private TextView title;
    private ImageView arrow;
    private ImageView edit;
    private SectionContainer sc;

    /**
     * Not read anywhere in this class.
     */
    private static final int R_CODE_ADD_OR_UPDATE = 1;

    /**
     * Starts collapsed unless the second constructor passes a value. It is flipped on each header
     * tap and read by both the initial layout runnable and animateDropDown.
     */
    private boolean isExpand = false;
    private BaseActivity activity;
    private SCallback headerClickAction;
    private SCallback editCallback;
    /**
     * Sorted in place by sortCollection, so the caller's list object is reordered as well.
     */
    private List<UserLabAnalysisE> labAnalysisList;
    /**
     * Keyed by analysis id. An id with no entry gives the matching child section a null localized
     * analysis.
     */
    private Map<Long, LabAnalysisLocE> locLabAnalysisMap;
    private LabAnalysisGroupTypeLocE locGroupType;

    public LabTestDDSection(BaseActivity act, List<UserLabAnalysisE> list, LabAnalysisGroupTypeLocE locGroupType, Map<Long, LabAnalysisLocE> locLabAnalysisMap, SCallback headerClickAction, SCallback editCallback, SCallback dataUpdated) {
        super(act);
        this.activity = act;
        this.labAnalysisList = list;
        this.locLabAnalysisMap = locLabAnalysisMap;
        this.locGroupType = locGroupType;
        this.headerClickAction = headerClickAction;
        this.editCallback = editCallback;
        initSection(null, longClickAction, dataUpdated);
    }

    /**
     * Same as the first constructor but with an initial expand state; the Boolean is unboxed, so
     * it must not be null.
     */
    public LabTestDDSection(BaseActivity act, List<UserLabAnalysisE> list, LabAnalysisGroupTypeLocE locGroupType, Map<Long, LabAnalysisLocE> locLabAnalysisMap, Boolean isExpand, SCallback headerClickAction, SCallback editCallback, SCallback dataUpdated) {
        super(act);
        this.activity = act;
        this.labAnalysisList = list;
        this.locGroupType = locGroupType;
        this.locLabAnalysisMap = locLabAnalysisMap;
        this.isExpand = isExpand;
        this.headerClickAction = headerClickAction;
        this.editCallback = editCallback;
        initSection(null, longClickAction, dataUpdated);
    }


    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_ot_drop_down_list);
        title = (TextView) findViewById(R.id.title);
        headerLayout = (LinearLayout) findViewById(R.id.head_layout);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        content = (LinearLayout) findViewById(R.id.content);
        arrow = (ImageView) findViewById(R.id.arrow);
        edit = (ImageView) findViewById(R.id.edit);
        initTitles();
        initSections();
        initListeners();
    }

    private void initSections() {
        // addAllSection only posts the filling work. The runnable below is posted after it to the
        // same handler, so the children are already added when getFullLayout is called.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.Normal, activity);
        addAllSection(sc);
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                LabTestDDSection.this.content.removeAllViews();
                LabTestDDSection.this.content.addView(LabTestDDSection.this.sc.getFullLayout(true));
                // The initial arrow is set by drawable choice alone, with no rotation; later
                // toggles use animateDropDown instead.
                LabTestDDSection.this.content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                LabTestDDSection.this.arrow.setBackgroundResource(isExpand ? R.drawable.ic_arr_up_lt : R.drawable.ic_arr_down_lt);
            }
        });
    }


    private void initTitles() {
        if (locGroupType != null) {
            title.setText(locGroupType.getName());
        }
    }

    private void initListeners() {
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                // All styling is switched from the new isExpand value, so header, title, shadow
                // and edit icon always match the state.
                headerLayout.setBackgroundResource(isExpand ? R.drawable.grey_row_selected_bg : R.drawable.grey_row_bg);
                title.setTextColor(isExpand ? Color.WHITE : getResources().getColor(R.color.blue_mixed));
                title.setShadowLayer(1f, 1, 1, isExpand ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
                edit.setBackgroundResource(isExpand ? R.drawable.selector_edit_button_blue : R.drawable.selector_edit_button_gray);
                // The background task only posts animateDropDown back to the handler; the view
                // work itself runs on the handler's thread.
                new HPAsyncTask(activity) {

                    @Override
                    protected Object doInBackground(Object... objects) {
                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                animateDropDown();
                            }
                        });
                        return null;
                    }
                }.execute();

            }
        });
        editLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit action
                HPRuntimeModel.getInstance().setTestIsEditMode(true);
                HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(locGroupType);
                editCallback.run(null);
            }
        });
        editLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is handed to HPController, and its return value decides whether the
                // touch event counts as consumed.
                return HPController.onViewClick(v, event);
            }
        });

    }


    @Override
    public Object getData() {
        // Returns null, so this section gives no value to callbacks that ask for its data.
        return null;
    }

    @Override
    public void setData(Object value) {
    }

    private void addAllSection(final SectionContainer sc) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                sortCollection();
                // Spacers go only between items. For example, 3 analyses give test, spacer, test,
                // spacer, test: 5 sections in all.
                if (labAnalysisList != null && labAnalysisList.size() > 0) {
                    int i = 0;
                    for (final UserLabAnalysisE item : labAnalysisList) {
                        // The range display flag is read from the runtime model once, when each
                        // child is built.
                        final LabTestsSection labTestSection = new LabTestsSection(activity, item, locLabAnalysisMap.get(item.getAnalysis().getId()), headerClickAction, HPRuntimeModel.getInstance().isShowLARange());
                        sc.addSection(labTestSection);
                        if (i < labAnalysisList.size() - 1)
                            sc.addSection(new EmptySection(activity, 0));
                        i++;
                        // Each child's data is filled in 100 ms later, after the section has been
                        // added to the container.
                        HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                labTestSection.initData();
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    private void sortCollection() {
        if (labAnalysisList == null) {
            return;
        }
        // Orders by each analysis's order value. Pairs that are not both UserLabAnalysisE compare
        // as equal and keep their relative position, since Collections.sort is stable.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                if (o instanceof UserLabAnalysisE && o1 instanceof UserLabAnalysisE) {
                    return ((UserLabAnalysisE) o).getAnalysis().getOrder().compareTo(((UserLabAnalysisE) o1).getAnalysis().getOrder());
                }
                return 0;
            }
        };
        Collections.sort(labAnalysisList, (Comparator) comparator);
    }


    private void animateDropDown() {
        // Resets the drawable to the down arrow so the rotation always starts from the same
        // picture. Collapsing therefore animates from -180 back to 0.
        arrow.setBackgroundResource(R.drawable.ic_arr_down_lt);
        if (isExpand) {
            // Rotates about the arrow's centre; setFillAfter keeps the final angle, so the arrow
            // stays pointing up while the group is expanded.
            RotateAnimation rotate = new RotateAnimation(0, -180, arrow.getWidth() / 2, arrow.getHeight() / 2);
            rotate.setDuration(100L);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        } else {
            RotateAnimation rotate = new RotateAnimation(-180, 0, arrow.getWidth() / 2, arrow.getHeight() / 2);
            rotate.setDuration(100L);
            rotate.setFillAfter(true);
            arrow.startAnimation(rotate);
        }
        // The content visibility changes right away, while the 100 ms arrow rotation is still
        // playing.
        content.setVisibility(isExpand ? View.VISIBLE : View.GONE);
    }

}
