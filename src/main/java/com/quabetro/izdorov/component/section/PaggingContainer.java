package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quabetro.izdorov.component.container.IPaggingCallback;

/**
 * Shows one page at a time and pages with a horizontal fling or with nextView/prevView. On a page
 * change the callback is told the old and new page number and builds the new page, which it hands
 * back through setLayout. The pages are days, so there is no first or last page.
 */
public class PaggingContainer extends FrameLayout {

    private static final int SLIDE_DURATION = 200;

    private IPaggingCallback callback;
    private GestureDetector gestureDetector;

    private int value = 0;
    private boolean isAllowRightSlide = true;
    private Boolean lastSlideToLeft;

    public PaggingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 5) {
                    if (dx < 0) {
                        nextView();
                    } else {
                        prevView();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the first page; callback builds the later pages. Every caller passes a pageCount of
     * -1 (no bound), which is all this container supports.
     */
    public void init(LinearLayout layout, IPaggingCallback callback, int pageCount) {
        this.callback = callback;
        this.value = 0;
        this.lastSlideToLeft = null;
        setLayout(layout);
    }

    /**
     * Replaces the shown page; after a page change the new page slides in from the side it came
     * from.
     */
    public void setLayout(LinearLayout layout) {
        removeAllViews();
        if (layout != null) {
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (lastSlideToLeft != null) {
                Animation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, lastSlideToLeft ? 1.0f : -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                slide.setDuration(SLIDE_DURATION);
                layout.startAnimation(slide);
            }
        }
        lastSlideToLeft = null;
    }

    /**
     * No page bullets are drawn; the callers switch them off.
     */
    public void setEnableBulletsView(boolean isEnable) {
    }

    /**
     * When false, the next page cannot be reached (the content cannot slide on to the right-hand
     * page).
     */
    public void setAllowRightSlide(boolean isAllow) {
        this.isAllowRightSlide = isAllow;
    }

    public void nextView() {
        if (!isAllowRightSlide) {
            return;
        }
        changeValue(value + 1, true);
    }

    public void prevView() {
        changeValue(value - 1, false);
    }

    private void changeValue(int newValue, boolean slideToLeft) {
        int oldValue = value;
        value = newValue;
        lastSlideToLeft = slideToLeft;
        if (callback != null) {
            callback.onValueChanged(oldValue, newValue, slideToLeft);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
