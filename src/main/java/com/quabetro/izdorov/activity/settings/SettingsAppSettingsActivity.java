/*
 * Shows and saves the app's reminder and background settings. onCreate builds four wheel data sets
 * off the UI path, restores their saved positions, then posts the creation of the setting rows and
 * their placement into two containers to the application handler. When the task finishes,
 * initSectionData fills the rows from saved preferences and sets the checkboxes. Every choice is
 * written straight back to preferences, and most also call HPController to reschedule medicament
 * notifications. A single wheel dialog is shared by the four wheel rows, and three Date fields
 * hold the morning, afternoon and evening times that the time pickers edit in place.
 */
package com.quabetro.izdorov.activity.settings;

import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.other.wheel.WheelDataByArrayResId;
import com.quabetro.izdorov.model.other.wheel.WheelStaticData;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

public class SettingsAppSettingsActivity extends BaseMenuActivity {

	/**
	 * Holds the container last built in addAllSections; it is reassigned for the second group, so
	 * after setup it refers to the reminder-options container.
	 */
	private SectionContainer sc;

	private Resources res;

	/**
	 * One dialog instance shared by all four wheel rows; each row's callback rebinds it with its
	 * own wheel and result callback before showing it.
	 */
	private DialogFragment dialog;

	/**
	 * content1 holds the morning, afternoon and evening rows; content2 holds the reminder, count,
	 * repeat and sound rows.
	 */
	private LinearLayout content1;
	private LinearLayout content2;
	private LinearLayout backLayout;
	private CheckBox reminderCheckBox;
	private LinearLayout reminderCHLayout;
	private CheckBox backCheckBox;
	private LinearLayout backCHLayout;

	private MetadataParamSpinnerTextSection morning;
	private MetadataParamSpinnerTextSection afternoon;
	private MetadataParamSpinnerTextSection evening;
	private MetadataParamSpinnerTextSection reminder;
    private MetadataParamSpinnerTextSection reminderRepeat;
    private MetadataParamSpinnerTextSection reminderCount;
	private MetadataParamSpinnerTextSection reminderSound;
	/**
	 * Start as the current time and are replaced in initSectionData only when a saved value
	 * exists; the time pickers then change them in place with setTime.
	 */
	private Date morningTime = new Date();
	private Date afternoonTime = new Date();
	private Date eveningTime = new Date();
	/**
	 * Keys passed to showPicker to pick which of the three times is edited and which preference is
	 * saved.
	 */
	private final int MORNING = 1;
	private final int AFTERNOON = 2;
	private final int EVENING = 3;

    /**
     * Each wheel keeps the selected position; callbacks read it back to save it as an int
     * preference and to label the matching row.
     */
    private WheelStaticData wheelReminder, wheelReminderSound;
    private WheelStaticData wheelReminderRepeatBefore;
    private WheelStaticData wheelReminderCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the view lookups in initComponents can find the ids of
		// this layout.
		setContentView(R.layout.screen_settings_app_settings);
		super.onCreate(savedInstanceState);


        // When the application reports it has been terminated, none of the setup below runs and
        // the screen stays empty.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {

            initTitle(R.string.activity_title_settings_app_settings);

            res = getResources();

            dialog = new MWheelDialogFragment();

            FlurryAgent.logEvent( getString(R.string.flurry_reminder) );
            FlurryAgent.logEvent( getString(R.string.flurry_day_time_background) );

            new HPAsyncTask(this, true) {

                @Override
                protected Object doInBackground(Object... params) {

                    // The reminder and repeat wheels are built from the same day_time array, so
                    // their positions index the same list of entries.
                    wheelReminder = new WheelDataByArrayResId(R.array.day_time, R.string.settings_selection);
                    wheelReminderRepeatBefore = new WheelDataByArrayResId(R.array.day_time, R.string.settings_selection);
                    wheelReminderCount = new WheelDataByArrayResId(R.array.settings_reminder_count, R.string.settings_selection);
                    wheelReminderSound = new WheelDataByArrayResId(R.array.notification_sound_names, R.string.settings_selection);

                    wheelReminder.initData();
                    wheelReminderRepeatBefore.initData();
                    wheelReminderCount.initData();
                    wheelReminderSound.initData();

                    // Must run after initData and before initSections, because the sections take
                    // their first text from getSelectItemName on these wheels.
                    initReminderSectionsPrefs();

                    // initSections and addAllSections post to the same handler in this order, so
                    // the rows are created before the runnable that adds them to the containers.
                    initSections();

                    addAllSections();

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {

                    initSectionData();

                    showOrHidePreferences();
                    // Whether the background option is shown at all comes from a boolean resource,
                    // not from a saved preference.
                    backLayout.setVisibility(getResources().getBoolean(R.bool.isShowBackgrounds)? View.VISIBLE : View.GONE);

                    super.onPostExecute(result);
                }

            }.execute();
        }
	}

    /**
     * Sets the row's text to the name of the wheel's current selection, used after a wheel choice
     * has been accepted.
     */
    private void updateSectionData(MetadataParamSpinnerTextSection section, WheelStaticData wheelData){
        section.updateData(wheelData.getSelectItemName());
    }

    /**
     * Stores an int in the multi-process preferences, where the reminder keys are read back by
     * initReminderSectionsPrefs.
     */
    private void savePrefs(String key, int value){
        HPController.savePreference(Context.MODE_MULTI_PROCESS, key, value);
    }

    /**
     * Restores each wheel's selected position from its saved int; the four keys match the ones the
     * item callbacks write.
     */
    private void initReminderSectionsPrefs() {
        wheelReminder.setSelectItemPosition(HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER));
        wheelReminderRepeatBefore.setSelectItemPosition(HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_REPEAT));
        wheelReminderCount.setSelectItemPosition(HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_COUNT));
        wheelReminderSound.setSelectItemPosition(HPController.getPreferenceInt(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_REMINDER_SOUND));
    }

    /**
     * The three day-time rows only open the time picker for their slot; runCategory does nothing
     * for these rows.
     */
    private SCallback  morningCallback = new SCallback(){
        public void run(Object data) {
            showPicker(MORNING);
        }
        public void runCategory(Collection<SMParameterE> collection) {
        }
    };
    private SCallback  afternoonCallback = new SCallback(){

        public void run(Object data) {
            showPicker(AFTERNOON);
        }
        public void runCategory(Collection<SMParameterE> collection) {
        }
    };
    private SCallback  eveningCallback = new SCallback(){

        public void run(Object data) {
            showPicker(EVENING);
        }
        public void runCategory(Collection<SMParameterE> collection) {
        }
    };

    private void initSections() {

            HPApplication.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {

                    // The three time rows start with the shared reminder summary text;
                    // initSectionData replaces it with a formatted time when one is saved.
                    morning = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_day_time_morning), res
                            .getString(R.string.settings_day_time_reminder_summary), morningCallback);


                    afternoon = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_day_time_afternoon), res
                            .getString(R.string.settings_day_time_reminder_summary), afternoonCallback);


                    evening = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_day_time_evening), res
                            .getString(R.string.settings_day_time_reminder_summary), eveningCallback);

                    // The wheel rows start with the name of the restored selection; a tap rebinds
                    // the shared dialog to this row's wheel and result callback, then shows it.
                    reminder = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_day_time_reminder), wheelReminder.getSelectItemName(), new SCallback() {
                        @Override
                        public void run(Object o) {
                            ((MWheelDialogFragment)dialog).initData(reminderItemCallback, wheelReminder);
                            // The tag differs per row, while the fragment object is the same one
                            // each time.
                            dialog.show(getFragmentManager(), "reminder");
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> collection) {

                        }
                    });

                    reminderRepeat = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_reminder_repeat), wheelReminderRepeatBefore.getSelectItemName(), new SCallback() {
                        @Override
                        public void run(Object o) {
                            ((MWheelDialogFragment)dialog).initData(reminderRepeatItemCallback, wheelReminderRepeatBefore);
                            dialog.show(getFragmentManager(), "reminderRepeat");
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> collection) {

                        }
                    });

                    reminderCount = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_reminder_count), wheelReminderCount.getSelectItemName(), new SCallback() {
                        @Override
                        public void run(Object o) {
                            ((MWheelDialogFragment)dialog).initData(reminderCountItemCallback, wheelReminderCount);
                            dialog.show(getFragmentManager(), "reminderCount");
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> collection) {

                        }
                    });

                    reminderSound = new MetadataParamSpinnerTextSection(SettingsAppSettingsActivity.this, res
                            .getString(R.string.settings_reminder_sound), wheelReminderSound.getSelectItemName(), new SCallback() {
                        @Override
                        public void run(Object o) {
                            ((MWheelDialogFragment)dialog).initData(reminderSoundItemCallback, wheelReminderSound);
                            dialog.show(getFragmentManager(), "reminderSound");
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> collection) {

                        }
                    });
                }
            });

    }

    private void addAllSections(){

        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The first container gets the three time rows and replaces whatever content1
                // held, so running this again does not add the rows twice.
                sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
                        getApplicationContext());

                sc.addSection(morning);
                sc.addSection(afternoon);
                sc.addSection(evening);
                content1.removeAllViews();
                content1.addView(sc.getFullLayout(true));

                // A new container is built for the reminder options; the rows are added in the
                // order reminder, count, repeat, sound, which makes the sound row the last one.
                sc = new SectionContainer(SContainerView.NONE, SContainerType.List,
                        getApplicationContext());

                sc.addSection(reminder);
                sc.addSection(reminderCount);
                sc.addSection(reminderRepeat);
                sc.addSection(reminderSound);
                content2.removeAllViews();
                content2.addView(sc.getFullLayout(true));

            }
        });

    }

    /**
     * Runs after a choice in the reminder wheel: saves the position, refreshes the row label and
     * reschedules notifications so the new setting takes effect.
     */
    private SCallback reminderItemCallback = new SCallback() {
        @Override
        public void run(Object o) {
            savePrefs(Constants.KEY_DAY_TIME_REMINDER, wheelReminder.getSelectItemPosition());
            updateSectionData(reminder, wheelReminder);
            HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
        }

        @Override
        public void runCategory(Collection<SMParameterE> collection) {

        }
    };
    /**
     * Saves and shows the chosen sound, then plays it once so the user hears the choice.
     */
    private SCallback reminderSoundItemCallback = new SCallback() {
        @Override
        public void run(Object o) {
            int selectReminderSoundIndex = wheelReminderSound.getSelectItemPosition();
            savePrefs(Constants.KEY_DAY_TIME_REMINDER_SOUND, selectReminderSoundIndex);
            updateSectionData(reminderSound, wheelReminderSound);
            playSound(selectReminderSoundIndex);
        }

        @Override
        public void runCategory(Collection<SMParameterE> collection) {

        }
    };
    /**
     * Same pattern as the reminder callback, for the repeat wheel and its key.
     */
    private SCallback reminderRepeatItemCallback = new SCallback() {
        @Override
        public void run(Object o) {
            savePrefs(Constants.KEY_DAY_TIME_REMINDER_REPEAT, wheelReminderRepeatBefore.getSelectItemPosition());
            updateSectionData(reminderRepeat, wheelReminderRepeatBefore);
            HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
        }

        @Override
        public void runCategory(Collection<SMParameterE> collection) {

        }
    };
    /**
     * Besides saving, shows the repeat row only when the count position is not 0; for example,
     * choosing position 0 hides the repeat row, and position 2 shows it.
     */
    private SCallback reminderCountItemCallback = new SCallback() {
        @Override
        public void run(Object o) {
            savePrefs(Constants.KEY_DAY_TIME_REMINDER_COUNT, wheelReminderCount.getSelectItemPosition());
            updateSectionData(reminderCount, wheelReminderCount);
            reminderRepeat.setVisibility(wheelReminderCount.getSelectItemPosition() == 0?View.GONE:View.VISIBLE);
            HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
        }

        @Override
        public void runCategory(Collection<SMParameterE> collection) {

        }
    };


    /**
     * Plays the notification sound at the given wheel position on a new thread, so the player
     * setup happens off the calling thread.
     */
    private void playSound(final int selectReminderSoundIndex){

        Thread thread = new Thread() {

            @Override
            public void run() {

                Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + HPApplication.getContext().getPackageName() + File.separator
                        + NotificationSoundUtils.getSoundId(selectReminderSoundIndex));

                MediaPlayer mp = MediaPlayer.create(SettingsAppSettingsActivity.this, sound);
                // The player is released when playback completes; nothing else keeps a reference
                // to it.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }

        };

        thread.start();

    }

	@Override
	public void initListeners() {


		// A tap on the checkbox itself has already changed its state, so only the visibility
		// update and the rescheduling are needed here.
		reminderCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHidePreferences();
                HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
			}
		});

		// A tap on the surrounding row does not change the checkbox, so it is toggled by hand
		// first and then handled the same way as a direct tap.
		reminderCHLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reminderCheckBox.setChecked(!reminderCheckBox.isChecked());
				showOrHidePreferences();
                HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
			}
		});

		backCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCheckBoxPreference();
			}
		});

		// Same toggling pattern as the reminder row, for the background option.
		backCHLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backCheckBox.setChecked(!backCheckBox.isChecked());
				saveCheckBoxPreference();
			}
		});

	}

	/**
	 * Saves the background option and marks medicaments and measurements for refresh in the
	 * runtime model.
	 */
	private void saveCheckBoxPreference() {
        // The analytics event is logged only when the option has just been switched off.
        if (!backCheckBox.isChecked())
            FlurryAgent.logEvent(getString(R.string.flurry_day_time_check_box));
		// Unlike the reminder keys, this one is kept in private-mode preferences, and
		// initSectionData reads it from there with a default of true.
		HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_SETTINGS_BACKGROUNDS, backCheckBox.isChecked());
		HPRuntimeModel.getInstance().setRefreshMedicaments(true);
		HPRuntimeModel.getInstance().setRefreshMeasurements(true);
	}

	@Override
	public void initComponents() {
		content1 = (LinearLayout) findViewById(R.id.content1);
		content2 = (LinearLayout) findViewById(R.id.content2);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		reminderCheckBox = (CheckBox) findViewById(R.id.reminder_check_box);
		reminderCHLayout = (LinearLayout) findViewById(R.id.reminder_ch_layout);
		backCheckBox = (CheckBox) findViewById(R.id.back_check_box);
		backCHLayout = (LinearLayout) findViewById(R.id.back_ch_layout);

	}

	/**
	 * Opens a 24-hour time picker preset to the stored time for the slot; an unknown key leaves
	 * date null, so no dialog is shown.
	 */
	private void showPicker(final int key) {

		Date date = null;
		switch (key) {
		case MORNING:
			date = morningTime;
			break;
		case AFTERNOON:
			date = afternoonTime;
			break;
		case EVENING:
			date = eveningTime;
			break;
		}

		if (date != null) {
			// On confirm, the chosen slot's Date is changed in place, its row shows the short
			// locale time, the value is saved through formatDate4Reminder, and only that slot's
			// notification is rescheduled.
			new TimePickerDialog(SettingsAppSettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					switch (key) {
					case MORNING:
						setTime(morningTime, hourOfDay, minute);
						morning.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(morningTime.getTime()));

                        HPController.savePreference(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING, DateUtil.formatDate4Reminder(morningTime));
                        // Reads the just-saved string back and writes it to the log.
                        String morningTimeS = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING);
                        Log.i("save medicament notify", morningTimeS);
                        HPController.initMedicamentMorningNotification(SettingsAppSettingsActivity.this);
                        break;
					case AFTERNOON:
						setTime(afternoonTime, hourOfDay, minute);
						afternoon.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(afternoonTime.getTime()));

                        HPController.savePreference(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_AFTERNOON, DateUtil.formatDate4Reminder(afternoonTime));
                        HPController.initMedicamentAfternoonNotification(SettingsAppSettingsActivity.this);

                        break;
					case EVENING:
						setTime(eveningTime, hourOfDay, minute);
						evening.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(eveningTime.getTime()));

                        HPController.savePreference(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_EVENING, DateUtil.formatDate4Reminder(eveningTime));
                        HPController.initMedicamentEveningNotification(SettingsAppSettingsActivity.this);

                        break;
					}
				}
			}, date.getHours(), date.getMinutes(), true).show();
		}
	}

	/**
	 * Changes only minutes and hours of the given Date; the day, seconds and milliseconds stay as
	 * they were.
	 */
	private void setTime(Date date, int hour, int minute) {
		date.setMinutes(minute);
		date.setHours(hour);
	}

	/**
	 * Shows both row groups while the reminder checkbox is checked and hides them otherwise, then
	 * saves the state.
	 */
	private void showOrHidePreferences() {

        if (reminderCheckBox.isChecked())
            FlurryAgent.logEvent(getString(R.string.flurry_reminder_check_box));

        content1.setVisibility(reminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        content2.setVisibility(reminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		// The preference is stored inverted: true means reminders are off. For example, a checked
		// box saves false.
		HPController.savePreference(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_NOTIFICATION,
				!reminderCheckBox.isChecked());

	}

	/**
	 * Fills the rows and checkboxes from saved preferences after the background work has finished.
	 */
	private void initSectionData() {

		// These locals shadow the Date fields of the same names; the fields are reached through
		// this.
		String morningTime = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_MORNING);
		String afternoonTime = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_AFTERNOON);
		String eveningTime = HPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_EVENING);
		// Inverted again on read, so a saved false gives remindMe true and a checked box.
		boolean remindMe = !HPController.getPreferenceBoolean(Context.MODE_MULTI_PROCESS, Constants.KEY_DAY_TIME_NOTIFICATION);

		// A null string means no time was saved, so the field keeps the Date from construction and
		// the row keeps its summary text.
		if (morningTime != null) {

            this.morningTime = DateUtil.getDate4Reminder(morningTime);
            // A saved string that getDate4Reminder cannot turn into a Date falls back to the fixed
            // default for the slot, here 09:00; the other slots use 14:00 and 19:00.
            if (this.morningTime == null)
                this.morningTime = DateUtil.getDate4Reminder("09:00");
            morning.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
                    .format(this.morningTime));

		}
		if (afternoonTime != null) {

            this.afternoonTime = DateUtil.getDate4Reminder(afternoonTime);
            if (this.afternoonTime == null)
                this.afternoonTime = DateUtil.getDate4Reminder("14:00");

            afternoon.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
                    .format(this.afternoonTime));


		}
		if (eveningTime != null) {

            this.eveningTime = DateUtil.getDate4Reminder(eveningTime);
            if (this.eveningTime == null)
                this.eveningTime = DateUtil.getDate4Reminder("19:00");

            evening.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
                    .format(this.eveningTime));
		}

		// Hides the delimiter on the last row of each container, evening in the first and sound in
		// the second, as added in addAllSections.
		evening.setDelimiterVisible(false);
        reminderSound.setDelimiterVisible(false);

		reminderCheckBox.setChecked(remindMe);
		backCheckBox.setChecked(HPController.getPreferenceBoolean(Context.MODE_PRIVATE,
				Constants.KEY_SETTINGS_BACKGROUNDS, true));

        // Only content1 is set here; content2's visibility is left as it was.
        content1.setVisibility(remindMe ? View.VISIBLE : View.GONE);
        // Applies the same rule as the count callback, with count position 0 hiding the repeat
        // row.
        reminderRepeat.setVisibility(wheelReminderCount.getSelectItemPosition() == 0?View.GONE:View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Closes the screen on back, and the settings are not saved at this point because each
		// change was stored when it was made.
		finish();
	}
}
