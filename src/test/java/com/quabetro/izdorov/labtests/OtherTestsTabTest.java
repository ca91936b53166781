package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.service.FileManagerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other tests tab, reached from the health-card tile, and adding an examination. */
public class OtherTestsTabTest extends LabTestsBase {

    private static Dialog picker() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(R.id.camera_btn) != null) {
                return dialogs.get(i);
            }
        }
        throw new AssertionError("no image picker shown");
    }

    @Test
    public void addExaminationSeeItInTabAndSyncIt() throws Exception {
        MainActivity main = register("ot" + System.nanoTime(), "secret1");
        runJobs();
        MOtherTestsFragment tab = (MOtherTestsFragment) openTile(main, Constants.MODULE_OTHER_TESTS);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_tests).getVisibility());

        action(main, R.id.add_button);
        OTAddOrEditActivity add = next(OTAddOrEditActivity.class);
        settle(500);

        // An entry without a name is refused.
        int before = ShadowDialog.getShownDialogs().size();
        action(add, R.id.green_button);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(add.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Five photos from the camera; a sixth is refused.
        Gallery gallery = (Gallery) add.findViewById(R.id.gallery);
        for (int i = 0; i < 5; i++) {
            gallery.performItemClick(null, 0, 0);
            settle(200);
            picker().findViewById(R.id.camera_btn).performClick();
            settle(200);
            ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            FileOutputStream out = new FileOutputStream(output.getPath());
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
            settle(300);
        }
        assertEquals(6, gallery.getAdapter().getCount());
        int dialogs = ShadowDialog.getShownDialogs().size();
        gallery.performItemClick(null, 0, 0);
        settle(200);
        assertEquals("only the error for a sixth file", dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(null, error.findViewById(R.id.camera_btn));
        error.dismiss();

        type(add, R.id.name, "Heart scan");
        type(add, R.id.comment, "All fine");
        action(add, R.id.green_button);
        runJobs();
        settle(500);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        settle(800);

        List<String> shown = texts(main);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.no_tests).getVisibility());
        assertTrue(shown.toString(), shown.contains("All fine"));
        List<OtherExaminationEntryE> entries = OtherExaminationEntryEDao.getAllOEEntriesByUser();
        assertEquals(1, entries.size());
        assertNotNull("the stand-in gave the entry its id", entries.get(0).getEntryId());
        OtherExaminationEntryEDao.refreshWithSubCollections(entries.get(0));
        assertEquals(5, entries.get(0).getFiles().size());
        for (OtherExaminationFileE file : entries.get(0).getFiles()) {
            assertNotNull("uploaded " + file.getName(), file.getFileId());
        }

        // Files missing on this device come down when the entry is opened.
        File folder = new File(FileManagerService.getInstance().getAbsolutePathToImages(), ImageType.IMAGE_OTHER_TESTS.getName());
        OtherExaminationFileE first = entries.get(0).getFiles().iterator().next();
        assertTrue(new File(folder, first.getName()).delete());
        tab.getView().findViewById(R.id.edit_title).performClick();
        settle(300);
        OTAddOrEditActivity edit = next(OTAddOrEditActivity.class);
        settle(500);
        runJobs();
        assertTrue("downloaded again", new File(folder, first.getName()).length() > 0);

        // Delete: gone from the tab and from the stand-in.
        edit.findViewById(R.id.delete_button).performClick();
        settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        runJobs();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        settle(800);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_tests).getVisibility());
        assertTrue(OtherExaminationEntryEDao.getAllOEEntriesByUser().isEmpty());
    }
}
