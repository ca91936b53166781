/*
 * An EditText that shows a clear icon in its right-hand compound drawable slot while it holds
 * text, and empties itself when that icon is tapped. init sets the icon's bounds, syncs the icon
 * with the current text, then installs an internal touch listener and text watcher. Both pass
 * events on to at most one caller-supplied listener and one watcher held in fields, so callers
 * register through the TopLevel methods rather than replacing the internal handlers.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    /**
     * Fallback icon used when a constructor or setImg gets no icon. The constructors that take an
     * AttributeSet never set img, so they always end up with it.
     */
    private final Drawable DEFAULT_IMG = getResources().getDrawable(android.R.drawable.presence_offline);

    private Drawable img;

    private TextWatcher textWatcherTopLevel;
    private OnTouchListener onTouchListenerTopLevel;

    public ClearableEditText(Context context) {
        this(context, "", context.getResources().getDrawable(android.R.drawable.presence_offline));
    }

    public ClearableEditText(Context context, String defaultValue) {
        this(context, defaultValue, null);
    }

    public ClearableEditText(Context context, Drawable img) {
        this(context, "", img);
    }

    public ClearableEditText(Context context, String defaultValue, Drawable img) {
        super(context);
        // Runs before init installs the watcher; init's own manageClearButton call then shows the
        // icon if defaultValue is not empty.
        setText(defaultValue);
        this.img = img;
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        if (img == null) {
            img = DEFAULT_IMG;
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // must be applied before the icon is first shown.
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        manageClearButton();

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClearableEditText et = ClearableEditText.this;

                // Slot 2 is the right-hand drawable. While it is absent, and for any event other
                // than ACTION_UP, the method returns without calling the top-level listener, so
                // that listener only sees finger-up events while the icon is visible.
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // Hit test on the icon's strip at the right edge: with width 400, right padding 16
                // and a 48 px icon, any x above 336 clears the text.
                if (event.getX() > et.getWidth() - et.getPaddingRight()
                        - img.getIntrinsicWidth()) {
                    et.setText("");
                    removeClearButton();
                }
                if (onTouchListenerTopLevel != null) {
                    return onTouchListenerTopLevel.onTouch(v, event);
                }
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Syncs the icon on every change, including the setText("") from a tap, before the
                // caller's watcher runs.
                ClearableEditText.this.manageClearButton();
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.afterTextChanged(arg0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcherTopLevel != null) {
                    textWatcherTopLevel.beforeTextChanged(s, start, count, after);
                }
            }
        });
    }

    void manageClearButton() {
        if (this.getText().toString().equals(""))
            removeClearButton();
        else
            addClearButton();
    }

    void addClearButton() {
        // Replaces only the right-hand slot and keeps the left, top and bottom drawables as they
        // are.
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                img,
                this.getCompoundDrawables()[3]);
    }

    void removeClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                null,
                this.getCompoundDrawables()[3]);
    }

    /**
     * Gives the new image bounds so it appears at once.
     */
    public void setImg(Drawable img) {
        // A null argument falls back to the default icon. manageClearButton then puts the new icon
        // in place if text is present.
        this.img = img == null ? DEFAULT_IMG : img;
        this.img.setBounds(0, 0, this.img.getIntrinsicWidth(), this.img.getIntrinsicHeight());
        manageClearButton();
    }

    public void setTopLevelOnTouchListener(OnTouchListener l) {
        // Only one listener is held; a later call replaces the earlier one.
        onTouchListenerTopLevel = l;
    }

    public void addTopLevelTextChangedListener(TextWatcher watcher) {
        // Only one watcher is held despite the name; a later call replaces the earlier one.
        this.textWatcherTopLevel = watcher;
    }

}
