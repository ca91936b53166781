/*
 * Builds data on one install and checks that a second install gets it from the server. A lab
 * result and an other-test entry with two photos are saved and uploaded. The entry is then edited
 * in its comment, category and date. After clearAppData and a new sign-in, the lab value, the
 * edited header and comment, and two image slots come back. The image files themselves arrive only
 * once the entry is opened.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.text.format.DateFormat;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.service.FileManagerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An edited other test and a lab result come down, images included, on a fresh install of the same user. */
public class FreshInstallTest extends LabTestsBase {

    @Test
    public void editedOtherTestAndLabResultComeDownOnFreshInstall() throws Exception {
        String user = "fi" + System.nanoTime();
        MainActivity main = register(user, "secret1");
        runJobs();
        setProfile(GenderType.M);
        openTile(main, Constants.MODULE_LAB_TESTS);
        // A lab result taken two days ago with the value 5.5; it is looked for again after the
        // reinstall.
        addResult(main, 2, "5.5");

        MOtherTestsFragment tab = (MOtherTestsFragment) openTile(main, Constants.MODULE_OTHER_TESTS);
        action(main, R.id.add_button);
        OTAddOrEditActivity add = next(OTAddOrEditActivity.class);
        // Two photos, which is why two image children and two files are expected after the
        // reinstall.
        addPhoto(add);
        addPhoto(add);
        type(add, R.id.name, "Knee scan");
        type(add, R.id.comment, "First look");
        action(add, R.id.green_button);
        // The saved entry and its photos are uploaded by these jobs before the edit starts.
        runJobs();
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(500);

        // Edit its text, category and date.
        tab.getView().findViewById(R.id.edit_title).performClick();
        OTAddOrEditActivity edit = next(OTAddOrEditActivity.class);
        settle(300);
        type(edit, R.id.comment, "Second look");
        List<android.view.View> rows = all(edit.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class);
        // On the edit screen, row 0 opens the category wheel and row 1 opens the date picker.
        rows.get(0).performClick();
        wheel("X-ray");
        rows.get(1).performClick();
        // pickDate returns the chosen day, and the expected header is built from it.
        Calendar day = pickDate(4);
        action(edit, R.id.green_button);
        runJobs();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        settle(500);
        // The header joins the name, a newline, the category, a comma and the long-format date,
        // e.g. "Knee scan\nX-ray, " followed by that date.
        String header = "Knee scan\nX-ray, " + DateFormat.getLongDateFormat(main).format(day.getTime());
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList(header, "Second look")));

        // A second install: no data on the device, the same user signs in.
        runJobs();
        // The loop only drains the queue of started intents, so the first install's leftovers
        // cannot be mistaken for screens started after the sign-in.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The camera's intents: screens of the first install that nobody follows.
        }
        clearAppData();
        main = signIn(user, "secret1");
        runJobs();
        openTile(main, Constants.MODULE_LAB_TESTS);
        // Clicking head_layout expands the tab's current set so that its values appear in the text
        // scan.
        main.getTabFragment().getCurrentFragment().getView().findViewById(R.id.head_layout).performClick();
        settle(300);
        assertTrue(texts(main).toString(), texts(main).contains("5.5"));

        tab = (MOtherTestsFragment) openTile(main, Constants.MODULE_OTHER_TESTS);
        assertTrue(texts(main).toString(), texts(main).containsAll(java.util.Arrays.asList(header, "Second look")));
        // Two image views exist before any file is present, so the slots come from the synced
        // entry and not from local files.
        assertEquals(2, ((LinearLayout) tab.getView().findViewById(R.id.add_image_layout)).getChildCount());

        // Opening the entry downloads its images (DownloadImageJob).
        File folder = new File(FileManagerService.getInstance().getAbsolutePathToImages(), ImageType.IMAGE_OTHER_TESTS.getName());
        // list() returns null when the folder does not exist yet, which counts here as zero files.
        assertEquals(0, folder.list() == null ? 0 : folder.list().length);
        tab.getView().findViewById(R.id.edit_title).performClick();
        next(OTAddOrEditActivity.class);
        runJobs();
        // Every downloaded file must be non-empty, so a failed download that leaves an empty file
        // is caught.
        assertEquals(2, folder.listFiles().length);
        for (File file : folder.listFiles()) {
            assertTrue(file.getName(), file.length() > 0);
        }
    }
}
