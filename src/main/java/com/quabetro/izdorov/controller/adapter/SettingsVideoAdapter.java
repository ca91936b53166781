/*
 * Adapts a list of SettingsVideoItemList entries to rows showing each entry's title.
 * getItemVideoId lets the screen find the video id of a tapped row.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;

import java.util.ArrayList;

/**
 * Rows of the video list: one title per video, with a play icon.
 */
public class SettingsVideoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SettingsVideoActivity.SettingsVideoItemList> data;

    public SettingsVideoAdapter(Context context, ArrayList<SettingsVideoActivity.SettingsVideoItemList> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem, getItemVideoId and getView index the list
        // directly.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its entry when the list changes.
        return position;
    }

    /**
     * The video id (a URL prefix) of the row at this position.
     */
    public String getItemVideoId(int position) {
        return data.get(position).getVideoId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_settings_video_button, parent, false);
            title = (TextView) convertView.findViewById(R.id.title);
            // The title TextView is stored as the row's tag, so recycled rows skip findViewById.
            convertView.setTag(title);
        } else {
            title = (TextView) convertView.getTag();
        }
        title.setText(data.get(position).getTitle());
        return convertView;
    }
}
