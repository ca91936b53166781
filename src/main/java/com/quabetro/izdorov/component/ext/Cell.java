/*
 * Represents one day of the calendar grid, holding its bound, day number, paints and flags for
 * today, chosen, adjacent month and activity status. Drawables and background paints are static,
 * loaded from ResourceManager once when the class initializes, and shared by every cell. Border,
 * background and icon rectangles are derived once in the constructor, so later changes to the
 * stored bound affect hit tests but not drawing. draw paints the border, a background picked by
 * the today and chosen flags, an optional status icon, and then the day number in the top-right
 * corner.
 */
package com.quabetro.izdorov.component.ext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.CellActivityType;

public class Cell {
    protected Rect mBound = null;
    protected int mDayOfMonth = 1;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    protected Paint mPaintLabel = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    /**
     * Read by the constructor, so it must be assigned before any cell is created, as CalendarView
     * does in initCalendarView.
     */
    public static float CELL_TEXT_SIZE_SMALL_LABEL;

    /**
     * Shared drawables: draw sets their bounds right before drawing, so each cell overwrites the
     * bounds left by the previous one.
     */
    public static Drawable circleRed = ResourceManager.getDrawable(R.drawable.ic_med_red);
    public static Drawable circleGreen = ResourceManager.getDrawable(R.drawable.ic_med_green);
    public static Drawable circleYellow = ResourceManager.getDrawable(R.drawable.ic_med_yellow);
    public static Drawable circleGray = ResourceManager.getDrawable(R.drawable.ic_med_grey);
    public static Drawable greenIcon = ResourceManager.getDrawable(R.drawable.ic_self_m_done);
    public static Drawable transparentIcon = ResourceManager.getDrawable(R.drawable.transparent);

    private Rect circleRect = new Rect();

    private CellActivityType type = CellActivityType.NONE;
    private CalendarType calType = CalendarType.NONE;
    /**
     * Paints for drawing
     */
    public static Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public static Paint mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public static Paint mBackSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public static Paint mBackTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public static Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public static Paint mBackTodaySelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    static {
        mBackGroundPaint.setColor(ResourceManager.getColorValue(R.color.calendar_cell));
        mBorderPaint.setColor(ResourceManager.getColorValue(R.color.calendar_border_cell));
        mPaintWhite.setColor(ResourceManager.getColorValue(R.color.white));
        mBackSelectedPaint.setColor(ResourceManager.getColorValue(R.color.calendar_selected_cell));
        mBackTodayPaint.setColor(ResourceManager.getColorValue(R.color.calendar_today_cell));
        mBackTodaySelPaint.setColor(ResourceManager.getColorValue(R.color.calendar_selected_today));
    }

    /**
     * State fields
     */
    private boolean isToday;
    private boolean isChoosen;
    protected boolean isLastMonth;
    protected boolean isNextMonth;

    /**
     * mPaint is replaced with a fresh black paint here, and subclass constructors recolour it
     * after this runs.
     */
    public Cell(int dayOfMon, Rect rect, float textSize, boolean bold) {
        mDayOfMonth = dayOfMon;
        mBound = rect;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.BLACK);
        mPaintLabel.setTextSize(CELL_TEXT_SIZE_SMALL_LABEL);
        mPaintLabel.setColor(ResourceManager.getColorValue(R.color.calendar_text_color_label));
        if (bold) {
            mPaint.setFakeBoldText(true);
        }

        dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
        dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
        // For a bound (0,0,100,125), borderW is (0,-1,101,127), borderAreaBG is (1,0,100,124) and
        // borderArea is (2,1,99,123), so a chosen cell's smaller fill shows a thicker border.
        borderW = new Rect(this.mBound.left, mBound.top - 1, mBound.right + 1, mBound.bottom + 2);
        borderAreaBG = new Rect(this.mBound.left + 1, mBound.top, mBound.right, mBound.bottom - 1);
        borderArea = new Rect(this.mBound.left + 2, mBound.top + 1, mBound.right - 1, mBound.bottom - 2);

        // The icon covers the lower-left two thirds of the height and 1.3 half-widths, padded 4 px
        // outward: a bound (0,0,100,120) gives (-4,36,61,124).
        int paddings = 4;
        int shiftX = mBound.width() / 2;
        int height = mBound.height() / 3;
        Rect tmpRect = new Rect(mBound.left - paddings, mBound.bottom - height * 2 - paddings,
                mBound.left + (int) (shiftX * 1.3) - paddings, mBound.bottom + paddings);
        circleRect = tmpRect;
    }

    public Cell(int dayOfMon, Rect rect, float textSize) {
        this(dayOfMon, rect, textSize, false);
    }

    public void choose(boolean isChoosen) {
        this.isChoosen = isChoosen;
    }

    public void setState(CellActivityType type, CalendarType calType) {
        this.type = type;
        this.calType = calType;
    }

    int dx;
    int dy;
    Rect borderW;
    Rect borderAreaBG;
    Rect borderArea;

    protected void draw(Canvas canvas) {
        //Rectangle border
        canvas.drawRect(borderW, mBorderPaint);
        if (isToday) {
            if (isChoosen) {
                canvas.drawRect(borderArea, mBackTodaySelPaint);
            } else {
                canvas.drawRect(borderAreaBG, mBackTodayPaint);
            }
        } else {
            if (isChoosen) {
                canvas.drawRect(borderArea, mBackSelectedPaint);
            } else {
                canvas.drawRect(borderAreaBG, mBackGroundPaint);
            }
        }
        // A type other than NONE needs calType MEDICAMENT or SELF_MEASUREMENT, because getStatus
        // maps any other calendar type to null.
        if (type != CellActivityType.NONE) {
            Drawable statusDrawable = getStatus(type, calType);
            statusDrawable.setBounds(circleRect);
            statusDrawable.draw(canvas);
        }
        String text = String.valueOf(mDayOfMonth);
        Rect textRect = new Rect();
        // A copy is used so that switching to white for chosen or today cells never alters mPaint.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        p.set(mPaint);
        if (isChoosen || isToday) p.setColor(Color.WHITE);
        p.getTextBounds(text, 0, text.length(), textRect);
        // The number is right-aligned 10 px from the right edge, with its baseline 7 px below the
        // top plus the text height.
        canvas.drawText(text, mBound.right - textRect.width() - 10, mBound.top + textRect.height() + 7, p);
    }

    private Drawable getStatus(CellActivityType cellActivityType, CalendarType calType) {
        switch (calType) {
            case MEDICAMENT:
                switch (cellActivityType) {
                    case GREEN:
                        return circleGreen;
                    case RED:
                        return circleRed;
                    case YELLOW:
                        return circleYellow;
                    case GRAY:
                        return circleGray;
                    default:
                        return transparentIcon;
                }
            case SELF_MEASUREMENT:
                switch (cellActivityType) {
                    case GREEN:
                        return greenIcon;
                    default:
                        return transparentIcon;
                }
            default:
                return null;
        }
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    /**
     * Rect.contains includes the left and top edges but excludes the right and bottom, so adjacent
     * cells sharing an edge never both match.
     */
    public boolean hitTest(int x, int y) {
        return mBound.contains(x, y);
    }

    /**
     * Tests the left three fifths of the cell, e.g. the first 60 px of a 100 px wide cell.
     */
    public boolean isDateClick(int x, int y) {
        Rect rect = new Rect(mBound);
        rect.right = rect.left + (mBound.right - mBound.left) * 3 / 5;
        return rect.contains(x, y);
    }

    /**
     * Tests the right fifth of the cell, e.g. the last 20 px of a 100 px wide cell.
     */
    public boolean isCurrentDateClick(int x, int y) {
        Rect rect = new Rect(mBound);
        rect.left = rect.right - (mBound.right - mBound.left) * 1 / 5;
        return rect.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    public String toString() {
        return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    public boolean isLastMonth() {
        return isLastMonth;
    }

    public void setLastMonth(boolean isLastMonth) {
        this.isLastMonth = isLastMonth;
    }

    public boolean isNextMonth() {
        return isNextMonth;
    }

    public void setNextMonth(boolean isNextMonth) {
        this.isNextMonth = isNextMonth;
    }
}
