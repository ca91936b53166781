/*
 * Lists every dated result of the analysis chosen in HPRuntimeModel, newest first, each with its
 * date above it. Loading runs in a background HPAsyncTask, and the list and localized text are
 * swapped in together before the views are rebuilt. Tapping a result fills the runtime graph
 * fields for that result and opens LabTestGraphActivity in histogram mode.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All results of one analysis (HPRuntimeModel.selectLabAnalysis), newest first, each under its
 * date as a coloured result. A tap opens that result's histogram.
 */
public class LabTestHistogramListActivity extends BaseMenuActivity {

    private LinearLayout content;
    private TextView noData;

    /**
     * Replaced as a whole by each load; showData reads it together with locAnalysis.
     */
    private List<UserLabAnalysisE> results = new ArrayList<>();
    /**
     * Localized name and unit of the analysis; null when none exists for the current locale.
     */
    private LabAnalysisLocE locAnalysis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_histogram_list);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_lab_test_list);
            refreshData();
        }
    }

    @Override
    public void initComponents() {
        content = (LinearLayout) findViewById(R.id.content);
        noData = (TextView) findViewById(R.id.no_data);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void refreshData() {
        final LabAnalysisE analysis = HPRuntimeModel.getInstance().getSelectLabAnalysis();
        // Without a chosen analysis nothing is loaded and the content stays as laid out.
        if (analysis == null) {
            return;
        }
        new HPAsyncTask(this) {
            private List<UserLabAnalysisE> newResults = new ArrayList<>();
            private LabAnalysisLocE newLocAnalysis;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    LabAnalysisEDao.refreshWithoutSubCollections(analysis);
                    newLocAnalysis = LabAnalysisLocEDao.getAnalysisByParentAndLocale(analysis, HPModel.getInstance().getLocaleType());
                    List<UserLabAnalysisE> list = UserLabAnalysisEDao.getAllUserLabAnalisysByTypeAndUser(analysis);
                    if (list != null) {
                        for (UserLabAnalysisE item : list) {
                            // Results without a date are dropped, since both the date line and the
                            // sort need one.
                            if (item.getDate() == null) {
                                continue;
                            }
                            // Each result's analysis and group are refreshed so its section can
                            // show name and limits. An SQLException stops the loop but keeps the
                            // results gathered so far.
                            LabAnalysisEDao.refreshWithoutSubCollections(item.getAnalysis());
                            if (item.getGroup() != null) {
                                LabAnalysisGroupEDao.refreshWithoutSubCollections(item.getGroup());
                            }
                            newResults.add(item);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Collections.sort(newResults, new Comparator<UserLabAnalysisE>() {
                    @Override
                    public int compare(UserLabAnalysisE o1, UserLabAnalysisE o2) {
                        // Comparing o2 to o1 sorts by date in descending order, so a result from
                        // March comes before one from January.
                        return o2.getDate().compareTo(o1.getDate());
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                results = newResults;
                locAnalysis = newLocAnalysis;
                showData();
            }
        }.execute();
    }

    /**
     * Rebuilds the whole list each time, so repeated loads never duplicate rows.
     */
    private void showData() {
        // The title becomes the localized analysis name when there is one; otherwise the generic
        // list title stays.
        if (locAnalysis != null && locAnalysis.getName() != null) {
            initTitle(locAnalysis.getName());
        }
        content.removeAllViews();
        for (UserLabAnalysisE item : results) {
            // A plain platform row holds the long-form date above each result.
            TextView date = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, content, false);
            date.setText(DateFormat.getLongDateFormat(this).format(item.getDate()));
            content.addView(date);
            LabTestsSection section = new LabTestsSection(this, item, locAnalysis, itemClickAction, true);
            content.addView(section);
            section.initData();
        }
        noData.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private SCallback itemClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            // The section returns the tapped result as the value.
            UserLabAnalysisE userLabAnalysis = (UserLabAnalysisE) value;
            HPRuntimeModel runtime = HPRuntimeModel.getInstance();
            runtime.setSelectUserLabAnalisys(userLabAnalysis);
            runtime.setSelectLabAnalysisDate(userLabAnalysis.getDate());
            // Opens the graph screen in histogram mode, with a chart span from the earliest date
            // up to this result's date.
            runtime.setIsChart(false);
            runtime.setGraphStartDate(DateUtil.getMinDate());
            runtime.setGraphEndDate(userLabAnalysis.getDate());
            // Setting both current and previous to FULL keeps the graph screen from reloading on
            // its first period check.
            runtime.setGraphPeriod(GraphPeriod.FULL);
            runtime.setGraphPreviousPeriod(GraphPeriod.FULL);
            runtime.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);
            runtime.setGraphParam(userLabAnalysis.getAnalysis());
            // Unit and title stay null when no localized text was found.
            runtime.setGraphUnit(locAnalysis != null ? locAnalysis.getUnit() : null);
            runtime.setGraphTitle(locAnalysis != null ? locAnalysis.getName() : null);
            startActivity(new Intent(LabTestHistogramListActivity.this, LabTestGraphActivity.class));
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

    @Override
    public void onBackPressed() {
        // Clearing the flag lets the histogram screen show its list button again.
        HPRuntimeModel.getInstance().setShowHostogramList(false);
        finish();
    }
}
