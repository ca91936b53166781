/*
 * Covers the profile filled in right after registration and the profile edited from settings, and
 * checks the values in the local user row loaded through UserEDao. registerToProfile goes from the
 * tutorial through the register screen until ProfileActivity opens. storedUser loads the signed-in
 * user's row by HPModel's user id, and profileJobQueued reports whether a profile upload reached
 * the sync queue. Signing out and back in between the edit and the check shows that the values
 * last beyond the session.
 */
package com.quabetro.izdorov.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.other.ProfileActivity;
import com.quabetro.izdorov.activity.other.RegisterActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile after registration and the profile screen of the settings tab. */
public class ProfileTest extends SettingsTestBase {

    private ProfileActivity registerToProfile(String name) {
        start();
        next(TutorialActivity.class).findViewById(R.id.registration).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username, name);
        type(register, R.id.email, name + "@example.com");
        type(register, R.id.password, "secret1");
        type(register, R.id.repeat_password, "secret1");
        register.findViewById(R.id.register_button).performClick();
        return next(ProfileActivity.class);
    }

    private static UserE storedUser() throws Exception {
        // The row is loaded again on every call, so each assertion sees the state current at that
        // moment, after any sign-out and sign-in.
        return UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
    }

    /** Whether the profile is queued for the server (other queued jobs are dropped). */
    private static boolean profileJobQueued() {
        boolean queued = false;
        // The loop takes jobs until getNextJob returns null, so the queue ends up empty; a later
        // call only sees jobs queued after this one.
        for (Job job = SyncManager.getInstance().getNextJob(); job != null; job = SyncManager.getInstance().getNextJob()) {
            // The |= keeps a match once found, while the loop goes on draining the remaining jobs.
            queued |= job instanceof PostUpdateUserProfileDataJob;
        }
        return queued;
    }

    @Test
    public void firstProfileIsSavedOnTheServer() throws Exception {
        String name = user();
        ProfileActivity profile = registerToProfile(name);
        click(profile, string(R.string.user_profile_gender));
        Dialog genders = ShadowDialog.getLatestDialog();
        ListView list = (ListView) genders.findViewById(R.id.list);
        // The second gender entry is clicked; the test expects it to be stored as F.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(100);
        // Fields are found by their label, which is the height label joined with its unit string.
        field(profile, string(R.string.user_profile_height) + string(R.string.user_profile_height_unit)).setText("181");
        profile.findViewById(R.id.save).performClick();
        runJobs();
        MainActivity main = next(MainActivity.class);

        main = signOutAndIn(main, name, "secret1");
        assertEquals("F", storedUser().getGender().name());
        // The text "181" is expected to come back as the number 181.0.
        assertEquals(181.0, storedUser().getHeight(), 0.001);
    }

    @Test
    public void firstProfileSkipSendsNothing() throws Exception {
        ProfileActivity profile = registerToProfile(user());
        profile.findViewById(R.id.skip).performClick();
        next(MainActivity.class);
        // Skipping the first profile leaves the gender unset.
        assertNull(storedUser().getGender());
    }

    @Test
    public void editedProfileSurvivesSigningOutAndIn() throws Exception {
        String name = user();
        MainActivity main = register(name, "secret1");
        row(main, R.id.profile).performClick();
        SettingsProfileActivity profile = next(SettingsProfileActivity.class);
        settle(300);
        field(profile, string(R.string.settings_profile_email)).setText(name + "@mail.example.org");
        field(profile, string(R.string.user_profile_weight) + string(R.string.user_profile_weight_unit)).setText("72.5");
        click(profile, string(R.string.user_profile_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 4 is May. Date.getYear counts from 1900, which
        // is why the year 1980 is checked as 80 at the end of the test.
        picker.updateDate(1980, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        save(profile);
        runJobs();
        // The profile screen finishes only when the save was accepted.
        assertTrue(profile.isFinishing());

        main = signOutAndIn(main, name, "secret1");
        row(main, R.id.profile).performClick();
        profile = next(SettingsProfileActivity.class);
        settle(300);
        // The values are read back from a fresh profile screen opened after signing in again.
        assertEquals(name + "@mail.example.org", field(profile, string(R.string.settings_profile_email)).getText().toString());
        assertEquals("72.5", field(profile, string(R.string.user_profile_weight) + string(R.string.user_profile_weight_unit)).getText().toString());
        assertEquals(1980 - 1900, storedUser().getBirthdate().getYear());
    }

    @Test
    public void profileChecksRefuseBadEmailAndOfflineSave() throws Exception {
        String name = user();
        MainActivity main = register(name, "secret1");
        runJobs();
        row(main, R.id.profile).performClick();
        SettingsProfileActivity profile = next(SettingsProfileActivity.class);
        settle(300);
        String weight = string(R.string.user_profile_weight) + string(R.string.user_profile_weight_unit);

        field(profile, string(R.string.settings_profile_email)).setText("not-an-email");
        field(profile, weight).setText("80");
        save(profile);
        // An invalid e-mail gets the validation dialog, and no profile job is queued.
        assertTrue(dialogTexts().contains(string(R.string.dialog_er_email_validation)));
        dismissDialog();
        assertFalse(profileJobQueued());

        // An empty e-mail is allowed; an empty number keeps the stored value.
        field(profile, string(R.string.settings_profile_email)).setText("");
        field(profile, weight).setText("");
        // With online mode off, saving shows the offline-edit error, and again no job is queued.
        HPModel.getInstance().setIsOnlineMode(false);
        save(profile);
        assertTrue(dialogTexts().contains(string(R.string.dialog_er_ofline_edit_profile)));
        dismissDialog();
        assertFalse(profileJobQueued());

        HPModel.getInstance().setIsOnlineMode(true);
        // Back online, the same empty fields are saved successfully.
        save(profile);
        runJobs();
        assertTrue(profile.isFinishing());
        UserE user = storedUser();
        assertEquals("", user.getEmail());
        // The new user never had a weight, so an empty weight field keeps it null rather than
        // zero.
        assertNull(user.getWeight());
        // The profile flag is set once the save and the job run go through.
        assertTrue(user.getIsProfileSended());
    }
}
