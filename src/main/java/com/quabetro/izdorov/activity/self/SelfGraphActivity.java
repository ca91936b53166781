/*
 * Shows a chart of self-measurement values for the parameters chosen in the shared runtime model
 * over the chosen period, with dialogs to change the period and the parameters. onCreate reads the
 * parameter list from the runtime model and waits for the first layout before it sizes the chart.
 * If no series is loaded yet, it then starts fillData. fillData runs in the background: it may
 * sync measurements first, then loadUserParamsData queries the values, works out the date range
 * and the value bounds, and pairs each series with a color. initGraphData then posts the drawing
 * to the handler. The fields data, selfs, startDate and endDate are shared between these steps and
 * are guarded by the activity's own monitor.
 */
package com.quabetro.izdorov.activity.self;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.chart.GraphViewSM;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.model.other.SMParameters;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Most loading runs off the UI thread, so every view change is posted to a handler.
 */
public class SelfGraphActivity extends BaseMenuActivity {

    private GraphViewSM graphView = null;
    private LinearLayout footer = null;
    private LinearLayout periodContainer = null;
    private LinearLayout paramContainer = null;

    private TextView selectedPeriod = null;
    /**
     * Each series to draw, paired with its color; fillData clears it and refills it, and
     * initGraphData draws from a copy.
     */
    private LinkedList<SMGraphData> data = new LinkedList<>();
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    /**
     * Index into intervalList of the chosen period, starting at 2; the period dialog gets it as
     * its current selection.
     */
    private int intervalListIndex = 2;

    /**
     * Parameters whose values are loaded; if it is empty at load time, it is filled from every
     * checked entry of parameterList.
     */
    private List<SMUserParameterE> selectedSelfParams = new ArrayList<>();
    /**
     * Parameter list from the runtime model; a parameter's position here picks its series color.
     */
    private List<SMUserParameterE> selfParametersList = null;

    private List<SMParameters> parameterList = new ArrayList<>();
    private List<GraphPeriod> intervalList;

    private TextView noData;

    /**
     * Earliest dated value across all loaded series; set back to null before each load, so the
     * range never carries over.
     */
    private Date startDate;
    private Date endDate;
    private SMUserParameterE.SMMinMaxValue smMinMaxValue;

    /**
     * One list of points per query result; loadUserParamsData treats series q as belonging to
     * selectedSelfParams.get(q).
     */
    private List<List<GraphData>> selfs;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_self_graph);

        super.onCreate(savedInstanceState);


        FlurryAgent.logEvent(getString(R.string.flurry_graph_show));

        // All data setup is skipped while the application reports that it has been terminated.
        if(!HPApplication.getInstance().isHasBeenTerminated()) {
            initData();

            final LinearLayout root = (LinearLayout) findViewById(R.id.root);
            ViewTreeObserver vto = root.getViewTreeObserver();
            // Display and footer sizes are only usable after layout, so sizing waits for the first
            // layout pass; the listener removes itself so this runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    BaseActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initdimentionScreen();
                            // Loads only when the first series is missing or empty, so a load that
                            // already filled data is not repeated.
                            if(data==null || data.size()==0 || data.get(0)==null || data.get(0).getGraphDataList()==null || data.get(0).getGraphDataList().size()==0){
                                updateData();
                                fillData();
                            }

                        }
                    });
                }
            });
        }
    }


    /**
     * Picks padding ratios for portrait or landscape, then sizes the chart to the display width
     * and to the display height minus the footer minus 100. For example, a 1280 high display with
     * a 200 high footer gives init(width, 980). It then redraws the current data.
     */
    private void initdimentionScreen(){
        Display display = getWindowManager().getDefaultDisplay();

        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {  //natural orientation
            graphView.PADDING_BOTTOM_KOEF = (float) 0.08;
            graphView.PADDING_LEFT_KOEF = (float) 0.18;
            graphView.PADDING_RIGHT_KOEF = (float) 0.05;
            graphView.PADDING_TOP_KOEF = (float) 0.08;
        }else if(display.getRotation() == Surface.ROTATION_270 || display.getRotation() == Surface.ROTATION_90){  //rotated orientation
            graphView.PADDING_BOTTOM_KOEF = (float) 0.25;
            graphView.PADDING_LEFT_KOEF = (float) 0.11;
            graphView.PADDING_RIGHT_KOEF = (float) 0.03;
            graphView.PADDING_TOP_KOEF = (float) 0.15;
        }
        int heightGraphView = display.getHeight()-footer.getHeight();
        graphView.init(display.getWidth(),heightGraphView-100);
        initGraphData();
    }

    private void updateData() {
        // A null selection in the runtime model keeps the current one.
        if (HPRuntimeModel.getInstance().getSelectedSelfParams() != null) {
            selectedSelfParams = HPRuntimeModel.getInstance().getSelectedSelfParams();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initListeners() {
        if (periodContainer != null){
            periodContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current index is passed so the dialog opens on the chosen period.
                    DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
                }
            });
        }

        if (paramContainer != null) {
            paramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.ShowGraphParameterDialog();
                }
            });
        }
    }

    @Override
    public void initComponents() {

        graphView = (GraphViewSM) findViewById(R.id.graphView);
        footer = (LinearLayout) findViewById(R.id.footer);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);
        noData = (TextView) findViewById(R.id.no_data);

        periodContainer = (LinearLayout) findViewById(R.id.select_interval);
        paramContainer = (LinearLayout) findViewById(R.id.select_param);

        intervalList = GraphPeriod.getAllItemsForSM();
        // The callback gets the chosen index as an Integer; a null value leaves everything
        // unchanged.
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() {

            @Override
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (Integer) value;
                    selectedPeriod.setText(HPApplication.getInstance().getResources().getString(intervalList.get(intervalListIndex).getId()));
                    // Reloads only when the runtime's current graph period differs from the last
                    // one recorded, then records the current one as previous.
                    if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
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

    private void initData() {
        selectedPeriod.setText(runtime.getGraphPeriod().getId());
        // Needs selectedPeriod, which initComponents looks up.
        selfParametersList = runtime.getGraphSMParameters();

        parameterList.clear();

        if(selfParametersList != null){
            for(SMUserParameterE smParam : selfParametersList){
                // Every parameter starts checked.
                parameterList.add(new SMParameters(true, smParam));
            }
        }

        initTitle(runtime.getGraphTitle());

        // The parameter dialog is only created when there is at least one parameter to pick.
        if (parameterList.size() > 0) {
            DialogUtils.createGraphParameterDialog(this, (ArrayList)parameterList, new SCallback() {

                @Override
                public void run(Object value) {

                    // On confirm, the selection is read back from the runtime model and the chart
                    // is reloaded.
                    updateData();
                    fillData();
                }

                @Override
                public void runCategory(Collection<SMParameterE> values) {

                }
            });
        }
    }


    /**
     * Runs on the background thread from fillData while it holds the activity monitor.
     */
    private void loadUserParamsData() {
        try {
            // An empty selection defaults to all checked parameters that are not null.
            if (selectedSelfParams.size() == 0) {
                for (SMParameters item : parameterList) {
                    if (item.getIsChecked() && item.getSmParameter() != null) {
                        selectedSelfParams.add(item.getSmParameter());
                    }
                }
            }

            selfs = SMValueEDao.getGraphData(selectedSelfParams, runtime.getGraphStartDate(), runtime.getGraphEndDate());


            if (selfs != null && selfs.size() > 0) {
                smMinMaxValue = null;
                for ( int q=0; q< selfs.size(); q++   ) {
                    List<GraphData> chartItem = selfs.get(q);
                    for (GraphData item: chartItem) {
                        // The first dated point seeds both ends of the range, and later points
                        // only widen it.
                        if (item.getDate() != null && startDate == null) {
                            startDate = item.getDate();
                        }
                        if (item.getDate() != null && endDate == null) {
                            endDate = item.getDate();
                        }
                        if (item.getDate() != null && item.getDate().before(startDate)) {
                            startDate = item.getDate();
                        }
                        if (item.getDate() != null && item.getDate().after(endDate)) {
                            endDate = item.getDate();
                        }
                        // The first point seeds both bounds. For values 5, 3 and 8 the bounds
                        // become min 3 and max 8.
                        if (smMinMaxValue == null) {
                            smMinMaxValue = new SMUserParameterE.SMMinMaxValue((double) item.getValue(), (double) item.getValue());
                        }
                        if (smMinMaxValue.getMinValue() > item.getValue()) {
                            smMinMaxValue.setMinValue((double) item.getValue());
                        }
                        if (smMinMaxValue.getMaxValue() < item.getValue()) {
                            smMinMaxValue.setMaxValue((double) item.getValue());
                        }
                    }

                    // The color index is the position of the matching parameter in
                    // selfParametersList, so a parameter keeps its color whatever else is
                    // selected. A series with no matching parameter is not added to data.
                    if(selfParametersList != null && selectedSelfParams != null) {
                        for (int i = 0; i < selfParametersList.size(); i++) {
                            if ( !(q >=  selectedSelfParams.size()) && !(q<0) && selfParametersList.get(i) != null && selectedSelfParams.get(q) != null
                                    && selfParametersList.get(i).getParameter() != null && selfParametersList.get(i).getParameter().getParameterID() != null
                                    && selectedSelfParams.get(q).getParameter() != null && selectedSelfParams.get(q).getParameter().getParameterID() != null
                                    && selfParametersList.get(i).getParameter().getParameterID().equals(selectedSelfParams.get(q).getParameter().getParameterID())) {
                                data.add(new SMGraphData(chartItem, Constants.graphColors.get(i)));
                                break;
                            }
                        }

                    }
                }

                // In PROFILE mode the bounds are widened to take in the red range. For example,
                // values 3 to 8 with a red range of 2 to 10 give bounds of 2 to 10.
                if(HPRuntimeModel.getInstance().getGraphModuleType() == GraphModuleType.PROFILE) {
                    if (HPRuntimeModel.getInstance().getGraphRedRange() != null) {
                        SMUserParameterE.SMMinMaxValue graphRedRange = HPRuntimeModel.getInstance().getGraphRedRange();

                        if (smMinMaxValue == null) {
                            // All series may be empty, leaving no bounds yet; a null pair lets the
                            // red range set each end.
                            smMinMaxValue = new SMUserParameterE.SMMinMaxValue(null, null);
                        }

                        if (graphRedRange.getMinValue() != null && (smMinMaxValue.getMinValue() == null || smMinMaxValue.getMinValue() > graphRedRange.getMinValue())) {
                            smMinMaxValue.setMinValue(graphRedRange.getMinValue());
                        }

                        if (graphRedRange.getMaxValue() != null && (smMinMaxValue.getMaxValue() == null || smMinMaxValue.getMaxValue() < graphRedRange.getMaxValue())) {
                            smMinMaxValue.setMaxValue(graphRedRange.getMaxValue());
                        }
                    }
                } else {
                    // Posted because this code runs off the UI thread.
                    HPApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            paramContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Stored even when it is null; this only happens when at least one series came
                // back.
                HPRuntimeModel.getInstance().setGraphSMMinMaxValue(smMinMaxValue);

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The unit comes from the localized entry of the first selected parameter only.
        if (selectedSelfParams != null && selectedSelfParams.size() > 0 && selectedSelfParams.get(0) != null && selectedSelfParams.get(0).getParameter() != null) {
            try {
                SMParameterLocE locParameter = SMParameterLocEDao.getParameterByParentAndLocale(selectedSelfParams.get(0).getParameter(), HPModel.getInstance().getLocaleType());
                runtime.setGraphUnit(locParameter.getUnit());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the same monitor that fillData holds, so a redraw after layout or rotation
     * cannot read data while a load is clearing it.
     */
    private synchronized void initGraphData() {
        // The series and dates are copied so a later load does not change what is drawn.
        final LinkedList<SMGraphData> drawData = new LinkedList<>(data);
        final Date drawStartDate = startDate;
        final Date drawEndDate = endDate;
        HPApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // A missing or empty first series hides the chart and shows the no-data text.
                if(drawData.size() == 0 ||
                        drawData.get(0)==null || drawData.get(0).getGraphDataList()==null || drawData.get(0).getGraphDataList().size()==0) {
                    graphView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }else {
                    graphView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    graphView.setData(drawData, drawStartDate, drawEndDate, runtime.getGraphUnit());
                }
            }
        });
    }

    /**
     * Syncs measurements for the given range, counting the job as running around the execute call.
     */
    private void uploadSelfData(Date startDate, Date endDate) {
        SyncSelfMeasurementDataJob selfJob = new SyncSelfMeasurementDataJob(startDate, endDate, true);
        HPModel.getInstance().incExecutedJobsNow();
        selfJob.execute();
        HPModel.getInstance().decExecutedJobsNow();

    }


    /**
     * Syncs if needed, then reloads and redraws in the background.
     */
    private void fillData() {
        new HPAsyncTask(this, true) {

            @Override
            protected Object doInBackground(Object... params) {
                UserE user;
                try {
                    user = UserEDao.findByPK(HPModel.getInstance().getUserId());

                    // Only online builds sync. With no earlier sync, a full sync runs; when the
                    // last sync is before the graph end date, only that gap is synced.
                    if (getResources().getBoolean(R.bool.isOnlineApp)) {
                        if (user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements) == null) {
                            SyncSelfMeasurementDataJob selfJob = new SyncSelfMeasurementDataJob();
                            HPModel.getInstance().incExecutedJobsNow();
                            selfJob.execute();
                            HPModel.getInstance().decExecutedJobsNow();
                        } else if (user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements).before(runtime.getGraphEndDate())) {
                            uploadSelfData(user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements), runtime.getGraphEndDate());
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                // Clearing, loading and drawing form one step under the monitor, so no redraw sees
                // a half-built state.
                synchronized (SelfGraphActivity.this) {
                    if (selfs != null) {
                        selfs.clear();
                    }

                    // The dates are reset because loadUserParamsData only ever widens them.
                    startDate = null;
                    endDate = null;
                    data.clear();
                    loadUserParamsData();

                    initGraphData();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Repaints the chart after the load finishes.
                graphView.invalidate();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        GraphActivityUtils.onBackPressed();
        // The selection is dropped, so the next opening starts from the checked defaults.
        HPRuntimeModel.getInstance().setSelectedSelfParams(null);
        HPRuntimeModel.getInstance().setOpenActivity(false);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the display size, so the chart is resized and redrawn.
        initdimentionScreen();
    }

}
