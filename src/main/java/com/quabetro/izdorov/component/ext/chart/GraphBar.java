package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.quabetro.izdorov.constant.Constants;

import java.util.Date;

/**
 * One bar of a BarChart: the sum of the values from date1 to date2. The whole bar is the total,
 * and its lower part the executed share.
 */
public class GraphBar {

    /** Share of the bar's day span left empty on each side. */
    private static final float GAP = 0.15f;

    private final Date date1;
    private final Date date2;

    private float executedValue;
    private float unExecutedValue;

    /** Top-left corner of the total. */
    private PointF point1;
    /** Top-left corner of the executed share. */
    private PointF exPoint1;
    /** Bottom-right corner, on the date axis. */
    private PointF point2;

    /** The executed share is drawn in the selection colour. */
    private boolean select;

    public GraphBar(Date date1, Date date2) {
        this.date1 = date1;
        this.date2 = date2;
    }

    public void addExecutedValue(float value) {
        executedValue += value;
    }

    public void addUnExecutedValue(float value) {
        unExecutedValue += value;
    }

    public float getValue() {
        return executedValue + unExecutedValue;
    }

    public float getExecutedValue() {
        return executedValue;
    }

    public Date getDate1() {
        return date1;
    }

    public Date getDate2() {
        return date2;
    }

    public PointF getPoint1() {
        return point1;
    }

    public void setPoint1(PointF point1) {
        this.point1 = point1;
    }

    public PointF getExPoint1() {
        return exPoint1;
    }

    public void setExPoint1(PointF exPoint1) {
        this.exPoint1 = exPoint1;
    }

    public void setPoint2(PointF point2) {
        this.point2 = point2;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void draw(Canvas canvas) {
        if (point1 == null || exPoint1 == null || point2 == null) {
            return;
        }
        float gap = (point2.x - point1.x) * GAP;
        float left = point1.x + gap;
        float right = point2.x - gap;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Constants.BAR_CHART_UN_EXECUTED_BAR_COLOR);
        canvas.drawRect(new RectF(left, point1.y, right, point2.y), paint);

        paint.setColor(select ? Constants.BAR_CHART_EXECUTED_BAR_COLOR_SELECT : Constants.BAR_CHART_EXECUTED_BAR_COLOR);
        canvas.drawRect(new RectF(left, exPoint1.y, right, point2.y), paint);
    }
}
