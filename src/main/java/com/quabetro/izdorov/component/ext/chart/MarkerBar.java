/*
 * Draws the selection marker of a bar chart: a dashed line from the touched point down to the
 * bottom padding edge, and a boxed label with the bar's date span and its value. The owner sets
 * the point, the bar, the control size and the bottom padding through the setters before calling
 * draw. draw does nothing until the point and the bar are set. executed chooses whether the label
 * shows the executed share or the total.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;

/**
 * The touched bar of a BarChart: a dashed line from the touched top down to the date axis, and a
 * label with the bar's dates and its executed or total value.
 */
public class MarkerBar {

    /**
     * Used in px as the dash length, the dash gap and the label padding.
     */
    private static final float space = ViewUtils.getPxFromDip(4);
    private static final float textSize = ViewUtils.getPxFromDip(13);

    private PointF point;
    private boolean executed;
    private int controlHeight;
    private int controlWidth;
    private float mainPaddingBottom;
    private GraphBar graphBar;

    public void setPoint(PointF point) {
        this.point = point;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public void setControlHeight(int controlHeight) {
        this.controlHeight = controlHeight;
    }

    public void setControlWidth(int controlWidth) {
        this.controlWidth = controlWidth;
    }

    public void setMainPaddingBottom(float mainPaddingBottom) {
        this.mainPaddingBottom = mainPaddingBottom;
    }

    public void setGraphBar(GraphBar graphBar) {
        this.graphBar = graphBar;
    }

    public void draw(Canvas canvas) {
        if (point == null || graphBar == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Constants.BAR_CHART_EXECUTED_BAR_COLOR_SELECT);
        paint.setStrokeWidth(2);
        // Dashes and gaps are each space px long. The effect is removed before the box is drawn,
        // so the border is solid.
        paint.setPathEffect(new DashPathEffect(new float[]{space, space}, 0));
        canvas.drawLine(point.x, point.y, point.x, controlHeight - mainPaddingBottom, paint);
        paint.setPathEffect(null);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is fixed to '.' whatever the locale. "0.##" shows up to two decimals, so
        // 2.5 shows as "2.5" and 4 as "4".
        symbols.setDecimalSeparator('.');
        String value = new DecimalFormat("0.##", symbols).format(executed ? graphBar.getExecutedValue() : graphBar.getValue());
        // Gives day and month only, for both ends of the bar's span.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM");
        String dates = format.format(graphBar.getDate1()) + " - " + format.format(graphBar.getDate2());

        paint.setTextSize(textSize);
        // The box fits the wider of the two text lines, plus padding on each side.
        float boxWidth = Math.max(paint.measureText(value), paint.measureText(dates)) + 2 * space;
        // Two text lines, each textSize plus space tall, and one more space of padding below.
        float boxHeight = 2 * (textSize + space) + space;

        // Centred over the line, kept inside the control, and put below the top when there is
        // no room above it.
        float left = Math.max(0, Math.min(point.x - boxWidth / 2, controlWidth - boxWidth));
        float top = point.y - space - boxHeight;
        // Example: a point 20 px below the top with a 70 px box gives a negative top, so the box
        // moves to just below the point.
        if (top < 0) {
            top = point.y + space;
        }
        // Example: with controlWidth 300, boxWidth 80 and point.x 280, left = min(240, 220) = 220,
        // so the box ends exactly at 300.
        RectF box = new RectF(left, top, left + boxWidth, top + boxHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(230, 255, 255, 255));
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Constants.BAR_CHART_EXECUTED_BAR_COLOR_SELECT);
        canvas.drawRect(box, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0, 0, 0));
        // The baselines sit one textSize plus space apart, with the dates above the value.
        canvas.drawText(dates, box.left + space, box.top + textSize + space, paint);
        canvas.drawText(value, box.left + space, box.top + 2 * (textSize + space), paint);
    }
}
