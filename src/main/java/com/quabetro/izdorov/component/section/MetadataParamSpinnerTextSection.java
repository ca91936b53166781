package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * A "title: value" row that opens a chooser when tapped. The click callback receives the row's id
 * (null for rows made without one). Without a click callback the row is read-only and shows no
 * arrow.
 */
public class MetadataParamSpinnerTextSection extends Section {

    private Long id;
    private String title;
    private String value;
    private SCallback clickCallback;

    private TextView titleView;
    private TextView valueView;
    private ImageView arrow;
    private LinearLayout delimiter;

    public MetadataParamSpinnerTextSection(Context ctx, String title, String value, SCallback clickAction) {
        this(null, title, value, ctx, clickAction, null, null);
    }

    public MetadataParamSpinnerTextSection(Long id, String title, String value, Context ctx,
            SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(ctx);
        this.id = id;
        this.title = title;
        this.value = value;
        this.clickCallback = clickAction;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_spinner_param_text);
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.text);
        arrow = (ImageView) findViewById(R.id.arrow);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);

        titleView.setText(title);
        valueView.setText(value);
        // The tap itself is handled by Section, which passes getData(), the row id.
        arrow.setVisibility(clickCallback != null ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateData(String value) {
        this.value = value;
        valueView.setText(value);
    }

    public void setDelimiterVisible(boolean isVisible) {
        delimiter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the value in gray, for a value that cannot be changed.
     */
    public void setGrayTextColor() {
        valueView.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    public Object getData() {
        return id;
    }

    @Override
    public void setData(Object value) {
    }
}
