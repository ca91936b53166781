/*
 * Inflates its row layout into itself and keeps references to the child views. Each setter writes
 * straight into one of those views. The bar's fill is progress relative to setMaxValue.
 * setVisibleBottomTextPanel switches between the single count and the left/right pair.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabetro.izdorov.R;

/**
 * Progress row under a month calendar: an icon, a title, a count and a bar. An optional bottom
 * panel shows "left of right" counts instead of the single count.
 */
public class CalendarProgressEx extends LinearLayout {

    private TextView mTitleView;
    private TextView mCountView;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private LinearLayout mBottomTextPanel;
    private TextView mLeftCountView;
    private TextView mRightCountView;

    public CalendarProgressEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated in the constructor, so every view reference is set before any setter can run.
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children direct content of this
        // LinearLayout, which is why lookups go through the returned view.
        View view = inflater.inflate(R.layout.section_calendar_progress, this, true);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mCountView = (TextView) view.findViewById(R.id.text);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mBottomTextPanel = (LinearLayout) view.findViewById(R.id.bottom_text_panel);
        mLeftCountView = (TextView) view.findViewById(R.id.left_count_text);
        mRightCountView = (TextView) view.findViewById(R.id.right_count_text);
    }

    public void setText(String text) {
        mTitleView.setText(text);
    }

    /**
     * Sets the bar's progress drawable, e.g. calendar_progres_bar_green.
     */
    public void setBacground(int drawableResID) {
        mProgressBar.setProgressDrawable(getResources().getDrawable(drawableResID));
    }

    public void setImage(int drawableResID) {
        mImageView.setImageResource(drawableResID);
        // Setting an image also makes the icon visible, so a row shows an icon only once one has
        // been given.
        mImageView.setVisibility(View.VISIBLE);
    }

    public void setMaxValue(int maxValue) {
        // The bar fills progress/max; for example max 30 and progress 12 fill 40%. ProgressBar
        // keeps progress within 0..max.
        mProgressBar.setMax(maxValue);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setCountText(String text) {
        mCountView.setText(text);
    }

    /**
     * The bottom panel replaces the single count on the right of the title.
     */
    public void setVisibleBottomTextPanel(boolean isVisible) {
        // Both visibilities are set together, so exactly one of the two count displays is shown.
        mBottomTextPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mCountView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    public void setLeftCountText(String text) {
        mLeftCountView.setText(text);
    }

    public void setRightCountText(String text) {
        mRightCountView.setText(text);
    }
}
