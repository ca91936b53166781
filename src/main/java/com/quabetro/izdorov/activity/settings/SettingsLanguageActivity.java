/*
 * Lets the user pick the app language from a single-choice list and applies it by saving a
 * preference and restarting the app. The list shows names from one resource array, while positions
 * map to codes in a parallel array, so both arrays must keep the same order and length.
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
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Single-choice list of the app's languages. Display names come from R.array.languages, the
 * language codes from the parallel R.array.lang. A new choice is saved as the LocaleType number
 * under KEY_SETTINGS_LANGUAGE, the model locale is re-read and the app restarts in that language.
 */
public class SettingsLanguageActivity extends BaseMenuActivity {

    private ListView list;

    /**
     * Codes at the same positions as the displayed names; a list position indexes both.
     */
    private String[] languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_settings_language);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_settings_language);

            languageCodes = getResources().getStringArray(R.array.lang);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.section_list_item_with_radio_btn,
                    getResources().getStringArray(R.array.languages));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(adapter);
            // When the stored language matches no code, getLanguagePosition returns -1 and no row
            // is checked.
            int current = getLanguagePosition(HPModel.getInstance().getLanguage());
            if (current >= 0) {
                list.setItemChecked(current, true);
            }
        }
    }

    /**
     * Case-insensitive match returning the first matching position, or -1 when none matches.
     */
    private int getLanguagePosition(String language) {
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void initListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current language just closes the screen.
                if (position == getLanguagePosition(HPModel.getInstance().getLanguage())) {
                    finish();
                    return;
                }
                // The new row is checked before the restart so the choice shows at once.
                list.setItemChecked(position, true);
                // The code is turned into its LocaleType and saved as that type's number, not as
                // the code itself.
                HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE,
                        LocaleType.getLocaleType(languageCodes[position]).getNum());
                // The model locale is re-read from the saved preference before the restart, so the
                // restarted app starts in the new language.
                HPModel.getInstance().reInitLocale();
                HPApplication.getInstance().restartApp();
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
        finish();
    }
}
