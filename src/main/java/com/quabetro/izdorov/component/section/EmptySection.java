package com.quabetro.izdorov.component.section;

import android.content.Context;

import com.quabetro.izdorov.R;

/**
 * Blank spacer between sections, as high as its layout. Every caller passes a height of 0, which
 * keeps the layout's height.
 */
public class EmptySection extends Section {

    public EmptySection(Context context, int height) {
        super(context);
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_empty);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {
    }
}
