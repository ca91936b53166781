/*
 * Maps a menu-type constant to the list of menu entries to show. A static map, filled once when
 * the class loads, holds one MenuItemData per item key, pairing an icon drawable with a string
 * resource. Each private builder assembles a new LinkedList from that map in a fixed order.
 * getMenuData picks the builder with a switch and returns null for any menu type it has no case
 * for.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.other.MenuItemData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MenuUtils {



      public static List<MenuItemData> getMenuData(final int _menu_type) {
            List<MenuItemData> result = null;
            // MENU_MEDICAMENT_TYPE_2 and MENU_CALENDAR_MEDICAMENT fall through to the same
            // builder. Switch cases must be compile-time constants, so these Constants fields must
            // stay constant expressions.
            switch (_menu_type) {
                  case Constants.MENU_SELF_CALENDAR:
                        result = getSelMenuCalendar();
                        break;
                  case Constants.MENU_SELF_DAY_VIEW_TYPE_1:
                        result = getSelfDayViewMenuType1();
                        break;
                  case Constants.MENU_SELF_DAY_VIEW_TYPE_2:
                        result = getSelfDayViewMenuType2();
                        break;
                  case Constants.MENU_SELF_DAY_VIEW_TYPE_3:
                        result = getSelfDayViewMenuType3();
                        break;

                  case Constants.MENU_LAB_TEST_TYPE_1:
                        result = getLabTestMenuType1();
                        break;
                  case Constants.MENU_LAB_TEST_HISTORY:
                        result = getLabTestHistoryMenu();
                        break;
                  case Constants.MENU_MEDICAMENT_TYPE_2:
                  case Constants.MENU_CALENDAR_MEDICAMENT:
                        result = getMedicamentMenuType2();
                        break;
                  case Constants.MENU_MEDICAMENT_TYPE_1:
                        result = getMedicamentMenuType1();
                        break;
                  case Constants.MENU_OTHER_TEST_TYPE_3:
                        result = getOtherTestMenuType3();
                        break;
            }

            return result;
      }

      /**
       * Keys are the long MENU_ITEM constants. Because get accepts any Object, a lookup with a
       * boxed Integer silently returns null, as does a key never put here. Each builder adds
       * whatever get returns, so a missing key leaves a null entry in the menu list. The same
       * MenuItemData instances are shared by every list built.
       */
      private static Map<Long, MenuItemData> MENU_RESOURCES = new HashMap<>();

      static {
            MENU_RESOURCES.put(Constants.MENU_ITEM_MEDICAMENT_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_medicament_delete));
            MENU_RESOURCES.put(Constants.MENU_ITEM_LAB_TEST_HISTORY, new MenuItemData(R.drawable.ic_history, R.string.menu_lab_test_history));
            MENU_RESOURCES.put(Constants.MENU_ITEM_LAB_TEST_DATE, new MenuItemData(R.drawable.ic_select_date_and_test, R.string.menu_select_date_and_test));
            MENU_RESOURCES.put(Constants.MENU_ITEM_LAB_TEST_HISTORY_TYPE, new MenuItemData(R.drawable.ic_select_lab_test, R.string.menu_select_test_type));
            // This entry shares its icon and text with MENU_ITEM_LAB_TEST_DATE but is stored under
            // a separate key.
            MENU_RESOURCES.put(Constants.MENU_ITEM_OTHER_TEST_DATE, new MenuItemData(R.drawable.ic_select_date_and_test, R.string.menu_select_date_and_test));
            MENU_RESOURCES.put(Constants.MENU_ITEM_SELF_CHANGE, new MenuItemData(R.drawable.ic_oreder, R.string.menu_change));
            MENU_RESOURCES.put(Constants.MENU_ITEM_DELETE, new MenuItemData(R.drawable.ic_delete, R.string.menu_delete));

            MENU_RESOURCES.put(Constants.MENU_ITEM_SYNC, new MenuItemData(R.drawable.ic_sync_update, R.string.menu_sync));

      }

      private static List<MenuItemData> getSelMenuCalendar() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      private static List<MenuItemData> getSelfDayViewMenuType1() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SELF_CHANGE));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_DELETE));
            return result;
      }

      private static List<MenuItemData> getSelfDayViewMenuType2() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      /**
       * Same as type 1 without the sync entry.
       */
      private static List<MenuItemData> getSelfDayViewMenuType3() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SELF_CHANGE));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_DELETE));
            return result;
      }


      private static List<MenuItemData> getMedicamentMenuType1() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_MEDICAMENT_DELETE));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      /**
       * Only the sync entry; getMenuData also uses this builder for MENU_CALENDAR_MEDICAMENT.
       */
      private static List<MenuItemData> getMedicamentMenuType2() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      private static List<MenuItemData> getOtherTestMenuType3() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_OTHER_TEST_DATE));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      private static List<MenuItemData> getLabTestMenuType1() {
            final List<MenuItemData> result = new LinkedList<>();
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_LAB_TEST_DATE));
            // The history entry is added only when the isLabTestHistoryTab boolean resource is
            // false. With it true, this menu has two entries: date selection, then sync.
            if (!HPApplication.getInstance().getResources().getBoolean(R.bool.isLabTestHistoryTab)) {
                  result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_LAB_TEST_HISTORY));
            }
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }

      private static List<MenuItemData> getLabTestHistoryMenu() {
            final List<MenuItemData> result = new LinkedList<>();
            // Test-type selection comes first, then sync.
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_LAB_TEST_HISTORY_TYPE));
            result.add(MENU_RESOURCES.get(Constants.MENU_ITEM_SYNC));
            return result;
      }
}
