/*
 * Drives the app-settings screen through its rows and dialogs, then checks the outcome in three
 * places: the preferences read back through HPController, the texts on the screen and the alarms
 * held by Robolectric's shadow AlarmManager. Each test starts from open, which registers a user
 * and opens the screen from the settings row. pickTime and pickWheel find a row by its label,
 * change the dialog it opens and confirm with the positive button. alarm and nextAt give the
 * actual and the expected trigger times that the alarm test compares.
 */
package com.quabetro.izdorov.settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.activity.settings.SettingsAppSettingsActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.DayTime;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, their times, count, repeat and sound, and backgrounds. */
public class AppSettingsTest extends SettingsTestBase {

    private SettingsAppSettingsActivity open() {
        MainActivity main = register(user(), "secret1");
        row(main, R.id.app_settings).performClick();
        // The settle that follows gives the new screen time to finish starting before any row is
        // clicked.
        SettingsAppSettingsActivity screen = next(SettingsAppSettingsActivity.class);
        settle(500);
        return screen;
    }

    /** Picks a time in the picker that the row opens. */
    private void pickTime(SettingsAppSettingsActivity screen, int row, int hour, int minute) {
        click(screen, string(row));
        // The cast holds only if the clicked row opened a TimePickerDialog; any other dialog fails
        // the test with a ClassCastException.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only sets the dialog's fields; the screen gets the time when the positive
        // button is clicked on the next line.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    /** Turns the wheel that the row opens to the position and confirms. */
    private void pickWheel(SettingsAppSettingsActivity screen, int row, int position) {
        click(screen, string(row));
        settle(300);
        // The wheel is read from the newest dialog, so this must run after the click and the pause
        // that precede it.
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.wheel_picker)).setValue(position);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    /** When the alarm of the day time goes off, or -1 when none is set. */
    private static long alarm(DayTime dayTime) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // An alarm is matched when its PendingIntent's request code equals the day time's number;
        // alarms without an operation are skipped, and the first match is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == dayTime.getNum()) {
                return alarm.getTriggerAtMs();
            }
        }
        // A day time with no matching alarm gives -1, which never equals a real trigger time.
        return -1;
    }

    /** The next time of day at hour:minute, today or tomorrow. */
    private static long nextAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Example: at 14:30, asking for 09:15 builds 09:15 today, which is not after now, so a day
        // is added and tomorrow's 09:15 is returned. A time exactly equal to now also moves to
        // tomorrow, because the check is !after.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    @Test
    public void remindersCountSoundAndBackgrounds() {
        SettingsAppSettingsActivity screen = open();
        View times = screen.findViewById(R.id.content1);
        // The times block must start out visible so that the GONE check further down shows the
        // reminder switch hiding it.
        assertEquals(View.VISIBLE, times.getVisibility());

        // Wheel position 2 is expected to be stored as a count of 2, and a count above one makes
        // the repeat row appear.
        pickWheel(screen, R.string.settings_reminder_count, 2);
        assertEquals(2, HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT));
        assertTrue(texts(screen).contains(string(R.string.settings_reminder_repeat)));

        // Each media source reports a 500 ms duration and no preparation delay, so a sound preview
        // can be prepared in Robolectric while the sound wheel is in use.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        pickWheel(screen, R.string.settings_reminder_sound, 3);
        assertEquals(3, HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_SOUND));
        // The label at index 3 of the sound names array has to match the stored value 3.
        assertTrue(texts(screen).contains(
                screen.getResources().getStringArray(R.array.notification_sound_names)[3]));

        screen.findViewById(R.id.back_ch_layout).performClick();
        // Passing true as the default means that reading false proves the click actually wrote the
        // preference.
        assertFalse(HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_BACKGROUNDS, true));

        screen.findViewById(R.id.reminder_ch_layout).performClick();
        assertEquals(View.GONE, times.getVisibility());
        assertTrue(HPController.getPreferenceBoolean(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_NOTIFICATION));
    }

    @Test
    public void changedTimesMoveTheirAlarms() {
        SettingsAppSettingsActivity screen = open();
        Calendar now = Calendar.getInstance();
        // One time still ahead today, one already past (due tomorrow).
        int later = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        int earlier = (now.get(Calendar.HOUR_OF_DAY) + 22) % 24;
        // Read before any time changes, so the last assertion can show that the evening alarm
        // stayed where it was.
        long evening = alarm(DayTime.E);

        pickTime(screen, R.string.settings_day_time_morning, later, 15);
        // The stored time is a zero-padded 24-hour "HH:mm" string; for example, 9 is stored as
        // "09:15".
        assertEquals(String.format("%02d:15", later), HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING));
        // A one-minute tolerance absorbs the small gap between the moment the alarm was set and
        // the moment nextAt runs.
        assertEquals(nextAt(later, 15), alarm(DayTime.M), 60000);

        pickTime(screen, R.string.settings_day_time_afternoon, earlier, 45);
        assertEquals(nextAt(earlier, 45), alarm(DayTime.N), 60000);
        // The other day time keeps its alarm.
        assertEquals(evening, alarm(DayTime.E));
    }
}
