/*
 * A tab cell inside TabFragment that shows a module's icon and name, with active or inactive
 * images chosen from moduleId through ModuleUtils. It listens for drags to color itself as a drop
 * target, reapplies its selection look when a drag ends, and sorts by moduleId. setData should
 * come before select, since select reads moduleId, which starts at -1.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.utils.ModuleUtils;

public class TabSection extends Section implements View.OnDragListener, Comparable<TabSection> {

    private ImageView imageView;
    private TextView textView;
    private TextView badge1, badge2, badge3;
    private LinearLayout ll;
    public Long moduleId;
    private Boolean isSelected;
    TabFragment container;
    public TabSection(TabFragment container, Context context, SCallback clickAction,
                      SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        this.container = container;

        // MATCH_PARENT with weight 1 makes the tabs in a row share its width equally.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        param2.weight = 1.0f;
        setLayoutParams(param2);

        // The -1 sentinel gives getData and compareTo a value before setData runs.
        moduleId = -1L;
        this.initSection(clickAction, longClickAction, dataUpdated);
    }

    public void initDefaultLayout() {
        this.inflateXml(R.layout.section_tab_one);
        textView = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.image);
        badge1 = (TextView) findViewById(R.id.text_badge_1);
        badge2 = (TextView) findViewById(R.id.text_badge_2);
        badge3 = (TextView) findViewById(R.id.text_badge_3);
        ll = (LinearLayout) findViewById(R.id.back);
    }

    public void select(Boolean bool) {
        // The flag is kept so ACTION_DRAG_ENDED can reapply the same look.
        isSelected = bool;
        if (!moduleId.equals(Constants.MODULE_MEDICATIONS) || !moduleId.equals(Constants.MODULE_SELF_MEASUREMENT)) {
            if (bool) {
                ll.setBackgroundResource(R.drawable.mb_selected_bg);
                imageView.setImageResource(ModuleUtils.getModuleActiveImageID(moduleId));
            } else {
                ll.setBackgroundDrawable(null);
                imageView.setImageResource(ModuleUtils.getModuleInactiveImageID(moduleId));
            }
        }
    }

    @Override
    public Long getData() {
        return new Long(moduleId);
    }

    @Override
    public void setData(Object object) {
        // A null or non-positive id leaves the text and icon unchanged, and the badges are hidden
        // in either case.
        moduleId = (Long) object;
        if (moduleId != null && moduleId > 0) {

            setResourceIDs(ModuleUtils.getModuleStringID(moduleId),
                    ModuleUtils.getModuleInactiveImageID(moduleId));
            badge1.setVisibility(View.GONE);
            badge2.setVisibility(View.GONE);
        } else {
            badge1.setVisibility(View.GONE);
            badge2.setVisibility(View.GONE);
        }

        badge3.setVisibility(View.GONE);
    }

    public void setBadgeText(int index, String text) {
    }

    public void setResourceIDs(int textID, int imageID) {
        imageView.setImageResource(imageID);
        // The label text goes through ResourceManager instead of the view's own resources.
        textView.setText(ResourceManager.getStringValue(textID));
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        System.out.println(event);
        return super.onDragEvent(event);
    }

    /**
     * The background is blue while a drag is active and a mixed blue while the drag is over this
     * tab. Drop and drag end restore the bar drawable, and drag end also reapplies the selection.
     * Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the drag's
     * events.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                setBackgroundResource(R.color.blue);
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                setBackgroundResource(R.color.blue_mixed);
                // We have dragged the item to the target
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                setBackgroundResource(R.color.blue);
                // It will happen if we moved the object outside the boundaries of the target
                break;

            case DragEvent.ACTION_DROP:
                setBackgroundResource(R.drawable.ab_bottom_solid_hp);
                // We have dropped the object on the target
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                setBackgroundResource(R.drawable.ab_bottom_solid_hp);
                select(isSelected);
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                break;

            default:
                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");
                break;
        }
        return true;
    }

    @Override
    public int compareTo(TabSection tabSection) {
        if (moduleId < tabSection.moduleId) return -1;
        if (moduleId > tabSection.moduleId) return 1;
        return 0;
    }
}
