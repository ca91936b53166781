/*
 * Draws a week header label in gray, centred horizontally on the cell bounds and lowered by 5 dp
 * plus the inherited dy offset.
 */
package com.quabetro.izdorov.component.ext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.utils.ViewUtils;

/**
 * Cell for render headers of week
 */
public class HeaderCell extends Cell {
    String label;
    public HeaderCell(String label, Rect rect, float textSize) {
        super(1, rect, textSize);
        this.label = label;
    }

    @Override
    protected void draw(Canvas canvas) {
        // Half the label's width, measured with the paint's text size as it stands before the
        // setTextSize below.
        dx = (int) mPaint.measureText(String.valueOf(label)) / 2;

        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(ViewUtils.getPxFromDip(HPApplication.getInstance()
                .getResources().getDimension(R.dimen.cell_day_text_size)));
        canvas.drawText(
                label,
                mBound.centerX() - dx,
                mBound.top + dy + HPController.convertDpToPixel(5.0f),
                mPaint);
    }
}
