package com.quabetro.izdorov.selfm;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;
import android.widget.TextView;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day view: its rows, moving between days, recording values by hand. */
public class DayViewTest extends SelfMTestBase {

    @Test
    public void dayViewShowsTheProgrammeAndMovesBetweenDays() {
        openDayView();
        assertTrue(current() instanceof MSelfMFragment);
        assertEquals("[Systolic (mmHg), Diastolic (mmHg), Pulse (bpm), Weight (kg)]", rowNames().toString());
        TextView date = (TextView) main.findViewById(R.id.date);
        assertEquals("Today", date.getText().toString());

        main.findViewById(R.id.arrow_left).performClick();
        settle(500);
        assertEquals(DateUtil.addDays(DateUtil.initDate(new Date()), -1), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
        assertEquals(DateUtil.getDateByDateFormate(HPModel.getInstance().getCurrentDate(), R.string.date_format_day_of_week_date_month_year), date.getText().toString());
        main.findViewById(R.id.arrow_right).performClick();
        settle(500);
        assertEquals("Today", date.getText().toString());
        // No paging on past today.
        main.findViewById(R.id.arrow_right).performClick();
        settle(500);
        assertEquals(DateUtil.initDate(new Date()), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
    }

    @Test
    public void recordAndEditValuesByHand() throws Exception {
        openDayView();
        enter("Systolic", "120");
        enter("Diastolic", "80");
        enter("Weight", "72.5");
        main.findViewById(R.id.arrow_left).performClick();
        settle(500);
        assertEquals("", shown("Weight"));
        main.findViewById(R.id.arrow_right).performClick();
        settle(800);
        assertEquals(120.0, Double.parseDouble(shown("Systolic")), 0.001);
        assertEquals(72.5, Double.parseDouble(shown("Weight")), 0.001);
        enter("Weight", "73");
        // Five integer digits or three decimals are refused as typed; an empty box stores nothing.
        android.widget.EditText pulse = (android.widget.EditText) row("Pulse").findViewById(R.id.input_field);
        pulse.setText("12345");
        assertEquals("", pulse.getText().toString());
        pulse.setText("7.125");
        assertEquals("", pulse.getText().toString());
        enter("Pulse", "");
        List<SMValueE> today = SMValueEDao.getAllSMValuesByDateAndUser(DateUtil.initDate(new Date()));
        assertEquals(3, today.size());
        double weight = 0;
        for (SMValueE v : today) {
            if (v.getUserParameter().getParameter().getParameterID() == 17L) {
                weight = v.getValue();
            }
        }
        assertEquals(73.0, weight, 0.001);
    }
}
