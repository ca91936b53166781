/*
 * Builds a bar chart from a list of BarGraphData ordered by date. setData takes the date span and
 * works out how many bars fit the width and how many days each bar covers. It then groups the
 * entries, from newest to oldest, into GraphBar buckets and adds empty bars for gaps. After that
 * it sets the value range, axis and period lines, bar pixel corners, header and unit, and then
 * redraws. initBars also moves startDate back to the oldest bar boundary, so it must run before
 * initMinAndMaxValue and initGraphBarPoints. A touch selects the bar whose centre is closest on x
 * and places a MarkerBar at that bar's executed top or its total top.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BarChart extends Chart {

    private int barChartCount;

    private int countOfDatesInOneBar;

    private List<BarGraphData> fullBarData;

    private List<GraphBar> bars;

    private MarkerBar markerBar;

    private GraphBar selectBar;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    {
        fullBarData = new ArrayList<>();
        bars = new ArrayList<>();
    }

    public void setData(List<BarGraphData> barData, String unit) {

        // Null or empty input only resets the chart through initVariables, so no bars are built.
        if (barData == null || barData.size() == 0) {
            initVariables();
            return;
        }

        initPaddings();

        this.fullBarData = barData;

        // The first entry is taken as the earliest date and the last entry as the latest.
        Date newStartDate = barData.get(0).getDate();
        Date newEndDate = barData.get(barData.size() - 1).getDate();

        initStartAndEndDate(newStartDate, newEndDate);

        // Example: 900 px inside the paddings allows 900/50 = 18 bars. With diffDate 30 that gives
        // 18 bars, and ceil(30/18) = 2 days per bar.
        barChartCount = getBarChartCount(controlWidth, diffDate);
        countOfDatesInOneBar = getCountOfDatesWichContainsInOneBar(barChartCount, diffDate);
        initBars();
        initMinAndMaxValue();
        initAxisLines(true, true);
        for (GraphBar bar : bars) {
            initGraphBarPoints(bar);
        }
        initPeriodLines();
        initHeaderArea();
        initUnit(unit);

        this.invalidate();
    }

    @Override
    protected void addPeriodLine(Date date) {
        // при одном дне на столбик линия сдвигается на день назад, если это не раньше начальной даты
        if (countOfDatesInOneBar == 1) {
            // The shifted date is used only when it does not fall before startDate. Otherwise the
            // original date is kept.
            Date tempDate = DateUtil.addDays(date, -countOfDatesInOneBar);
            super.addPeriodLine(startDate.before(tempDate) || startDate.equals(tempDate) ? tempDate : date);
        } else {
            super.addPeriodLine(date);
        }
    }

    private void initMinAndMaxValue() {
        // The value axis always starts at zero. The maximum is the largest bar total, and bars is
        // never empty here because initBars always adds its final bar.
        valueMin = 0;
        valueMax = bars.get(0).getValue();
        for (GraphBar bar : bars) {
            if (bar.getValue() > valueMax) {
                valueMax = bar.getValue();
            }
        }
    }

    @Override
    protected void initStartAndEndDate(Date newStartDate, Date newEndDate) {
        startDate = newStartDate;
        endDate = newEndDate;
        diffDate = DateUtil.getDaysBetweenDates(endDate, startDate);
        // A single-day span is forced to 1 so that later divisions by diffDate keep a nonzero
        // width.
        diffDate = (diffDate == 0) ? 1 : diffDate;
    }

    /**
     * Each bar covers the half-open range (date1, date2]. An entry that falls on or before the
     * current lower bound closes the bar and opens the next one, so bars end up ordered from
     * newest to oldest. Example with 2 days per bar, end day 10, and entries on days 10, 9 and 5:
     * bar (8,10] gets days 10 and 9. The 3 days from 8 back to 5 give 3/2 = 1 empty bar (6,8]. Bar
     * (4,6] gets day 5, and startDate becomes day 4.
     */
    public void initBars() {
        bars.clear();

        Date previousDate = DateUtil.addDays(endDate, -countOfDatesInOneBar);

        GraphBar bar = new GraphBar(previousDate, endDate);

        for (int i = fullBarData.size() - 1; i >= 0; i--) {
            if (fullBarData.get(i).getDate().getTime() <= previousDate.getTime()) {

                bars.add(bar);

                // Integer division counts only whole bar periods that were skipped with no
                // entries.
                int countEmptyBar = (DateUtil.getDaysBetweenDates(previousDate, fullBarData.get(i).getDate()) / countOfDatesInOneBar);
                if (countEmptyBar >= 1) {
                    for (int j = 0; j < countEmptyBar; j++) {
                        Date date = DateUtil.addDays(previousDate, -countOfDatesInOneBar);
                        bars.add(new GraphBar(date, previousDate));
                        previousDate = date;
                    }
                }

                Date newDate = DateUtil.addDays(previousDate, -countOfDatesInOneBar);
                bar = new GraphBar(newDate, previousDate);
                previousDate = newDate;
            }

            bar.addExecutedValue(fullBarData.get(i).getExecutedValue());
            bar.addUnExecutedValue(fullBarData.get(i).getUnExecutedValue());
        }

        bars.add(bar);

        // Resets startDate to the lower bound of the oldest bar and recomputes diffDate to match.
        initStartAndEndDate(previousDate, endDate);
    }

    private int getBarChartCount(long controlWidth, int diffDate) {
        // Each bar gets at least 50 px, and the count is capped at the number of days so that no
        // bar is shorter than one day.
        return (int) Math.min((controlWidth - mainPaddingLeft - mainPaddingRight) / (50f), diffDate);
    }

    private int getCountOfDatesWichContainsInOneBar(int barChartCount, int diffDate) {
        // Rounding up makes the bar count times the days per bar at least diffDate.
        return (int) Math.ceil(diffDate / (float) barChartCount);
    }

    @Override
    protected int getXFromValue(float val) {
        // к числителю и знаменателю прибавляется countOfDatesInOneBar
        int x = (int) ((countOfDatesInOneBar + val) * (controlWidth - mainPaddingRight - mainPaddingLeft) / (diffDate + countOfDatesInOneBar * 2));
        return (int) (x + mainPaddingLeft);
    }

    protected float getFloatXFromValue(float val) {
        // Uses the same mapping without int truncation, so distances to a touch stay precise.
        float x = (countOfDatesInOneBar + val) * (controlWidth - mainPaddingRight - mainPaddingLeft) / (diffDate + countOfDatesInOneBar * 2);
        return mainPaddingLeft + x;
    }

    protected void initGraphBarPoints(GraphBar bar) {
        // point1 is the top-left corner at the total value, and exPoint1 is the top-left corner at
        // the executed value. point2 is the bottom-right corner on the chart baseline.
        int countOfDays1 = DateUtil.getDaysBetweenDates(bar.getDate1(), startDate);
        bar.setPoint1(getLeftTopPoint(countOfDays1, bar.getValue()));
        bar.setExPoint1(getLeftTopPoint(countOfDays1, bar.getExecutedValue()));
        bar.setPoint2(getRightBottomPoint(DateUtil.getDaysBetweenDates(bar.getDate2(), startDate)));
    }

    private PointF getLeftTopPoint(float countOfDays1, float value) {
        PointF point = new PointF();
        point.x = getXFromValue(countOfDays1);
        point.y = getYFromValue(value);
        return point;
    }

    private PointF getRightBottomPoint(float countOfDays2) {
        PointF point = new PointF();
        point.x = getXFromValue(countOfDays2);
        point.y = (int) (controlHeight - mainPaddingBottom);
        return point;
    }

    @Override
    protected void showMarker(MotionEvent event) {
        GraphBar markerGraphBar = null;
        if (bars != null && bars.size() > 0) {
            markerGraphBar = bars.get(0);
        }

        if (bars != null) {
            // Bars are compared by the x of their centre. Because the test uses <=, a tie goes to
            // the later bar in the list, which is the older one. Every bar is deselected before
            // the one chosen is marked.
            float minL = Float.MAX_VALUE;
            for (GraphBar bar : bars) {
                float centralPoint = DateUtil.getDaysBetweenDates(bar.getDate1(), startDate)
                        + DateUtil.getDaysBetweenDates(bar.getDate2(), bar.getDate1()) / 2f;

                float currentL = Math.abs(getFloatXFromValue(centralPoint) - event.getX());

                bar.setSelect(false);

                if (currentL <= minL) {
                    minL = currentL;
                    markerGraphBar = bar;
                }
            }

            // Screen y grows downward, so a touch at or below the executed top counts as the
            // executed part of the bar.
            boolean isExecuted = markerGraphBar.getExPoint1().y - event.getY() <= 0;

            markerBar = new MarkerBar();

            // The marker x is the bar's left edge plus half its day span multiplied by pixels per
            // day, which puts the marker at the bar's centre.
            markerBar.setPoint(new PointF(
                    getXFromValue(DateUtil.getDaysBetweenDates(markerGraphBar.getDate1(), startDate)) +
                            (controlWidth - mainPaddingRight - mainPaddingLeft)
                                    / (diffDate + countOfDatesInOneBar * 2)
                                    * (DateUtil.getDaysBetweenDates(markerGraphBar.getDate2(), markerGraphBar.getDate1()) / 2f),
                    isExecuted ? markerGraphBar.getExPoint1().y : markerGraphBar.getPoint1().y));

            selectBar = markerGraphBar;
            // The bar is highlighted only when its executed part was touched.
            selectBar.setSelect(isExecuted);

            markerBar.setExecuted(isExecuted);
            markerBar.setControlHeight(controlHeight);
            markerBar.setControlWidth(controlWidth);
            markerBar.setMainPaddingBottom(mainPaddingBottom);
            markerBar.setGraphBar(markerGraphBar);
        }

        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars, and then the marker, are drawn after the parent's content, so they appear on top
        // of it.
        super.onDraw(canvas);

        if (bars != null) {
            for (GraphBar bar : bars) {
                bar.draw(canvas);
            }
        }
        if (markerBar != null) {
            markerBar.draw(canvas);
        }

    }

    public void setMarkerBar(MarkerBar markerBar) {
        // Passing null removes the marker, because onDraw skips it when it is null.
        this.markerBar = markerBar;
    }
}
