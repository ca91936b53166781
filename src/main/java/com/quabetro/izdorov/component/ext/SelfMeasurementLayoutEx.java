package com.quabetro.izdorov.component.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * When the soft keyboard overlays seamless computing is not performed on the size
 * of the device's screen size, the height of the application window is not
 * changed, there is no notification about the change in layout and changing the
 * size of elements should therefore manually track the opening and closing the
 * soft keyboard
 */
public class SelfMeasurementLayoutEx extends FrameLayout {

    private IKeyboardChanged keyboardListener;
    private IBackPressed backPressedHideKeyboardListener;

    public SelfMeasurementLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Tracks the focused field so focus can be restored after the keyboard resizes the layout.
        final ViewTreeObserver vto = this.getViewTreeObserver();
        // Remembers the newly focused view when it lies inside the first child, but is not that
        // child.
        vto.addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus != null) {
                    View baby = SelfMeasurementLayoutEx.this.getChildAt(0);
                    if (newFocus != baby) {
                        // Walks up the ancestors. It stops at the top or at a parent that returns
                        // itself.
                        for (ViewParent parent = newFocus.getParent();
                             parent != null && parent != parent.getParent();
                             parent = parent.getParent()
                                ) {
                            if (parent == baby) {
                                sticky = newFocus;
                                return;
                            }
                        }
                    }
                }
            }
        });
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After every layout pass, the remembered view asks for focus again.
                if (sticky != null)
                    sticky.requestFocus();
            }
        });
    }

    /**
     * Null until a view inside the first child gets focus.
     */
    View sticky;


    public void setBackPressedHideKeyboardListener(IBackPressed backPressedHideKeyboardListener) {
        this.backPressedHideKeyboardListener = backPressedHideKeyboardListener;
    }

    public void removeBackPressedHideKeyboardListener() {
        this.backPressedHideKeyboardListener = null;
    }

    public void setKeyboardStateChangedListener(IKeyboardChanged keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void removeKeyboardStateChangedListener() {
        this.keyboardListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int newDesiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = r.top;
        int heightScreenWithoutStatusBar = activity.getWindowManager().getDefaultDisplay().getHeight();
        // For example, 1920 - 72 - 1200 = 648, which exceeds 620, so the keyboard counts as shown.
        // The threshold is in raw pixels.
        int diff = heightScreenWithoutStatusBar - statusBarHeight - newDesiredHeight;

        // Fires on every measure pass, so the same state may be reported many times.
        if (this.keyboardListener != null && diff > 620) {
            this.keyboardListener.onKeyboardShow();
        } else if (this.keyboardListener != null) {
            this.keyboardListener.onKeyboardHidde();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent ev) {
        // Without a back listener the default handling applies. Otherwise its result decides
        // whether the event is consumed before the IME.
        if (backPressedHideKeyboardListener == null)
            return super.dispatchKeyEventPreIme(ev);
        return backPressedHideKeyboardListener.onBackPressedHideKeyboard(ev);
    }

    public interface IKeyboardChanged {
        void onKeyboardShow();

        void onKeyboardHidde();
    }

    public interface IBackPressed {
        boolean onBackPressedHideKeyboard(KeyEvent ev);
    }
}
