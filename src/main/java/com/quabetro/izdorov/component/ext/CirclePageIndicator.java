/*
 * Binds to a ViewPager through setViewPager, which registers the indicator as the pager's
 * page-change listener. Scroll and selection events update currentPage and pageOffset and request
 * a redraw. onDraw places one circle per adapter page, three radii apart along the long axis, then
 * draws the fill circle at the current page. Unless snap is set, the fill is moved by the scroll
 * offset so it slides between pages. onMeasure asks for just enough room for all circles plus
 * padding.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * Row (or column) of circles, one per page of a ViewPager, with the current page filled. A page
 * change is passed to the change-page callback as the page index.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Any other orientation value lays the circles out vertically.
     */
    private static final int HORIZONTAL = 0;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each attribute falls back to a resource default when the layout does not set it.
     */
    private float radius;
    private int orientation;
    private boolean centered;
    private boolean snap;

    private ViewPager viewPager;
    private SCallback changePageCallback;

    private int currentPage;
    /**
     * Fraction of the scroll from currentPage toward the next page, as given by onPageScrolled;
     * reset to 0 on selection.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.vpiCirclePageIndicatorStyle);

        Resources res = getResources();
        // Recycled in the finally block, so the TypedArray is released even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
                R.attr.vpiCirclePageIndicatorStyle, 0);
        try {
            centered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                    res.getBoolean(R.bool.default_circle_indicator_centered));
            snap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                    res.getBoolean(R.bool.default_circle_indicator_snap));
            orientation = a.getInt(R.styleable.CirclePageIndicator_orientation,
                    res.getInteger(R.integer.default_circle_indicator_orientation));
            radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                    res.getDimension(R.dimen.default_circle_indicator_radius));

            pagePaint.setStyle(Paint.Style.FILL);
            pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                    res.getColor(R.color.default_circle_indicator_page_color)));

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                    res.getColor(R.color.default_circle_indicator_stroke_color)));
            strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                    res.getDimension(R.dimen.default_circle_indicator_stroke_width)));

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                    res.getColor(R.color.default_circle_indicator_fill_color)));
        } finally {
            a.recycle();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // A ViewPager holds one such listener, so this replaces any listener set before.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setChangePageCallback(SCallback changePageCallback) {
        this.changePageCallback = changePageCallback;
    }

    /**
     * Moves the pager to page; the indicator follows through the page change.
     */
    public void setCurrentItem(int page) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(page);
        // Set at once, so the indicator redraws without waiting for the pager's callback.
        currentPage = page;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            // With no pager or adapter there are no pages, and onDraw draws nothing.
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the page on the left of the scroll, so the fill moves from
        // there by the offset.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
        if (changePageCallback != null) {
            // The index is passed boxed as an Integer through run(Object).
            changePageCallback.run(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }

        boolean horizontal = orientation == HORIZONTAL;
        int longSize = horizontal ? getWidth() : getHeight();
        int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();

        // One diameter plus a one-radius gap; with radius 4 px, circle centres are 12 px apart.
        float step = radius * 3;
        float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            // Shifts the row so its count*step length sits in the middle of the padded length; for
            // example width 200, no padding, 5 pages, radius 4 give longOffset 4 + 100 - 30 = 74,
            // so the centres fall at 74, 86, ..., 122.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step) / 2.0f);
        }

        float pageRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            // The page fill ends at the inner edge of the stroke drawn at the full radius.
            pageRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            float along = longOffset + (i * step);
            float x = horizontal ? along : shortOffset;
            float y = horizontal ? shortOffset : along;
            // A fully transparent page colour skips the page circles.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, pageRadius, pagePaint);
            }
            // Differs only when the stroke width is positive, so a zero stroke draws no ring.
            if (pageRadius != radius) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }

        float fillAlong = longOffset + (currentPage * step);
        if (!snap) {
            // For example, page 1 with offset 0.5 and step 12 moves the fill 6 px toward page 2.
            fillAlong += pageOffset * step;
        }
        float fillX = horizontal ? fillAlong : shortOffset;
        float fillY = horizontal ? shortOffset : fillAlong;
        // Drawn last, at full radius, so it covers the current page's circle and ring.
        canvas.drawCircle(fillX, fillY, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = orientation == HORIZONTAL;
        int count = getPageCount();
        // count diameters plus (count-1) one-radius gaps plus 1 px; with 5 pages and radius 4 that
        // is 40 + 16 + 1 = 57.
        int longWanted = (int) ((count * 2 * radius) + ((count - 1) * radius) + 1);
        int shortWanted = (int) (2 * radius + 1);
        int width = horizontal
                ? longWanted + getPaddingLeft() + getPaddingRight()
                : shortWanted + getPaddingLeft() + getPaddingRight();
        int height = horizontal
                ? shortWanted + getPaddingTop() + getPaddingBottom()
                : longWanted + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's measure spec limits or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
