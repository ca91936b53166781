package com.quabetro.izdorov.component.section;

import android.content.Context;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.utils.ViewUtils;

/**
 * Blank spacer between sections. A height of 0 keeps the spacer height of its layout; a larger
 * value, in dp, replaces it.
 */
public class EmptySection extends Section {

    private int height;

    public EmptySection(Context context, int height) {
        super(context);
        this.height = height;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_empty);
        if (height > 0) {
            setMinimumHeight((int) ViewUtils.getPxFromDip(height));
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }
}
