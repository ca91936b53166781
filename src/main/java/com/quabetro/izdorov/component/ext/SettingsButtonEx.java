/*
 * A settings row inflated from section_settings_button, with an HTML-rendered title, an optional
 * subtitle, an icon and a Bluetooth icon whose visibility callers control. The one- and
 * two-argument constructors inflate the layout, cache the child views and install a touch
 * listener, then apply the title, subTitle, icon and titleColor attributes. The subtitle is hidden
 * when it is empty. Touches are handed to HPController.onViewClick only while the isClickable flag
 * is set, and setClickable changes only that flag.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;

public class SettingsButtonEx extends LinearLayout {
    /**
     * Resources come from the application instance rather than from the view's own context.
     */
    private Resources res = HPApplication.getInstance().getResources();
    private boolean isClickable = true;

    private TextView mTitleView;
    private TextView mSubTitleView;
    private ImageView mIconView;
    private ImageView mBluetoothView;

    public SettingsButtonEx(Context context) {
        this(context, null);
    }

    public SettingsButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
        // The TypedArray is recycled in the finally block whether or not applying the attributes
        // throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SettingsButtonEx, 0, 0);
        try {
            String mTitleText = a
                    .getString(R.styleable.SettingsButtonEx_title);
            String mSubTitleText = a
                    .getString(R.styleable.SettingsButtonEx_subTitle);
            Drawable mIconDrawable = a
                    .getDrawable(R.styleable.SettingsButtonEx_icon);
            // Falls back to black when titleColor is not set in the layout.
            Integer mColorRes = a
                    .getColor(R.styleable.SettingsButtonEx_titleColor, res.getColor(R.color.black));

            setTitle(mTitleText);
            setSubTitle(mSubTitleText);
            if (mIconDrawable != null) {
                mIconView.setImageDrawable(mIconDrawable);
            }
            if (mColorRes != null) {
                setTitleTextColor(mColorRes);
            }
            // The subtitle is hidden only here and in the two-argument setData. setSubTitle never
            // makes it visible again.
            if (mSubTitleText == null || mSubTitleText.length() == 0) {
                mSubTitleView.setVisibility(GONE);
            }
        } finally {
            a.recycle();
        }

    }

    /**
     * Unlike the other constructors, this one does not inflate the layout or assign the view
     * fields.
     */
    public SettingsButtonEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this layout itself, so the touch listener
        // below is set on the whole row.
        View view = inflater.inflate(R.layout.section_settings_button, this, true);
        initComponents(view);
        initListeners(view);
    }

    private void initListeners(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false without consuming the event while clicks are turned off, so the
                // touch falls through to the default handling.
                return isClickable && HPController.onViewClick(v, event);
            }
        });

    }

    private void initComponents(View view) {
        mTitleView = (TextView) view.findViewById(R.id.title);
        mSubTitleView = (TextView) view.findViewById(R.id.sub_title);
        mIconView = (ImageView) view.findViewById(R.id.image);
        mBluetoothView = (ImageView) view.findViewById(R.id.bluetooth_icon);
    }

    public void setIcon(int iconResID) {
        mIconView.setImageResource(iconResID);
    }

    public void setTitle(String titleText) {
        if (titleText != null) {
            // Parsed as HTML so markup in the title text is rendered. A null title leaves the
            // current text unchanged.
            mTitleView.setText(Html.fromHtml(titleText));
        }
    }

    public void setSubTitle(String subTitleText) {
        mSubTitleView.setText(subTitleText);
    }

    public void setData(int iconResID, int titleResID, int subTitleResID) {
        setIcon(iconResID);
        setTitle(res.getString(titleResID));
        setSubTitle(res.getString(subTitleResID));
    }

    /**
     * The two-argument form has no subtitle and hides its view.
     */
    public void setData(int iconResID, int titleId) {
        setIcon(iconResID);
        setTitle(res.getString(titleId));
        mSubTitleView.setVisibility(View.GONE);
    }

    public void setTitleTextColor(int colorID) {
        mTitleView.setTextColor(colorID);
    }

    @Override
    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setBluetoothIconVisible(int visible) {
        mBluetoothView.setVisibility(visible);
    }
}
