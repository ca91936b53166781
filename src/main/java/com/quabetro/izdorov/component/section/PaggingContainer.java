package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.IPaggingCallback;

/**
 * Shows one page at a time and pages with a horizontal fling or with nextView/prevView. On a page
 * change the callback is told the old and new page number and builds the new page, which it hands
 * back through setLayout. A page count below 1 means there is no last page. Bullets under the
 * page show the position when enabled and the page count is known.
 */
public class PaggingContainer extends LinearLayout {

    private static final int SLIDE_DURATION = 200;

    private FrameLayout content;
    private LinearLayout bullets;

    private IPaggingCallback callback;
    private GestureDetector gestureDetector;

    private int value = 0;
    private int pageCount = -1;
    private boolean isEnableBulletsView = true;
    private boolean isAllowRightSlide = true;
    private Boolean lastSlideToLeft;

    public PaggingContainer(Context context) {
        super(context);
        initViews();
    }

    public PaggingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        content = new FrameLayout(getContext());
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        bullets = new LinearLayout(getContext());
        bullets.setOrientation(HORIZONTAL);
        bullets.setGravity(android.view.Gravity.CENTER);
        addView(bullets, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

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
     * Shows the first page. callback builds the later pages; pageCount below 1 means unbounded.
     */
    public void init(LinearLayout layout, IPaggingCallback callback, int pageCount) {
        this.callback = callback;
        this.pageCount = pageCount;
        this.value = 0;
        this.lastSlideToLeft = null;
        setLayout(layout);
    }

    /**
     * Replaces the shown page; after a page change the new page slides in from the side it came
     * from.
     */
    public void setLayout(LinearLayout layout) {
        content.removeAllViews();
        if (layout != null) {
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            content.addView(layout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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
        updateBullets();
    }

    public void setEnableBulletsView(boolean isEnable) {
        this.isEnableBulletsView = isEnable;
        updateBullets();
    }

    /**
     * When false, the next page cannot be reached (the content cannot slide on to the right-hand
     * page).
     */
    public void setAllowRightSlide(boolean isAllow) {
        this.isAllowRightSlide = isAllow;
    }

    public void nextView() {
        if (!isAllowRightSlide || (pageCount > 0 && value >= pageCount - 1)) {
            return;
        }
        changeValue(value + 1, true);
    }

    public void prevView() {
        if (pageCount > 0 && value <= 0) {
            return;
        }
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

    private void updateBullets() {
        bullets.removeAllViews();
        if (!isEnableBulletsView || pageCount < 1) {
            bullets.setVisibility(GONE);
            return;
        }
        bullets.setVisibility(VISIBLE);
        for (int i = 0; i < pageCount; i++) {
            ImageView bullet = new ImageView(getContext());
            bullet.setImageResource(i == value ? R.drawable.pagging_on : R.drawable.pagging_off);
            bullets.addView(bullet);
        }
    }
}
