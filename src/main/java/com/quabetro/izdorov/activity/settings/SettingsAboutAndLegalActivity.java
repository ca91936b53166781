/*
 * Shows one of three static texts, chosen by a number that HPRuntimeModel holds when the screen
 * opens. onCreate reads that number and fills the title and the single text view. Only the about
 * variant shows a button, which stores the legal number and opens a fresh copy of this same screen
 * on top; that copy then shows the legal text.
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;

public class SettingsAboutAndLegalActivity extends BaseMenuActivity {

    private TextView text;
    private SettingsButtonEx legalButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text and legalButton are assigned only in
        // initComponents, so the steps below depend on that having run by the time super.onCreate
        // returns.
        setContentView(R.layout.screen_settings_about);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_settings_about);
            // 1 = about, 2 = legal, 3 = lab tests
            switch (HPRuntimeModel.getInstance().getSettingsTextType()) {
                case 1:
                    setTitle(R.string.settings_title_about);
                    final SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getString(R.string.version));
                    ssb.append(getString(R.string.appVersion));
                    ssb.append("\n\n");
                    // getText keeps the string resource's styling, which is why a
                    // SpannableStringBuilder, not a plain String, joins the version line and the
                    // about text.
                    ssb.append(getText(R.string.about_text));
                    text.setText(ssb);

                    legalButton.setData(R.drawable.icn_settings_legal, R.string.settings_title_legal);
                    legalButton.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    setTitle(R.string.settings_title_legal);
                    text.setText(R.string.legal_text);
                    break;
                case 3:
                    // This second initTitle replaces the title set above, picking one of two lab
                    // test titles by a boolean resource.
                    initTitle(getResources().getBoolean(R.bool.isShowLabTestInfoNew) ? R.string.settings_title_lab_tests_new :
                        R.string.settings_title_lab_tests);
                    text.setText(R.string.lab_test_text);
                    break;
            }
        }
    }

    @Override
    public void initListeners() {
        legalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type must be stored before startActivity, because the new instance reads it
                // in its own onCreate.
                HPRuntimeModel.getInstance().setSettingsTextType(2);
                startActivity(new Intent(SettingsAboutAndLegalActivity.this, SettingsAboutAndLegalActivity.class));
            }
        });
    }

    @Override
    public void initComponents() {
        text = (TextView) findViewById(R.id.text);
        legalButton = (SettingsButtonEx) findViewById(R.id.legalButton);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
