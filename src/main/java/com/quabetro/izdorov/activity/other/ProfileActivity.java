/*
 * Shows and edits the signed-in user's profile: gender, birthday and, unless the lab-test-history
 * resource flag is set, height, weight and activity level. onCreate loads the stored user into
 * position and value fields, builds one section per field from them, and places the sections in
 * the screen's content container. Gender and activity are picked from single-choice list dialogs,
 * and the birthday from a date picker held to today; each choice updates its field and its section
 * text. Save copies the fields onto the user and queues a low-priority profile update job whose
 * callback opens the main screen, while skip opens it directly.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.component.section.SportActivityType;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

public class ProfileActivity extends BaseMenuActivity {

    private ProfileParameterSection weightS;
    private ProfileParameterSection heightS;

    private MetadataParamSpinnerTextSection birthdayS;
    private MetadataParamSpinnerTextSection genderS;
    private MetadataParamSpinnerTextSection sportsActivityS;

    private SCallback birthdayCallback;
    private SCallback genderCallback;
    private SCallback sportsActivityCallback;

    private LinearLayout container;
    private Button skip;
    private Button save;
    private SCallback saveCallback;

    private static final int GENDER = 1;
    private static final int SPORTS_ACTIVITY = 2;

    private SectionContainer sc;

    private String[] genderList;
    private String[] sportActivityList;
    /**
     * Stays 0.0 when the user or its stored value is missing, so the height and weight sections
     * then start with the text "0.0".
     */
    private double weight;
    private double height;

    private UserE user;

    /**
     * Null until a birthday is loaded or picked; while null, the birthday section shows the no-age
     * text and the picker opens on the current date.
     */
    private Date selectDate;
    /**
     * Zero-based index into genderList, or -1 for no choice; createDialog and the save callback
     * both test for -1.
     */
    private int genderPosition = -1;
    /**
     * Same scheme for sportActivityList, except that -1 is saved as activity type 0.
     */
    private int sportActivityPosition = -1;

    private Resources res;
    private String email = "";

    /**
     * Set by the first press of save or skip so repeated taps do nothing. It is reset only when
     * save finds no user, so it stays set while the update job is pending.
     */
    private boolean isSaveOrSkipBtnPressed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass setup so that any view lookup made during that
        // setup finds this screen's views.
        setContentView(R.layout.screen_profile);
        super.onCreate(savedInstanceState);
        // When the application reports it was terminated, no title, data or sections are set up.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
        } else {
            setTitle(R.string.activity_title_user_settings);
            // Order matters: initData fills the positions and values that initSections reads, and
            // addAllSections needs the sections that initSections creates. The callback fields
            // must also be assigned before initSections, since it passes their current values.
            initData();
            initSections();
            addAllSections();
        }
    }

    private void initData() {
        res = getResources();
        genderList = res.getStringArray(R.array.gender);
        sportActivityList = res.getStringArray(R.array.sport_activity);

        try {
            // A SQLException is only printed and user stays null, so the save button later does
            // nothing but clear the pressed flag.
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (user != null) {
            initPositions();
        } else {
            genderPosition = -1;
            sportActivityPosition = -1;
        }
    }

    private void initPositions() {
        // Stored gender values are one-based, so value 1 maps to index 0 of genderList.
        if (user.getGender() != null) genderPosition = user.getGender().getValue() - 1;
        // The activity value is used directly as the index, so value 0 selects the first entry of
        // sportActivityList.
        if (user.getSportActivity() != null) sportActivityPosition = user.getSportActivity().getValue().intValue();
        if (user.getBirthdate() != null) selectDate = user.getBirthdate();
        if (user.getWeight() != null) weight = user.getWeight();
        if (user.getHeight() != null) height = user.getHeight();
    }

    private void addAllSections() {
        // Gender and birthday are always added; height, weight and activity only when
        // isLabTestHistoryTab is false.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
        sc.addSection(genderS);
        sc.addSection(birthdayS);

        if (!getResources().getBoolean(R.bool.isLabTestHistoryTab)) {
            sc.addSection(heightS);
            sc.addSection(weightS);
            sc.addSection(sportsActivityS);
        }

        // Clearing first keeps a repeated call from stacking a second copy of the sections.
        container.removeAllViews();
        container.addView(sc.getFullLayout(true));
    }

    private void initSections() {
        // Each section's starting text comes from the loaded state: the list entry at the stored
        // position, or the not-specified text for -1.
        genderS = new MetadataParamSpinnerTextSection(this, res.getString(R.string.user_profile_gender),
                (genderPosition == -1) ? res.getString(R.string.not_specified) : genderList[genderPosition],
                genderCallback);
        birthdayS = new MetadataParamSpinnerTextSection(this, res.getString(R.string.user_profile_birthday),
                (selectDate != null)?DateUtil.formatDate(selectDate, R.string.format_date):res.getString(R.string.user_profile_no_age),
                birthdayCallback);
        sportsActivityS = new MetadataParamSpinnerTextSection(this, res.getString(R.string.user_profile_activity_level),
                (sportActivityPosition == -1) ? res.getString(R.string.not_specified) : sportActivityList[sportActivityPosition],
                sportsActivityCallback);
        // The label joins the name and unit strings, and the value is the double as text, so 72.5
        // shows "72.5".
        weightS = new ProfileParameterSection(this, res.getString(R.string.user_profile_weight) +
                res.getString(R.string.user_profile_weight_unit), null, String.valueOf(weight));
        heightS = new ProfileParameterSection(this, res.getString(R.string.user_profile_height) +
                res.getString(R.string.user_profile_height_unit), null, String.valueOf(height));

        sportsActivityS.setDelimiterVisible(false);
        weightS.setCursorInvisible(false);
        heightS.setCursorInvisible(false);
    }

    @Override
    public void initListeners() {
        genderCallback = new SCallback() {

            @Override
            public void run(Object value) {
                createDialog(GENDER);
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

                final DatePickerDialog datePicker = new DatePickerDialog(ProfileActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based while DateUtil takes one-based
                                // months, hence +1 here and -1 when dates go back into the picker.
                                // For March the picker reports 2 and initDate gets 3.
                                selectDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
                                birthdayS.updateData(DateUtil.formatDate(selectDate, R.string.format_date));
                            }
                        }, DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date)-1, DateUtil.getDayFromDate(date));

                // Keeps the picker from moving past today's date
                datePicker.getDatePicker().init(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date)-1,
                        DateUtil.getDayFromDate(date), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date _endDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);

                        // A date after the current moment, such as tomorrow, is replaced by today
                        // and pushed back into the picker.
                        if (_endDate.after(new Date())) {
                            _endDate = new Date();
                            datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(_endDate), DateUtil.getMonthFromDate(_endDate)-1, DateUtil.getDayFromDate(_endDate));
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
                createDialog(SPORTS_ACTIVITY);
            }


            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };
        saveCallback = new SCallback() {

            @Override
            public void run(Object value) {
                if (user != null) {


                    // Raw text of the two number sections; an empty entry leaves the stored value
                    // unchanged.
                    String weight = weightS.getValue();
                    String height = heightS.getValue();

                    // An unset gender is saved as null, while an unset activity level falls back
                    // to activity type 0.
                    user.setGender((genderPosition != -1) ? GenderType.getGenderType(genderPosition) : null);
                    user.setSportActivity((sportActivityPosition != -1) ? SportActivityType.getSportActivityType(sportActivityPosition) : SportActivityType.getSportActivityType(0));
                    user.setBirthdate(selectDate);

                    if(height != null && height.length() > 0){
                        user.setHeight(Double.parseDouble(heightS.getValue()));
                    }
                    if(weight != null && weight.length() > 0){
                        user.setWeight(Double.parseDouble(weightS.getValue()));
                    }

                    // Navigation to the main screen lives in the callback handed to the job, not
                    // here, so the pressed flag stays set until then.
                    SyncManager.getInstance().addJob(new PostUpdateUserProfileDataJob(user, new SCallback() {
                        @Override
                        public void run(Object value) {
                            ScreenManager.getInstance().forward(ProfileActivity.this, MainActivity.class);
                        }

                        @Override
                        public void runCategory(Collection<SMParameterE> values) {
                        }
                    }), Priority.LOW);
                } else {
                    // With no user nothing is saved, so the flag is cleared to let save or skip be
                    // pressed again.
                    isSaveOrSkipBtnPressed = false;
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        };
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both buttons share one flag, so only the first press of either one takes effect.
                if(!isSaveOrSkipBtnPressed) {
                    isSaveOrSkipBtnPressed = true;
                    saveCallback.run(null);
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isSaveOrSkipBtnPressed) {
                    isSaveOrSkipBtnPressed = true;
                    ScreenManager.getInstance().forward(ProfileActivity.this, MainActivity.class);
                }
            }
        });
    }

    @Override
    public void initComponents() {
        container = (LinearLayout) findViewById(R.id.content);
        skip = (Button) findViewById(R.id.skip);
        save = (Button) findViewById(R.id.save);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main screen without saving any edits.
        ScreenManager.getInstance().forward(this, MainActivity.class);
    }

    /**
     * constant is GENDER or SPORTS_ACTIVITY. It picks the list and the title, and decides which
     * position field is read and written.
     */
    private void createDialog(final int constant) {
        final Dialog dialog = new Dialog(this);
        String title = "";
        dialog.setContentView(R.layout.dialog_list_single_choice);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);

        ArrayAdapter<String> adapter = null;
        switch (constant) {
            case GENDER:
                title = res.getString(R.string.user_profile_gender);
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, genderList);
                break;
            case SPORTS_ACTIVITY:
                title = res.getString(R.string.user_profile_activity_level);
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, sportActivityList);
                break;
        }

        dialog.setTitle(title);
        list.setAdapter(adapter);

        switch (constant) {
            case GENDER:
                // Preselects the current choice; with -1 no row is checked.
                if (genderPosition != -1) list.setItemChecked(genderPosition, true);
                break;
            case SPORTS_ACTIVITY:
                if (sportActivityPosition != -1) list.setItemChecked(sportActivityPosition, true);
                break;
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap stores the zero-based row as the new position, shows its text in the
                // section and closes the dialog. The position reaches the user only when save is
                // pressed.
                switch (constant) {
                    case GENDER:
                        genderPosition = position;
                        genderS.updateData(genderList[position]);
                        break;
                    case SPORTS_ACTIVITY:
                        sportActivityPosition = position;
                        sportsActivityS.updateData(sportActivityList[position]);
                        break;
                }
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing through cancel leaves the position and the section text as they were.
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
