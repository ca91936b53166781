/*
 * Wraps a NumberPicker inflated from section_wheel so that it shows the getValue() strings of a
 * WheelItemData list. The picker's value is used directly as an index into that list. initData
 * must therefore be called before any selection getter or setter, since they all read items.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.model.other.wheel.WheelItemData;

import java.util.List;

/**
 * Custom wheel
 */
public class WheelEx extends LinearLayout {
    private NumberPicker wheel = null;
    private List<WheelItemData> items;

    public WheelEx(Context context) {
        this(context, null);
    }
    public WheelEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.section_wheel, this, true);
        initComponents(view);
    }

    public WheelEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initComponents(View view) {
        wheel = (NumberPicker) view.findViewById(R.id.wheel_picker);

        // The picker's child at index 1 is cast to EditText and, when present, its text is set to
        // 11.3 dp expressed in pixels.
        EditText childView = ((EditText) wheel.getChildAt(1));
        if (childView != null) {
            childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, HPController.convertDpToPixel(11.3f));
        }
    }

    /**
     * Place the data
     */
    public void initData(List<WheelItemData> items) {
        this.items = items;
        setItems();
    }

    private void setItems() {
        final String[] valueNames = new String[items.size()];
        for (int i = 0; i <= items.size() - 1; i++) {
            valueNames[i] = items.get(i).getValue();
        }
        // The old labels are cleared before the range changes, so a longer list never reads the
        // previous, shorter label array past its end.
        this.wheel.setDisplayedValues(null);
        this.wheel.setMinValue(0);
        // The range is 0 to size minus 1; for 3 items the values are 0, 1 and 2.
        this.wheel.setMaxValue(valueNames.length - 1);
        this.wheel.setDisplayedValues(valueNames);
        this.wheel.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.wheel.setWrapSelectorWheel(false);

        // With 6 items the value moves to 4 and then back to 0, so the first item ends up
        // selected. Lists of 4 or fewer skip this step.
        if(valueNames.length > 4){
            this.setSelectItemPosition(4);
            this.setSelectItemPosition(0); // RESET FOR NEW SPACING
        }
    }

    public void setPositionById(long id) {
        // Linear search in which the first item whose id equals the argument is selected. If none
        // matches, the selection stays as it was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                this.wheel.setValue(i);
                break;
            }
        }
    }




    /***
     * Get id of selected item
     */
    public long getSelectItemId() {
        // Returns the id of the item at the picker's value, for example items.get(2) when the
        // third row is shown.
        return items.get(this.wheel.getValue()).getId();
    }

    /***
     * Set position for current computing of items
     */
    public void setSelectItemPosition(int position) {
        this.wheel.setValue(position);
    }

    public int getSelectItemPosition() {
        return this.wheel.getValue();
    }

    /*** Get current selected by user object */
    public WheelItemData getSelectItem() {
        return this.items.get(this.wheel.getValue());
    }
}
