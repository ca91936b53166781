/*
 * Shows one block of product text whose title resource and HTML body are both taken from
 * HPRuntimeModel.
 */
package com.quabetro.izdorov.activity.medicament;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;

/**
 * Shows one text block of the shop info (description, composition, ...). Title and text come
 * through HPRuntimeModel; the text is shop HTML.
 */
public class MedicamentAboutTextActivity extends BaseMenuActivity {

    private TextView title;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_medicament_about_text);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_medicament_about);
            initData();
        }
    }

    private void initData() {
        // A resource id of 0 means no title was given, and the layout's own title text stays.
        int titleResID = HPRuntimeModel.getInstance().getMedicamentAboutTextTitle();
        if (titleResID != 0) {
            title.setText(titleResID);
        }
        String aboutText = HPRuntimeModel.getInstance().getMedicamentAboutText();
        // The HTML is turned into styled text; a null body shows as empty text.
        text.setText(aboutText != null ? Html.fromHtml(aboutText) : "");
    }

    @Override
    public void initComponents() {
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
