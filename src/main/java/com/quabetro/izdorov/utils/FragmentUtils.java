/*
 * Swaps and stacks support-library fragments in the R.id.content container.
 * showFragmentByModuleType resolves a ModuleType, reuses a fragment already registered under its
 * tag or creates one through getFragmentByModuleType, and replaces the container's contents
 * without a back-stack entry. addFragment instead layers a new fragment over a hidden one and
 * records a back-stack entry. showPreviousFragment pops that entry to return to the hidden
 * fragment.
 */
package com.quabetro.izdorov.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.other.MDevicesFoundFragment;
import com.quabetro.izdorov.fragment.other.MDevicesSettingsFragment;
import com.quabetro.izdorov.model.enums.ModuleType;

public class FragmentUtils {

      public static void showFragmentByModuleType(final FragmentManager fragmentManager, final ModuleType moduleType) {
            FragmentUtils.showFragmentByModuleType(fragmentManager, moduleType, null);
      }

      public static void showFragmentByModuleType(final FragmentManager fragmentManager, final ModuleType moduleType, final Bundle bundle) {
            if (moduleType != null) {
                  // A fragment found by tag is reused as is, so the bundle only affects newly
                  // created fragments.
                  Fragment fragment = fragmentManager.findFragmentByTag(moduleType.getTag());
                  if (fragment == null) {
                        fragment = getFragmentByModuleType(moduleType, bundle);
                  }
                  // Committed without addToBackStack, so Back does not return to the previous
                  // content.
                  fragmentManager.beginTransaction().replace(R.id.content, fragment, moduleType.getTag()).commit();
            }
      }

      public static void showFragmentByModuleType(final FragmentManager fragmentManager, final String moduleType) {
            FragmentUtils.showFragmentByModuleType(fragmentManager, ModuleType.getModuleTypeByTag(moduleType));
      }

      /**
       * Only DEVICES_SETTINGS and DEVICES_FOUND_DEVICES produce a fragment; other types return
       * null. The found-devices fragment takes the TANOMETER_SEARCH flag when the bundle has that
       * key.
       */
      public static Fragment getFragmentByModuleType(final ModuleType moduleType, final Bundle bundle) {
            Fragment result = null;
            switch (moduleType) {
                  case DEVICES_SETTINGS:
                        result = new MDevicesSettingsFragment();
                        break;
                  case DEVICES_FOUND_DEVICES:
                        result = bundle != null && bundle.containsKey(Constants.TANOMETER_SEARCH) ? MDevicesFoundFragment.getInstance(bundle.getBoolean(Constants.TANOMETER_SEARCH)) : new MDevicesFoundFragment();
                        break;
            }
            return result;
      }

      public static void addFragment(final FragmentManager fragmentManager, final Fragment from, final Fragment to) {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content, to, to.getClass().getName());
            fragmentTransaction.hide(from);
            // The back-stack entry and the tag both use the class name. Popping this entry removes
            // 'to' and shows 'from' again.
            fragmentTransaction.addToBackStack(to.getClass().getName());
            fragmentTransaction.commit();
      }

      public static void showFragment(final FragmentManager fragmentManager, final Fragment to) {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content, to, to.getClass().getName());
            fragmentTransaction.commit();
      }

      public static void showPreviousFragment(final FragmentManager fragmentManager) {
            Log.i("BackStackEntryCount", "" + fragmentManager.getBackStackEntryCount());
            // popBackStack is asynchronous, so the previous fragment appears only after the
            // pending transaction runs.
            fragmentManager.popBackStack();
      }
}
