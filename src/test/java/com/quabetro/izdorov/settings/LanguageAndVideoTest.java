/*
 * Covers two flows started from the settings tab. Picking the second language sends the app
 * through PrepareActivity to a new MainActivity, after which HPModel reports "ru" and the
 * Russian-only lab-test row is shown. The test then picks the first entry again, so that later
 * tests in the same process run in English. The video test taps the second title and checks that a
 * URL built from the video-id array plus "en.mp4" reaches both HPRuntimeModel and the player's
 * VideoView.
 */
package com.quabetro.izdorov.settings;

import android.view.View;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.activity.other.VideoPlayerActivity;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.activity.settings.SettingsLanguageActivity;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.enums.LocaleType;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Switching the app's language, and the video list. */
public class LanguageAndVideoTest extends SettingsTestBase {

    @Test
    public void languageSwitchRestartsTheAppInRussian() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.language).performClick();
        SettingsLanguageActivity languages = next(SettingsLanguageActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.list);
        // Position and id 1 select the second list entry; the assertions after the restart show
        // that this entry is Russian.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(300);

        next(PrepareActivity.class);
        // The pause lets PrepareActivity finish its work before the next MainActivity is expected.
        settle(1500);
        main = next(MainActivity.class);
        assertEquals("ru", HPModel.getInstance().getLanguage());
        assertEquals(LocaleType.RU, HPModel.getInstance().getLocaleType());
        tab(main, com.quabetro.izdorov.constant.Constants.MODULE_SETTINGS);
        List<String> shown = texts(main);
        // Finding a Russian label shows that the resources were reloaded for the new locale.
        assertTrue(shown.contains("Профиль"));
        // Untranslated strings fall back to the default ones.
        assertTrue(shown.contains(main.getString(R.string.settings_title_review)));

        // The lab-test text row is shown for Russian only.
        View labTests = row(main, R.id.lab_tests);
        assertEquals(View.VISIBLE, labTests.getVisibility());
        labTests.performClick();
        assertTrue(texts(next(SettingsAboutAndLegalActivity.class)).contains(main.getString(R.string.lab_test_text)));

        // Back to English for the tests that follow in this process.
        row(main, R.id.language).performClick();
        list = (ListView) next(SettingsLanguageActivity.class).findViewById(R.id.list);
        // Position 0 is the English entry, as the "en" assertion at the end confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(300);
        next(PrepareActivity.class);
        settle(1500);
        tab(next(MainActivity.class), com.quabetro.izdorov.constant.Constants.MODULE_SETTINGS);
        assertEquals("en", HPModel.getInstance().getLanguage());
    }

    @Test
    public void videoTapPlaysItsUrl() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.video).performClick();
        SettingsVideoActivity videos = next(SettingsVideoActivity.class);
        String[] titles = videos.getResources().getStringArray(R.array.settings_video_titles);
        assertTrue(texts(videos).contains(titles[1]));
        ListView list = (ListView) videos.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Example: with the app in English, the id at index 1 of the video-id array gets "en.mp4"
        // appended to form the full URL.
        String url = videos.getResources().getStringArray(R.array.settings_video_video_ids)[1] + "en.mp4";
        assertEquals(url, HPRuntimeModel.getInstance().getVideoUrl());
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        // The VideoView's shadow exposes the URI string the player was given, which must be the
        // same URL stored in HPRuntimeModel.
        assertEquals(url, org.robolectric.Shadows.shadowOf((android.widget.VideoView) player.findViewById(R.id.video)).getVideoURIString());
    }
}
