/*
 * Runs queued synchronization jobs on an IntentService worker thread in an endless loop: each pass
 * sleeps currentDelay, skips work while the static isWait flag is set, then asks SyncManager for
 * the next job. processJob filters the job through checkIsNeedUpdateMetadata, wraps execute() in
 * start/finish logs and the HPModel executed-jobs counter, and passes the result code to
 * finallyBlockForJob, which may requeue the job behind prerequisite jobs. The boolean it returns
 * picks the next delay: zero to continue at once, otherwise one or ten seconds depending on
 * isOnline, which also updates HPModel's online-mode flag.
 */
package com.quabetro.izdorov.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.SyncMetadataType;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.post.analysis.PostCreateOrUpdateUnsyncUserLabAnalysisJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentJob;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;
import com.quabetro.izdorov.sync.job.sync.GetSystemConfigurationJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentShopIdDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentShopInfoDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementMeatadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.ArrayList;

public class JobSyncService extends IntentService {

	/**
	 * Pauses in milliseconds given to Thread.sleep: none after a pass asks to run again, 1 s when
	 * connected but no job ran or it failed, 10 s with no active network.
	 */
	public static Long DELAY_NONE = 0L;
	public static Long DELAY_ONLINE = 1000L;
	public static Long DELAY_OFFLINE = 10000L;

    private static Resources res = HPApplication.getInstance().getResources();

	/**
	 * When true, the service pauses job processing.
	 */
	private static volatile Boolean isWait = false;
	
	private Long currentDelay;

	public JobSyncService() {
		super("JobSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("Server Started");

		// Reset on each intent so the first job is tried without waiting.
		currentDelay = 0L;

		// The loop has no exit, so this intent never completes and the worker thread stays in it.
		// An exception from a pass is printed and the loop continues with the delay it already
		// had.
		while (true) {
			try {
				// Sleep before the next attempt.
				Thread.sleep(currentDelay);

				// if Service is in wait mode
				if (isWait)
					continue;

				// True means another job should follow immediately; false (empty queue, filtered
				// job or failed job) backs off by connectivity.
				if (this.processJob())
					currentDelay = JobSyncService.DELAY_NONE;
				else
					updateDelayDependsOnConnectivity();

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void updateDelayDependsOnConnectivity() {
		if (isOnline()) {
			currentDelay = JobSyncService.DELAY_ONLINE;
		} else {
			currentDelay = JobSyncService.DELAY_OFFLINE;
		}
	}

	/**
	 * Takes one job from SyncManager and returns whether the loop should go on without delay. A
	 * job rejected by checkIsNeedUpdateMetadata has already been taken from the queue and is not
	 * added back, so it is skipped.
	 */
	public boolean processJob() {

		boolean runAgain = false;

		Job job = SyncManager.getInstance().getNextJob();

		if (job == null) {
			runAgain = false;
		}
		else if (checkIsNeedUpdateMetadata(job)) {

			// Called only for its side effects before executing: it refreshes HPModel's
			// online-mode flag and, when connected, may log in and queue start-up jobs. The
			// returned value is ignored.
			isOnline();

			// start
			job.startLog();

			HPModel.getInstance().incExecutedJobsNow();

			int result = job.execute();

			// finish
			job.finishLog();

			HPModel.getInstance().decExecutedJobsNow();

			runAgain = finallyBlockForJob(result, job);
		}

		return runAgain;
	}

	/**
	 * Returns true when the job may run. Only single-module builds filter: there, each job other
	 * than GetSystemConfigurationJob must belong to the set chosen by updateModulesValue. Example:
	 * value 2 admits only SyncOtherExaminationsMetadataJob, so a SyncLabAnalysisMetadataJob gives
	 * false; a value outside 0 to 4 matches no case and leaves true.
	 */
	public boolean checkIsNeedUpdateMetadata(Job j) {
		boolean isContains = true;

		if (!res.getBoolean(R.bool.isMultiModuleApp)
                && !(j instanceof GetSystemConfigurationJob)) {
			switch (res.getInteger(R.integer.updateModulesValue)) {
			case 0:
				if (!(j instanceof SyncMedicamentMetaDataJob)
						&& !(j instanceof SyncOtherExaminationsMetadataJob)
						&& !(j instanceof SyncSelfMeasurementMeatadataJob)
						&& !(j instanceof SyncSelfMeasurementParamMetadataJob)
						&& !(j instanceof SyncLabAnalysisMetadataJob)) {
					isContains = false;
				}
				break;
			case 1:
				if (!(j instanceof SyncMedicamentMetaDataJob)
						&& !(j instanceof SyncMedicamentShopIdDataJob)
						&& !(j instanceof SyncMedicamentShopInfoDataJob)) {
					isContains = false;
				}
				break;
			case 2:
				if (!(j instanceof SyncOtherExaminationsMetadataJob)) {
					isContains = false;
				}
				break;
			case 3:
				if (!(j instanceof SyncSelfMeasurementParamMetadataJob)) {
					isContains = false;
				}
				break;
			case 4:
				if (!(j instanceof SyncLabAnalysisMetadataJob)
						&& !(j instanceof PostUpdateUserProfileDataJob)
						&& !(j instanceof PostCreateOrUpdateUnsyncUserLabAnalysisJob)
						&& !(j instanceof SyncLabAnalysisDataJob)) {
					isContains = false;
				}
				break;
			}
		}
		return isContains;
	}

	/**
	 * Maps a result code to follow-up queue work and returns whether the loop should continue
	 * without delay. RESULT_OK notifies the UI. The RESULT_NEED_* and RESULT_META_UNSYNC_MED codes
	 * queue the job supplying the missing data before re-adding the failed job, both at LOW
	 * priority, and return true. Connectivity and storage failures return false so the loop backs
	 * off. Unlisted codes drop the job.
	 */
	private boolean finallyBlockForJob(int result, Job job) {
		boolean isAgain = false;

		switch (result) {
		case Job.RESULT_OK: {
			job.notifyUI();
			isAgain = true;

			break;
		}
		// Missing data: queue the loading job first, then retry the failed job.
		case Job.RESULT_NEED_MED_META_UPDATE: {
			SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(),
					Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_SM_META_UPDATE: {
			SyncManager.getInstance().addJob(
					new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
			SyncManager.getInstance().addJob(
					new SyncSelfMeasurementMeatadataJob(), Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_OE_META_UPDATE: {
			SyncManager.getInstance().addJob(
					new SyncOtherExaminationsMetadataJob(), Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_LA_META_UPDATE: {
			SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(),
					Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_SM_PARAMS_META_UPDATE: {
			SyncManager.getInstance().addJob(
					new SyncSelfMeasurementParamMetadataJob(), Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_MED_META_UPDATE_BY_IDS: {
			// The medicament ids are copied into a new list when the job is built, so later
			// changes to HPRuntimeModel's collection do not alter this job's list.
			SyncManager.getInstance().addJob(
					new SyncMedicamentMetaDataJob(new ArrayList(HPRuntimeModel.getInstance()
							.getMedicamentIds())), Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_LAB_ANALYSIS_META_UPDATE_ITEM_BY_IDS: {
			// Both lab-analysis cases read the same getLabAnalysisIdForSync value; only the
			// SyncMetadataType differs, ITEM here and CATEGORY below.
			SyncManager.getInstance().addJob(
					new SyncLabAnalysisMetadataJob(SyncMetadataType.ITEM, HPRuntimeModel
							.getInstance().getLabAnalysisIdForSync()),
					Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_NEED_LAB_ANALYSIS_META_UPDATE_GROUP_TYPE_BY_IDS: {
			SyncManager.getInstance().addJob(
					new SyncLabAnalysisMetadataJob(SyncMetadataType.CATEGORY,
							HPRuntimeModel.getInstance().getLabAnalysisIdForSync()),
					Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}
		case Job.RESULT_META_UNSYNC_MED: {
			SyncManager.getInstance().addJob(
					new PostCreateUnsyncMedicamentJob(), Priority.LOW);
			SyncManager.getInstance().addJob(job, Priority.LOW);
			isAgain = true;

			break;
		}

		// Requeue the job for a later attempt unless the session is interrupted.
		case Job.RESULT_OFFLINE_MODE:
		case Job.RESULT_NO_CONNECTION:
		case Job.RESULT_BACKEND_FAULT:
		case Job.RESULT_BACKEND_NO_RESPONSE:
		case Job.RESULT_DATABASE_FAULT: {
			// When the session is being interrupted the job is not re-added and leaves the queue
			// for good.
			if (!HPModel.getInstance().getIsInterruptSession()) {
				SyncManager.getInstance().addJob(job, Priority.LOW);
			}
			isAgain = false;
			break;
		}

		case Job.RESULT_BACKEND_BAD_RESPONSE: {
			// A bad server reply shows an error dialog on HPModel's current activity and drops the
			// job without requeueing.
			DialogUtils.createErrorDialog(HPModel.getInstance().getCurrentActivity(),
					R.string.error_http_network);
			isAgain = false;
			break;
		}
		default: {
			isAgain = false;
			break;
		}
		}

		return isAgain;
	}

	/**
	 * Sets whether the service should pause job processing.
	 * 
	 * @param b
	 *            state
	 */
	public static void setWait(Boolean b) {
		synchronized (isWait) {
			isWait = b;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		this.stopSelf();
		super.onDestroy();
	}

	/**
	 * Returns whether an active network is connected and records it in HPModel. When connected, it
	 * first logs in with the stored credentials if the app requires login and the user is not yet
	 * logged in online; login exceptions are printed and ignored, so the result stays true. The
	 * old online-mode flag is read before being set, so start-up jobs are queued only on a change
	 * from offline to online.
	 */
	public boolean isOnline() {
		boolean isOnline = false;

		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected()) {

			isOnline = true;

			if (!HPModel.getInstance().getIsUserLoginInOnlineMode()
					&& HPApplication.getInstance().getResources()
							.getBoolean(R.bool.isContainsLoginForUser)) {

				try {
					HPController.authenticate(HPModel.getInstance().getUsername(), HPModel.getInstance()
							.getPassword());
				} catch (InternetMissingConnectionException e) {
					e.printStackTrace();
				} catch (ServerConnectionException e) {
					e.printStackTrace();
				} catch (HttpResponceException e) {
					e.printStackTrace();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}

			if (!HPModel.getInstance().getIsOnlineMode()) {
				// Queue start-up jobs when switching to online mode
				HPController.initStartUpJobs();
			}

			HPModel.getInstance().setIsOnlineMode(isOnline);

		} else {
			isOnline = false;
			HPModel.getInstance().setIsOnlineMode(isOnline);
		}

		return isOnline;
	}
}
