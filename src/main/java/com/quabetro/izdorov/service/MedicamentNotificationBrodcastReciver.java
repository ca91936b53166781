/*
 * Schedules and handles medication reminders, one per day time. SetAlarm registers a wake-up alarm
 * whose broadcast carries the day-time letter. onReceive turns that letter back into a DayTime,
 * loads the current user's entries for today through the dao field, and posts a notification
 * listing the medicament names. Each DayTime's number is the request code for both PendingIntents
 * and the notification id. After each receipt it calls HPController.initMedicamentNotifications.
 */
package com.quabetro.izdorov.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class MedicamentNotificationBrodcastReciver extends BroadcastReceiver {

	public static final String DAY_TIME = "dayTime";

	private DatabaseHelper db;
	/**
	 * Set in onReceive before getMedicamentEntriesNamesInDayTime reads it, so the name query must
	 * run after the getDao step.
	 */
	private Dao<MedicamentEntryE, Long> dao;




	/**
	 * Called automatically (from OS) BroadcastReceiver when reicive intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU awake while the database is read and the notification
		// is posted, until the release at the end of onReceive.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		// init database
		db = DatabaseHelper.getHelper(context);
		// Acquire the lock
		wl.acquire();

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Log.i("Notification intent extra", bundle.getString(DAY_TIME));
			if (bundle.getString(DAY_TIME) != null) {


				// create notification

				DayTime dayTime = DayTime.getDayTime(bundle.getString(DAY_TIME));

				try {
					dao = db.getDao(MedicamentEntryE.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// get medicamets
				String medicamentEntries = getMedicamentEntriesNamesInDayTime(context, dayTime);
				// A null here means no stored user, no entries for this day time, or a failed
				// query; then nothing is posted, but the HPController call below still runs.
				if (medicamentEntries != null) {
					Intent prepareIntent = new Intent(context, PrepareActivity.class);

					prepareIntent.putExtra("AUTO_LOGIN_MEDICAMENT_NOTIFICATION", true);
					prepareIntent.setAction(Intent.ACTION_MAIN);
					prepareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					// Request code dayTime.getNum() with FLAG_CANCEL_CURRENT replaces any earlier
					// pending intent for the same day time.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, dayTime.getNum(),
							prepareIntent, PendingIntent.FLAG_CANCEL_CURRENT);




					Uri sound = Uri.parse("android.resource://" + HPApplication.getContext().getPackageName() + File.separator + NotificationSoundUtils
							.getSoundId(
									HPController.getPreferenceInt(Context.MODE_PRIVATE, Constants.KEY_DAY_TIME_REMINDER_SOUND)));


					Notification.Builder builder = new Notification.Builder(context);
					builder.setContentTitle(context.getResources().getString(R.string.app_name));
					builder.setContentText(medicamentEntries);
					builder.setContentIntent(pendingIntent);
					builder.setTicker(context.getResources()
						.getString(R.string.med_notification));

					builder.setSmallIcon(R.drawable.ic_stat_notify_youwell);
					builder.setAutoCancel(true);

					builder.setSound(sound);
					Notification notification = builder.getNotification();
					// Assigning flags directly replaces the flag bits the builder set.
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;

					NotificationManager notificationManger = (NotificationManager) context.getSystemService(Context
							.NOTIFICATION_SERVICE);

					// Using the day-time number as the id makes a later reminder for the same day
					// time replace the earlier notification.
					notificationManger.notify(dayTime.getNum(), notification);

				}
			}
		}

		HPController.initMedicamentNotifications(context);



		// Release the lock
		wl.release();
	}

	public void SetAlarm(Context context, Calendar cal, DayTime dayTime) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, MedicamentNotificationBrodcastReciver.class);
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.putExtra(DAY_TIME, dayTime.getDayTimeLetter());

		// The request code and intent identity match those in CancelAlarm, and FLAG_CANCEL_CURRENT
		// replaces an earlier alarm for the same day time.
		PendingIntent pi = PendingIntent.getBroadcast(context, dayTime.getNum(), i, PendingIntent.FLAG_CANCEL_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}

	public void CancelAlarm(Context context, DayTime dayTime) {
		Intent intent = new Intent(context, MedicamentNotificationBrodcastReciver.class);
		// Intent matching ignores extras and flags, so this intent without DAY_TIME still finds
		// the PendingIntent made in SetAlarm for the same day-time number.
		PendingIntent sender = PendingIntent.getBroadcast(context, dayTime.getNum(), intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	private String getMedicamentEntriesNamesInDayTime(Context context, DayTime dayTime) {
		String bodyText = null;
		Calendar calendar = Calendar.getInstance();
		Long userId = HPController.getPreferenceLong(Context.MODE_PRIVATE, "userID");

		// A userId of -1 means no stored user, so no query is made and null is returned.
		if (calendar != null && userId != -1) {

			try {
				List<MedicamentEntryE> medicamentEntries = MedicamentEntryEDao.getMedicamentEntriesInDayTime(calendar
						.getTime(), dayTime, dao, userId, false);

				if (medicamentEntries != null && medicamentEntries.size() > 0) {
					// Names are joined with ", " and no trailing separator. With entries named A,
					// B and C the text is "A, B, C".
					bodyText = "";
					for (int i = 0; i < medicamentEntries.size(); i++) {
						bodyText += medicamentEntries.get(i).getLocalizedMedicament().getName();
						if (i < medicamentEntries.size() - 1) {
							bodyText += ", ";
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}


		}

		return bodyText;
	}
}
