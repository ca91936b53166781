/*
 * Draws the adapter's section titles in a strip along the right edge after the rows, each title
 * centred in an equal slice of the view height. A touch that starts inside the strip is handled by
 * the index: its y picks a section, whose first row becomes the selection, and dragging repeats
 * this. On release or cancel the last position goes to the callback. When the adapter is not a
 * SectionIndexer, or has no sections, drawing and touch behave as in a plain ListView.
 */
package com.quabetro.izdorov.utils.list_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.quabetro.izdorov.component.container.SCallback;

/**
 * ListView with an index strip along its right edge when its adapter is a SectionIndexer. The
 * strip lists the section titles; touching one jumps to that section and passes the first row
 * of that section to the check-products callback, so the rows that came into view are checked.
 */
public class IndexableListView extends ListView {

    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Strip width in pixels: 20 dp times the screen density.
     */
    private final float indexWidth;

    private SCallback checkProducts;
    /**
     * True from a down inside the strip until the following up or cancel; it makes moves outside
     * the strip still count.
     */
    private boolean isIndexing = false;
    /**
     * First row of the last section jumped to; it is the value handed to the callback on release.
     */
    private int indexPosition = 0;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indexWidth = 20 * density;
        indexPaint.setColor(Color.GRAY);
        // 11 sp scaled to pixels, so the titles follow the user's font size.
        indexPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        indexPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCheckProducts(SCallback checkProducts) {
        this.checkProducts = checkProducts;
    }

    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            return ((SectionIndexer) adapter).getSections();
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return;
        }
        // Example: a height of 1300 px with 26 sections gives 50 px per title.
        float rowHeight = (float) getHeight() / sections.length;
        float x = getWidth() - indexWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative, so this baseline places the text in the vertical middle of its
            // slice.
            float y = rowHeight * i + (rowHeight - indexPaint.ascent() - indexPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, indexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = getSections();
        if (sections != null && sections.length > 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a down inside the strip starts indexing; others fall through to the
                    // ListView.
                    if (event.getX() >= getWidth() - indexWidth) {
                        isIndexing = true;
                        jumpToSection(event.getY(), sections.length);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isIndexing) {
                        jumpToSection(event.getY(), sections.length);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isIndexing) {
                        isIndexing = false;
                        if (checkProducts != null) {
                            // The callback runs once on release, not on each jump while dragging.
                            checkProducts.run(indexPosition);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void jumpToSection(float y, int sectionCount) {
        // Example: y 260 with 50 px slices gives section 5; y -60 gives -1 and y past the bottom
        // gives sectionCount, both clamped on the next line.
        int section = (int) (y / ((float) getHeight() / sectionCount));
        section = Math.max(0, Math.min(sectionCount - 1, section));
        // Callers reach this only after getSections returned sections, which happens only for a
        // SectionIndexer adapter.
        indexPosition = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        setSelection(indexPosition);
    }
}
