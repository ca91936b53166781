package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;

/**
 * One user lab result: name, value, unit and a coloured state. A numeric (QN) result with both
 * limits also gets a range bar (yellow, green, yellow between two out-of-range parts) with a marker
 * at the value, and the limits under it when isShowRange is set. A tap passes the result to
 * headerClickAction.
 */
public class LabTestsSection extends Section {

    /**
     * Parts of the bar: each out-of-range part takes OUT_WEIGHT, the normal range CENTER_WEIGHT.
     */
    private static final float OUT_WEIGHT = 20f;
    private static final float CENTER_WEIGHT = 60f;

    private UserLabAnalysisE userLabAnalysis;
    private LabAnalysisLocE locLabAnalysis;
    private SCallback headerClickAction;
    private boolean isShowRange;
    private boolean isRange;

    private TextView title;
    private ImageView topShape;
    private TextView value;
    private TextView dimension;
    private LinearLayout bottomPanel;

    private LinearLayout yellowLeft;
    private LinearLayout green;
    private LinearLayout yellowRight;
    private LinearLayout markerContainer;
    private View spacer;
    private View spacerEnd;
    private TextView lowRange;
    private TextView highRange;

    public LabTestsSection(BaseActivity act, UserLabAnalysisE userLabAnalysis, LabAnalysisLocE locLabAnalysis, SCallback headerClickAction, boolean isShowRange) {
        super(act);
        this.userLabAnalysis = userLabAnalysis;
        this.locLabAnalysis = locLabAnalysis;
        this.headerClickAction = headerClickAction;
        this.isShowRange = isShowRange;
        this.isRange = hasRange(userLabAnalysis);
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(isRange ? R.layout.section_lab_test_qn : R.layout.section_lab_test_ql_bn);
        title = (TextView) findViewById(R.id.lab_title);
        topShape = (ImageView) findViewById(R.id.lab_top_shape);
        value = (TextView) findViewById(R.id.lab_value);
        dimension = (TextView) findViewById(R.id.lab_dimension);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        if (isRange) {
            yellowLeft = (LinearLayout) findViewById(R.id.lab_yellow_container_l);
            green = (LinearLayout) findViewById(R.id.lab_green_container);
            yellowRight = (LinearLayout) findViewById(R.id.lab_yellow_container_r);
            markerContainer = (LinearLayout) findViewById(R.id.lab_marker_container);
            spacer = findViewById(R.id.lab_spacer);
            // The view after the marker takes the rest of the row.
            spacerEnd = markerContainer.getChildAt(2);
            lowRange = (TextView) findViewById(R.id.lab_low_range);
            highRange = (TextView) findViewById(R.id.lab_high_range);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickAction != null) {
                    headerClickAction.run(userLabAnalysis);
                }
            }
        });
    }

    /**
     * Fills the views. Called once the section is in its container.
     */
    public void initData() {
        title.setText(locLabAnalysis != null ? locLabAnalysis.getName() : "");
        dimension.setText(locLabAnalysis != null && locLabAnalysis.getUnit() != null ? locLabAnalysis.getUnit() : "");
        value.setText(getValueText(userLabAnalysis));
        topShape.setImageResource(getStateResource(userLabAnalysis, HPController.getPreferenceFloat(Context.MODE_PRIVATE, Constants.KEY_YELLOW_ZONE)));

        if (isRange) {
            LabAnalysisGroupE group = userLabAnalysis.getGroup();
            float[] zones = getYellowZones(group, HPController.getPreferenceFloat(Context.MODE_PRIVATE, Constants.KEY_YELLOW_ZONE));
            setWeight(yellowLeft, zones[0]);
            setWeight(green, Math.max(0f, 100f - zones[0] - zones[1]));
            setWeight(yellowRight, zones[1]);

            float position = getMarkerPosition(userLabAnalysis.getNumValue(), group.getLowLimit(), group.getHighLimit());
            setWeight(spacer, position);
            setWeight(spacerEnd, 1f - position);
            markerContainer.requestLayout();

            lowRange.setText(HPController.correctNumberValue(String.valueOf(group.getLowLimit())));
            highRange.setText(HPController.correctNumberValue(String.valueOf(group.getHighLimit())));
            lowRange.setVisibility(isShowRange ? View.VISIBLE : View.GONE);
            highRange.setVisibility(isShowRange ? View.VISIBLE : View.GONE);
        }
        bottomPanel.setVisibility(isRange ? View.VISIBLE : View.GONE);
    }

    private void setWeight(View view, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = 0;
        params.weight = weight;
        view.setLayoutParams(params);
    }

    private static boolean hasRange(UserLabAnalysisE item) {
        return item.getAnalysis() != null && item.getAnalysis().getAnalysisType() == LabAnalysisType.QN
                && item.getNumValue() != null && item.getGroup() != null
                && item.getGroup().getLowLimit() != null && item.getGroup().getHighLimit() != null;
    }

    private static String getValueText(UserLabAnalysisE item) {
        if (item.getNumValue() != null) {
            return HPController.correctNumberValue(String.valueOf(item.getNumValue()));
        }
        return item.getStrValue() != null ? item.getStrValue() : "";
    }

    /**
     * Widths (percent of the normal range) of the low and high yellow bands: -2 takes the group's
     * own percents, -1 the expert percents, any other value is used for both bands. When the
     * group lacks the chosen percents there are no bands.
     */
    private static float[] getYellowZones(LabAnalysisGroupE group, float yellowZone) {
        if (yellowZone == -2) {
            if (group.getLowPercent() != null && group.getHighPercent() != null) {
                return new float[]{group.getLowPercent().floatValue(), group.getHighPercent().floatValue()};
            }
            return new float[]{0f, 0f};
        }
        if (yellowZone == -1) {
            if (group.getExpertLowPercent() != null && group.getExpertHighPercent() != null) {
                return new float[]{group.getExpertLowPercent().floatValue(), group.getExpertHighPercent().floatValue()};
            }
            return new float[]{0f, 0f};
        }
        return new float[]{Math.max(0f, yellowZone), Math.max(0f, yellowZone)};
    }

    /**
     * Place of the marker along the whole bar, from 0 to 1. Inside the limits it falls on the
     * centre part; below or above, on the out-of-range part, as far out as the value is from the
     * nearer limit measured in range widths (clamped to the bar's end).
     */
    private static float getMarkerPosition(double value, double low, double high) {
        float total = OUT_WEIGHT * 2 + CENTER_WEIGHT;
        double width = high - low;
        float position;
        if (value < low) {
            double part = width > 0 ? Math.min(1d, (low - value) / width) : 1d;
            position = (float) (OUT_WEIGHT * (1d - part));
        } else if (value > high) {
            double part = width > 0 ? Math.min(1d, (value - high) / width) : 1d;
            position = (float) (OUT_WEIGHT + CENTER_WEIGHT + OUT_WEIGHT * part);
        } else {
            double part = width > 0 ? (value - low) / width : 0.5d;
            position = (float) (OUT_WEIGHT + CENTER_WEIGHT * part);
        }
        return position / total;
    }

    /**
     * The state of one result as a circle drawable, by the same rule as the history table: a QN
     * value outside its limits is red, inside a yellow band yellow, otherwise green; other results
     * follow their marker (true green, false red, none grey).
     */
    public static int getStateResource(UserLabAnalysisE item, float yellowZone) {
        LabAnalysisGroupE group = item.getGroup();
        if (item.getAnalysis() != null && item.getAnalysis().getAnalysisType() == LabAnalysisType.QN
                && group != null && group.getLowLimit() != null && group.getHighLimit() != null) {
            if (item.getNumValue() == null) {
                return R.drawable.selector_grey_circle;
            }
            double num = item.getNumValue();
            if (num < group.getLowLimit() || num > group.getHighLimit()) {
                return R.drawable.selector_red_circle;
            }
            float[] zones = getYellowZones(group, yellowZone);
            double percent = (num - group.getLowLimit()) * 100.0 / (group.getHighLimit() - group.getLowLimit());
            if (percent < zones[0] || percent > 100 - zones[1]) {
                return R.drawable.selector_yellow_circle;
            }
            return R.drawable.selector_green_circle;
        }
        if (item.getMarker() != null) {
            return item.getMarker() ? R.drawable.selector_green_circle : R.drawable.selector_red_circle;
        }
        return R.drawable.selector_grey_circle;
    }

    @Override
    public Object getData() {
        return userLabAnalysis;
    }

    @Override
    public void setData(Object value) {
    }
}
