/*
 * Holds the app's shared constants: preference names and keys, menu and request codes, module and
 * device identifiers, HTTP status codes, chart colours and unit lists. Most fields are
 * compile-time constants that the compiler copies into the code that reads them. Several
 * initializers instead read resources through HPApplication or parse colour strings. These run
 * once, in the order written, when the class is first initialized. That first initialization must
 * come only after HPApplication can supply its instance and context. Some fields are not final, so
 * any caller can reassign them.
 */
package com.quabetro.izdorov.constant;

import android.graphics.Color;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declares only static fields and no methods; its state is shared by every part of the app that
 * reads it.
 */
public class Constants {

    public static final int TITLE_BAR_HEIGHT = 100;

    public static final int GRAPH_DELAY = 100;

    public static final String ACRA_BASE_URL = "BASE_URL";

    public static final String ACRA_IS_OFLINE_MODE = "IS_OFLINE_MODE";

    public static final String ACRA_USER_ID = "USER_ID";

    /**
     * Not final, so any code may replace it. The resource integer is read once during class
     * initialization, widened to long and boxed: a resource value of 5 becomes the Long 5. Reading
     * this field forces the whole static initializer to run, including every resource lookup
     * below.
     */
    public static Long MAX_TAB_COUNT = (long) HPApplication.getInstance().getResources().getInteger(R.integer.maxTabCount);

    public static final String ALARM_MANAGER_TAG = "ALARM_MANAGER";

    public static final String PREFS_NAME = "settings";

    public static final String PREFS_KEY_TANOMETR = "TANOMETR";

    public static final String PREFS_KEY_SCALE = "SCALE";

    public static final String TANOMETER_SEARCH = "TANOMETR";

    /**
     * Defaults are kept as zero-padded 24-hour text, so the morning value is "09:00" rather than
     * "9:00".
     */
    public static final String MEDICAMENT_NOTIFICATIONS_AFTERNOON_DEF = "14:00";

    public static final String MEDICAMENT_NOTIFICATIONS_EVERNING_DEF = "19:00";

    public static final String MEDICAMENT_NOTIFICATIONS_MORNING_DEF = "09:00";

    /**
     * Menu item identifiers are boxed Long objects rather than inlined constants, so reading one
     * initializes the class. Compare them with equals, because == on boxed values above 127, such
     * as 201 or 2100, is not guaranteed to find the same object.
     */
    public static final Long MENU_ITEM_SYNC = 201l;
    public static final Long MENU_ITEM_MEDICAMENT_ADD = 401l;
    public static final Long MENU_ITEM_MEDICAMENT_DELETE = 402l;

    public static final Long MENU_ITEM_OTHER_TEST_DATE = 903l;

    public static final Long MENU_ITEM_LAB_TEST_HISTORY = 1001l;
    public static final Long MENU_ITEM_LAB_TEST_DATE = 1004l;

    public static final Long MENU_ITEM_LAB_TEST_HISTORY_TYPE = 1301l;

    public static final Long MENU_ITEM_SELF_CHANGE = 2001l;
    public static final Long MENU_ITEM_DELETE = 2100l;


    /**
     * These int menu codes are compile-time constants copied into callers, so reading only them
     * never triggers the resource lookups further down.
     */
    public static final int MENU_DEFAULT = 100;

    public static final int MENU_SYNC = 200;

    public static final int MENU_MEDICAMENT_TYPE_1 = 410;
    public static final int MENU_MEDICAMENT_TYPE_2 = 420;
    public static final int MENU_MEDICAMENT_TYPE_3 = 430;

    public static final int MENU_OTHER_TEST_TYPE_3 = 930;


    public static final int MENU_LAB_TEST_TYPE_1 = 1010;

    public static final int MENU_ADD = 1200;
    public static final int MENU_EDIT = 1400;
    public static final int MENU_LAB_TEST_HISTORY = 1300;

    public static final int MENU_PROFILE = 1500;

    public static final int MENU_GREEN_B_SAVE = 1600;
    public static final int MENU_GREEN_B_ADD = 1700;

    public static final int MENU_CALENDAR_MEDICAMENT = 1800;

    public static final int MENU_SELF_CALENDAR = 1900;

    public static final int MENU_SELF_DAY_VIEW_TYPE_1 = 2000;
    public static final int MENU_SELF_DAY_VIEW_TYPE_2 = 2100;
    public static final int MENU_SELF_DAY_VIEW_TYPE_3 = 2150;

    public static final int MENU_SIGN_OUT = 2200;


    /**
     * Always the single line-feed character, whatever line separator the platform uses.
     */
    public static final String NEW_LINE = "\n";

    public static final String PREF_CHANGES_KEY = "changes";

    /**
     * Each time-of-day value below is its type code plus 1 to 4. For example, medicament morning
     * is 10 + 1 = 11 and self-measurement evening is 20 + 3 = 23.
     */
    public static final int BACKGROUNG_MEDICAMENT_TYPE = 10;
    public static final int BACKGROUNG_SELF_MEASUREMENT_TYPE = 20;

    public static final Long BACKGROUNG_MEDICAMENT_MORNING = 11l;
    public static final Long BACKGROUNG_MEDICAMENT_NOON = 12l;
    public static final Long BACKGROUNG_MEDICAMENT_EVENING = 13l;
    public static final Long BACKGROUNG_MEDICAMENT_NIGHT = 14l;

    public static final Long BACKGROUNG_SELF_MEASUREMENT_MORNING = 21l;
    public static final Long BACKGROUNG_SELF_MEASUREMENT_NOON = 22l;
    public static final Long BACKGROUNG_SELF_MEASUREMENT_EVENING = 23l;
    public static final Long BACKGROUNG_SELF_MEASUREMENT_NIGHT = 24l;

    public static final String KEY_USER_UID = "userUID";
    public static final String KEY_USER_ID = "userID";

    public static final int DPI_DEFAULT_VALUE = 10;

    /**
     * These keys come from string resources and are resolved once, at class initialization, using
     * the configuration active at that moment. Later configuration changes do not alter the stored
     * strings.
     */
    public static final String KEY_LOGIN = HPApplication.getContext().getString(R.string.key_login);
    public static final String KEY_PASSWORD = HPApplication.getContext().getString(R.string.key_password);
    public static final String KEY_AUTOLOGIN = HPApplication.getContext().getString(R.string.key_autologin);
    public static final String KEY_AUTOLOGIN_DIALOG = HPApplication.getContext().getString(R.string.key_autologin_dialog);
    public static final String KEY_YELLOW_ZONE = HPApplication.getContext().getString(R.string.key_yellow_zone);

    public static final String KEY_CHART_POINTS_ANALISIS = HPApplication.getContext().getString(R.string.key_chart_points_analisis);
    public static final String KEY_CHART_POINTS_OTHER = HPApplication.getContext().getString(R.string.key_chart_points_other);
    public static final String KEY_CHART_POINTS_MAX_DENSITY_DPI = HPApplication.getContext().getString(R.string.key_chart_points_max_density);

    public static final String KEY_CHART_POINTS_SHADOWS = HPApplication.getContext().getString(R.string.key_chart_points_shadows);

    public static final String KEY_TABLES_SHOW_RANGE = HPApplication.getContext().getString(R.string.key_tables_show_range);

    public static final String KEY_APPLICATION_VERSION = HPApplication.getContext().getString(R.string.key_application_version);

    public static final String KEY_ACRA = HPApplication.getContext().getString(R.string.key_acra);

    //DayTimePrefs
    public static final String KEY_DAY_TIME_MORNING = HPApplication.getContext().getString(R.string.key_day_time_morning);
    public static final String KEY_DAY_TIME_AFTERNOON = HPApplication.getContext().getString(R.string.key_day_time_afternoon);
    public static final String KEY_DAY_TIME_EVENING = HPApplication.getContext().getString(R.string.key_day_time_evening);
    public static final String KEY_DAY_TIME_REMINDER = HPApplication.getContext().getString(R.string.key_day_time_reminder);
    public static final String KEY_DAY_TIME_REMINDER_REPEAT = HPApplication.getContext().getString(R.string.key_day_time_reminder_repeat);
    public static final String KEY_DAY_TIME_REMINDER_COUNT = HPApplication.getContext().getString(R.string.key_day_time_reminder_count);
    public static final String KEY_DAY_TIME_REMINDER_SOUND = HPApplication.getContext().getString(R.string.key_day_time_reminder_sound);
    public static final String KEY_DAY_TIME_NOTIFICATION = HPApplication.getContext().getString(R.string.key_day_time_notification);
    public static final String KEY_DAY_TIME_SETTINGS = HPApplication.getContext().getString(R.string.key_day_time_settings);

    public static final String KEY_SETTINGS_BACKGROUNDS = HPApplication.getContext().getString(R.string.key_day_time_settings);
    public static final String KEY_SETTINGS_LANGUAGE = HPApplication.getContext().getString(R.string.key_language_settings);
    public static final String KEY_TOUR = HPApplication.getContext().getString(R.string.key_tour);

    public static final String KEY_SYSTEM_CONFIGURATION = HPApplication.getContext().getString(R.string.key_system_configuration);
    public static final String KEY_HELP_HISTORY = HPApplication.getContext().getString(R.string.key_help_history);
    public static final String KEY_HELP_QUESTION = HPApplication.getContext().getString(R.string.key_help_question);


    public static final String KEY_RESTART_MODULES = HPApplication.getContext().getString(R.string.key_restart_modules);

    public static final String KEY_MEASUREMENTS = HPApplication.getContext().getString(R.string.key_measurements);


    public static final Long KEY_DIALOG_TITLE_SEARCH = 1L;
    public static final Long KEY_DIALOG_TITLE_GET_DATA = 2L;

    public static final String KEY_IS_NEED_CHANGES_LOAD = "isChangesLoad";

    public static final String AUTO_LOGIN_ON_RESTART = "AUTO_LOGIN_ON_RESTART";
    public static final String AUTO_LOGIN_MEDICAMENT_NOTIFICATION = "AUTO_LOGIN_MEDICAMENT_NOTIFICATION";


    public static final int ERROR_HTTP_CODE_401 = 401;
    public static final int ERROR_HTTP_CODE_406 = 406;
    public static final int ERROR_HTTP_CODE_409 = 409;
    public static final int ERROR_HTTP_CODE_500 = 500;
    public static final int ERROR_HTTP_CODE_502 = 502;
    /**
     * 903, like 921–927 and 999 below, lies outside the 100–599 range that standard HTTP status
     * codes occupy, so the HTTP standard does not define its meaning.
     */
    public static final int ERROR_HTTP_CODE_903 = 903;

    /**
     * Standard HTTP success statuses: 200 OK, 201 Created and 202 Accepted.
     */
    public static final int HTTP_CODE_ACCEPTED = 202;
    public static final int HTTP_CODE_CREATED = 201;
    public static final int HTTP_CODE_OK = 200;

    public static final int ERROR_HTTP_CODE_921 = 921;
    public static final int ERROR_HTTP_CODE_922 = 922;
    public static final int ERROR_HTTP_CODE_923 = 923;
    public static final int ERROR_HTTP_CODE_924 = 924;
    public static final int ERROR_HTTP_CODE_925 = 925;
    public static final int ERROR_HTTP_CODE_926 = 926;
    public static final int ERROR_HTTP_CODE_927 = 927;

    public static final int ERROR_HTTP_CODE_999 = 999;

    //Yellow Zone values
    public static final float YELLOW_ZONE_DEFAULT_VALUE = -2;
    public static final float YELLOW_ZONE_EXPERT_VALUE = -1;

    public static final int BAR_CHART_DEFAULT_BAR_WIDTH = 50;

    public static final int LOGIN = 2000;
    public static final int PASSWORD = 2001;
    public static final int SERVER = 2002;
    public static final int AUTOLOGIN = 2003;

    public static final int YELLOW_ZONE = 2004;

    public static final String ALL_NUTRITIONS = "allNutritions";
    public static final String CATEGORY_ID = "categoryId";
    public static final String SUB_CATEGORY_ID = "subCategoryId";
    public static final String SUB_CAT = "subCat";
    public static final String MODULE_ID = "ModuleId";
    public static final String ALL_ACTIONS = "allActions";
    public static final String ACTION_ID = "actionId";
    public static final String ALL_MEDICAMENT = "allMedicament";
    public static final String MODULE = "module";

    public static final int UNIX_TIME_WITH_USER = 1;
    public static final int UNIX_TIME_WITHOUT_USER = 2;

    public static final int TIMER_STOP = 500;


    public static final String KEY_MODULE_TYPE = "module_type";

    public static final String IMAGE_UPDATE_PROGRESS = "imageUpdateProgress";
    public static final String IMAGE_PROGRESS = "progress";
    public static final String IMAGE_FILE_SIZE = "image_size";

    /**
     * Profile sections are numbered 0 to 3 without gaps, so a value can index a four-element array
     * or list directly.
     */
    public static final int PROFILE_SECTION_CLIENT = 0;
    public static final int PROFILE_SECTION_EXPERT = 1;
    public static final int PROFILE_SECTION_CLIENT_PLUS_EXPERT = 2;
    public static final int PROFILE_SECTION_GROUP_EXPERT = 3;


    public static final int MANUFACT_SECTION = 1;
    public static final int UNIT_SECTION = 2;
    public static final int CATEGORY_SECTION = 3;
    public static final int SUBCATEGORY_SECTION = 4;
    public static final int DAY_TIME_SECTION = 5;
    public static final int SECTION_ITEM_MEDICATIONS = 2;


    /**
     * Module identifiers are non-final Long fields, so they can be reassigned at run time and are
     * never inlined. Reading any of them initializes the class.
     */
    public static Long MODULE_MEDICAMENT_CALENDAR = 1L;
    public static Long MODULE_SELFM_CALENDAR = 2L;
    public static Long MODULE_MEDICATIONS = 3L;

    public static Long MODULE_SELF_MEASUREMENT = 7L;

    public static Long MODULE_LAB_TESTS = 8L;

    public static Long MODULE_OTHER_TESTS = 9L;
    public static Long MODULE_HEALTH_CARD = 10L;
    public static Long MODULE_SETTINGS = 11L;

    public static Long MODULE_LAB_TEST_HISTORY = 12L;
    public static Long MODULE_LAB_TEST_ADD = 1012L;
    public static Long MODULE_LAB_TEST_EDIT = 1013L;


    public static final String REPEAT_INTERVAL = "repeat";

    public static final int LAB_CODE = 1200;
    public static final int MED_EDIT_PARAM_CODE = 1201;
    public static final int MED_PARAM_CODE = 1202;
    public static final int ACT_PARAM_CODE = 1203;
    public static final int SELF_PARAM_CODE = 1204;
    public static final int R_CODE = 1100;

    public static final Long SYNC_ALL_DATA_ID = 1111L;
    public static final Long SYNC_ALL_METADATA_ID = 2222L;

    public static final int FRAGMENT_ACTIVITY_CALLBACK_ADD = 1;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_EDIT = 2;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_DELETE = 3;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SYNC = 4;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SAVE = 7;
    public static final int FRAGMENT_ACTIVITY_CALLBACK_SIGN_OUT = 8;

    /**
     * Final but not a compile-time constant: the page count comes from an integer resource read
     * during class initialization through HPApplication.getInstance().
     */
    public static final int TUTORIAL_MAX_PAGES = HPApplication.getInstance().getResources().getInteger(R.integer.maxTutorialPageCount);


    public static final String PUSH_NOTIFICATION_BADGE = "badge";
    public static final String PUSH_NOTIFICATION_USER_ID = "userId";


    public static final int HELP_DOT_TYPE_TOP = 0;
    public static final int HELP_DOT_TYPE_BOTTOM = 1;

    /**
     * Color.parseColor turns each "#rrggbb" string into a packed ARGB int with full alpha. A
     * malformed string would throw IllegalArgumentException inside the static initializer, and the
     * class would then stay unusable for the rest of the process.
     */
    public static final int BAR_CHART_UN_EXECUTED_BAR_COLOR = Color.parseColor("#8bc7ff");
    public static final int BAR_CHART_EXECUTED_BAR_COLOR = Color.parseColor("#007bed");
    public static final int BAR_CHART_EXECUTED_BAR_COLOR_SELECT = Color.parseColor("#ffa800");


    public static final Integer color1 = Color.parseColor("#787878");
    public static final Integer color2 = Color.parseColor("#4709c5");

    public static final Integer color3 = Color.parseColor("#0bb8a2");
    public static final Integer color4 = Color.parseColor("#5aef3d");
    public static final Integer color5 = Color.parseColor("#edc01f");

    public static final Integer color6 = Color.parseColor("#ea8aba");
    public static final Integer color7 = Color.parseColor("#cddc4a");
    public static final Integer color8 = Color.parseColor("#7b0a32");
    public static final Integer color9 = Color.parseColor("#1914e7");
    public static final Integer color10 = Color.parseColor("#431c04");
    public static final Integer color11 = Color.parseColor("#365d10");
    public static final Integer color12 = Color.parseColor("#1c1c1c");

    /**
     * Must stay below color1–color12. Static fields initialize in textual order, and those boxed
     * Integer fields are not compile-time constants, so moving this line earlier would fill the
     * list with nulls. The ArrayList copy makes the list resizable. Even though the field is
     * final, callers can add, remove or reorder colours, and every reader sees the change.
     */
    public static final List<Integer> graphColors = new ArrayList<>(Arrays.asList(color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12));

    public static final Integer TUTORIAL_ITEM_FIRST_PAGE = 1;

    public static final Long UNIX_TIME_MEDICATION_DUMP = 0l;

    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_HR_ID = 1l;
    public static final Long DEVICE_TYPE_WEIGHT_SCALE_ID = 2l;
    public static final Long DEVICE_TYPE_HEARTRATE_ID = 3l;
    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_LP_ID = 4l;
    public static final Long DEVICE_TYPE_BLOOD_PRESSURE_HP_ID = 5l;

    public static final int SETTINGS_TEXT_TYPE_ABOUT = 1;
    public static final int SETTINGS_TEXT_TYPE_LEGAL = 2;
    public static final int SETTINGS_TEXT_TYPE_LAB_TEST = 3;


    public static final int HOUR_FOR_CHECK_PRODUCTS_IN_SHOP = 4;

    /**
     * Arrays.asList returns a fixed-size list backed by its array. set works, but add or remove
     * throws UnsupportedOperationException, unlike graphColors. The field itself is not final and
     * can be pointed at another list.
     */
    public static List<Long> SM_UID_KG = Arrays.asList(17l, 55l, 56l);

    public static final double SM_FUNT = 0.45359237;

    public static final double SM_INCH = 2.54;

    public static List<Long> SM_UID_CM = Arrays.asList(47l, 48l, 49l, 50l);

    public static List<Long> SM_UID_C = Arrays.asList(66l);

    /**
     * Non-final primitive: its starting value of 3 can be changed at run time, and because it is
     * not a compile-time constant, every read sees the current value.
     */
    public static long SYNC_REPEAT_FAILED_JOBS_COUNT = 3l;

    //Максимальный размер файла для других проб
    public static final long OTHER_TEST_MAX_FILE_SIZE = 20 * 1024 * 1024;

}
