/*
 * Draws a month grid of up to six rows of seven day cells under a row of weekday headers, with
 * MonthDisplayHelper supplying the year, month and day digits. init must run before anything else,
 * because it stores the size and callback, fills the static cell metrics from resources and sizes
 * the view. The grid is built only by setTimeInMillis, updatePeriod, goToday or month navigation,
 * and that must happen before the first draw, since onDraw walks mCells and weekTitle. A tap on a
 * current-month cell selects it, tells the listener and writes the date into HPModel. A tap on a
 * gray cell switches the month, which rebuilds the grid and fires the listener and the callback.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CellActivityType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends ImageView {

    private static final String TAG = "CalendarView";

    /**
     * Static metrics are shared by every instance and are overwritten each time any instance runs
     * init.
     */
    private static float CELL_TEXT_SIZE_SMALL;
    private static int WEEK_TOP_MARGIN;
    private static int WEEK_LEFT_MARGIN;
    private static int WEEK_HEIGHT;
    private static int CELL_MARGIN_TOP;
    private static int CELL_MARGIN_LEFT;
    private static int CELL_WIDTH;
    private static int CELL_HEIGH;
    private static float CELL_TEXT_SIZE;

    private static boolean isMoving = false;
    private SCallback changeCurDate;
    private CalendarType calType;
    private Calendar mRightNow = null;

    private Cell mToday = null;
    /**
     * Six rows by seven columns, filled by initCells, where GrayCell marks digits from the
     * adjacent months.
     */
    private Cell[][] mCells = new Cell[6][7];

    MonthDisplayHelper mHelper;
    HeaderCell[] weekTitle;

    private OnCellTouchListener mOnCellTouchListener = null;

    Cell selectedCell = null;
    /**
     * Day number to mark as chosen when the cells are rebuilt; 0 matches no cell because days
     * start at 1.
     */
    int currentDay;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Month is zero-based, as getMonth returns it, and a mismatch with the shown month makes this
     * a no-op; passing repaint false lets callers batch several updates before one invalidate.
     */
    public void setCellState(int year, int month, int day, CellActivityType type, CalendarType calType, boolean repaint) {
        if (getMonth() == month && getYear() == year) {
            Cell cell = getCell(day);
            if (cell != null) cell.setState(type, calType);
            if (repaint) invalidate();
        }
    }

    /**
     * Gray cells are skipped so that a neighbouring month's digit, such as 30 in the first row,
     * never matches; a null entry means the grid is not built yet, so the scan stops and returns
     * null.
     */
    private Cell getCell(int day) {
        for (Cell cells[] : mCells) {
            for (Cell cell : cells) {
                if (cell == null) {
                    return null;
                }
                if (!(cell instanceof GrayCell)) {
                    if (cell.getDayOfMonth() == day) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

    int controlHeight;
    int controlWidth;

    public void init(int width, int height, SCallback changeCurDate) {
        this.changeCurDate = changeCurDate;
        controlHeight = height;
        controlWidth = width;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(params);

        initCalendarView();
    }

    public void paintHeader(String currentDate) {
    }

    /**
     * Every event is consumed without calling super, so ordinary View touch handling is bypassed;
     * only the lift of the finger counts as a tap.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldTouchValue = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                onCellClicked(event);
                break;
        }
        return true;
    }

    /**
     * The first cell whose bound contains the lift point decides the action, and each branch
     * returns so no later cell is examined.
     */
    private void onCellClicked(MotionEvent event) {
        for (Cell[] cells : mCells) {
            for (Cell day : cells) {
                if (day.hitTest((int) event.getX(), (int) event.getY())) {
                    if (!(day instanceof GrayCell)) {
                        chooseDay(day);
                        invalidate();
                        selectedCell = day;
                        currentDay = day.getDayOfMonth();
                        mOnCellTouchListener.onTouch(day);
                        // getMonth is zero-based, so one is added before the value goes to
                        // DateUtil.initDate.
                        HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, getDay()));
                        if (changeCurDate != null) changeCurDate.run(null);
                        return;
                    } else {
                        // Selection is dropped before navigating, and the month change then
                        // selects a new day through currentDay.
                        selectedCell = null;
                        if (day.isLastMonth) {
                            previousMonth();
                        } else if (day.isNextMonth) {
                            // Self measurement calendar can't be moved past the current month
                            if (!(calType.equals(CalendarType.SELF_MEASUREMENT) && HPModel.getInstance().getCurrentDate().getMonth() == new Date().getMonth()
                                    && HPModel.getInstance().getCurrentDate().getYear() == new Date().getYear())) {
                                nextMonth();
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clears the chosen flag on every cell, including today's, so only the tapped cell stays
     * highlighted.
     */
    private void chooseDay(Cell choosenDay) {
        for (Cell[] cells : mCells) {
            for (Cell day : cells) {
                day.choose(false);
            }
        }
        choosenDay.choose(true);
    }

    private void initCalendarView() {
        mRightNow = Calendar.getInstance();
        Resources res = getResources();

        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));

        WEEK_TOP_MARGIN = (int) ViewUtils.getPxFromDip(res.getDimension(R.dimen.week_top_margin));
        WEEK_LEFT_MARGIN = 0;
        WEEK_HEIGHT = (int) ViewUtils.getPxFromDip(res.getDimension(R.dimen.week_height));
        CELL_MARGIN_TOP = (int) ViewUtils.getPxFromDip(res.getDimension(R.dimen.cell_margin_top));
        CELL_MARGIN_LEFT = (int) ViewUtils.getPxFromDip(1);

        // The integer resource is a percentage width-to-height ratio: with 80 and a 700 px wide
        // control, CELL_WIDTH is 100 and CELL_HEIGH is 125.
        float coef = res.getInteger(R.integer.calendar_width_coef) / 100f;

        // Integer division drops the remainder, so a 705 px control still gets 100 px cells and 5
        // px stay unused on the right.
        CELL_WIDTH = controlWidth / 7;
        CELL_HEIGH = (int) (CELL_WIDTH / coef);
        CELL_TEXT_SIZE = ViewUtils.getPxFromDip(res.getDimension(R.dimen.cell_text_size));
        CELL_TEXT_SIZE_SMALL = ViewUtils.getPxFromDip(res.getDimension(R.dimen.cell_smalltext_size));
        // Must be set before any Cell is built, because the Cell constructor reads this static to
        // size its label paint.
        Cell.CELL_TEXT_SIZE_SMALL_LABEL = ViewUtils.getPxFromDip(res.getDimension(R.dimen.cell_smalltext_size_label));

        setImageResource(R.color.white);
        initHeight();
    }

    /**
     * A sixth row is needed only when its first column still belongs to the month, e.g. a 31-day
     * month whose first day falls in the last column puts day 31 at row 5, column 0.
     */
    private int calculateNeededRows() {
        return (mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5);
    }

    private void initCells() {
        class CalendarDay {
            public int day;
            public boolean thisMonth = false;
            public boolean lastMonth = false;
            public boolean nextMonth = false;

            public CalendarDay(int day, boolean thisMonth, boolean lastMonth, boolean nextMonth) {
                this.day = day;
                this.thisMonth = thisMonth;
                this.lastMonth = lastMonth;
                this.nextMonth = nextMonth;
            }

            public CalendarDay(int day, boolean lastMonth, boolean nextMonth) {
                this(day, false, lastMonth, nextMonth);
            }
        }

        CalendarDay cd[][] = new CalendarDay[6][7];
        // Out-of-month digits count as previous month until the first in-month day is seen, and as
        // next month after it.
        boolean lastMonth = true;
        boolean nextMonth = false;
        for (int i = 0; i < cd.length; i++) {
            int[] row = mHelper.getDigitsForRow(i);
            for (int j = 0; j < row.length; j++) {
                if (mHelper.isWithinCurrentMonth(i, j)) {
                    cd[i][j] = new CalendarDay(row[j], true, false, false);
                    lastMonth = false;
                    nextMonth = true;
                } else {
                    cd[i][j] = new CalendarDay(row[j], lastMonth, nextMonth);
                }
            }
        }

        weekTitle = new HeaderCell[7];
        for (int i = 0; i < 7; i++) {
            // Headers sit in a strip of height WEEK_HEIGHT directly above the first cell row, with
            // one column width each.
            weekTitle[i] = new HeaderCell(WeekDay.getShortWeekdaysName(i + 1),
                    new Rect((CELL_WIDTH * i),
                            (CELL_MARGIN_TOP - WEEK_HEIGHT),
                            (CELL_WIDTH * (i + 1)),
                            CELL_MARGIN_TOP), CELL_TEXT_SIZE_SMALL);
        }

        Calendar today = Calendar.getInstance();

        // Stays 0 unless the shown month is the current month, so no cell is marked as today
        // otherwise.
        int thisDay = 0;
        mToday = null;
        if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
            thisDay = today.get(Calendar.DAY_OF_MONTH);
        }

        // The bound moves one cell width right per column, then one row down and back to the left
        // margin; each cell gets its own copy, so later moves don't shift earlier cells.
        Rect bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGH + CELL_MARGIN_TOP);
        for (int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
                if (cd[i][j].thisMonth) {
                    if (j == 0 || j == 6) {
                        mCells[i][j] = new RedCell(cd[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                    } else {
                        mCells[i][j] = new Cell(cd[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                    }
                } else {
                    mCells[i][j] = new GrayCell(cd[i][j].day, new Rect(bound), CELL_TEXT_SIZE);
                    mCells[i][j].setLastMonth(cd[i][j].lastMonth);
                    mCells[i][j].setNextMonth(cd[i][j].nextMonth);
                }
                bound.offset(CELL_WIDTH, 0);
                if (cd[i][j].day == thisDay && cd[i][j].thisMonth) {
                    mToday = mCells[i][j];
                    mToday.setToday(true);
                    mToday.choose(true);
                }
                // Both the today cell and the cell for currentDay can end up chosen in the same
                // rebuild.
                if (cd[i][j].day == currentDay && cd[i][j].thisMonth) {
                    selectedCell = mCells[i][j];
                    selectedCell.choose(true);
                }
            }
            bound.offset(0, CELL_HEIGH);
            bound.left = CELL_MARGIN_LEFT;
            bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
        }
    }

    /**
     * Height is recomputed on every frame change, so the view shrinks or grows when the row count
     * switches between five and six.
     */
    protected boolean setFrame(int l, int t, int r, int b) {
        this.initHeight();
        return super.setFrame(l, t, r, b);
    }

    private void initHeight() {
        // e.g. a 40 px top margin, 125 px rows and six rows give 790 px; this reuses the existing
        // layout width, so layout params must already be set, as init does.
        controlHeight = CELL_MARGIN_TOP + CELL_HEIGH * calculateNeededRows();
        setLayoutParams(new LinearLayout.LayoutParams(getLayoutParams().width, controlHeight));
    }

    /**
     * Only mRightNow changes; the grid is rebuilt from mHelper, so the shown month stays the same.
     */
    public void setTimeInMillis(long milliseconds) {
        mRightNow.setTimeInMillis(milliseconds);
        initHeight();
        initCells();
        invalidate();
    }

    public int getYear() {
        return mHelper.getYear();
    }

    public int getMonth() {
        return mHelper.getMonth();
    }

    /**
     * Falls back to the first of the month when no cell is selected.
     */
    public int getDay() {
        if (selectedCell != null)
            return selectedCell.getDayOfMonth();
        return 1;
    }

    /**
     * Lands on today's day when the new month is the current one and on day 1 otherwise; HPModel
     * is updated before the rebuild, and the listener and callback run last so they see the new
     * grid.
     */
    public void nextMonth() {
        mHelper.nextMonth();
        Calendar today = Calendar.getInstance();
        if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            currentDay = 1;
        }
        HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, currentDay));
        initHeight();
        initCells();
        invalidate();
        mOnCellTouchListener.onMonthUpdated();
        if (changeCurDate != null) changeCurDate.run(null);
    }

    /**
     * Unlike nextMonth and previousMonth, this neither updates HPModel nor notifies the listener
     * or callback.
     */
    public void updatePeriod(int year, int month, int day) {
        mHelper = new MonthDisplayHelper(year, month);
        currentDay = day;
        initHeight();
        initCells();
        invalidate();
    }

    public void previousMonth() {
        mHelper.previousMonth();
        Calendar today = Calendar.getInstance();
        if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        } else {
            currentDay = 1;
        }
        HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, currentDay));
        initHeight();
        initCells();
        invalidate();
        mOnCellTouchListener.onMonthUpdated();
        if (changeCurDate != null) changeCurDate.run(null);
    }

    public boolean firstDay(int day) {
        return day == 1;
    }

    public boolean lastDay(int day) {
        return (mHelper.getNumberOfDaysInMonth() == day);
    }

    /**
     * currentDay is left unchanged, so the rebuilt grid keeps the same day number selected in the
     * current month.
     */
    public void goToday() {
        Calendar cal = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
        initHeight();
        initCells();
        invalidate();
    }

    /**
     * Returns the internal Calendar itself, which is set during init and changed only by
     * setTimeInMillis.
     */
    public Calendar getDate() {
        return mRightNow;
    }

    float oldTouchValue;

    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("-- " + event.getAction());
        super.onTouchEvent(event);
        return true;
    }

    public void setOnCellTouchListener(OnCellTouchListener p) {
        mOnCellTouchListener = p;
    }


    /**
     * Only the rows that calculateNeededRows reports are drawn, so a built sixth row stays hidden
     * in five-row months; headers are drawn after the cells.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int i = 0;

        for (Cell[] cells : mCells) {
            if (i + 1 > this.calculateNeededRows()) {
                break;
            }
            for (Cell day : cells) {
                day.draw(canvas);
            }
            i++;
        }

        for (int j = 0; j < 7; j++) {
            weekTitle[j].draw(canvas);
        }
    }

    /**
     * Used for the first and last columns, which are Sunday and Saturday under
     * MonthDisplayHelper's default Sunday week start; it recolours the day-number paint after Cell
     * has set it to black.
     */
    private class RedCell extends Cell {
        public RedCell(int dayOfMon, Rect rect, float s) {
            super(dayOfMon, rect, s);
            mPaint.setColor(0xdddd0000);
        }
    }

    /**
     * Adjacent-month digits are drawn in light gray, and a tap on them triggers month navigation.
     */
    private class GrayCell extends Cell {
        public GrayCell(int dayOfMon, Rect rect, float s) {
            super(dayOfMon, rect, s);
            mPaint.setColor(Color.LTGRAY);
        }

    }

    /**
     * onTouch receives the newly selected cell, and onMonthUpdated runs after every month switch;
     * a listener must be set before the user taps or changes the month.
     */
    public interface OnCellTouchListener {
        void onTouch(Cell day);

        void onMonthUpdated();

        void onCurrentDateTouch();

        void onHeaderTouch();
    }

    public Cell getSelectedCell() {
        return selectedCell;
    }

    public int getLastDay() {
        return mHelper.getNumberOfDaysInMonth();
    }

    public CalendarType getCalType() {
        return calType;
    }

    public void setCalType(CalendarType calType) {
        this.calType = calType;
    }
}
