package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of a help screen: draws the help image at the point of the control it explains, so the
 * user sees which control the help text is about. With type 1 the image is also ringed.
 */
public class HelpViewEx extends View {

    private static final int TYPE_RING = 1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Point point;
    private int type;
    private Drawable image;

    public HelpViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * point is in window coordinates, imageRes a drawable resource id.
     */
    public void setData(Point point, int type, int imageRes) {
        this.point = point;
        this.type = type;
        this.image = getResources().getDrawable(imageRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (point == null || image == null) {
            return;
        }

        // The point is given in window coordinates; move it into this view.
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = point.x - location[0];
        int y = point.y - location[1];

        int halfWidth = Math.max(image.getIntrinsicWidth(), 1) / 2;
        int halfHeight = Math.max(image.getIntrinsicHeight(), 1) / 2;
        image.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        image.draw(canvas);

        if (type == TYPE_RING) {
            float ringRadius = Math.max(halfWidth, halfHeight) + ringPaint.getStrokeWidth() * 2;
            canvas.drawCircle(x, y, ringRadius, ringPaint);
        }
    }
}
