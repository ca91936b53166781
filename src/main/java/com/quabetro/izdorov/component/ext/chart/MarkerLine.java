/*
 * Draws the marker of a line chart: a grey vertical line from point1 to point2, which come from
 * AbstractLine, and a label box at the line's top. The label shows the date and then one line per
 * added value. addValue stores each value with its colour, so text line i after the date is drawn
 * in colour i. The owner sets the points, the unit and rightBound before calling draw. GraphViewSM
 * does this in setMarker.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The touched day of a line chart: a vertical line at that day and a label with the date and
 * each series' value on it, in the series' colour.
 */
public class MarkerLine extends AbstractLine {

    private static final float space = ViewUtils.getPxFromDip(4);
    private static final float textSize = ViewUtils.getPxFromDip(13);

    private final Date date;

    /**
     * Kept in step with colors: addValue adds to both lists, so equal indexes belong together.
     */
    private final List<Float> values = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();

    private String unit;

    /** The label is kept left of this x. */
    private float rightBound;

    public MarkerLine(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void addValue(float value, int color) {
        values.add(value);
        colors.add(color);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setRightBound(float rightBound) {
        this.rightBound = rightBound;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.rgb(119, 119, 119));
        paint.setStrokeWidth(2);
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("0.##", symbols);

        List<String> lines = new ArrayList<>();
        // The date line includes the year, unlike the bar marker's label.
        lines.add(new SimpleDateFormat("dd.MM.yyyy").format(date));
        for (Float value : values) {
            // The unit is added after a space only when it is not null or empty. For example, 5.5
            // with unit "kg" shows as "5.5 kg".
            lines.add(format.format(value) + (unit != null && unit.length() > 0 ? " " + unit : ""));
        }

        paint.setTextSize(textSize);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float lineHeight = textSize + space;
        float boxWidth = width + 2 * space;
        // Example: a date and two values make 3 lines, so the box is 3 × (textSize + space) +
        // space tall.
        float boxHeight = lines.size() * lineHeight + space;

        // The label stands right of the line, or left of it when it would pass the right bound.
        float left = point1.x + space;
        // GraphViewSM sets rightBound to the control width, so a marker near the right edge gets
        // its label on the left side of the line.
        if (left + boxWidth > rightBound) {
            left = point1.x - space - boxWidth;
        }
        // The box top is level with the line's top end.
        RectF box = new RectF(left, point1.y, left + boxWidth, point1.y + boxHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(230, 255, 255, 255));
        canvas.drawRect(box, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(119, 119, 119));
        canvas.drawRect(box, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(i == 0 ? Color.rgb(0, 0, 0) : colors.get(i - 1));
            canvas.drawText(lines.get(i), box.left + space, box.top + (i + 1) * lineHeight, paint);
        }
    }
}
