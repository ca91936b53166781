package com.quabetro.izdorov.component.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quabetro.izdorov.component.section.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects sections and lays them out one after another in a single view.
 */
public class SectionContainer {

    private final SContainerView containerView;
    private final SContainerType containerType;
    private final Context context;
    private final List<Section> sections = new ArrayList<Section>();

    public SectionContainer(SContainerView containerView, SContainerType containerType, Context context) {
        this.containerView = containerView;
        this.containerType = containerType;
        this.context = context;
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Builds a new layout that holds every section added so far, in order, stacked vertically or
     * side by side. A section shown by an earlier layout is moved into the new one.
     */
    public View getFullLayout(boolean vertical) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (containerView == SContainerView.NONE) {
            layout.setBackgroundDrawable(null);
        }

        for (Section section : sections) {
            if (section.getParent() != null) {
                ((ViewGroup) section.getParent()).removeView(section);
            }
            if (containerType == SContainerType.List) {
                LinearLayout.LayoutParams params = vertical
                        ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                layout.addView(section, params);
            } else {
                layout.addView(section);
            }
        }
        return layout;
    }
}
