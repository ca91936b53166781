/*
 * Lists help videos and plays the one tapped. Titles and ids come from two string array resources
 * paired by index. The chosen file name reaches VideoPlayerActivity through HPRuntimeModel, not
 * through the Intent.
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.VideoPlayerActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.adapter.SettingsVideoAdapter;

import java.util.ArrayList;

public class SettingsVideoActivity extends BaseMenuActivity {

    private ListView list;

    private ArrayList<SettingsVideoItemList> data = new ArrayList<>();

    private SettingsVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_settings_video);
        super.onCreate(savedInstanceState);

        initTitle(R.string.activity_title_settings_video);
        initData();
    }

    private void initData() {
        String[] titles = getResources().getStringArray(R.array.settings_video_titles);
        String[] videoIds = getResources().getStringArray(R.array.settings_video_video_ids);
        // The loop runs over the titles, so the id array needs at least as many entries or this
        // throws ArrayIndexOutOfBoundsException; extra ids are ignored.
        for (int i = 0; i < titles.length; i++) {
            data.add(new SettingsVideoItemList(titles[i], videoIds[i]));
        }

        adapter = new SettingsVideoAdapter(SettingsVideoActivity.this, data);
        list.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file name joins the id, the language from HPModel's locale type and .mp4
                // with nothing between them. An id abc with language de gives abcde.mp4, so any
                // separator must be part of the id itself.
                HPRuntimeModel.getInstance().setVideoUrl(adapter.getItemVideoId(position) + HPModel.getInstance().getLocaleType().getLanguage() + ".mp4");
                Intent player = new Intent(SettingsVideoActivity.this, VideoPlayerActivity.class);
                startActivity(player);
            }
        });
    }

    @Override
    public void initComponents() {
        list = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * One row of the list: a title paired with the id of the video it plays. As an inner class,
     * each instance holds a reference to the activity.
     */
    public class SettingsVideoItemList {
        private String title;
        private String videoId;

        public SettingsVideoItemList(String title, String videoId) {
            this.title = title;
            this.videoId = videoId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
