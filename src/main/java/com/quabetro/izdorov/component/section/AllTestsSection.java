package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * Row "All tests" of the date and test screen. Shows the selected test type or category, and a tap
 * opens the type wheel through the click action.
 */
public class AllTestsSection extends Section {

    private TextView title;
    private LinearLayout delimiter;

    public AllTestsSection(Context ctx, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(ctx);
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_ot_all_tests);
        title = (TextView) findViewById(R.id.title);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
    }

    public void setTitle(String value) {
        title.setText(value);
    }

    public void setDelimiterVisible(boolean isVisible) {
        delimiter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getData() {
        return title.getText().toString();
    }

    @Override
    public void setData(Object value) {
    }
}
