package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quabetro.izdorov.component.container.SCallback;

/**
 * A block of a screen built from its own layout and holding one piece of data. A tap passes the
 * data to the click action; a long tap passes the section itself to the long-click action.
 * Subclasses build their views in initDefaultLayout, which initSection calls.
 */
public abstract class Section extends LinearLayout {

    protected SCallback clickAction;
    protected SCallback longClickAction;
    private SCallback dataUpdatedAction;

    public Section(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the layout, then wires the actions; any of them may be null.
     */
    public void initSection(SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        initDefaultLayout();
        setClickAction(clickAction);
        setLongClickAction(longClickAction);
        this.dataUpdatedAction = dataUpdated;
    }

    protected abstract void initDefaultLayout();

    public abstract Object getData();

    public abstract void setData(Object data);

    /**
     * Inflates the layout into this section.
     */
    protected void inflateXml(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void setClickAction(final SCallback clickAction) {
        this.clickAction = clickAction;
        if (clickAction != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Section.this.clickAction.run(getData());
                }
            });
        }
    }

    public void setLongClickAction(final SCallback longClickAction) {
        this.longClickAction = longClickAction;
        if (longClickAction != null) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Section.this.longClickAction.run(Section.this);
                    return true;
                }
            });
        }
    }

    /**
     * Tells the data-updated action that the data of this section changed.
     */
    public void dataUpdated() {
        if (dataUpdatedAction != null) {
            dataUpdatedAction.run(getData());
        }
    }
}
