/*
 * Lets the user pick one measurement option from a radio list and saves the choice as its list
 * index in a private preference. On open, the list checks the saved row. Clicking a different row
 * saves it and raises a refresh flag in HPRuntimeModel, and any click closes the screen.
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;

public class SettingsMeasurementActivity extends BaseMenuActivity {
    private ListView list;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_settings_measurement);
        super.onCreate(savedInstanceState);

        adapter = new ArrayAdapter<>(this, R.layout.section_list_item_with_radio_btn, getResources().getStringArray(R.array.measurements));
        list.setItemsCanFocus(true);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        // The saved value is a row index into R.array.measurements, so reordering that array
        // changes what existing saved values mean.
        list.setItemChecked(HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS), true);
    }

    @Override
    public void initListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                int lastPosition = HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS);
                // Clicking the row that is already saved skips the save and leaves the refresh
                // flag alone, so the flag is raised only on a real change.
                if (lastPosition != position) {
                    list.setItemChecked(position, true);
                    HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_MEASUREMENTS, position);
                    HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                }
                finish();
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
}
