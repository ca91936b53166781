package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * Header of a self-measurement group: the group name, and in change mode the arrows that move
 * the whole group up or down. The arrows pass the group's section index to their callbacks.
 */
public class SMCategorySection extends Section {

    private TextView title;
    private ImageView arrowUp;
    private ImageView arrowDown;

    private String name;
    private Long sectionIndex;
    private boolean isFirst;
    private boolean isLast = false;

    private SCallback groupArrowUpAction;
    private SCallback groupArrowDownAction;

    public SMCategorySection(Activity context, String name, Long sectionIndex, boolean isFirst,
                             SCallback groupArrowUpAction, SCallback groupArrowDownAction) {
        super(context);
        this.name = name;
        this.sectionIndex = sectionIndex;
        this.isFirst = isFirst;
        this.groupArrowUpAction = groupArrowUpAction;
        this.groupArrowDownAction = groupArrowDownAction;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sm_category);
        title = (TextView) findViewById(R.id.title);
        arrowUp = (ImageView) findViewById(R.id.arrow_up);
        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        title.setText(name);
        setChangeMode(false);
        initListeners();
    }

    private void initListeners() {
        arrowUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (groupArrowUpAction != null) groupArrowUpAction.run(sectionIndex);
            }
        });

        arrowDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (groupArrowDownAction != null) groupArrowDownAction.run(sectionIndex);
            }
        });
    }

    /**
     * Stores the flag only; the arrows change on the next setChangeMode().
     */
    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    /**
     * The arrows show only in change mode; the first group has no up arrow and the last no down
     * arrow.
     */
    public void setChangeMode(boolean isChangeMode) {
        arrowUp.setVisibility(isChangeMode && !isFirst ? View.VISIBLE : View.GONE);
        arrowDown.setVisibility(isChangeMode && !isLast ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getData() {
        return sectionIndex;
    }

    @Override
    public void setData(Object data) {
    }
}
