/*
 * Shows a fixed title and value in two text views and gives only the id as data. A tap therefore
 * reports which row was chosen, not what it shows.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * A read-only "title: value" row, e.g. the manufacturer on the edit screen. A click callback, if
 * given, receives the row's id through Section.
 */
public class MetadataParamTextSection extends Section {

    private Long id;
    private String title;
    private String value;

    private TextView titleView;
    private TextView valueView;

    public MetadataParamTextSection(Long id, String title, String value, Context ctx,
            SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(ctx);
        this.id = id;
        this.title = title;
        this.value = value;
        // The fields are set before this call because initDefaultLayout reads title and value;
        // Section then wires the callbacks.
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_param_text);
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.text);

        titleView.setText(title);
        valueView.setText(value);
    }

    @Override
    public Object getData() {
        // May be null; Section then passes null to the click callback.
        return id;
    }

    @Override
    public void setData(Object value) {
    }
}
