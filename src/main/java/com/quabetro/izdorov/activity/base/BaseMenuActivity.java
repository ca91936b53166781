/*
 * Adds a custom action-bar toolbar to BaseActivity and routes its buttons to overridable action
 * hooks. onCreateOptionsMenu inflates the bar, finds its views and wires each button to
 * activityCallback. After a 150 ms delay, activityCallback calls addAction, editAction,
 * deleteAction, syncAction, saveOrUpdateButtonAction or signOutAction. Spinner picks from
 * MenuAdapter go through menuCallback to menuActionCallback. A menu id, from getMenuId or
 * updateMenu(int), decides which buttons appear: every button is hidden first, then the id's case
 * turns some on. While the screen is started, a Timer polls HPModel every 100 ms and shows the
 * progress bar while any sync job runs.
 */
package com.quabetro.izdorov.activity.base;

import android.app.ActionBar;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.MenuAdapter;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMenuActivity extends BaseActivity {

    private Spinner menuSpinner;

    /**
     * The action-bar views stay null until onCreateOptionsMenu. Each visibility setter checks for
     * null, so calling it earlier changes nothing.
     */
    private ImageView syncButton;
    private ImageView addButton;
    private ImageView addListButton;
    private ImageView editButton;
    private ImageView deleteButton;
    private ImageView profileButton;
    private Button saveOrUpdateButton;
    private LinearLayout monthButton;
    private LinearLayout dayButton;

    private Button signOutButton;

    private ProgressBar progress;
    /**
     * Active only between onStart and onStop and null otherwise; onStart relies on that null to
     * decide whether to schedule it.
     */
    private Timer progressTimer;

    /**
     * -1 means no id has been chosen yet; otherwise it holds the last id applied by
     * updateMenu(int).
     */
    private int menuId = -1;

    /**
     * MenuAdapter reports spinner picks here. The value must be an Integer, because it is unboxed
     * inside the runnable that the application handler runs 150 ms later, and that runnable passes
     * it to menuActionCallback.
     */
    private SCallback menuCallback = new SCallback() {
        public void run(final Object value) {

            HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                public void run() {
                    menuActionCallback((Integer) value);
                }
            }, 150);
        }

        @Override
        public void runCategory(Collection<SMParameterE> value) {
        }
    };

    // Action codes: 1 add, 2 edit, 3 delete, 4 sync, 7 save or update, 8 sign out
    private SCallback activityCallback = new SCallback() {
        // A null code is ignored, and a code matching no case does nothing. Each valid code
        // reaches its hook 150 ms later through the application handler, not during the click
        // itself.
        public void run(final Object menuValue) {
            if (menuValue != null)
                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    public void run() {
                        switch ((Integer) menuValue) {
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_ADD:
                                addAction();
                                break;
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_EDIT:
                                editAction();
                                break;
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_DELETE:
                                deleteAction();
                                break;
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_SYNC:
                                syncAction();
                                break;
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_SAVE:
                                saveOrUpdateButtonAction();
                                break;
                            case Constants.FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT:
                                signOutAction();
                                break;
                        }
                    }
                }, 150);
        }

        @Override
        public void runCategory(Collection<SMParameterE> value) {
        }
    };
    /**
     * Built during construction with this activity and menuCallback; it is attached to the spinner
     * only in onCreateOptionsMenu.
     */
    private MenuAdapter menuAdapter = new MenuAdapter(this, menuCallback);

    public void menuActionCallback(int menuValue) {
    }

    /**
     * Subclasses override this to choose the buttons shown when the bar is first built;
     * updateMenu() uses it only while no id is stored.
     */
    public int getMenuId() {
        return Constants.MENU_DEFAULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar may be absent, so it is checked before the logo is set.
        if (getActionBar() != null) {
            getActionBar().setIcon(getResources().getDrawable(R.drawable.ab_logo));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home icon goes to MainActivity through startActivityAfterCleanup, which clears the
        // activities above it; any other item falls back to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.startActivityAfterCleanup(MainActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final ActionBar ab = getActionBar();


        // Inflated with no parent and set as a right-aligned custom view, as wide as its content
        // and as tall as the bar.
        View view = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
        ab.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        // OR sets DISPLAY_SHOW_CUSTOM on the current options, and the mask limits the
        // change to USE_LOGO and SHOW_CUSTOM. Custom is turned on whether or not it was
        // already on; USE_LOGO keeps its current value.
        int options = ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM;
        ab.setDisplayOptions(options, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM);

        progress = (ProgressBar) view.findViewById(R.id.progress);
        menuSpinner = (Spinner) view.findViewById(R.id.spinner);
        menuSpinner.setAdapter(menuAdapter);
        // Stops the spinner from saving and restoring its own state, so a restored screen does not
        // reselect its previous position.
        menuSpinner.setSaveEnabled(false);
        syncButton = (ImageView) view.findViewById(R.id.sync_button);
        addButton = (ImageView) view.findViewById(R.id.add_button);
        addListButton = (ImageView) view.findViewById(R.id.add_list_button);
        editButton = (ImageView) view.findViewById(R.id.edit_button);
        deleteButton = (ImageView) view.findViewById(R.id.delete_button);
        monthButton = (LinearLayout) view.findViewById(R.id.month_button);
        dayButton = (LinearLayout) view.findViewById(R.id.day_button);
        saveOrUpdateButton = (Button) view.findViewById(R.id.green_button);
        signOutButton = (Button) view.findViewById(R.id.sign_out_btn);

        syncButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SYNC);
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_ADD);
            }
        });

        // Sends the same code as addButton, so addAction cannot tell which of the two was pressed.
        addListButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_ADD);
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_EDIT);
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_DELETE);
            }
        });

        saveOrUpdateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SAVE);
            }
        });

        signOutButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activityCallback.run(Constants.FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT);
            }
        });

        // Moves the highlight to month on every screen. Only on MainActivity does it also switch
        // the tab's module: the medication list becomes the medicament calendar and
        // self-measurement becomes its calendar; any other module stays.
        monthButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectMonthButton();
                if (BaseMenuActivity.this instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) BaseMenuActivity.this;

                    // TODO: refactor the entire hack
                    if (Constants.MODULE_MEDICATIONS.equals(mainActivity.getCurrentTabFragment().getCurrentModuleId()))
                        mainActivity.getTabFragment().selectModule(Constants.MODULE_MEDICAMENT_CALENDAR);
                    else if (Constants.MODULE_SELF_MEASUREMENT.equals(mainActivity.getCurrentTabFragment().getCurrentModuleId()))
                        mainActivity.getTabFragment().selectModule(Constants.MODULE_SELFM_CALENDAR);
                }
            }
        });

        // The reverse of the month button, but the highlight moves only at the end. On
        // MainActivity, the medicament calendar returns to the medication list. The
        // self-measurement calendar switches to its day view only if the model's current date is
        // not after DateUtil.initDate(now) plus one day; if it is later, the click returns early
        // and the month highlight stays.
        dayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (BaseMenuActivity.this instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) BaseMenuActivity.this;
                    if (Constants.MODULE_MEDICAMENT_CALENDAR.equals(mainActivity.getCurrentTabFragment().getCurrentModuleId()))
                        mainActivity.getTabFragment().selectModule(Constants.MODULE_MEDICATIONS);
                    else if (Constants.MODULE_SELFM_CALENDAR.equals(mainActivity.getCurrentTabFragment().getCurrentModuleId())) {
                        if (!(HPModel.getInstance().getCurrentDate().after(DateUtil.addDays(DateUtil.initDate(new Date()), 1))))
                            mainActivity.getTabFragment().selectModule(Constants.MODULE_SELF_MEASUREMENT);
                        else {
                            return;
                        }
                    }
                }
                selectDayButton();
            }
        });

        // Runs last, once every view above has been found, so the visibility setters act on real
        // views.
        updateMenu();

        // Returning true lets the options menu be displayed.
        return true;
    }


    @Override
    public void updateMenu() {
        // -1 applies the subclass default; a stored id (set before the buttons existed) is applied again.
        if (menuId == -1) {
            updateMenu(getMenuId());
        } else {
            updateMenu(menuId);
        }
    }

    /**
     * Stores the id first, so updateMenu() can apply it again after the bar is rebuilt, and hands
     * it to the adapter to fill the spinner. Because every button is hidden first, each case only
     * lists what it shows, and an id matching no case leaves the whole bar empty.
     */
    public void updateMenu(int menuId) {

        this.menuId = menuId;
        menuAdapter.setDataArray(menuId);

        setDefaultVisibleActionBarButton();

        // Menu ids as used by MenuAdapter
        switch (menuId) {

            case Constants.MENU_SYNC: setSyncButtonVisible(true);
                break;

            // Same buttons as the medicament calendar, plus delete when the day view and the
            // calendar are separate tabs; for example, with isDayViewAndCalendarAsOneTab false
            // this shows add and delete only.
            case Constants.MENU_MEDICAMENT_TYPE_1: setMedicamentVisibleActionBarButton();
                if (!getResources().getBoolean(
                        R.bool.isDayViewAndCalendarAsOneTab))
                    setDeleteButtonVisible(true);
                break;
            case Constants.MENU_MEDICAMENT_TYPE_2: setMedicamentVisibleActionBarButton();
                break;

            case Constants.MENU_MEDICAMENT_TYPE_3: setAddListButtonVisible(true);
                break;

            case Constants.MENU_OTHER_TEST_TYPE_3: setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            case Constants.MENU_LAB_TEST_TYPE_1: setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;

            case Constants.MENU_ADD: setAddButtonVisible(true);
                break;
            case Constants.MENU_LAB_TEST_HISTORY: setAddButtonVisible(true);
                setSpinnerVisible(true);
                break;
            case Constants.MENU_EDIT: setEditButtonVisible(true);
                break;
            case Constants.MENU_PROFILE: setProfileButtonVisible(true);
                break;
            // One green button serves both ids; only its text changes before it is shown.
            case Constants.MENU_GREEN_B_SAVE:
                saveOrUpdateButton.setText(R.string.button_save);
                setSaveOrUpdateButtonVisible(true);
                break;
            case Constants.MENU_GREEN_B_ADD:
                saveOrUpdateButton.setText(R.string.button_add);
                setSaveOrUpdateButtonVisible(true);
                break;

            case Constants.MENU_CALENDAR_MEDICAMENT: setMedicamentVisibleActionBarButton();
                break;

            // The calendar hides the add button, while the two day views below show it.
            case Constants.MENU_SELF_CALENDAR: setSelfVisibleActionBarButton(false);
                break;
            case Constants.MENU_SELF_DAY_VIEW_TYPE_1: setSelfVisibleActionBarButton(true);
                break;
            case Constants.MENU_SELF_DAY_VIEW_TYPE_2: setSelfVisibleActionBarButton(true);
                break;
            case Constants.MENU_SELF_DAY_VIEW_TYPE_3: setSelfVisibleActionBarButtonType3();
                break;

            case Constants.MENU_SIGN_OUT: setSignOutButtonVisible(true);
                break;
        }

    }

    /**
     * When the day view and the calendar share one tab, this also shows the month and day toggles
     * and the spinner; the add button follows the argument.
     */
    private void setSelfVisibleActionBarButton(boolean isAddVisible) {
        if (this.getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            setMonthButtonVisible(true);
            setDayButtonVisible(true);
            setSpinnerVisible(true);
        }
        setAddButtonVisible(isAddVisible);
    }

    /**
     * Unlike the other self-measurement views, this shows the spinner and add button regardless of
     * the one-tab setting.
     */
    private void setSelfVisibleActionBarButtonType3() {
        setSpinnerVisible(true);
        setAddButtonVisible(true);
    }

    /**
     * Same as setSelfVisibleActionBarButton, except that add is always shown.
     */
    private void setMedicamentVisibleActionBarButton() {
        if (this.getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab)) {
            setMonthButtonVisible(true);
            setDayButtonVisible(true);
            setSpinnerVisible(true);
        }
        setAddButtonVisible(true);
    }

    private void setDefaultVisibleActionBarButton() {
        setSyncButtonVisible(false);
        setAddButtonVisible(false);
        setAddListButtonVisible(false);
        setEditButtonVisible(false);
        setDeleteButtonVisible(false);
        setSpinnerVisible(false);
        setProfileButtonVisible(false);
        setSaveOrUpdateButtonVisible(false);
        setMonthButtonVisible(false);
        setDayButtonVisible(false);
        setSignOutButtonVisible(false);
    }

    /**
     * Posts to the application handler because the poller calls this from the Timer's own thread;
     * the null check covers calls made before the bar exists.
     */
    @Override
    public void showSyncProgress(final boolean isShow) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            public void run() {
                if (progress != null) {
                    progress.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Loads and initializes AsyncTask on the thread running onStart; if the class is not
            // found, the exception is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Skipped after termination, because BaseActivity.onCreate returned early. The task polls
        // every 100 ms from the first moment and shows the progress bar while any job is running;
        // onStop cancels it, so it is scheduled again on each start.
        if (progressTimer == null && !HPApplication.getInstance().isHasBeenTerminated()) {
            progressTimer = new Timer();

            try {
                // The task runs on the Timer's thread. With two jobs running, each tick passes
                // true; the first tick after the count reaches zero hides the bar.
                progressTimer.schedule(new TimerTask() {
                    public void run() {
                        showSyncProgress(HPModel.getInstance().getExecutedJobsNow() > 0);
                    }
                }, 0, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressTimer != null) {
            progressTimer.cancel();
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and onStart
            // builds a fresh one.
            progressTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * ACTIONS
     */
    public void syncAction() {
    }

    public void addAction() {
    }

    public void editAction() {
    }

    public void deleteAction() {
    }

    public void saveOrUpdateButtonAction() {
    }

    /**
     * The default sign-out logs out through BaseActivity; the other action hooks stay empty for
     * subclasses to fill.
     */
    public void signOutAction() {
        this.logout();
    }

    /**
     * SETTERS
     */
    public void setSignOutButtonVisible(boolean visible) {
        if (signOutButton != null)
            signOutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSyncButtonVisible(boolean visible) {
        if (syncButton != null)
            syncButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAddButtonVisible(boolean visible) {
        if (addButton != null)
            addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSpinnerVisible(boolean visible) {
        if (menuSpinner != null)
            menuSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Call only after the bar is built, since menuSpinner is used without a null check. Returns
     * the spinner's window position moved 3 dp right and 7 dp down, converted to pixels by
     * HPController; a spinner at (100, 20) gives (100 + px(3 dp), 20 + px(7 dp)).
     */
    public Point getSpinerPoint() {
        int[] location = new int[2];
        menuSpinner.getLocationInWindow(location);

        return new Point((int) (location[0] + HPController.convertDpToPixel(3)), (int) (location[1] + HPController.convertDpToPixel(7)));
    }

    public void setEditButtonVisible(boolean visible) {
        if (editButton != null)
            editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDeleteButtonVisible(boolean visible) {
        if (deleteButton != null)
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProfileButtonVisible(boolean visible) {
        if (profileButton != null)
            profileButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSaveOrUpdateButtonVisible(boolean visible) {
        if (saveOrUpdateButton != null)
            saveOrUpdateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAddListButtonVisible(boolean visible) {
        if (addListButton != null)
            addListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMonthButtonVisible(boolean visible) {
        if (monthButton != null)
            monthButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDayButtonVisible(boolean visible) {
        if (dayButton != null)
            dayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing unless both toggles exist; the selected background goes to month and the plain
     * bar background to day.
     */
    public void selectMonthButton() {
        if ((monthButton != null) && (dayButton != null)) {
            monthButton.setBackgroundResource(R.drawable.mb_selected_bg);
            dayButton.setBackgroundResource(R.drawable.ab_bg);
        }
    }

    /**
     * Mirror of selectMonthButton, giving the selected background to day.
     */
    public void selectDayButton() {
        if ((monthButton != null) && (dayButton != null)) {
            dayButton.setBackgroundResource(R.drawable.mb_selected_bg);
            monthButton.setBackgroundResource(R.drawable.ab_bg);
        }
    }
}
