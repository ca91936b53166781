/*
 * Shows one lab analysis either as a histogram of the selected result or as a chart of its values
 * over time, switching in place without a new screen. The mode and every input are read from the
 * shared HPRuntimeModel singleton, and this screen writes back into it as the user moves on.
 * Database work runs in HPAsyncTask background tasks, and the activity's fields are only changed
 * in onPostExecute. The chart is sized only after a layout pass, so it can use the footer's
 * measured height. Loaded points are kept so a configuration change can redraw them without
 * another query.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.chart.GraphViewSM;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One lab analysis, fed through HPRuntimeModel: with isChart() its values over the graph period as
 * a line chart, otherwise the histogram (value against the normal range) of the selected result,
 * with buttons to its chart and to the list of all its results. isOnlyChart() hides those buttons.
 */
public class LabTestGraphActivity extends BaseMenuActivity {

    /**
     * One shared instance carries the selection, graph period, dates, unit and title between the
     * lab screens, so what one screen sets here is what the next one reads.
     */
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    private LinearLayout graphHistogram;
    private TextView titleDate;
    private LinearLayout histogramContent;
    private LinearLayout viewChartButton;
    private LinearLayout viewListButton;
    private GraphViewSM graphView;
    private TextView noData;
    private LinearLayout footer;
    private LinearLayout periodContainer;
    private TextView selectedPeriod;

    /**
     * Period choices for the dialog; intervalListIndex is a position in this list, not a
     * GraphPeriod.
     */
    private List<GraphPeriod> intervalList;
    private int intervalListIndex;

    /**
     * Last loaded series and date span, kept so onConfigurationChanged can redraw without
     * reloading.
     */
    private LinkedList<SMGraphData> data = new LinkedList<>();
    private Date startDate;
    private Date endDate;
    /**
     * Set by initDimensionScreen; until then a configuration change has no chart to resize.
     */
    private boolean isGraphInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_graph);
        super.onCreate(savedInstanceState);

        // After the app has been terminated nothing is shown, which avoids reading runtime state
        // that may no longer be set.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(runtime.getGraphTitle() != null ? runtime.getGraphTitle() : "");
            // Both branches use the view fields, so initComponents must already have filled them
            // by this point.
            if (runtime.isChart()) {
                showChart();
            } else {
                showHistogram();
            }
        }
    }

    @Override
    public void initComponents() {
        graphHistogram = (LinearLayout) findViewById(R.id.graph_histogram);
        titleDate = (TextView) findViewById(R.id.title_date);
        histogramContent = (LinearLayout) findViewById(R.id.histogram_content);
        viewChartButton = (LinearLayout) findViewById(R.id.view_chart_button);
        viewListButton = (LinearLayout) findViewById(R.id.view_list_button);
        graphView = (GraphViewSM) findViewById(R.id.graphView);
        noData = (TextView) findViewById(R.id.no_data);
        footer = (LinearLayout) findViewById(R.id.footer);
        periodContainer = (LinearLayout) findViewById(R.id.select_interval);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);

        intervalList = GraphPeriod.getAllItemsForSM();
        // The callback gets the chosen index as an Integer, or null when nothing was chosen.
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() {
            @Override
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (Integer) value;
                    selectedPeriod.setText(intervalList.get(intervalListIndex).getId());
                    // Reloads only when the runtime's current period differs from the previous
                    // one, then records it as previous, so picking the same period again does not
                    // query twice.
                    if (runtime.getGraphPeriod() != runtime.getGraphPreviousPeriod()) {
                        fillData();
                        runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                    }
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        });
    }

    @Override
    public void initListeners() {
        periodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current index so the dialog starts from the period already in use.
                DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
            }
        });
        viewChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the mode lets onCreate reopen the chart if the screen is recreated.
                runtime.setIsChart(true);
                showChart();
            }
        });
        viewListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected result there is no analysis to list, so the tap does nothing.
                UserLabAnalysisE userLabAnalysis = runtime.getSelectUserLabAnalysis();
                if (userLabAnalysis != null) {
                    runtime.setSelectLabAnalysis(userLabAnalysis.getAnalysis());
                    // This flag hides the list button in showHistogram, so a histogram opened from
                    // the list cannot open the list again; the list screen clears it on Back.
                    runtime.setShowHostogramList(true);
                    startActivity(new Intent(LabTestGraphActivity.this, LabTestHistogramListActivity.class));
                }
            }
        });
    }

    /**
     * The selected result drawn as in the lab tests tab, with its limits.
     */
    private void showHistogram() {
        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_gistogr));
        // Histogram mode hides the chart, the no-data text and the period footer.
        graphHistogram.setVisibility(View.VISIBLE);
        graphView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);

        final UserLabAnalysisE userLabAnalysis = runtime.getSelectUserLabAnalysis();
        if (userLabAnalysis == null) {
            return;
        }
        // An undated result gets an empty date line instead of a formatting failure.
        titleDate.setText(userLabAnalysis.getDate() != null
                ? DateFormat.getLongDateFormat(this).format(userLabAnalysis.getDate()) : "");
        new HPAsyncTask(this, false) {
            private LabAnalysisLocE loc;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // The analysis and its group are refreshed and the localized text is looked up
                    // off the UI thread. After an SQLException, loc stays null and the section is
                    // still built with it.
                    LabAnalysisEDao.refreshWithoutSubCollections(userLabAnalysis.getAnalysis());
                    if (userLabAnalysis.getGroup() != null) {
                        LabAnalysisGroupEDao.refreshWithoutSubCollections(userLabAnalysis.getGroup());
                    }
                    loc = LabAnalysisLocEDao.getAnalysisByParentAndLocale(userLabAnalysis.getAnalysis(), HPModel.getInstance().getLocaleType());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The section is created on the UI thread only after loading, so it sees the
                // refreshed analysis and group.
                final LabTestsSection section = new LabTestsSection(LabTestGraphActivity.this, userLabAnalysis, loc, null, true);
                histogramContent.removeAllViews();
                histogramContent.addView(section);
                section.initData();
                boolean isNumeric = userLabAnalysis.getAnalysis().getAnalysisType() == LabAnalysisType.QN;
                // A chart only makes sense for numeric (QN) analyses; isOnlyChart hides both
                // buttons.
                viewChartButton.setVisibility(!runtime.isOnlyChart() && isNumeric ? View.VISIBLE : View.GONE);
                viewListButton.setVisibility(!runtime.isOnlyChart() && !runtime.isShowHostogramList() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    private void showChart() {
        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_chart));
        graphHistogram.setVisibility(View.GONE);
        footer.setVisibility(View.VISIBLE);
        // With no period set yet, FULL becomes both current and previous, so the period callback
        // does not reload just because previous is still null.
        if (runtime.getGraphPeriod() == null) {
            runtime.setGraphPeriod(GraphPeriod.FULL);
            runtime.setGraphPreviousPeriod(GraphPeriod.FULL);
        }
        // indexOf gives -1 for a period missing from the list; this maps that case to the first
        // entry.
        intervalListIndex = Math.max(0, intervalList.indexOf(runtime.getGraphPeriod()));
        selectedPeriod.setText(runtime.getGraphPeriod().getId());

        // The chart is sized from the screen once the footer has its height.
        final LinearLayout root = (LinearLayout) findViewById(R.id.root);
        // The footer height is only known after layout, so sizing waits for the next global
        // layout.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so sizing and loading run once, not on every
                // later layout.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Posting defers the work until the current layout pass has finished.
                BaseActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initDimensionScreen();
                        fillData();
                    }
                });
            }
        });
        // Forces a layout pass, so the listener fires even when nothing else would change the
        // layout.
        root.requestLayout();
    }

    private void initDimensionScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        // Rotations 0 and 180 use the portrait padding set; 90 and 270 use the landscape one, with
        // more room below and above.
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            graphView.PADDING_BOTTOM_KOEF = 0.08f;
            graphView.PADDING_LEFT_KOEF = 0.18f;
            graphView.PADDING_RIGHT_KOEF = 0.05f;
            graphView.PADDING_TOP_KOEF = 0.08f;
        } else {
            graphView.PADDING_BOTTOM_KOEF = 0.25f;
            graphView.PADDING_LEFT_KOEF = 0.11f;
            graphView.PADDING_RIGHT_KOEF = 0.03f;
            graphView.PADDING_TOP_KOEF = 0.15f;
        }
        // The chart gets the full display width and the height left after the footer and 100 more
        // pixels: a 1080 by 1920 display with a 150-pixel footer gives init(1080, 1670).
        graphView.init(display.getWidth(), display.getHeight() - footer.getHeight() - 100);
        isGraphInit = true;
    }

    /**
     * Loads the analysis' numeric results of the graph period. The value range takes in the
     * normal range of the selected result, so the values can be read against it.
     */
    private void fillData() {
        new HPAsyncTask(this, true) {
            // Results go into the task's own fields and are copied to the activity only in
            // onPostExecute, so the activity never sees a half-filled list.
            private LinkedList<SMGraphData> loaded = new LinkedList<>();
            private Date loadedStart;
            private Date loadedEnd;
            private SQLException error;

            @Override
            protected Object doInBackground(Object... params) {
                Double min = null;
                Double max = null;
                try {
                    // Graph fields cleared by another graph screen fall back to the selected
                    // result's analysis, over its whole history.
                    LabAnalysisE analysis = runtime.getGraphParam() instanceof LabAnalysisE ? (LabAnalysisE) runtime.getGraphParam()
                            : runtime.getSelectUserLabAnalysis() != null ? runtime.getSelectUserLabAnalysis().getAnalysis() : null;
                    if (analysis != null) {
                        // A missing start means all history from DateUtil.getMinDate(), and a
                        // missing end means now.
                        Date start = runtime.getGraphStartDate() != null ? runtime.getGraphStartDate() : DateUtil.getMinDate();
                        Date end = runtime.getGraphEndDate() != null ? runtime.getGraphEndDate() : new Date();
                        List<List<GraphData>> result = UserLabAnalysisEDao.getGraphData(analysis, start, end);
                        // One pass over all series finds the earliest and latest dates and the
                        // lowest and highest values.
                        for (List<GraphData> series : result) {
                            for (GraphData item : series) {
                                if (loadedStart == null || item.getDate().before(loadedStart)) {
                                    loadedStart = item.getDate();
                                }
                                if (loadedEnd == null || item.getDate().after(loadedEnd)) {
                                    loadedEnd = item.getDate();
                                }
                                if (min == null || item.getValue() < min) {
                                    min = (double) item.getValue();
                                }
                                if (max == null || item.getValue() > max) {
                                    max = (double) item.getValue();
                                }
                            }
                            // Empty series are skipped, and every series is drawn in the first
                            // graph colour.
                            if (series.size() > 0) {
                                loaded.add(new SMGraphData(series, Constants.graphColors.get(0)));
                            }
                        }
                    }
                    UserLabAnalysisE selected = runtime.getSelectUserLabAnalysis();
                    // The normal range only widens the value range, never narrows it: values 4.2
                    // and 5.1 with limits 3.9 and 5.5 give a range of 3.9 to 5.5, while limits 4.5
                    // and 5.0 leave 4.2 to 5.1. max is set together with min, so it is non-null
                    // here.
                    if (min != null && selected != null && selected.getGroup() != null) {
                        LabAnalysisGroupE group = selected.getGroup();
                        LabAnalysisGroupEDao.refreshWithoutSubCollections(group);
                        if (group.getLowLimit() != null && group.getLowLimit() < min) {
                            min = group.getLowLimit().doubleValue();
                        }
                        if (group.getHighLimit() != null && group.getHighLimit() > max) {
                            max = group.getHighLimit().doubleValue();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    error = e;
                }
                // With no points at all, the stored range is cleared to null instead of keeping
                // the previous one.
                runtime.setGraphSMMinMaxValue(min != null ? new SMUserParameterE.SMMinMaxValue(min, max) : null);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                data = loaded;
                startDate = loadedStart;
                endDate = loadedEnd;
                if (error != null) {
                    Toast.makeText(LabTestGraphActivity.this, String.valueOf(error.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                }
                // An empty result hides the chart and shows the no-data text instead.
                if (data.isEmpty()) {
                    graphView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    graphView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    graphView.setData(data, startDate, endDate, runtime.getGraphUnit());
                    graphView.invalidate();
                }
            }
        }.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a chart that was already sized is resized for the new orientation, and only stored
        // points are redrawn.
        if (isGraphInit) {
            initDimensionScreen();
            if (!data.isEmpty()) {
                graphView.setData(data, startDate, endDate, runtime.getGraphUnit());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both flags are reset, so the next opening starts from the histogram with its buttons.
        GraphActivityUtils.onBackPressed();
        runtime.setIsChart(false);
        runtime.setOnlyChart(false);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
