/*
 * Shows and edits the signed-in user's profile: username, a link to password change, email,
 * gender, birthday and, depending on a boolean resource, height, weight and activity level.
 * onCreate loads the user and sets the wheel selections synchronously. An HPAsyncTask then posts
 * two Runnables to the application handler: the first builds the section objects, the second
 * places them into the two containers. Pickers write into the wheel data objects and selectDate,
 * then refresh their row's label. The save menu action, available only in online mode, checks the
 * email, copies the edits into the loaded UserE and queues an update job; when that job calls
 * back, the screen closes.
 */
package com.quabetro.izdorov.activity.settings;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.component.section.SportActivityType;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.wheel.WheelDataByArrayResId;
import com.quabetro.izdorov.model.other.wheel.WheelStaticData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.EmailValidatorFilter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

public class SettingsProfileActivity extends BaseMenuActivity {
    private LinearLayout container1;
    private LinearLayout container2;
    private SectionContainer sc;

    private Resources res;

    private DialogFragment dialog;

    private WheelStaticData wheelDataGender;
    private WheelStaticData wheelDataSportActivity;

    private MetadataTitleSection userNameS;
    private MetadataTitleSection passwordS;
    private MetadataParamSpinnerTextSection genderS;
    private MetadataParamSpinnerTextSection birthdayS;
    private MetadataParamSpinnerTextSection sportsActivityS;
    private ProfileParameterSection heightS;
    private ProfileParameterSection weightS;
    private ProfileParameterSection emailS;

    private Date selectDate;
    private double height;
    private double weight;
    private String email = "";

    private SCallback genderCallback;
    private SCallback birthdayCallback;
    private SCallback sportsActivityCallback;
    /**
     * Password is edited on its own screen; initSections attaches this callback to the password
     * row.
     */
    private SCallback changePassword = new SCallback() {
        @Override
        public void run(Object value) {
            Intent pass = new Intent(SettingsProfileActivity.this, SettingsPasswordActivity.class);
            startActivity(pass);
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };
    /**
     * Assigned in initListeners, like the three picker callbacks above, and run only through
     * saveOrUpdateButtonAction.
     */
    private SCallback saveCallback;

    private UserE user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_settings_profile);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_settings_profile);
            initData();
            // doInBackground only posts two Runnables; the section objects and views are created
            // inside those Runnables on the handler, not on the task's thread.
            new HPAsyncTask(this, true) {
                @Override
                protected Object doInBackground(Object... arg0) {
                    initSections();
                    addAllSections();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Runs before the sections exist and prepares what they show: the shared wheel dialog, the
     * gender and activity wheel data, and the user looked up by the current user id. If the lookup
     * throws, the stack trace is printed and user stays null. With no user, both wheels are set to
     * -1, meaning nothing selected, and selectDate, height, weight and email keep their defaults.
     */
    private void initData() {
        res = getResources();

        dialog = new MWheelDialogFragment();

        wheelDataGender = new WheelDataByArrayResId(R.array.gender, R.string.user_profile_gender);
        wheelDataGender.initData();

        wheelDataSportActivity = new WheelDataByArrayResId(R.array.sport_activity, R.string.user_profile_activity_level);
        wheelDataSportActivity.initData();

        try {
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (user != null) {
            initPositions();
        } else {
            wheelDataGender.setSelectItemPosition(-1);
            wheelDataSportActivity.setSelectItemPosition(-1);
        }
    }

    /**
     * Gender values count from 1 while wheel positions count from 0, so a gender value of 2
     * selects position 1; activity values are used as positions directly. A missing birthdate,
     * weight, height or email leaves the field default: a null date, 0.0 or an empty string.
     */
    private void initPositions() {
        wheelDataGender.setSelectItemPosition(user.getGender() != null ? user.getGender().getValue() - 1 : -1);
        wheelDataSportActivity.setSelectItemPosition(user.getSportActivity() != null ? user.getSportActivity().getValue().intValue() : -1);
        if (user.getBirthdate() != null) {
            selectDate = user.getBirthdate();
        }
        if (user.getWeight() != null) {
            weight = user.getWeight();
        }
        if (user.getHeight() != null) {
            height = user.getHeight();
        }
        if (user.getEmail() != null) {
            email = user.getEmail();
        }
    }

    /**
     * Must run after initSections. Both Runnables go to the same handler and run in the order
     * posted, so the sections exist by the time this one adds them.
     */
    private void addAllSections() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                sc.addSection(userNameS);
                sc.addSection(passwordS);
                container1.removeAllViews();
                // removeAllViews comes first so that a repeated call does not stack a second copy
                // of the rows in the container.
                container1.addView(sc.getFullLayout(true));

                // The sc field is reused for the second container, so only the last
                // SectionContainer built stays referenced.
                sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
                sc.addSection(emailS);
                sc.addSection(genderS);
                sc.addSection(birthdayS);
                // When the isLabTestHistoryTab resource is true, the height, weight and activity
                // rows are built but never added.
                if (!getResources().getBoolean(R.bool.isLabTestHistoryTab)) {
                    sc.addSection(heightS);
                    sc.addSection(weightS);
                    sc.addSection(sportsActivityS);
                }
                container2.removeAllViews();
                container2.addView(sc.getFullLayout(true));
            }
        });
    }

    /**
     * The callback fields are read when this Runnable runs, so initListeners must have assigned
     * them by then. It also reads user, selectDate, weight, height and email as initData left
     * them.
     */
    private void initSections() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String userName = user != null ? user.getUsername() : null;
                // A username longer than two characters goes through HPController.decode and loses
                // its first two characters. A missing user, or a name of two characters or fewer,
                // shows as empty.
                if (userName != null && userName.length() > 2) {
                    userName = HPController.decode(userName).substring(2);
                } else {
                    userName = "";
                }
                userNameS = new MetadataTitleSection(SettingsProfileActivity.this,
                        userName,
                        res.getString(R.string.settings_profile_username),
                        null);
                passwordS = new MetadataTitleSection(SettingsProfileActivity.this,
                        res.getString(R.string.settings_profile_password),
                        null,
                        changePassword);
                genderS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this,
                        res.getString(R.string.user_profile_gender),
                        wheelDataGender.getSelectItemName(),
                        genderCallback);
                birthdayS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this,
                        res.getString(R.string.user_profile_birthday),
                        selectDate != null ? DateUtil.formatDate(selectDate, R.string.format_date) : res.getString(R.string.user_profile_no_age),
                        birthdayCallback);
                sportsActivityS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this,
                        res.getString(R.string.user_profile_activity_level),
                        wheelDataSportActivity.getSelectItemName(),
                        sportsActivityCallback);
                // String.valueOf on the double fields means a user with no stored weight or height
                // shows 0.0, and a stored 72.5 shows 72.5.
                weightS = new ProfileParameterSection(SettingsProfileActivity.this,
                        res.getString(R.string.user_profile_weight) +
                                res.getString(R.string.user_profile_weight_unit),
                        null,
                        String.valueOf(weight));
                heightS = new ProfileParameterSection(SettingsProfileActivity.this,
                        res.getString(R.string.user_profile_height) +
                                res.getString(R.string.user_profile_height_unit),
                        null,
                        String.valueOf(height));
                emailS = new ProfileParameterSection(SettingsProfileActivity.this,
                        res.getString(R.string.settings_profile_email),
                        email,
                        null);

                passwordS.setDelimiterVisible(false);
                passwordS.setArrowVisible(true);
                sportsActivityS.setDelimiterVisible(false);
                weightS.setCursorInvisible(false);
                heightS.setCursorInvisible(false);
            }
        });
    }

    @Override
    public void initListeners() {
        // The gender and activity pickers share one MWheelDialogFragment. Each click rebinds it to
        // its own wheel data and to a callback that copies the wheel's newly selected name into
        // the row. The selection itself lives in the wheel data object and is read back only at
        // save.
        genderCallback = new SCallback() {
            @Override
            public void run(Object value) {
                ((MWheelDialogFragment) dialog).initData(new SCallback() {
                    @Override
                    public void run(Object value) {
                        genderS.updateData(wheelDataGender.getSelectItemName());
                    }

                    @Override
                    public void runCategory(Collection<SMParameterE> values) {
                    }
                }, wheelDataGender);

                dialog.show(getFragmentManager(), "gender");
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        birthdayCallback = new SCallback() {
            @Override
            public void run(Object value) {
                Date date;
                // The picker opens on the stored birthday, or on today when none is set.
                if (selectDate == null) {
                    date = new Date();
                } else {
                    date = selectDate;
                }
                final DatePickerDialog datePicker = new DatePickerDialog(SettingsProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from 0, while the DateUtil months here count
                        // from 1, hence the +1 here and the -1 when opening: picking March gives
                        // monthOfYear 2, and initDate receives 3.
                        selectDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
                        birthdayS.updateData(DateUtil.formatDate(selectDate, R.string.format_date));
                    }
                }, DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date));
                // init is called again with the same start date to attach a change listener. The
                // listener moves any date after now back to today, so scrolling into the future
                // snaps back to the current date.
                datePicker.getDatePicker().init(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date endDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
                        if (endDate.after(new Date())) {
                            Date currentDate = new Date();
                            datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(currentDate), DateUtil.getMonthFromDate(currentDate) - 1,
                                    DateUtil.getDayFromDate(currentDate));
                        }
                    }
                });
                datePicker.show();
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        sportsActivityCallback = new SCallback() {
            @Override
            public void run(Object value) {
                ((MWheelDialogFragment) dialog).initData(new SCallback() {
                    @Override
                    public void run(Object value) {
                        sportsActivityS.updateData(wheelDataSportActivity.getSelectItemName());
                    }

                    @Override
                    public void runCategory(Collection<SMParameterE> values) {
                    }
                }, wheelDataSportActivity);

                dialog.show(getFragmentManager(), "sportActivity");
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };

        saveCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // An empty email skips validation and is saved as empty. A non-empty email that
                // fails EmailValidatorFilter shows an error dialog and nothing is saved.
                String emailStr = emailS.getValue();
                if (emailStr!=null && emailStr.length() > 0 && !EmailValidatorFilter.filter(emailStr)) {
                    DialogUtils.createErrorDialog(SettingsProfileActivity.this, R.string.dialog_er_email_validation);
                }
                else if (user != null) {
                    String weight = weightS.getValue();
                    String height = heightS.getValue();

                    user.setEmail(emailS.getValue());
                    // A wheel position of -1 clears the gender, but for activity it sets the type
                    // for 0 instead of clearing it.
                    user.setGender(wheelDataGender.getSelectItemPosition() == -1 ? null : GenderType.getGenderType(wheelDataGender.getSelectItemPosition()));
                    user.setSportActivity(wheelDataSportActivity.getSelectItemPosition() == -1 ?
                            SportActivityType.getSportActivityType(0) :
                            SportActivityType.getSportActivityType(wheelDataSportActivity.getSelectItemPosition()));
                    user.setBirthdate(selectDate);
                    // Height and weight are overwritten only when their rows hold text, so an
                    // emptied row keeps the user's previous value. These locals shadow the fields
                    // of the same names, which are not updated here.
                    if (height != null && height.length() > 0) {
                        user.setHeight(Double.parseDouble(heightS.getValue()));
                    }
                    if (weight != null && weight.length() > 0) {
                        user.setWeight(Double.parseDouble(weightS.getValue()));
                    }

                    // The user object is changed before the job is queued at LOW priority. Only
                    // the job's callback hides the keyboard and closes the screen, so the screen
                    // stays open until the job calls back.
                    SyncManager.getInstance().addJob(new PostUpdateUserProfileDataJob(user, new SCallback() {
                        @Override
                        public void run(Object value) {
                            HPController.hiddenKeyboard(SettingsProfileActivity.this);
                            finish();
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> values) {
                        }
                    }), Priority.LOW);
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };
    }

    @Override
    public void initComponents() {
        container1 = (LinearLayout) findViewById(R.id.content1);
        container2 = (LinearLayout) findViewById(R.id.content2);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_GREEN_B_SAVE;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        // Offline, profile edits are refused with an error dialog, so saveCallback runs only in
        // online mode.
        if (HPModel.getInstance().getIsOnlineMode()) {
            saveCallback.run(null);
        } else {
            DialogUtils.createErrorDialog(this, R.string.dialog_er_ofline_edit_profile);
        }
    }
}
