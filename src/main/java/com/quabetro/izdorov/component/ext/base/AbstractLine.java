package com.quabetro.izdorov.component.ext.base;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * A line of a chart from point1 to point2, in view pixels, that draws itself on a canvas.
 */
public abstract class AbstractLine {

    protected PointF point1;

    protected PointF point2;

    public void setPoint1(PointF point1) {
        this.point1 = point1;
    }

    public void setPoint2(PointF point2) {
        this.point2 = point2;
    }

    public abstract void draw(Canvas canvas);
}
