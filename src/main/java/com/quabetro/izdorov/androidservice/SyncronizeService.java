/*
 * Schedules a one-shot wake-up broadcast of com.quabetro.ACTION_SERVICE_SYNCRONIZE through
 * AlarmManager, then stops itself. Starts and binds reach startSendingUpdates, which launches an
 * AsyncDemo task only when none exists or the last has finished; its onPostExecute sets the alarm
 * 1 s or 15 s ahead and increments a static counter. A start with action ACTION_SERVICE_STOP
 * cancels the pending alarm instead.
 */
package com.quabetro.izdorov.androidservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Timer;

public class SyncronizeService extends Service {

	/**
	 * Static, so it outlives each service instance within the process; while it is 0, only a start
	 * with action "BA" runs the task.
	 */
	private static int count = 0;

	private PendingIntent alarmIntent;
	private Context context;
	private AlarmManager alarmMng;
	private ConnectivityManager connectMng;
	private Handler handler;
	private AsyncDemo mTask;
	Timer timer;

	private long updPreiodIfSentTrue = 1000;
	private long updPeriodIfSentFalse = 15000;

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		connectMng = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		alarmMng = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		Intent intentOnAlarm = new Intent(
				"com.quabetro.ACTION_SERVICE_SYNCRONIZE");
		// Same action, request code 0 and flags 0 each time, so the PendingIntent cancelled on the
		// stop action matches the one the alarm was set with.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intentOnAlarm, 0);

	}

	@Override
	public IBinder onBind(Intent intent) {
		this.startSendingUpdates();

		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null && intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(
						"com.quabetro.ACTION_SERVICE_STOP")) {
			alarmMng.cancel(alarmIntent);
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		try {
			// A null intent or action throws NullPointerException here, which is caught and
			// printed, leaving the service running with no task started.
			if ((count == 0) && (!intent.getAction().equalsIgnoreCase("BA")))
				this.stopSelf();
			else
				this.startSendingUpdates();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startSendingUpdates() {

		if ((mTask == null)
				|| (mTask.getStatus() == android.os.AsyncTask.Status.FINISHED)) {
			mTask = (AsyncDemo) new AsyncDemo().execute();
		}
	}

	private class AsyncDemo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... urls) {
			boolean recieved = false;

			return recieved;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// Example: with ok false the alarm fires at elapsedRealtime() plus 15000 ms, waking
			// the device if it is asleep.
			long timeToAlarm;
			if (ok)
				timeToAlarm = SystemClock.elapsedRealtime()
						+ updPreiodIfSentTrue;
			else
				timeToAlarm = SystemClock.elapsedRealtime()
						+ updPeriodIfSentFalse;
			alarmMng.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToAlarm,
					alarmIntent);
			count++;

			SyncronizeService.this.stopSelf();
		}
	}
}
