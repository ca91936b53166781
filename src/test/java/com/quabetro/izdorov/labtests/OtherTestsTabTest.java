/*
 * Exercises the other tests tab. The first test registers a user and opens the tab from the
 * health-card tile. It checks that saving without a name is refused, that an image whose source
 * gives no file path is refused, and that a sixth file is refused after five camera photos. It
 * then saves and syncs the entry, has a deleted local file downloaded again when the entry is
 * opened, and deletes the entry. The second test switches the language to Russian and checks that
 * saving a new entry asks for its examination type. DocumentsWithoutPath is the content provider
 * that supplies the image with no file path.
 */
package com.quabetro.izdorov.labtests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Gallery;
import android.view.View;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.service.FileManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other tests tab, reached from the health-card tile, and adding an examination. */
public class OtherTestsTabTest extends LabTestsBase {

    @Test
    public void addExaminationSeeItInTabAndSyncIt() throws Exception {
        MainActivity main = register("ot" + System.nanoTime(), "secret1");
        runJobs();
        // The cast holds only if the other tests tile leads to MOtherTestsFragment.
        MOtherTestsFragment tab = (MOtherTestsFragment) openTile(main, Constants.MODULE_OTHER_TESTS);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_tests).getVisibility());

        action(main, R.id.add_button);
        OTAddOrEditActivity add = next(OTAddOrEditActivity.class);
        settle(500);

        // An entry without a name is refused.
        int before = ShadowDialog.getShownDialogs().size();
        // Comparing the dialog count before and after the tap shows that exactly one new dialog
        // appears, and the screen stays open.
        action(add, R.id.green_button);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(add.isFinishing());
        // The refusal is dismissed so that it does not stay shown under the dialogs that the next
        // steps look for.
        ShadowDialog.getLatestDialog().dismiss();

        // A picture from a document provider that gives no file path is refused as unsupported.
        Gallery gallery = (Gallery) add.findViewById(R.id.gallery);
        // Registering the provider under the authority "docs" makes the content URI handed back
        // below resolve to DocumentsWithoutPath.
        Robolectric.setupContentProvider(DocumentsWithoutPath.class, "docs");
        // Item 0 of the gallery is its add slot, which opens the image picker.
        gallery.performItemClick(null, 0, 0);
        settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
        // The album button starts a picking activity, and its result is returned with a URI whose
        // query yields only nulls.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/document/image%3A12")));
        settle(500);
        assertEquals(add.getString(R.string.dialog_er_ot_invalid_file),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The count is still 1, only the add slot, so the refused image was not added.
        assertEquals(1, gallery.getAdapter().getCount());

        // Five photos from the camera; a sixth is refused.
        for (int i = 0; i < 5; i++) {
            // addPhoto writes a 4x4 PNG to the camera's output path and returns RESULT_OK, so each
            // round adds one file.
            addPhoto(add);
        }
        // Six items means the add slot plus the five photos.
        assertEquals(6, gallery.getAdapter().getCount());
        int dialogs = ShadowDialog.getShownDialogs().size();
        gallery.performItemClick(null, 0, 0);
        settle(200);
        // Exactly one new dialog appears, and it has no camera button, so the picker did not open
        // for a sixth file.
        assertEquals("only the error for a sixth file", dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(null, error.findViewById(R.id.camera_btn));
        error.dismiss();

        type(add, R.id.name, "Heart scan");
        type(add, R.id.comment, "All fine");
        // The check that the screen is finishing runs only after the queued jobs have run and the
        // looper has settled.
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
        // One entry is expected, and its entry id is set only once the sync has run.
        assertEquals(1, entries.size());
        assertNotNull("the stand-in gave the entry its id", entries.get(0).getEntryId());
        // The five files are counted only after refreshWithSubCollections has been called on the
        // entry.
        OtherExaminationEntryEDao.refreshWithSubCollections(entries.get(0));
        assertEquals(5, entries.get(0).getFiles().size());
        for (OtherExaminationFileE file : entries.get(0).getFiles()) {
            // Each file needs a file id, which shows it was uploaded.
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
        // The comment is changed before runJobs, so the download happens while an unsaved edit is
        // on screen.
        type(edit, R.id.comment, "Checked again");
        runJobs();
        // A non-empty file shows that the download wrote the image back to the same path.
        assertTrue("downloaded again", new File(folder, first.getName()).length() > 0);
        assertEquals("an unsaved edit outlives the download", "Checked again",
                ((EditText) edit.findViewById(R.id.comment)).getText().toString());

        // Delete: gone from the tab and from the stand-in.
        edit.findViewById(R.id.delete_button).performClick();
        settle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        // The jobs run before the checks, so the final check covers the local rows after the
        // deletion has been worked through.
        runJobs();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        settle(800);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_tests).getVisibility());
        // No entry is left for the user in the database.
        assertTrue(OtherExaminationEntryEDao.getAllOEEntriesByUser().isEmpty());
    }

    /** In Russian no examination type bears the default name: saving a new entry asks for its type. */
    @Test
    public void newExaminationWithoutTypeAsksForIt() {
        // Russian is chosen through the stored language preference and made active with
        // reInitLocale. The finally block puts English back even when an assertion fails.
        HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, LocaleType.RU.getNum());
        HPModel.getInstance().reInitLocale();
        try {
            MainActivity main = register("otru" + System.nanoTime(), "secret1");
            runJobs();
            openTile(main, Constants.MODULE_OTHER_TESTS);
            action(main, R.id.add_button);
            OTAddOrEditActivity add = next(OTAddOrEditActivity.class);
            settle(500);
            type(add, R.id.name, "Heart scan");
            type(add, R.id.comment, "All fine");
            action(add, R.id.green_button);
            settle(300);
            // Instead of saving, the screen shows the select-test prompt and stays open.
            assertEquals(add.getString(R.string.activity_title_select_test),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
            assertFalse(add.isFinishing());
        } finally {
            HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_LANGUAGE, LocaleType.EN.getNum());
            HPModel.getInstance().reInitLocale();
        }
    }

    /** A document provider that keeps no file path for its documents. */
    public static class DocumentsWithoutPath extends ContentProvider {
        /**
         * Returning true reports that the provider is ready, so setupContentProvider can register
         * it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row in which every requested column is null, so a file
            // path column reads as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[projection.length]);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }

        /**
         * The write methods change nothing, because the test only reads from this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
