/*
 * Draws a line chart with one series per SMGraphData, plus optional red bound lines and a marker
 * for one day. setData stores a copy of the list and calls build. build runs the Chart setup steps
 * in a fixed order: paddings and dates, value range, axes, red lines, points, period lines,
 * header, unit and marker. onSizeChanged calls build again so every coordinate follows the new
 * size. When data, dates or size are missing, build clears the computed state instead. onDraw
 * reads only what build fills, and showMarker snaps a touch to the nearest point on x. The marker
 * is also stored in HPRuntimeModel so that initMarker can place it again after a rebuild.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.other.GraphData;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Line chart of self-measurement values: one coloured line per parameter over the days of the
 * data. The value range is the one SelfGraphActivity keeps in HPRuntimeModel; in profile mode
 * the red range's bounds are drawn as red lines. A touch marks the nearest day with its values;
 * the marker is kept in HPRuntimeModel, so it stays across a rotation.
 */
public class GraphViewSM extends Chart {

    /**
     * Converted from dip to px once, when the class loads, and shared by all instances.
     */
    private static final float lineWidth = ViewUtils.getPxFromDip(2);
    private static final float pointRadius = ViewUtils.getPxFromDip(3);

    /**
     * Never null: setData replaces it with an empty list or with a copy of the caller's list, not
     * with the list itself.
     */
    private List<SMGraphData> data = new ArrayList<>();
    private Date dataStartDate;
    private Date dataEndDate;
    private String unit;

    /** The points of each series, in the order of data. */
    private List<List<PointF>> seriesPoints = new ArrayList<>();
    /**
     * Runs in parallel with seriesPoints: seriesDates.get(i).get(j) is the date of
     * seriesPoints.get(i).get(j), because initPoints adds to both lists together.
     */
    private List<List<Date>> seriesDates = new ArrayList<>();

    /** y of the red range's bounds that are set. */
    private List<Float> redLines = new ArrayList<>();

    /**
     * Null while no day is marked; onDraw then skips the marker.
     */
    private MarkerLine markerLine;

    public GraphViewSM(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Sets the size the chart asks for, before its data is set.
     */
    public void init(int width, int height) {
        // onMeasure asks for this size only while both values are positive.
        controlWidth = width;
        controlHeight = height;
        requestLayout();
    }

    /**
     * @param start the first date in the data
     * @param end   the last date in the data
     */
    public void setData(List<SMGraphData> data, Date start, Date end, String unit) {
        this.data = data == null ? new ArrayList<SMGraphData>() : new ArrayList<SMGraphData>(data);
        this.dataStartDate = start;
        this.dataEndDate = end;
        this.unit = unit;
        build();
    }

    private void build() {
        // build can run from onSizeChanged before init or setData. With any piece missing it
        // clears the lists, so onDraw draws no stale series.
        if (data.isEmpty() || dataStartDate == null || dataEndDate == null || controlWidth <= 0 || controlHeight <= 0) {
            initVariables();
            return;
        }
        // initMinAndMaxValue sets valueMin and valueMax before initRedLines and initPoints turn
        // values into y, and initMarker runs last so it can use the finished layout.
        initPaddings();
        initStartAndEndDate(dataStartDate, dataEndDate);
        initMinAndMaxValue();
        initAxisLines(true, true);
        initRedLines();
        initPoints();
        initPeriodLines();
        initHeaderArea();
        initUnit(unit);
        initMarker();
        invalidate();
    }

    @Override
    protected void initVariables() {
        // Emptied here so that a build without data leaves nothing for onDraw to draw.
        seriesPoints.clear();
        seriesDates.clear();
        redLines.clear();
        markerLine = null;
        super.initVariables();
    }

    /**
     * The range comes from HPRuntimeModel, or from the data when it holds none, and gets a tenth
     * of its height as margin on each side. It does not go below 0 for values that don't.
     */
    private void initMinAndMaxValue() {
        // Boxed so that null can mean no bound yet; a minimum or maximum missing from the runtime
        // model sends the code to scan the data.
        Double min = null;
        Double max = null;
        SMUserParameterE.SMMinMaxValue minMax = HPRuntimeModel.getInstance().getGraphSMMinMaxValue();
        if (minMax != null) {
            min = minMax.getMinValue();
            max = minMax.getMaxValue();
        }
        if (min == null || max == null) {
            for (SMGraphData series : data) {
                for (GraphData item : series.getGraphDataList()) {
                    if (min == null || item.getValue() < min) {
                        min = (double) item.getValue();
                    }
                    if (max == null || item.getValue() > max) {
                        max = (double) item.getValue();
                    }
                }
            }
        }
        // Reached only when every series is empty, which gives a flat range around 0.
        if (min == null || max == null) {
            min = 0d;
            max = 0d;
        }

        float range = (float) (max - min);
        // Example: min 2 and max 12 give range 10 and margin 1, so the axis runs from 1 to 13. A
        // flat 50 gives margin max(1, 5) = 5, so 45 to 55. A flat 0 gives margin 1, so -1 to 1,
        // which the next step turns into 0 to 1.
        float margin = range > 0 ? range / 10 : Math.max(1f, Math.abs(max.floatValue()) / 10);
        valueMin = min.floatValue() - margin;
        valueMax = max.floatValue() + margin;
        // Example: min 0.5 and max 10.5 give margin 1 and valueMin -0.5, which is set to 0 because
        // the data never goes negative.
        if (min >= 0 && valueMin < 0) {
            valueMin = 0;
        }
    }

    private void initRedLines() {
        redLines.clear();
        HPRuntimeModel runtime = HPRuntimeModel.getInstance();
        SMUserParameterE.SMMinMaxValue redRange = runtime.getGraphRedRange();
        // Red lines appear only in profile mode. Each bound is optional, so zero, one or two lines
        // are drawn.
        if (runtime.getGraphModuleType() == GraphModuleType.PROFILE && redRange != null) {
            if (redRange.getMinValue() != null) {
                redLines.add(getYFromValue(redRange.getMinValue().floatValue()));
            }
            if (redRange.getMaxValue() != null) {
                redLines.add(getYFromValue(redRange.getMaxValue().floatValue()));
            }
        }
    }

    private void initPoints() {
        seriesPoints.clear();
        seriesDates.clear();
        for (SMGraphData series : data) {
            List<PointF> points = new ArrayList<>();
            List<Date> dates = new ArrayList<>();
            for (GraphData item : series.getGraphDataList()) {
                // A point without a date is left out of both lists together, which keeps
                // seriesPoints and seriesDates aligned.
                if (item.getDate() != null) {
                    points.add(new PointF(getXFromValue(getDaysFromStart(item.getDate())), getYFromValue(item.getValue())));
                    dates.add(item.getDate());
                }
            }
            seriesPoints.add(points);
            seriesDates.add(dates);
        }
    }

    /**
     * A marker kept from before is placed again if its day is still on the chart.
     */
    private void initMarker() {
        MarkerLine kept = HPRuntimeModel.getInstance().getGraphMarkerLine();
        markerLine = null;
        // The kept marker's coordinates belong to the old layout. The marker is therefore rebuilt
        // from its date, but only when that date falls within startDate and endDate, inclusive.
        if (kept != null && !kept.getDate().before(startDate) && !kept.getDate().after(endDate)) {
            setMarker(kept.getDate());
        }
    }

    @Override
    protected void showMarker(MotionEvent event) {
        Date nearest = null;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < seriesPoints.size(); i++) {
            for (int j = 0; j < seriesPoints.get(i).size(); j++) {
                // Only horizontal distance counts. The test is strictly less, so on a tie the
                // first series and the earlier point win.
                float distance = Math.abs(seriesPoints.get(i).get(j).x - event.getX());
                if (distance < minDistance) {
                    minDistance = distance;
                    nearest = seriesDates.get(i).get(j);
                }
            }
        }
        // nearest stays null when there are no points; the current marker is then left unchanged.
        if (nearest != null) {
            setMarker(nearest);
            invalidate();
        }
    }

    /**
     * Marks the day with the value of each series on it.
     */
    private void setMarker(Date date) {
        // Items are matched by the day index from getDaysFromStart, not by equal Date objects.
        int day = getDaysFromStart(date);
        float x = getXFromValue(day);
        MarkerLine marker = new MarkerLine(date);
        marker.setPoint1(new PointF(x, mainPaddingTop));
        marker.setPoint2(new PointF(x, controlHeight - mainPaddingBottom));
        marker.setRightBound(controlWidth);
        marker.setUnit(unit);
        for (SMGraphData series : data) {
            for (GraphData item : series.getGraphDataList()) {
                if (item.getDate() != null && getDaysFromStart(item.getDate()) == day) {
                    marker.addValue(item.getValue(), series.getColor());
                    // break keeps only the first item of a series on that day. A series with no
                    // item on that day adds nothing, so each value carries its own colour.
                    break;
                }
            }
        }
        markerLine = marker;
        // Stored so that initMarker can restore it after a rebuild.
        HPRuntimeModel.getInstance().setGraphMarkerLine(marker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (controlWidth > 0 && controlHeight > 0) {
            // resolveSize fits the size from init to the parent's measure spec constraints.
            setMeasuredDimension(resolveSize(controlWidth, widthMeasureSpec), resolveSize(controlHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        build();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(lineWidth);

        // The red lines are drawn first, so the series lines and dots are drawn over them.
        paint.setColor(getResources().getColor(R.color.graph_red));
        for (Float y : redLines) {
            canvas.drawLine(mainPaddingLeft, y, controlWidth - mainPaddingRight, y, paint);
        }

        // Bounded by both lists, so a series without points and a points list without data are
        // both skipped safely.
        for (int i = 0; i < seriesPoints.size() && i < data.size(); i++) {
            List<PointF> points = seriesPoints.get(i);
            paint.setColor(data.get(i).getColor());

            // A series with a single point gets only its dot, with no path.
            if (points.size() > 1) {
                Path path = new Path();
                path.moveTo(points.get(0).x, points.get(0).y);
                for (int j = 1; j < points.size(); j++) {
                    path.lineTo(points.get(j).x, points.get(j).y);
                }
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, pointRadius, paint);
            }
        }

        // The marker is drawn last, so it sits on top of the lines.
        if (markerLine != null) {
            markerLine.draw(canvas);
        }
    }
}
