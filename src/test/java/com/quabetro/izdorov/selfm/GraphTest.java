package com.quabetro.izdorov.selfm;

import android.graphics.PointF;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.component.ext.chart.GraphViewSM;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The graph of a group over the picker's periods. */
public class GraphTest extends SelfMTestBase {

    private void history(SMUserParameterE param, int field, int amount, double value) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        SMValueE v = new SMValueE();
        v.setValue(value);
        v.setDate(DateUtil.initDate(c.getTime()));
        v.setUserParameter(param);
        v.setUser(UserEDao.findCurrent());
        SMValueEDao.add(v);
    }

    /** The number of points of each drawn series. */
    @SuppressWarnings("unchecked")
    private String points(SelfGraphActivity graph) throws Exception {
        GraphViewSM view = (GraphViewSM) graph.findViewById(R.id.graphView);
        if (view.getVisibility() != View.VISIBLE) {
            return "no data";
        }
        Field f = GraphViewSM.class.getDeclaredField("seriesPoints");
        f.setAccessible(true);
        List<Integer> counts = new ArrayList<Integer>();
        for (List<PointF> series : (List<List<PointF>>) f.get(view)) {
            counts.add(series.size());
        }
        return counts.toString();
    }

    /** Systolic over a history of ten years, blood pressure shown over each period of the picker. */
    @Test
    public void graphOverEachPeriod() throws Exception {
        openDayView();
        SMUserParameterE sys = row("Systolic").getData();
        history(sys, Calendar.DAY_OF_MONTH, 5, 125);
        history(sys, Calendar.DAY_OF_MONTH, 10, 126);
        history(sys, Calendar.DAY_OF_MONTH, 20, 130);
        history(sys, Calendar.MONTH, 2, 135);
        history(sys, Calendar.MONTH, 5, 140);
        history(sys, Calendar.YEAR, 2, 145);
        history(sys, Calendar.YEAR, 5, 150);
        history(sys, Calendar.YEAR, 20, 155);
        enter("Systolic", "120");
        enter("Diastolic", "80");
        main.findViewById(R.id.first_title).performClick();
        SelfGraphActivity graph = next(SelfGraphActivity.class);
        settle(1000);
        assertTrue(texts(graph).toString(), texts(graph).containsAll(Arrays.asList("Blood pressure", "1 month")));
        assertEquals("[4, 1, 0]", points(graph));
        String[] expected = {"7 days:[2, 1, 0]", "14 days:[3, 1, 0]", "1 month:[4, 1, 0]", "3 months:[5, 1, 0]",
                "6 months:[6, 1, 0]", "1 year:[6, 1, 0]", "3 years:[7, 1, 0]", "10 years:[8, 1, 0]", "All time:[9, 1, 0]"};
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < expected.length; i++) {
            graph.findViewById(R.id.select_interval).performClick();
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            if (i < list.getAdapter().getCount()) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle(800);
                seen.add(((TextView) graph.findViewById(R.id.graph_interval)).getText() + ":" + points(graph));
            }
        }
        assertEquals(Arrays.asList(expected).subList(0, seen.size()), seen);
        graph.onBackPressed();
        assertTrue(graph.isFinishing());
    }
}
