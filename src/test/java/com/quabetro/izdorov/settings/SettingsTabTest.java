/*
 * Checks the health-card and settings tabs for a newly registered user. Row visibility is compared
 * with the app's boolean resources, so the expectations follow whatever those resources hold. Each
 * settings row is checked only by the class name in the intent that its click started. The
 * remaining tests cover the about and legal texts, the legal link on the registration screen, the
 * review link and the devices screen.
 */
package com.quabetro.izdorov.settings;

import android.content.Intent;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AdditionalActivity;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.RegisterActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.activity.settings.SettingsAppSettingsActivity;
import com.quabetro.izdorov.activity.settings.SettingsLanguageActivity;
import com.quabetro.izdorov.activity.settings.SettingsMeasurementActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The health card and settings tabs, and the screens that the settings rows open. */
public class SettingsTabTest extends SettingsTestBase {

    @Test
    public void healthCardTilesOpenLabAndOtherTests() {
        MainActivity main = register(user(), "secret1");
        tab(main, Constants.MODULE_HEALTH_CARD);
        // Tiles are found by label inside the tab's current fragment, and clicking one replaces
        // that fragment.
        click(current(main), string(R.string.module_8_long));
        assertTrue(main.getTabFragment().getCurrentFragment() instanceof MLabTestsFragment);

        // The tab is selected again because the first tile click replaced the fragment that held
        // the tiles.
        tab(main, Constants.MODULE_HEALTH_CARD);
        click(current(main), string(R.string.module_9));
        assertTrue(main.getTabFragment().getCurrentFragment() instanceof MOtherTestsFragment);
    }

    @Test
    public void settingsRowsFollowTheirBoolsAndOpenTheirScreens() {
        MainActivity main = register(user(), "secret1");
        // Each pair is a row id and the boolean resource that decides whether that row is shown.
        int[][] rows = {
                {R.id.measurements, R.bool.isShowMeasurements},
                {R.id.profile, R.bool.isShowProfile},
                {R.id.app_settings, R.bool.isShowAppSettings},
                {R.id.video, R.bool.isShowVideo},
                {R.id.language, R.bool.isShowLanguage},
                {R.id.space1, R.bool.isShowSpace},
                {R.id.lab_tests_new, R.bool.isShowLabTestInfoNew}};
        for (int[] row : rows) {
            boolean shown = RuntimeEnvironment.getApplication().getResources().getBoolean(row[1]);
            // A true resource must give VISIBLE and a false one GONE; INVISIBLE fails in both
            // cases.
            assertEquals(shown ? View.VISIBLE : View.GONE, row(main, row[0]).getVisibility());
        }
        // The lab-test text needs the "ru" language as well; the app runs in English here.
        assertEquals(View.GONE, row(main, R.id.lab_tests).getVisibility());

        // Object rows are used because each pair mixes an Integer id with a Class.
        Object[][] opens = {
                {R.id.measurements, SettingsMeasurementActivity.class},
                {R.id.profile, SettingsProfileActivity.class},
                {R.id.app_settings, SettingsAppSettingsActivity.class},
                {R.id.language, SettingsLanguageActivity.class},
                {R.id.video, SettingsVideoActivity.class},
                {R.id.about, SettingsAboutAndLegalActivity.class}};
        for (Object[] open : opens) {
            row(main, (Integer) open[0]).performClick();
            settle(100);
            // Only the target class of the started intent is compared; the screen it names is not
            // examined.
            assertEquals(((Class<?>) open[1]).getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersionAndLegalText() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.about).performClick();
        SettingsAboutAndLegalActivity about = next(SettingsAboutAndLegalActivity.class);
        String text = ((android.widget.TextView) about.findViewById(R.id.text)).getText().toString();
        // The version string may appear anywhere in the text, but the about text must be at the
        // very end.
        assertTrue(text.contains(string(R.string.appVersion)) && text.endsWith(string(R.string.about_text)));

        about.findViewById(R.id.legalButton).performClick();
        // The legal button opens another instance of the same activity class, this time showing
        // the legal text.
        SettingsAboutAndLegalActivity legal = next(SettingsAboutAndLegalActivity.class);
        assertTrue(texts(legal).contains(string(R.string.legal_text)));
    }

    @Test
    public void registrationOpensLegalText() {
        start();
        next(TutorialActivity.class).findViewById(R.id.registration).performClick();
        next(RegisterActivity.class).findViewById(R.id.legal).performClick();
        assertTrue(texts(next(SettingsAboutAndLegalActivity.class)).contains(string(R.string.legal_text)));
    }

    @Test
    public void reviewOpensTheStorePage() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.review).performClick();
        Intent review = started();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // "&hl=en" is added because the app runs in English here; the rest is the review URL
        // string as it stands.
        assertEquals(string(R.string.google_play_review_url) + "&hl=en", review.getDataString());
    }

    @Test
    public void deviceSettingsOpensTheDevicesScreen() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.device_settings).performClick();
        AdditionalActivity devices = next(AdditionalActivity.class);
        // The devices screen is only required to show some text.
        assertTrue(texts(devices).size() > 0);
    }
}
