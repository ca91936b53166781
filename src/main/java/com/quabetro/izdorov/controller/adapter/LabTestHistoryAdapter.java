/*
 * Feeds a list of lab test rows, mixing section header rows and result rows, where each result row
 * shows up to three colored circles for values measured on three dates chosen through setDates.
 * getView picks the row kind from whether the entry has a localized analysis, reuses or inflates
 * the matching layout, then fills data and attaches click handlers. Each circle's color comes from
 * getCircleImageResource, which compares the stored value with the group's limits and the yellow
 * zone width read from preferences. Clicks write the selection and graph settings into the shared
 * HPRuntimeModel singleton before starting LabTestGraphActivity or LabTestHistogramListActivity,
 * which read that state.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistogramListActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.other.LabAnalysisData;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ListSectionType;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LabTestHistoryAdapter extends BaseAdapter {

    /**
     * Backing rows in display order; header rows and result rows share this list and are told
     * apart by getItemType.
     */
    private List<LabAnalysisData> labAnalisysDataList;
    private Context context;
    /**
     * Width of the warning band in percent of the normal range, or -2 or -1 to take the percents
     * stored on each analysis group instead (see getCircleImageResource).
     */
    private float yellowZone;
    /**
     * Dates of the three circle columns; a null date hides that column in every row, and a row
     * hides a circle when it has no value on that date.
     */
    private Date firstDate;
    private Date secondDate;
    private Date thirdDate;

    /**
     * The resource argument is not used; the yellow zone is loaded once here, so later preference
     * changes only take effect through setYellowZone.
     */
    public LabTestHistoryAdapter(Context context, int resource, List<LabAnalysisData> labAnalisysDataList) {
        this.context = context;
        yellowZone = HPController.getPreferenceFloat(Context.MODE_PRIVATE, Constants.KEY_YELLOW_ZONE);
        this.labAnalisysDataList = labAnalisysDataList;
    }

    public float getYellowZone() {
        return yellowZone;
    }

    public void setYellowZone(float yellowZone) {
        this.yellowZone = yellowZone;
    }

    /**
     * Empties the caller's list itself rather than a copy, since the adapter keeps the reference
     * it was given.
     */
    public void clearList() {
        labAnalisysDataList.clear();
    }

    /**
     * A row with a localized analysis is a result row; anything without one is rendered as a
     * section header.
     */
    public ListSectionType getItemType(int position) {
        return getItem(position).getLabAnalysisLoc() != null ?
                ListSectionType.Item : ListSectionType.Separator;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows instead of failing.
        return labAnalisysDataList != null ? labAnalisysDataList.size() : 0;
    }

    @Override
    public LabAnalysisData getItem(int position) {
        return labAnalisysDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows with no type name are selectable, which in practice excludes the header rows
        // that carry the section title in that field.
        return getItem(position).getTypeName() == null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder item = null;
        SeparatorHolder separatorHolder = null;
        final ListSectionType type = getItemType(position);

        // A recycled view can only be reused when its holder matches the row type
        if (convertView == null || (convertView != null && ((type == ListSectionType.Separator
                && (convertView.getTag() instanceof ItemHolder))
                || (type == ListSectionType.Item
                && (convertView.getTag() instanceof SeparatorHolder))))) {

            // Reached for a new view or for a recycled view whose holder belongs to the other row
            // kind; casting such a view would throw ClassCastException.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (type) {
                case Item:
                    convertView = inflater.inflate(R.layout.section_lab_test_history_item, null);
                    item = initItemComponents(convertView);
                    convertView.setTag(item);
                    break;
                case Separator:
                    // Header rows use a separate layout, so its holder has only the title and the
                    // surrounding section.
                    convertView = inflater.inflate(R.layout.section_text_in_left, null);
                    separatorHolder = initSeparatorComponents(convertView);
                    convertView.setTag(separatorHolder);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case Item:
                    item = (ItemHolder) convertView.getTag();
                    break;
                case Separator:
                    separatorHolder = (SeparatorHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case Item:

                initItemData(item, position);
                initItemListeners(item, position);
                break;
            case Separator:
                // The first header's section container is hidden and every later header's is shown
                // again, because recycled views may keep the state set for another position.
                if (position == 0) {
                    separatorHolder.section.setVisibility(View.GONE);
                } else {
                    separatorHolder.section.setVisibility(View.VISIBLE);
                }

                initSeparatorData(separatorHolder, position);
                break;
        }

        return convertView;
    }

    private void initItemListeners(final ItemHolder item, final int position) {

        // Each circle handler checks the same four conditions before acting, because the date or
        // the row's value for it can be absent even when the view is tapped.
        item.firstCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (firstDate != null && labAnalisysDataList.get(position) != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis() != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis().get(firstDate) != null) {

                    Intent intent = new Intent(context, LabTestGraphActivity.class);
                    UserLabAnalysisE userLabAnalysis = labAnalisysDataList.get(position).getUserLabAnalysis().get(firstDate);
                    // The selected value and its date must be stored before showHistogramOrChart
                    // runs, since that method reads both back from HPRuntimeModel.
                    HPRuntimeModel.getInstance().setSelectUserLabAnalisys(userLabAnalysis);
                    HPRuntimeModel.getInstance().setSelectLabAnalysisDate(userLabAnalysis.getDate());
                    showHistogramOrChart(intent);
                }
            }
        });

        item.secondCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (secondDate != null && labAnalisysDataList.get(position) != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis() != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis().get(secondDate) != null) {

                    Intent intent = new Intent(context, LabTestGraphActivity.class);
                    UserLabAnalysisE userLabAnalysis = labAnalisysDataList.get(position).getUserLabAnalysis().get(secondDate);
                    HPRuntimeModel.getInstance().setSelectUserLabAnalisys(userLabAnalysis);
                    HPRuntimeModel.getInstance().setSelectLabAnalysisDate(userLabAnalysis.getDate());
                    showHistogramOrChart(intent);
                }
            }
        });

        item.thirdCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (thirdDate != null && labAnalisysDataList.get(position) != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis() != null
                        && labAnalisysDataList.get(position).getUserLabAnalysis().get(thirdDate) != null) {

                    Intent intent = new Intent(context, LabTestGraphActivity.class);
                    UserLabAnalysisE userLabAnalysis = labAnalisysDataList.get(position).getUserLabAnalysis().get(thirdDate);
                    HPRuntimeModel.getInstance().setSelectUserLabAnalisys(userLabAnalysis);
                    HPRuntimeModel.getInstance().setSelectLabAnalysisDate(userLabAnalysis.getDate());
                    showHistogramOrChart(intent);
                }
            }
        });

        item.image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Touch feedback is delegated to HPController; its return value decides whether
                // the touch is consumed before the click listener sees it.
                return HPController.onViewClick(view, motionEvent);
            }
        });

        item.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For LabAnalysisType.QN the icon opens the full chart from the minimum date up to
                // today; for other types it opens the histogram list for the analysis.
                if (labAnalisysDataList.get(position).getLabAnalysisLoc().getAnalysis().getAnalysisType() == LabAnalysisType.QN) {
                    HPRuntimeModel hpRuntimeModel = HPRuntimeModel.getInstance();
                    hpRuntimeModel.setIsChart(true);
                    hpRuntimeModel.setOnlyChart(true);
                    hpRuntimeModel.setGraphStartDate(DateUtil.getMinDate());
                    hpRuntimeModel.setGraphEndDate(DateUtil.initDate(new Date()));
                    hpRuntimeModel.setGraphPeriod(GraphPeriod.FULL);
                    hpRuntimeModel.setGraphPreviousPeriod(GraphPeriod.FULL);
                    hpRuntimeModel.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);

                    LabAnalysisLocE labAnalysisLocE = labAnalisysDataList.get(position).getLabAnalysisLoc();
                    hpRuntimeModel.setGraphParam(labAnalysisLocE.getAnalysis());
                    hpRuntimeModel.setGraphUnit(labAnalysisLocE.getUnit());
                    hpRuntimeModel.setGraphTitle(labAnalysisLocE.getName());
                    // The selected value is the one under the last key in the map's iteration
                    // order; an empty map makes getLast throw NoSuchElementException.
                    LinkedList<Date> items = new LinkedList<>(labAnalisysDataList.get(position).getUserLabAnalysis().keySet());
                    hpRuntimeModel.setSelectUserLabAnalisys(labAnalisysDataList.get(position).getUserLabAnalysis().get(items.getLast()));
                    Intent intent = new Intent(context, LabTestGraphActivity.class);
                    ((Activity) context).startActivityForResult(intent, 1200);
                } else {

                    // Clearing the selected value first keeps a value chosen from an earlier
                    // circle tap from leaking into the histogram list.
                    HPRuntimeModel.getInstance().setSelectUserLabAnalisys(null);
                    HPRuntimeModel.getInstance().setSelectLabAnalysis(labAnalisysDataList.get(position).getLabAnalysisLoc().getAnalysis());
                    HPRuntimeModel.getInstance().setShowHostogramList(true);
                    Intent intent = new Intent(context, LabTestHistogramListActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void initItemData(ItemHolder item, int position) {

        LabAnalysisData labAnalysisData = getItem(position);

        if (labAnalysisData != null && labAnalysisData.getLabAnalysisLoc() != null) {

            item.title.setText(labAnalysisData.getLabAnalysisLoc().getName());
        }

        // Unlike the title check above, this assumes the row and its value map are non-null; only
        // result rows reach this method.
        if (firstDate != null && labAnalysisData.getUserLabAnalysis().containsKey(firstDate)) {

            item.firstCircle.setImageResource(getCircleImageResource(labAnalysisData, firstDate));
            item.firstCircle.setVisibility(View.VISIBLE);

        } else {

            // INVISIBLE keeps the circle's space in the layout, so the other circles stay in place
            // when one date has no value.
            item.firstCircle.setVisibility(View.INVISIBLE);
        }


        if (secondDate != null && labAnalysisData.getUserLabAnalysis().containsKey(secondDate)) {

            item.secondCircle.setImageResource(getCircleImageResource(labAnalysisData, secondDate));
            item.secondCircle.setVisibility(View.VISIBLE);

        } else {

            item.secondCircle.setVisibility(View.INVISIBLE);
        }

        if (thirdDate != null && labAnalysisData.getUserLabAnalysis().containsKey(thirdDate)) {

            item.thirdCircle.setImageResource(getCircleImageResource(labAnalysisData, thirdDate));
            item.thirdCircle.setVisibility(View.VISIBLE);

        } else {

            item.thirdCircle.setVisibility(View.INVISIBLE);
        }

        // The icon mirrors the click behaviour: a chart icon for LabAnalysisType.QN rows and a
        // list icon for the rest.
        if (labAnalysisData.getLabAnalysisLoc().getAnalysis().getAnalysisType() == LabAnalysisType.QN) {
            item.image.setImageResource(R.drawable.selector_chart_icon);
        } else {
            item.image.setImageResource(R.drawable.ic_list_view);
        }
    }

    /**
     * Returns the circle drawable for one value: red outside the group's limits, yellow inside the
     * limits but within the warning band at either end, green in the middle, and for non-QN
     * analyses or missing limits green or red from the stored marker, or grey when there is no
     * marker.
     */
    private int getCircleImageResource(LabAnalysisData labAnalysisData, Date date) {

        int resource;
        // The caller has already confirmed that the date is a key, so the value is present unless
        // the map stores null for it.
        UserLabAnalysisE userLabAnalysisE = labAnalysisData.getUserLabAnalysis().get(date);
        LabAnalysisGroupE labAnalysisGroupE = userLabAnalysisE.getGroup();
        LabAnalysisE labAnalysisE = labAnalysisData.getLabAnalysisLoc().getAnalysis();

        if (labAnalysisE.getAnalysisType() == LabAnalysisType.QN && labAnalysisGroupE != null &&
                labAnalysisGroupE.getLowLimit() != null && labAnalysisGroupE.getHighLimit() != null) {

            // Example with yellowZone 15: both bands are 15 percent, so a group from 10 to 20
            // gives yellow below 11.5 and above 18.5, and green in between.
            float highYellowZone, lowYellowZone;

            // -2 takes the group's own percents, -1 the expert percents, otherwise the preference value
            if (yellowZone == -2 && labAnalysisGroupE.getHighPercent() != null &&
                    labAnalysisGroupE.getLowPercent() != null) {

                highYellowZone = labAnalysisGroupE.getHighPercent();
                lowYellowZone = labAnalysisGroupE.getLowPercent();

            } else if (yellowZone == -1 && labAnalysisGroupE.getExpertHighPercent() != null &&
                    labAnalysisGroupE.getExpertLowPercent() != null) {

                highYellowZone = labAnalysisGroupE.getExpertHighPercent();
                lowYellowZone = labAnalysisGroupE.getExpertLowPercent();

            } else {

                // Also reached when -2 or -1 is set but the chosen group percents are missing, so
                // the band then uses -2 or -1 as its width and never matches.
                highYellowZone = yellowZone;
                lowYellowZone = yellowZone;
            }

            if (labAnalysisGroupE != null) {

                // Values outside the limits are red before any percentage is computed; for limits
                // 10 and 20 a value of 21 is red.
                if (labAnalysisGroupE.getLowLimit() > userLabAnalysisE.getNumValue() ||
                        labAnalysisGroupE.getHighLimit() < userLabAnalysisE.getNumValue()) {
                    resource = R.drawable.selector_red_circle;
                } else {

                    // Position of the value inside the range in percent: for limits 10 and 20 and
                    // a value of 11, (11 - 10) * 100 / 10 = 10; equal limits make the divisor
                    // zero.
                    float currentPercent = (float) ((userLabAnalysisE.getNumValue() - labAnalysisGroupE.getLowLimit())
                            * 100.0 / (labAnalysisGroupE.getHighLimit() - labAnalysisGroupE.getLowLimit()));

                    // The low band is measured up from 0 and the high band down from 100: with
                    // both at 15, a value at 10 percent or at 90 percent is yellow, and one at 50
                    // percent is green.
                    if (currentPercent < lowYellowZone || currentPercent > 100 - highYellowZone) {
                        resource = R.drawable.selector_yellow_circle;
                    } else {
                        resource = R.drawable.selector_green_circle;
                    }
                }

            } else {
                resource = R.drawable.selector_red_circle;
            }

        } else {
            // The marker is a nullable Boolean, so three outcomes are possible: true gives green,
            // false gives red and null gives grey.
            if (userLabAnalysisE.getMarker() != null) {
                resource = userLabAnalysisE.getMarker() ?
                        R.drawable.selector_green_circle : R.drawable.selector_red_circle;
            } else {
                resource = R.drawable.selector_grey_circle;
            }
        }
        return resource;
    }

    /**
     * Looks up the child views once per inflated row so later binds can reuse them through the
     * holder stored in the tag.
     */
    private ItemHolder initItemComponents(View view) {
        ItemHolder item = new ItemHolder();

        item.title = (TextView) view.findViewById(R.id.title);
        item.image = (ImageView) view.findViewById(R.id.image);
        item.firstCircle = (ImageView) view.findViewById(R.id.first_circle);
        item.secondCircle = (ImageView) view.findViewById(R.id.second_circle);
        item.thirdCircle = (ImageView) view.findViewById(R.id.third_circle);

        return item;
    }

    private void initSeparatorData(SeparatorHolder separatorHolder, int position) {

        LabAnalysisData labAnalysisData = getItem(position);

        // The header text is the entry's type name; a row with a null name shows empty text.
        if (labAnalysisData != null) {

            separatorHolder.title.setText(labAnalysisData.getTypeName());
        }
    }

    private SeparatorHolder initSeparatorComponents(View view) {

        SeparatorHolder separator = new SeparatorHolder();

        separator.title = (TextView) view.findViewById(R.id.title);
        separator.section = (LinearLayout) view.findViewById(R.id.section);

        return separator;
    }

    /**
     * Prepares the shared graph state for the non-chart view ending at the selected value's date,
     * then starts the given intent.
     */
    private void showHistogramOrChart(Intent intent) {

        HPRuntimeModel hpRuntimeModel = HPRuntimeModel.getInstance();

        try {

            hpRuntimeModel.setIsChart(false);
            hpRuntimeModel.setGraphStartDate(DateUtil.getMinDate());
            hpRuntimeModel.setGraphEndDate(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
            hpRuntimeModel.setGraphPeriod(GraphPeriod.FULL);
            hpRuntimeModel.setGraphPreviousPeriod(GraphPeriod.FULL);
            hpRuntimeModel.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);
            UserLabAnalysisE userLabAnalysisE = hpRuntimeModel.getSelectUserLabAnalysis();
            // The analysis is refreshed from the database so the locale lookup below works on
            // loaded fields.
            LabAnalysisEDao.refreshWithoutSubCollections(userLabAnalysisE.getAnalysis());
            // The unit and title come from the localized entry for the current locale; a missing
            // entry makes the unit call throw before the activity starts.
            LabAnalysisLocE labAnalysisLocE = LabAnalysisLocEDao.
                    getAnalysisByParentAndLocale(userLabAnalysisE.getAnalysis(),
                            HPModel.getInstance().getLocaleType());

            hpRuntimeModel.setGraphParam(userLabAnalysisE.getAnalysis());
            hpRuntimeModel.setGraphUnit(labAnalysisLocE.getUnit());
            hpRuntimeModel.setGraphTitle(labAnalysisLocE.getName());
            context.startActivity(intent);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changing the dates does not redraw rows on its own; the list must be refreshed for the new
     * circles to appear.
     */
    public void setDates(Date firstDate, Date secondDate, Date thirdDate) {
        this.firstDate = firstDate;
        this.secondDate = secondDate;
        this.thirdDate = thirdDate;
    }

    /**
     * Holds the header row's views; section is the container whose visibility depends on the row
     * position.
     */
    private static class SeparatorHolder {
        TextView title;
        LinearLayout section;
    }

    private static class ItemHolder {
        TextView title;
        ImageView image;
        ImageView firstCircle;
        ImageView secondCircle;
        ImageView thirdCircle;
    }
}
