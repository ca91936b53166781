/*
 * Maps each screen-module uid to its title, subtitle, tab icons, default tab position and fragment
 * class, and decides which modules appear and in what order. The lookup tables are filled once at
 * class load from app resources, so they depend on those resource values and on the one-tab flag
 * read first. getModuleSetForView filters a module list through isVisible and sorts the modules
 * that pass in a TreeSet ordered by moduleOrderComparator, which reads getModuleDefaultOrder.
 * isVisible and isAvailable read HPRuntimeModel's module list, so that list must already hold the
 * modules they look up.
 */
package com.quabetro.izdorov.utils;

import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.fragment.tab.MHealthCardFragment;
import com.quabetro.izdorov.fragment.tab.MLabTestHistoryFragment;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.fragment.tab.MSettingsFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModuleUtils {
    /**
     * Static initializers run in text order, so res and the flag below must stay declared above
     * every map block; declared lower, the blocks would read them before they are set.
     */
    private static Resources res = HPApplication.getInstance().getResources();
    /**
     * When true, both self-measurement modules take the same title and their own icons while the
     * medicament pair takes distinct titles; when false, both calendar modules take the month
     * title, both day modules take the day title, and the self-measurement pair reuses the diary
     * and day icons.
     */
    private static boolean isDayViewAndCalendarAsOneTab = res.getBoolean(R.bool.isDayViewAndCalendarAsOneTab);

    //Resources map for all screen modules
    private static Map<Long, Integer> MODULE_NAME_RESOURCES = new HashMap<Long, Integer>();

    static {
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MEDICAMENT_CALENDAR, isDayViewAndCalendarAsOneTab ? new Integer(R.string.module_1) : new Integer(R.string.module_month));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SELFM_CALENDAR, isDayViewAndCalendarAsOneTab ? new Integer(R.string.module_5) : new Integer(R.string.module_month));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_MEDICATIONS, isDayViewAndCalendarAsOneTab ? new Integer(R.string.module_3) : new Integer(R.string.module_day));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SELF_MEASUREMENT, isDayViewAndCalendarAsOneTab ? new Integer(R.string.module_5) : new Integer(R.string.module_day));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_LAB_TESTS, new Integer(R.string.module_8));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_OTHER_TESTS, new Integer(R.string.module_9));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_HEALTH_CARD, new Integer(R.string.module_1004));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_LAB_TEST_HISTORY, new Integer(R.string.activity_title_lab_test_history));
        MODULE_NAME_RESOURCES.put(Constants.MODULE_SETTINGS, new Integer(R.string.module_9000));
    }

    /**
     * Only lab tests and other tests have a subtitle, so getModuleSubName must be given one of
     * these two uids.
     */
    private static Map<Long, Integer> MODULE_SUB_NAME_RESOURCES = new HashMap<Long, Integer>();

    static {
        MODULE_SUB_NAME_RESOURCES.put(Constants.MODULE_LAB_TESTS, new Integer(R.string.module_8_sub));
        MODULE_SUB_NAME_RESOURCES.put(Constants.MODULE_OTHER_TESTS, new Integer(R.string.module_9_sub));
    }

    //Images map for inactive/active states
    private static Map<Long, Integer> MODULE_INACTIVE_NAME_IMAGES = new HashMap<Long, Integer>();

    static {
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICAMENT_CALENDAR, new Integer(R.drawable.ab_ic_diary));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SELFM_CALENDAR, isDayViewAndCalendarAsOneTab ? new Integer(R.drawable.ab_ic_self_m) : new Integer(R.drawable.ab_ic_diary));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICATIONS, new Integer(R.drawable.ab_ic_day));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, isDayViewAndCalendarAsOneTab ? new Integer(R.drawable.ab_ic_self_measurements) : new Integer(R.drawable.ab_ic_day));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TESTS, new Integer(R.drawable.ab_ic_lab_testrs));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_OTHER_TESTS, new Integer(R.drawable.ab_ic_other_test));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_HEALTH_CARD, new Integer(R.drawable.ab_ic_health_card));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TEST_HISTORY, new Integer(R.drawable.ab_ic_history));
        MODULE_INACTIVE_NAME_IMAGES.put(Constants.MODULE_SETTINGS, new Integer(R.drawable.ab_ic_settings));
    }

    private static Map<Long, Integer> MODULE_ACTIVE_NAME_IMAGES = new HashMap<Long, Integer>();

    static {
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICAMENT_CALENDAR, new Integer(R.drawable.ab_ic_diary_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SELFM_CALENDAR, isDayViewAndCalendarAsOneTab ? new Integer(R.drawable.ab_ic_self_m_active) : new Integer(R.drawable.ab_ic_diary_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_MEDICATIONS, new Integer(R.drawable.ab_ic_day_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SELF_MEASUREMENT, isDayViewAndCalendarAsOneTab ? new Integer(R.drawable.ab_ic_self_measurements) : new Integer(R.drawable.ab_ic_day_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TESTS, new Integer(R.drawable.ab_ic_lab_tests));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_OTHER_TESTS, new Integer(R.drawable.ab_ic_other_test));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_HEALTH_CARD, new Integer(R.drawable.ab_ic_health_card_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_LAB_TEST_HISTORY, new Integer(R.drawable.ab_ic_history_active));
        MODULE_ACTIVE_NAME_IMAGES.put(Constants.MODULE_SETTINGS, new Integer(R.drawable.ab_ic_settings_active));
    }

    //module default order
    private static Map<Long, Integer> MODULE_DEFAULT_ORDER = new HashMap<Long, Integer>();

    static {
        // Tab positions come from integer resources, so the order can differ per resource
        // configuration without code changes; equal positions are tie-broken by uid in
        // ModuleComparatorByOrder.
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MEDICAMENT_CALENDAR, res.getInteger(R.integer.MODULE_MEDICAMENT_CALENDAR));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SELFM_CALENDAR, res.getInteger(R.integer.MODULE_SELFM_CALENDAR));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_MEDICATIONS, res.getInteger(R.integer.MODULE_MEDICATIONS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SELF_MEASUREMENT, res.getInteger(R.integer.MODULE_SELF_MEASUREMENT));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_LAB_TESTS, res.getInteger(R.integer.MODULE_LAB_TESTS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_OTHER_TESTS, res.getInteger(R.integer.MODULE_OTHER_TESTS));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_HEALTH_CARD, res.getInteger(R.integer.MODULE_HEALTH_CARD));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_LAB_TEST_HISTORY, res.getInteger(R.integer.MODULE_LAB_TEST_HISTORY));
        MODULE_DEFAULT_ORDER.put(Constants.MODULE_SETTINGS, res.getInteger(R.integer.MODULE_SETTINGS));
    }

    /***
     * Get res string by Module UID
     ***/
    public static int getModuleStringID(Long uid) {
        // Uids below 1 return -1. A uid of 1 or more with no entry makes get return null, and
        // unboxing that to int throws NullPointerException; a null uid throws at the comparison.
        // The getters below follow the same rules against their own maps.
        return (uid >= 1) ? MODULE_NAME_RESOURCES.get(uid) : -1;
    }

    public static int getModuleActiveImageID(Long uid) {
        return (uid >= 1) ? MODULE_ACTIVE_NAME_IMAGES.get(uid) : -1;
    }

    public static int getModuleInactiveImageID(Long uid) {
        return (uid >= 1) ? MODULE_INACTIVE_NAME_IMAGES.get(uid) : -1;
    }

    public static int getModuleDefaultOrder(Long uid) {
        return (uid >= 1) ? MODULE_DEFAULT_ORDER.get(uid) : -1;
    }

    public static int getModuleSubName(Long uid) {
        return (uid >= 1) ? MODULE_SUB_NAME_RESOURCES.get(uid) : -1;
    }

    /***
     * Find module by UID in the modules list from Model
     ***/
    public static ModuleE getModuleFromList(long uid) {
        // Searches the live runtime model list; the overload below holds the matching rules.
        List<ModuleE> listModules = HPRuntimeModel.getInstance().getModules();
        return getModuleFromList(listModules, uid);
    }

    public static ModuleE getModuleFromList(List<ModuleE> listModules, long uid) {
        ModuleE result = null;

        // Linear scan that returns the first entry whose uid equals the argument; null entries are
        // skipped and null comes back when nothing matches, so callers that dereference the result
        // need the module present.
        for (int i = 0; i < listModules.size(); i++) {
            result = listModules.get(i);
            if ((result != null) && (result.getUid() == uid)) {
                return result;
            }
        }
        return null;
    }

    public static int getModulePosFromList(long uid) {
        List<ModuleE> listModules = HPRuntimeModel.getInstance().getModules();

        return getModulePosFromList(listModules, uid);
    }

    public static int getModulePosFromList(List<ModuleE> listModules, long uid) {
        // Null entries are skipped but still count toward the index, so the returned position
        // matches listModules.get(i); -1 means no match.
        for (int i = 0; i < listModules.size(); i++) {
            ModuleE result = listModules.get(i);
            if ((result != null) && (result.getUid() == uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new fragment on every call, so the caller owns it; an unknown uid yields null and a
     * null uid throws on equals.
     */
    public static MBaseFragment getFragmentByModule(Long moduleUID) {
        if (moduleUID.equals(Constants.MODULE_MEDICAMENT_CALENDAR))
            return new MMedicamentCalendarFragment();
        if (moduleUID.equals(Constants.MODULE_SELFM_CALENDAR))
            return new MSelfMCalendarFragment();
        if (moduleUID.equals(Constants.MODULE_MEDICATIONS))
            return new MMedicationFragment();
        if (moduleUID.equals(Constants.MODULE_SELF_MEASUREMENT))
            return new MSelfMFragment();
        if (moduleUID.equals(Constants.MODULE_LAB_TESTS))
            return new MLabTestsFragment();
        if (moduleUID.equals(Constants.MODULE_OTHER_TESTS))
            return new MOtherTestsFragment();
        if (moduleUID.equals(Constants.MODULE_HEALTH_CARD))
            return new MHealthCardFragment();
        if (moduleUID.equals(Constants.MODULE_SETTINGS))
            return new MSettingsFragment();
        if (moduleUID.equals(Constants.MODULE_LAB_TEST_HISTORY))
            return new MLabTestHistoryFragment();

        return null;
    }

    public static Set<ModuleE> getModuleSetForView() {
        return getModuleSetForView(HPRuntimeModel.getInstance().getModules());
    }

    public static Set<ModuleE> getModuleSetForView(List<ModuleE> listModules) {
        //create empty treeSet sorted by default module order
        Set<ModuleE> result = new TreeSet<ModuleE>(moduleOrderComparator);

        for (int i = 0; i < listModules.size(); i++) {
            ModuleE temp = listModules.get(i);
            // Visibility is judged against the runtime model's modules rather than listModules,
            // even when this overload is given an explicit list.
            if (isVisible(temp)) {
                result.add(temp);
            }
        }

        return result;
    }

    public static boolean isAvailable(Long uid) {
        boolean result = false;
        try {
            // Any exception, such as the NullPointerException when the uid is absent from the
            // runtime model, is swallowed and read as not available.
            result = getModuleFromList(uid).isAvailable();
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isVisible(ModuleE temp) {
        boolean result = false;

        // Counts how many of modules 5, 8 and 9 are available; each lookup is dereferenced
        // directly, so all three must be in the runtime model. The count is recomputed for every
        // module checked.
        int isHealthCardAvailable = 0;
        if (getModuleFromList(5L).isAvailable())
            isHealthCardAvailable++;
        if (getModuleFromList(8L).isAvailable())
            isHealthCardAvailable++;
        if (getModuleFromList(9L).isAvailable())
            isHealthCardAvailable++;

        // Calendar modules are never listed. Lab tests and other tests show only while at most one
        // of the three is available, and the health card only when two or more are, so the two
        // sides never show together. Example: with 8 and 9 available the count is 2, so the health
        // card shows and both test modules are hidden. Any other uid is visible.
        if (!temp.getUid().equals(Constants.MODULE_MEDICAMENT_CALENDAR)
                && !temp.getUid().equals(Constants.MODULE_SELFM_CALENDAR)) {
            if (temp.getUid().equals(Constants.MODULE_LAB_TESTS) || temp.getUid().equals(Constants.MODULE_OTHER_TESTS)) {
                if (isHealthCardAvailable <= 1) {
                    result = true;
                }
            } else if (temp.getUid().equals(Constants.MODULE_HEALTH_CARD)) {
                if (isHealthCardAvailable > 1) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    //-----------------------------------------
    //Comparators by uid
    //-----------------------------------------
    public static ModuleComparatorByUID moduleUIDComparator = new ModuleComparatorByUID(true);

    public static class ModuleComparatorByUID implements Comparator<ModuleE> {
        public boolean isASC = true;

        public ModuleComparatorByUID(boolean isASC) {
            this.isASC = isASC;
        }

        @Override
        public int compare(ModuleE lhs, ModuleE rhs) {
            // Never returns 0: equal uids give 1, or -1 when descending, so this comparator orders
            // modules but does not detect duplicates.
            int result = (lhs.getUid() < rhs.getUid()) ? -1 : 1;
            if (!isASC) {
                result *= -1;
            }
            return result;
        }

    }

    //-----------------------------------------
    //Comparators by default order
    //-----------------------------------------
    public static ModuleComparatorByOrder moduleOrderComparator = new ModuleComparatorByOrder(true);

    public static class ModuleComparatorByOrder implements Comparator<ModuleE> {
        /**
         * Public and mutable; the shared moduleOrderComparator instance carries this flag into
         * every later getModuleSetForView call.
         */
        public boolean isASC = true;

        public ModuleComparatorByOrder(boolean isASC) {
            this.isASC = isASC;
        }

        @Override
        public int compare(ModuleE lhs, ModuleE rhs) {
            // Both uids must be in MODULE_DEFAULT_ORDER, otherwise the lookup throws when it
            // unboxes.
            int lhsOrder = ModuleUtils.getModuleDefaultOrder(lhs.getUid());
            int rhsOrder = ModuleUtils.getModuleDefaultOrder(rhs.getUid());
            // A lower resource position sorts first, and the uid decides ties. Example: positions
            // 3 and 1 give 1, so rhs comes first; equal positions with uids 4 and 7 give -1.
            int result = (lhsOrder != rhsOrder) ? ((lhsOrder > rhsOrder) ? 1 : -1) : lhs.getUid().compareTo(rhs.getUid());
            // Descending order negates the ascending result.
            if (!isASC) {
                result *= -1;
            }
            return result;
        }

    }

    //Default images map
    private static Map<Long, Integer> MODULE_DEFAULT_IMAGES = new HashMap<Long, Integer>();

    static {
        // Only the two test modules have a default image; getModuleDefImageID follows the same -1
        // and unboxing rules as the other getters.
        MODULE_DEFAULT_IMAGES.put(Constants.MODULE_OTHER_TESTS, new Integer(R.drawable.ic_modules_other_tests));
        MODULE_DEFAULT_IMAGES.put(Constants.MODULE_LAB_TESTS, new Integer(R.drawable.ic_modules_lab_tests));
    }

    public static int getModuleDefImageID(Long uid) {
        return (uid >= 1) ? MODULE_DEFAULT_IMAGES.get(uid) : -1;
    }


}
