/*
 * Draws an axis line between point1 and point2 in grey. When a value is set, it also draws that
 * value as a black label that ends a small gap to the left of point1.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.utils.ViewUtils;

public class AxisLine extends AbstractLine {

    private static final float space = ViewUtils.getPxFromDip(4);
    private static final float textSize = ViewUtils.getPxFromDip(13);

    private Float value;

    public void setvalue(Float value) {
        this.value = value;
    }

    @Override
    public void draw(Canvas canvas) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.rgb(119, 119, 119));
        paint.setStrokeWidth(2);
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

        paint.setColor(Color.rgb(0, 0, 0));
        paint.setTextSize(textSize);
        if (value != null) {
            // The rounded value is written back into the field, so each redraw rounds the value
            // that is already stored. For example, 2.37 becomes 2.4.
            value = getRoundValue(value);
            // A whole number such as 3.0 is shown as "3". Any other value keeps its float text,
            // such as "2.4".
            String label = "" + ((value * 10) % 10 == 0 ? value.toString().replace(".0", "") : value);
            int x = (int) paint.measureText(label);

            canvas.drawText(label,
                    point1.x - space - x, point1.y + paint.descent() + paint.getStrokeWidth(), paint);
        }

    }

    /**
     * Rounds to two decimals first. If the hundredths digit is above 5, it rounds again to one
     * decimal: 1.27 gives 1.3, while 1.24 stays 1.24.
     */
    private float getRoundValue(float value) {
        float v = Math.round(value * 100) / 100f;
        float tval = (v * 100) % 10;
        return (tval > 5f) ? (Math.round(v * 10)) / 10f : v;
    }
}
