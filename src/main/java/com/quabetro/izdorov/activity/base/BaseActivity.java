/*
 * Base for the app's screens. On each lifecycle step it first checks whether the application was
 * terminated; if so, it sends the user to PrepareActivity or restarts the app instead of building
 * the screen. onStart and onStop keep a shared activity count in HPModel. When that count is zero
 * and the session isn't interrupted, onStart queues six high-priority sync jobs through
 * SyncManager and checks whether the day has changed. Subclasses supply initComponents and
 * initListeners, which onCreate calls in that order, and may override the empty hooks. The class
 * also offers progress and error dialogs and navigation to PrepareActivity, LoginActivity or any
 * given screen.
 */
package com.quabetro.izdorov.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPFrontManager;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncLabAnalysisMetadataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncOtherExaminationsMetadataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so every activity shares one Handler; the no-argument constructor binds it to the
     * looper of the thread that first initializes this class.
     */
    public static Handler handler = new Handler();

    public HPFrontManager controller = HPFrontManager.getInstance();
    public HPModel model = HPModel.getInstance();

    protected Locale locale;

    protected Timer stopTimer;
    protected Object lock;

    protected Menu menu;
    Display dispaly;
    DisplayMetrics dm;

    /**
     * Non-null only while a progress dialog is shown, which keeps showProgressDialog from stacking
     * a second one.
     */
    ProgressDialog progressDlg = null;
    boolean showDlg = true;

    Boolean bInited = false;
    /**
     * Set by subclasses; onDestroy cancels it if present.
     */
    protected Timer timer;

    protected Handler getHander() {
        return handler;
    }

    public void refreshData() {

    }

    public void showSyncProgress(boolean isShow) {

    }

    public abstract void initComponents();

    public abstract void initListeners();

    public void showExceptionAsDialog(final Exception e) {
        showExeptionDialog(R.string.dialog_title_error, e);
    }

    public void showExceptionAsDialog(int title, final Exception e) {
        showExeptionDialog(title, e);
    }

    /**
     * Prints the stack trace at once, then posts dialog creation to the application handler, so
     * callers on any thread can use it; the dialog text is e.getMessage(), which may be null, and
     * it has no listener.
     */
    private void showExeptionDialog(int title, final Exception e) {
        e.printStackTrace();

        final int title2 = title;
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.createOkDialog(BaseActivity.this, ResourceManager.getStringValue(title2), e.getMessage(), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A terminated app is not rebuilt here. Any screen other than PrepareActivity either
        // restarts the whole app or restarts PrepareActivity, and returns before initComponents
        // and initListeners, so a subclass onCreate that goes on after super must not rely on its
        // components. PrepareActivity instead sets a fresh termination indicator and builds
        // normally.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            if (!(this instanceof PrepareActivity)) {
                if (HPApplication.getInstance().getIsRestartApp()) {
                    HPApplication.getInstance().restartApp();
                    return;
                }
                restartPrepareActivity();
                return;
            } else {
                HPApplication.getInstance().setTerminationIndicator(new Object());
            }
        }

        initTitle("");

        initComponents();
        initListeners();

        ScreenManager.getInstance().cleanPreviousActivity();
    }

    @Override
    public void onBackPressed() {
// NO BACK
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i(getClass().getSimpleName(), "onResume");
        super.onResume();

        // Only online builds check this: if the language of the model's locale differs from the
        // device's default language, the whole app is restarted.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            if (HPApplication.getInstance().getResources().getBoolean(R.bool.isOnlineApp))
                if (!HPModel.getInstance().getLocale().getLanguage()
                        .equals(Locale.getDefault().getLanguage())) {
                    HPApplication.getInstance().restartApp();
                }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        Log.i(getClass().getSimpleName(), "onStart()");
        super.onStart();
        // Skipped entirely after termination, so neither the count nor the analytics session
        // changes then.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            HPModel.getInstance().setCurrentActivity(this);
            Log.i("activities count", String.valueOf(HPModel.getInstance().getActivitiesCount()));
            // The check comes before the increment below. When one screen opens another, the new
            // one starts before the old one stops, so the count only reaches zero when the app
            // comes back to the front. Example: A starts at count 0, queues the jobs and sets the
            // count to 1; B, started from A, sees 1 and queues nothing.
            if (HPModel.getInstance().getActivitiesCount() == 0
                    && !HPModel.getInstance().getIsInterruptSession()) {
                Log.i(getClass().getSimpleName(), "Application goes foreground");

                if (!HPModel.getInstance().getIsInterruptSession()) {
                    SyncManager.getInstance().addJob(new GetChangesJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncOtherExaminationsMetadataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncMedicamentMetaDataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncLabAnalysisMetadataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(), Priority.HIGH);
                    SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(), Priority.HIGH);
                }
                checkDateInModuleForUpdate();
            }
            HPModel.getInstance().setActivitiesCount(
                    HPModel.getInstance().getActivitiesCount() + 1);
            FlurryAgent.onStartSession(this, getString(R.string.flurry_agent));
        }
    }

    /**
     * Sets four refresh flags in HPRuntimeModel when DateUtil.initDate of the stored date differs
     * from that of now, then stores now. On the first run the stored date is null, so no flags are
     * set but the date is still saved. A later call that finds equal values leaves the flags
     * alone.
     */
    protected void checkDateInModuleForUpdate() {
        Date lastChangesDate = HPModel.getInstance().getLastChangesDate();
        if (lastChangesDate != null) {
            if (!DateUtil.initDate(lastChangesDate).equals(DateUtil.initDate(new Date()))) {
                //Medicament calendar
                HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
                //SelfMeasurement calendar
                HPRuntimeModel.getInstance().setRefreshSelfCalendar(true);
                //Medicament list view
                HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                //SelfMeasurement list view
                HPRuntimeModel.getInstance().setRefreshMeasurements(true);
            }
        }
        HPModel.getInstance().setLastChangesDate(new Date());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the count from going below zero, for example when this stop follows a
        // start that skipped the increment after termination.
        if (HPModel.getInstance().getActivitiesCount() > 0) {
            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() - 1);
        }
        FlurryAgent.onEndSession(this);
    }

    public void datePanelUpdate(DateType type) {

    }

    public void showDatePanel(boolean b) {

    }

    public void setVisibleRightButton(boolean b) {

    }

    /**
     * Creates an indeterminate, non-cancelable dialog only when none is held, so repeated calls
     * show a single dialog.
     */
    public void showProgressDialog() {
        if (progressDlg == null) {
            progressDlg = ProgressDialog.show(this, null,
                    getResources().getString(R.string.please_wait),
                    true, false);
        }
    }

    /**
     * An exception from dismiss is printed and ignored. The field is cleared either way, so the
     * next showProgressDialog creates a new dialog.
     */
    public void hideProgressDialog() {
        if (progressDlg != null) {
            try {
                progressDlg.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDlg = null;
        }
    }

    public void updateMenu() {

    }

    public void initTitle(int resId) {
        this.setTitle(resId);
    }

    public void initTitle(String title) {
        this.setTitle(title);
    }

    /**
     * Clears the activities above an existing PrepareActivity, asks it to log in automatically via
     * the extra, and finishes this screen.
     */
    public void restartPrepareActivity() {
        Log.i(getClass().getSimpleName(), "Restarting PrepareActivity");

        Intent intent = new Intent(this, PrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AUTO_LOGIN_ON_RESTART", true);
        startActivity(intent);
        finish();
    }

    /**
     * Resets the front-end components and logs out at application level before navigating.
     * CLEAR_TASK with NEW_TASK makes LoginActivity the only activity in a new task, so Back cannot
     * return to signed-in screens.
     */
    public void logout() {
        Log.i(getClass().getSimpleName(), "logout()");

        HPFrontManager.getInstance().restartComponents();
        HPApplication.getInstance().logout();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    /**
     * With CLEAR_TOP, if clss is already in the back stack, the activities above it are finished
     * and it comes to the front; this activity is not finished explicitly.
     */
    public void startActivityAfterCleanup(Class<?> clss) {
        Intent intent = new Intent(this, clss);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void startChangesActivity() {

    }
}
