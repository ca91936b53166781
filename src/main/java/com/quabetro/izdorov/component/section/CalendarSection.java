/*
 * Wraps a CalendarView as a list section and acts as its touch listener, so taps on the view come
 * back here as callbacks. A tapped day is turned into a DateEx and passed to the inherited click
 * callback. A header tap passes this section itself to headerClickAction, and the today button
 * redraws the period and notifies dataUpdated. invalidateCalendar colours every day of the shown
 * month from the per-day data held by the shared runtime model. What it paints depends on whether
 * the day is in the future and on the calendar type.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.ext.Cell;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CellActivityType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.model.other.CalendarUIStruct;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class represents calendar.
 */
public class CalendarSection extends Section implements CalendarView.OnCellTouchListener {
    /**
     * Both updateAllData and updateMedData replace this list as a whole; neither merges into it.
     */
    List<MedicamentEntryE> userMedicaments;
    CalendarView mView = null;

    SCallback headerClickAction;
    SCallback dataUpdated;
    SCallback changeCurDate;

    TextView mHit;

    /**
     * Picks which counters invalidateCalendar reads for each day; the same value is also handed to
     * the view in initDefaultLayout.
     */
    CalendarType type;



    /**
     * Callbacks and type are stored before initSection runs, because the layout code reads type
     * and changeCurDate.
     */
    public CalendarSection(Context ctx, SCallback landAction, SCallback headerClickAction, SCallback longClickAction,
                           SCallback dataUpdated, SCallback changeCurDate, CalendarType type) {
        super(ctx);
        this.headerClickAction = headerClickAction;
        this.dataUpdated = dataUpdated;
        this.changeCurDate = changeCurDate;
        this.type = type;

        initSection(landAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_calendar);

        mView = (CalendarView) findViewById(R.id.calendar);
        mView.setCalType(type);
        mView.setOnCellTouchListener(this);
        final int rear = ViewUtils.getScreenWidth();
        // changeCurDate is handed to the view rather than kept as a listener here, so the view
        // decides when it fires.
        mView.init(ViewUtils.getScreenWidth(), rear, changeCurDate);


    }

    @Override
    public Object getData() {
        // Returns the section itself, so headerClickAction receives an object it can ask for the
        // current year, month and day.
        return this;
    }

    @Override
    public void setData(Object data) {

    }


    public void updateAllData(List<MedicamentEntryE> ues) {
        userMedicaments = ues;
    }

    public void updateMedData(List<MedicamentEntryE> ues) {
        userMedicaments = ues;
    }

    public int getCurrentYear() {
        return mView.getYear();
    }

    public int getLastDay() {
        return mView.getLastDay();
    }

    public int getCurrentMonth() {
        return mView.getMonth();
    }

    @Override
    public void onTouch(Cell cell) {
        // The view reports a zero-based month, so one is added and both month and day are
        // zero-padded to two digits. For example, month index 8 and day 7 give the digits 09 and
        // 07, which matches the yyyyMMdd pattern.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
        final String strDate =
                "" + mView.getYear() +
                        (mView.getMonth() + 1 < 10 ? "0" : "") +
                        (mView.getMonth() + 1) +
                        (cell.getDayOfMonth() < 10 ? "0" : "") +
                        cell.getDayOfMonth();
        DateEx selectedDate = null;
        // If parsing fails, the stack trace is printed and the click callback still runs, but with
        // a null date.
        try {
            selectedDate = new DateEx(date_format.parse(strDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (clickAction != null) {
            clickAction.run(selectedDate);
        }
    }

    @Override
    public void onHeaderTouch() {
        if (headerClickAction != null) {
            headerClickAction.run(getData());
        }
    }

    @Override
    public void onCurrentDateTouch() {
        // The view is moved to today before listeners are told, so a callback that reads the view
        // sees the new period.
        updatePeriod(new Date());
        if (dataUpdated != null) {
            dataUpdated.run(new Date());
        }

    }

    public void updatePeriod(int year, int month, int day) {
        mView.updatePeriod(year, month, day);

    }

    public int getCurrentDay() {
        return mView.getDay();
    }

    public void invalidateCalendar() {
        // Indexes 0 to 30 stand for days 1 to 31 and also index getCalendarData by the same
        // position.
        for (int i = 0; i < 31; ++i) {
            // Days later than the present moment are only marked as having entries: any non-NONE
            // state is shown as GRAY, so no done or missed colour appears ahead of time.
            if (DateUtil.initDate(mView.getYear(), mView.getMonth() + 1, i + 1).after(new Date())) {
                CalendarUIStruct calUIStruct = HPRuntimeModel.getInstance().getCalendarData()[i];
                switch (type) {
                    case MEDICAMENT:
                        mView.setCellState(mView.getYear(), mView.getMonth(), i + 1, getState(calUIStruct.getDoneMedicition(), calUIStruct.getNotDoneMedicition()) != CellActivityType.NONE ? CellActivityType.GRAY : CellActivityType.NONE, type, false);
                        break;
                    case SELF_MEASUREMENT:
                        // Self-measurements have no missed counter, so 0 is passed and the state
                        // can only be NONE or GREEN (GRAY for future days).
                        mView.setCellState(mView.getYear(), mView.getMonth(), i + 1, getState(calUIStruct.getDoneSelfM(), 0) != CellActivityType.NONE ? CellActivityType.GRAY : CellActivityType.NONE, type, false);
                        break;
                }
            } else {
                CalendarUIStruct calUIStruct = HPRuntimeModel.getInstance().getCalendarData()[i];
                // A calendar type other than these two leaves the cell as it was.
                switch (type) {
                    case MEDICAMENT:
                        mView.setCellState(mView.getYear(), mView.getMonth(), i + 1, getState(calUIStruct.getDoneMedicition(), calUIStruct.getNotDoneMedicition()), type, false);
                        break;
                    case SELF_MEASUREMENT:
                        mView.setCellState(mView.getYear(), mView.getMonth(), i + 1, getState(calUIStruct.getDoneSelfM(), 0), type, false);
                        break;
                }
            }
        }
        // One redraw after all cells are set, instead of one per cell.
        mView.invalidate();
    }

    @Override
    public void invalidate() {
        mView.invalidate();
    }

    /**
     * Maps the two counters to a colour through a two-bit code: any done adds 1 and any not-done
     * adds 2. For example, done=3 and notDone=0 give 1 (GREEN), done=0 and notDone=2 give 2 (RED),
     * and both non-zero give 3 (YELLOW).
     */
    private CellActivityType getState(int done, int notDone) {
        int i = (done == 0 ? 0 : 1) + (notDone == 0 ? 0 : 2);
        CellActivityType state;
        switch (i) {
            case 0:
                state = CellActivityType.NONE;
                break;
            case 1:
                state = CellActivityType.GREEN;
                break;
            case 2:
                state = CellActivityType.RED;
                break;
            case 3:
                state = CellActivityType.YELLOW;
                break;
            // Cannot be reached, since the code is always between 0 and 3.
            default:
                state = CellActivityType.NONE;
                break;
        }
        return state;
    }

    @Override
    public void onMonthUpdated() {
        dataUpdated();
    }



    public void updatePeriod(Date currentDate) {
        // One is subtracted from the month so it matches the zero-based month the view uses, the
        // same one onTouch shifts up by one.
        mView.updatePeriod(DateUtil.getYearFromDate(currentDate), DateUtil.getMonthFromDate(currentDate) - 1, DateUtil.getDayFromDate(currentDate));
    }

}
