package com.quabetro.izdorov.component.ext.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of the date charts: dates run along x from startDate to endDate, values along y from
 * valueMin to valueMax. The plot area is the control less its main paddings. Subclasses compute
 * their data, then build the value lines, the period lines, the header and the unit, and draw
 * their own series over them. A touch calls showMarker.
 */
public abstract class Chart extends View {

    private static final float textSize = ViewUtils.getPxFromDip(12);
    private static final float space = ViewUtils.getPxFromDip(4);

    /** The narrowest room, in pixels, that one period label gets on the date axis. */
    private static final float periodLabelWidth = ViewUtils.getPxFromDip(56);

    /** Number of value lines, the lowest and highest included. */
    private static final int VALUE_LINE_COUNT = 5;

    /** Period steps from the finest to the coarsest: a Calendar field and a count of it. */
    private static final int[][] PERIOD_STEPS = {
            {Calendar.DAY_OF_YEAR, 1}, {Calendar.DAY_OF_YEAR, 2}, {Calendar.DAY_OF_YEAR, 7},
            {Calendar.MONTH, 1}, {Calendar.MONTH, 2}, {Calendar.MONTH, 3}, {Calendar.MONTH, 6},
            {Calendar.YEAR, 1}, {Calendar.YEAR, 2}, {Calendar.YEAR, 5}, {Calendar.YEAR, 10}};

    /** Paddings as fractions of the control size. */
    public float PADDING_BOTTOM_KOEF = 0.08f;
    public float PADDING_LEFT_KOEF = 0.18f;
    public float PADDING_RIGHT_KOEF = 0.05f;
    public float PADDING_TOP_KOEF = 0.08f;

    protected int controlWidth;
    protected int controlHeight;

    protected float mainPaddingLeft;
    protected float mainPaddingRight;
    protected float mainPaddingTop;
    protected float mainPaddingBottom;

    protected Date startDate;
    protected Date endDate;

    /** Days from startDate to endDate, at least 1. */
    protected int diffDate;

    protected float valueMin;
    protected float valueMax;

    private List<AxisLine> axisLines = new ArrayList<>();
    private List<PeriodLine> periodLines = new ArrayList<>();

    private SimpleDateFormat periodFormat;

    private RectF headerArea;
    private String headerText;
    private String unit;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forgets the data, so that only an empty control is drawn.
     */
    protected void initVariables() {
        startDate = null;
        endDate = null;
        diffDate = 0;
        valueMin = 0;
        valueMax = 0;
        axisLines.clear();
        periodLines.clear();
        headerArea = null;
        headerText = null;
        unit = null;
        invalidate();
    }

    protected void initPaddings() {
        mainPaddingLeft = controlWidth * PADDING_LEFT_KOEF;
        mainPaddingRight = controlWidth * PADDING_RIGHT_KOEF;
        mainPaddingTop = controlHeight * PADDING_TOP_KOEF;
        mainPaddingBottom = controlHeight * PADDING_BOTTOM_KOEF;
    }

    /**
     * Both dates are taken at midnight. One day of data is widened by a day on each side, so its
     * points stand in the middle.
     */
    protected void initStartAndEndDate(Date newStartDate, Date newEndDate) {
        startDate = DateUtil.initDate(newStartDate);
        endDate = DateUtil.initDate(newEndDate);
        if (!startDate.before(endDate)) {
            startDate = DateUtil.addDays(startDate, -1);
            endDate = DateUtil.addDays(endDate, 1);
        }
        diffDate = Math.max(1, getDaysFromStart(endDate));
    }

    /**
     * Whole days from startDate to the date, rounded, so a daylight-saving day still counts as
     * one.
     */
    protected int getDaysFromStart(Date date) {
        return Math.round((DateUtil.initDate(date).getTime() - startDate.getTime()) / (float) DateUtil.MILISECONDS_IN_DAY);
    }

    /**
     * @param valueLines horizontal lines across the plot at even steps from valueMin to valueMax,
     *                   each labelled with its value
     * @param axes       the value axis on the left and the date axis at the bottom
     */
    protected void initAxisLines(boolean valueLines, boolean axes) {
        axisLines.clear();
        float left = mainPaddingLeft;
        float right = controlWidth - mainPaddingRight;
        float top = mainPaddingTop;
        float bottom = controlHeight - mainPaddingBottom;

        if (valueLines) {
            for (int i = 0; i < VALUE_LINE_COUNT; i++) {
                float value = valueMin + (valueMax - valueMin) * i / (VALUE_LINE_COUNT - 1);
                float y = getYFromValue(value);
                AxisLine line = new AxisLine();
                line.setPoint1(new PointF(left, y));
                line.setPoint2(new PointF(right, y));
                line.setvalue(value);
                axisLines.add(line);
            }
        }
        if (axes) {
            AxisLine valueAxis = new AxisLine();
            valueAxis.setPoint1(new PointF(left, top));
            valueAxis.setPoint2(new PointF(left, bottom));
            axisLines.add(valueAxis);

            AxisLine dateAxis = new AxisLine();
            dateAxis.setPoint1(new PointF(left, bottom));
            dateAxis.setPoint2(new PointF(right, bottom));
            axisLines.add(dateAxis);
        }
    }

    /**
     * Picks the finest period step whose labels fit the plot width, and adds a line at each
     * period start after startDate, up to endDate.
     */
    protected void initPeriodLines() {
        periodLines.clear();
        if (startDate == null || endDate == null) {
            return;
        }
        int maxCount = Math.max(1, (int) ((controlWidth - mainPaddingLeft - mainPaddingRight) / periodLabelWidth));

        List<Date> dates = null;
        int field = Calendar.YEAR;
        for (int[] step : PERIOD_STEPS) {
            field = step[0];
            dates = getPeriodDates(step[0], step[1]);
            if (dates.size() <= maxCount) {
                break;
            }
        }

        if (field == Calendar.DAY_OF_YEAR) {
            periodFormat = new SimpleDateFormat("dd.MM");
        } else if (field == Calendar.MONTH) {
            periodFormat = new SimpleDateFormat("MM.yy");
        } else {
            periodFormat = new SimpleDateFormat("yyyy");
        }

        for (Date date : dates) {
            addPeriodLine(date);
        }
    }

    private List<Date> getPeriodDates(int field, int count) {
        List<Date> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        if (field == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        } else if (field == Calendar.YEAR) {
            cal.set(Calendar.DAY_OF_YEAR, 1);
        }
        cal.add(field, count);
        while (!cal.getTime().after(endDate)) {
            dates.add(cal.getTime());
            cal.add(field, count);
        }
        return dates;
    }

    protected void addPeriodLine(Date date) {
        float x = getXFromValue(getDaysFromStart(date));
        PeriodLine line = new PeriodLine(periodFormat.format(date));
        line.setPoint1(new PointF(x, mainPaddingTop));
        line.setPoint2(new PointF(x, controlHeight - mainPaddingBottom));
        periodLines.add(line);
    }

    /**
     * The header above the plot shows the dates the chart covers.
     */
    protected void initHeaderArea() {
        headerArea = new RectF(mainPaddingLeft, 0, controlWidth - mainPaddingRight, mainPaddingTop);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        headerText = startDate == null ? null : format.format(startDate) + " - " + format.format(endDate);
    }

    protected void initUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @param val days from startDate
     */
    protected int getXFromValue(float val) {
        return (int) (mainPaddingLeft + val * (controlWidth - mainPaddingLeft - mainPaddingRight) / diffDate);
    }

    protected float getYFromValue(float val) {
        float bottom = controlHeight - mainPaddingBottom;
        if (valueMax == valueMin) {
            return bottom;
        }
        return bottom - (val - valueMin) * (controlHeight - mainPaddingTop - mainPaddingBottom) / (valueMax - valueMin);
    }

    protected abstract void showMarker(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (startDate != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            showMarker(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controlWidth = w;
        controlHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (PeriodLine line : periodLines) {
            line.draw(canvas);
        }
        for (AxisLine line : axisLines) {
            line.draw(canvas);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.rgb(0, 0, 0));
        paint.setTextSize(textSize);
        if (headerArea != null && headerText != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(headerText, headerArea.centerX(), headerArea.centerY() + textSize / 2, paint);
        }
        if (headerArea != null && unit != null && unit.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(unit, mainPaddingLeft - space, headerArea.centerY() + textSize / 2, paint);
        }
    }

    /**
     * A dashed vertical line at the start of a period, with the period's date under the date
     * axis.
     */
    private static class PeriodLine extends AbstractLine {

        private final String label;

        PeriodLine(String label) {
            this.label = label;
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(Color.rgb(200, 200, 200));
            paint.setStrokeWidth(1);
            paint.setPathEffect(new DashPathEffect(new float[]{space, space}, 0));
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

            paint.setPathEffect(null);
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, point2.x, point2.y + space + textSize, paint);
        }
    }
}
