package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.other.MenuItemData;
import com.quabetro.izdorov.utils.MenuUtils;

import java.util.List;

/**
 * Adapter of the action bar's menu spinner. Row 0 is the menu button the spinner shows when
 * closed; the rows after it are the items of the current menu id. Picking an item passes its
 * index in that menu (0 for the first item) to the callback, and the spinner returns to the menu
 * button, so the same item can be picked again. The spinner's own initial selection of row 0
 * reports nothing.
 */
public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

    private Context context;
    private SCallback callback;
    private List<MenuItemData> items;

    /**
     * Called while the activity is being constructed, so nothing here may touch its resources.
     */
    public MenuAdapter(Context context, SCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Shows the items of menuId; an id without a menu leaves the spinner empty.
     */
    public void setDataArray(int menuId) {
        items = MenuUtils.getMenuData(menuId);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public MenuItemData getItem(int position) {
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The closed spinner always shows the menu button.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof Spinner) {
            ((Spinner) parent).setOnItemSelectedListener(this);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.section_list_menu_top, parent, false);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.section_list_menu, parent, false);
        if (position == 0) {
            // The menu button row is not an item.
            view.setVisibility(View.GONE);
            view.setLayoutParams(new AdapterView.LayoutParams(AdapterView.LayoutParams.MATCH_PARENT, 1));
            return view;
        }
        MenuItemData item = getItem(position);
        ImageView image = (ImageView) view.findViewById(R.id.item_image);
        TextView text = (TextView) view.findViewById(R.id.item_text);
        image.setImageResource(item.getIcon());
        text.setText(item.getTitle());
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            parent.setSelection(0);
            if (callback != null) {
                callback.run(position - 1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
