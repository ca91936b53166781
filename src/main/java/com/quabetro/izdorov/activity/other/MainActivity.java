/*
 * Hosts the tabbed main screen: it adds a TabFragment and passes date-panel taps, toolbar actions,
 * menu callbacks and back presses to that fragment's current page. Two timers started in onCreate
 * drive background work. Every 100 ms a UI-thread check lets CallbackManager ask the current page
 * to refresh. Once HPModel's needed flag turns false, that timer cancels itself, and the 500 ms
 * timer then clears the tab back stack and logs out. The message and change badges follow the
 * stored user, and a BleTanometrController's service and receiver are tied to the activity's
 * lifecycle.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.BleTanometrController;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseMenuActivity {

    /**
     * Null until createTabFragment runs in onCreate; getTabFragment calls restartPrepareActivity
     * while it is still null.
     */
    private TabFragment tabFragment;
    private TextView dateTextView;
    private LinearLayout datePanel;
    private LinearLayout arrowLeft;
    private LinearLayout arrowRight;
    private BleTanometrController bleController;
    /**
     * Both callbacks are built in initListeners and stay null until then; the action methods below
     * call fragmentCallback directly.
     */
    private SCallback menuCallback;
    private SCallback fragmentCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_main);
        // The controller is created and its service started before super.onCreate and outside the
        // termination guard below; onResume, onPause and onDestroy use it.
        bleController = new BleTanometrController(this, null);
        bleController.initService();
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // Setting the needed flag to true keeps the 100 ms timer running until the flag reads
            // false, which starts the shutdown chain below.
            HPModel.getInstance().setIsNeeded(true);
            timer = new Timer();
            stopTimer = new Timer();
            try {
                createTabFragment();
                // Runs every 100 ms, starting at once. Timer tasks run on the timer's own thread,
                // so the UI check is posted to the handler on every tick, including the one on
                // which the timer cancels and nulls itself under the activity's lock after the
                // needed flag turns false.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (MainActivity.this) {
                            if (!HPModel.getInstance().getIsNeeded()) {
                                Log.i(MainActivity.this.getClass().getSimpleName(), "timers are stopping");
                                timer.cancel();
                                timer = null;
                            }
                        }
                        BaseActivity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkCallbacksForUpdateUI();
                            }
                        });
                    }
                }, 0, 100);
                try {
                    UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Every 500 ms this checks whether the first timer has been nulled. The first tick
                // that sees null cancels this timer too and posts, on the application handler, a
                // step that clears the tab back stack and logs out the current activity. Example:
                // if the flag turns false at 1.0 s, the 100 ms timer stops by about 1.1 s and the
                // logout is posted by about 1.5 s.
                stopTimer.schedule(new TimerTask() {
                    public void run() {
                        if (timer == null) {
                            Log.i(MainActivity.class.getSimpleName(), "timer == null");
                            stopTimer.cancel();
                            stopTimer = null;
                            HPApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    tabFragment.clearBackStack();
                                    HPModel.getInstance().getCurrentActivity().logout();
                                }
                            });
                        }
                    }
                }, 0, 500);
            } catch (Exception e) {
                // A failure in createTabFragment or in scheduling is only printed, and the later
                // steps in the try block are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!HPApplication.getInstance().isHasBeenTerminated())
            super.onCreateOptionsMenu(menu);
        // Returns true even when the base menu was skipped after termination.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateMessagesCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the screen cancels the notifications stored under the three DayTime numbers M, N
        // and E.
        HPController.CancelNotification(this, DayTime.M.getNum());
        HPController.CancelNotification(this, DayTime.N.getNum());
        HPController.CancelNotification(this, DayTime.E.getNum());
        // Only the two list pages and the two calendar pages rebuild their header on resume.
        if (getTabFragment().getCurrentFragment() instanceof MMedicamentCalendarFragment ||
                getTabFragment().getCurrentFragment() instanceof MSelfMCalendarFragment || getTabFragment().getCurrentFragment() instanceof MMedicationFragment ||
                getTabFragment().getCurrentFragment() instanceof MSelfMFragment) {
            getTabFragment().getCurrentFragment().initHeader();
        }
        // The soft keyboard is kept hidden each time this screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The receiver is registered here and unregistered in onPause, so it listens only while
        // the screen is in front; the service started in onCreate is unbound in onDestroy.
        bleController.registerReceiver(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bleController.registerReceiver(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleController.unbindService();
    }

    public BleTanometrController getBleController() {
        return bleController;
    }

    public void selectTab(int pos) {
        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null)
            getTabFragment().selectTabById(pos);
    }

    public int getFragmentContainerResource() {
        return R.id.fragment_container;
    }

    private void createTabFragment() {
        tabFragment = new TabFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.tab_fragment_layout, tabFragment);
        ft.commit();
    }

    /**
     * When the field is null, this calls restartPrepareActivity and then returns the field as it
     * stands after that call, which can still be null; most callers below therefore check for
     * null.
     */
    public TabFragment getTabFragment() {
        if (tabFragment == null) {
            Log.i(MainActivity.class.getSimpleName(), "tabFragment was recreated!!!");
            restartPrepareActivity();
        }
        return tabFragment;
    }

    public void setTabFragment(TabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    /**
     * Runs on the UI thread on each 100 ms tick; the current page refreshes only when
     * CallbackManager returns true for it.
     */
    private void checkCallbacksForUpdateUI() {
        if (CallbackManager.getInstance().checkCallbacksForUpdateUI(getTabFragment().getCurrentFragment()))
            getTabFragment().getCurrentFragment().refreshData();
    }

    @Override
    public void refreshData() {
        updateMessagesCount();
        getTabFragment().getCurrentFragment().refreshData();
    }

    /**
     * Reads the stored user's message count into badge 2. A missing user or count counts as 0, and
     * 0 clears the badge instead of showing "0"; a count of 7 sets "7". The field, not
     * getTabFragment, is tested, so a missing tab fragment skips the badge without calling
     * restartPrepareActivity.
     */
    public void updateMessagesCount() {
        try {
            UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());
            int count = 0;
            if (userE != null && userE.getMessagesCount() != null)
                count = userE.getMessagesCount().intValue();
            Log.i(getClass().getSimpleName(), "newMessagesCount=" + count);
            if (tabFragment != null) {
                if (count == 0) getTabFragment().setBadgeText(2, "");
                else getTabFragment().setBadgeText(2, "" + count);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like updateMessagesCount, but reads the changes count and writes badge 1.
     */
    public void updateChangesCount() {
        try {
            UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());
            int count = 0;
            if (userE != null && userE.getChangesCount() != null) {
                count = userE.getChangesCount().intValue();
            }
            Log.i(getClass().getSimpleName(), "newChangesCount=" + count);
            if (tabFragment != null) {
                if (count == 0) getTabFragment().setBadgeText(1, "");
                else getTabFragment().setBadgeText(1, "" + count);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets badge 1 from the given count without reading the database; 0 clears the badge.
     */
    public void setChangesCount(int count) {
        if (count == 0) getTabFragment().setBadgeText(1, "");
        else getTabFragment().setBadgeText(1, "" + count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1100 is handled; a module extra of 2 switches to the
        // medications module, and any other value is ignored.
        if (resultCode == RESULT_OK && requestCode == 1100) {
            int moduleID = data.getExtras().getInt("module");
            switch (moduleID) {
                case 2:
                    getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * ****************************************************************************************
     * Initializing *****************************************************************************************
     */

    @Override
    public void initComponents() {
        dateTextView = (TextView) findViewById(R.id.date);
        arrowLeft = (LinearLayout) findViewById(R.id.arrow_left);
        arrowRight = (LinearLayout) findViewById(R.id.arrow_right);
        datePanel = (LinearLayout) findViewById(R.id.date_chooser);
    }

    @Override
    public void initListeners() {
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                    DatePickerDialog dateDialog = getTabFragment().getCurrentFragment().getDatePickerDialog();
                    if (dateDialog != null)
                        dateDialog.show();
                    else
                        getDatePickerDialog().show();
                }
            }
        });
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftButtonDatePanelAction();
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButtonDatePanelAction();
            }
        });
        // The result of HPController.onViewClick decides whether the touch is consumed; when it
        // returns true, the click listener above does not receive that gesture.
        arrowRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view, event);
            }
        });
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view, event);
            }
        });
        // A menu button id reaches the current page 100 ms after the callback runs, and the page
        // is looked up again when the delay ends.
        menuCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                            getTabFragment().getCurrentFragment().menuMedCallback((Integer) value);
                        }
                    }
                }, 100);

            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };
        // The value and a current page are checked when the callback is called, then the code goes
        // 150 ms later to whichever page is current at that point; unknown codes are ignored.
        // Example: syncAction passes the sync code, and about 150 ms later the page's syncAction
        // runs.
        fragmentCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                if (value != null && getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                    HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        public void run() {
                            switch ((Integer) value) {
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_ADD:
                                    getTabFragment().getCurrentFragment().addAction();
                                    break;
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_EDIT:
                                    getTabFragment().getCurrentFragment().editAction();
                                    break;
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_DELETE:
                                    getTabFragment().getCurrentFragment().deleteAction();
                                    break;
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_SYNC:
                                    getTabFragment().getCurrentFragment().syncAction();
                                    break;
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_SAVE:
                                    getTabFragment().getCurrentFragment().greenButtonAction();
                                    break;
                                case Constants.FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT:
                                    getTabFragment().getCurrentFragment().signOutAction();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 150);

                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };
    }

    @Override
    public void syncAction() {
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SYNC);
    }

    @Override
    public void addAction() {
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_ADD);
    }

    @Override
    public void editAction() {
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_EDIT);
    }

    @Override
    public void deleteAction() {
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_DELETE);
    }

    @Override
    public void saveOrUpdateButtonAction() {
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SAVE);
    }

    @Override
    public void menuActionCallback(int buttonId) {
        menuCallback.run(buttonId);
    }

    /**
     * The base sign-out runs first and at once; the page's own signOutAction follows after the 150
     * ms delay.
     */
    @Override
    public void signOutAction() {
        super.signOutAction();
        fragmentCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT);
    }

    /**
     * When no last changes date is stored, or it matches today once both go through
     * DateUtil.initDate, only the base check runs. Otherwise, with a current page, the base check
     * runs, then the two list pages redraw the date panel and set their refresh flag in
     * HPRuntimeModel, and the calendar pages rebuild their header. With no current page, nothing
     * happens.
     */
    @Override
    protected void checkDateInModuleForUpdate() {
        Date lastChangesDate = HPModel.getInstance().getLastChangesDate();
        if (lastChangesDate == null || (DateUtil.initDate(lastChangesDate).equals(DateUtil.initDate(new Date())))) {
            super.checkDateInModuleForUpdate();
        } else {
            if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
                super.checkDateInModuleForUpdate();
                if (getTabFragment().getCurrentFragment() instanceof MMedicationFragment) {
                    datePanelUpdate(DateType.DayOfWeekDateMonthYear);
                    HPRuntimeModel.getInstance().setRefreshMedicaments(true);
                }
                if (getTabFragment().getCurrentFragment() instanceof MSelfMFragment) {
                    datePanelUpdate(DateType.DayOfWeekDateMonthYear);
                    HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                }
                if (getTabFragment().getCurrentFragment() instanceof MMedicamentCalendarFragment ||
                        getTabFragment().getCurrentFragment() instanceof MSelfMCalendarFragment)
                    getTabFragment().getCurrentFragment().initHeader();
            }
        }
    }

    public TabFragment getCurrentTabFragment() {
        return getTabFragment();
    }

    /**
     * While edit mode is on, back only ends editing, and only on the medication page. Otherwise,
     * when the page does not handle back itself, the last module on the tab stack is reopened and
     * popped: with a stack [A, B], B is selected and the stack becomes [A]. The base back handling
     * then runs in every case.
     */
    @Override
    public void onBackPressed() {
        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null) {
            if (HPModel.getInstance().getEditFlag() != null && HPModel.getInstance().getEditFlag()) {
                if (getTabFragment().getCurrentFragment() instanceof MMedicationFragment)
                    ((MMedicationFragment) getTabFragment().getCurrentFragment()).endEditMode();
            } else {
                if (!getTabFragment().getCurrentFragment().processBack()) {
                    if (getTabFragment().getTabStackList().size() > 0) {
                        int index = getTabFragment().getTabStackList().size() - 1;
                        getTabFragment().selectModule(getTabFragment().getTabStackList().get(index));
                        getTabFragment().getTabStackList().remove(index);
                    }
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * The code treats DateUtil months as one-based and picker months as zero-based, hence minus 1
     * when opening and plus 1 when setting: a current month of 3 opens the picker at index 2, and
     * picking index 2 stores month 3.
     */
    public DatePickerDialog getDatePickerDialog() {
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                // The text is blanked, then notifyDateUpdate writes the new date, and refreshData
                // updates the badge and the current page.
                dateTextView.setText(" ");
                notifyDateUpdate();
                refreshData();
            }
        }, DateUtil.getYearFromDate(HPModel.getInstance().getCurrentDate()),
                DateUtil.getMonthFromDate(HPModel.getInstance().getCurrentDate()) - 1,
                DateUtil.getDayFromDate(HPModel.getInstance().getCurrentDate()));
    }

    /**
     * ****************************************************************************************
     * DATE PANEL Methods *****************************************************************************************
     */

    public void notifyDateUpdate(DateType type) {
        datePanelUpdate(type);
    }

    public void notifyDateUpdate() {
        datePanelUpdate(DateType.DayOfWeekDateMonthYear);
    }

    @Override
    public void showDatePanel(boolean isShow) {
        datePanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the two listed formats set the text; any other type leaves the current text unchanged.
     */
    @Override
    public void datePanelUpdate(DateType type) {
        switch (type) {
            case DayOfWeekDateMonthYear:
                dateTextView.setText(DateUtil.getFullDateOrToday(HPModel.getInstance().getCurrentDate()));
                break;
            case MonthYear:
                dateTextView.setText(DateUtil.getDateByDateFormate(HPModel.getInstance().getCurrentDate(),
                        R.string.date_format_alone_month_year));
                break;
            default:
                break;
        }
    }

    /**
     * Both arrows pass the tap to the current page, which decides how the date moves; nothing
     * happens without a current page.
     */
    public void leftButtonDatePanelAction() {
        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null)
            getTabFragment().getCurrentFragment().leftButtonDatePanelAction();
    }

    public void rightButtonDatePanelAction() {
        if (getTabFragment() != null && getTabFragment().getCurrentFragment() != null)
            getTabFragment().getCurrentFragment().rightButtonDatePanelAction();
    }

    @Override
    public void setVisibleRightButton(boolean isShow) {
        // INVISIBLE, unlike the GONE used for the date panel, keeps the arrow's space in the
        // layout.
        arrowRight.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
