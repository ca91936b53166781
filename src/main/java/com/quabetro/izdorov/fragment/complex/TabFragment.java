/*
 * Builds a tab bar of TabSection views, one per slot up to the user's maximum tab count, and
 * assigns a module uid to each slot. Assignment first honours each module's stored tab index. It
 * then fills the remaining slots with available, unindexed modules in sorted order and saves the
 * new indices through ModuleEDao. Picking a tab goes through tabCallback into selectModule.
 * selectModule records the previous module on tabStackList, shows that module's fragment with a
 * hide/show-or-add transaction, and highlights the matching tab. assignModuleForTab reassigns a
 * slot and swaps with any slot that already holds the module. onCreateView must run first, because
 * it creates the views array used by every other method.
 */
package com.quabetro.izdorov.fragment.complex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TabFragment extends Fragment {

    private String lastFragmentTag = null;
    private TabSection[] views;
    private MBaseFragment currentFragment;
    /**
     * Calls selectModule once for each slot whose data equals the given module id.
     */
    public SCallback tabCallback = new SCallback() {

        @Override
        public void run(Object data) {
            for (int i = 0; i < MAX_TABS; i++) {
                TabSection ts = views[i];
                if (ts.getData().equals(data)) {
                    selectModule((Long) data);
                }
            }
        }

        @Override
        public void runCategory(Collection<SMParameterE> colection) {

        }
    };
    /**
     * This field is static, so it is shared by all instances. onCreateView overwrites it with the
     * user's stored count.
     */
    private static Long MAX_TABS = Constants.MAX_TAB_COUNT;
    /**
     * A value of -1 means no module has been selected yet.
     */
    private Long curentModuleId = -1L;
    /**
     * History of previously shown modules, pushed by selectModule; getTabStackList exposes the
     * same list.
     */
    private List<Long> tabStackList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.section_tabs_bar, container, false);

        try {
            // If the query fails, MAX_TABS keeps its previous value: the constant default, or a
            // count set by an earlier instance.
            MAX_TABS = UserEDao.getMaxTabCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The array length is fixed here. Every later loop runs to MAX_TABS and assumes the two
        // still match.
        views = new TabSection[MAX_TABS.intValue()];

        initFragments();
        initTabs(rootView);

        //select first tab
        selectTabById(0);
        // Clears badges 1 and 2, which setBadgeText places on the last tab.
        setBadgeText(1, "");
        setBadgeText(2, "");
        return rootView;
    }

    public void initTabs(ViewGroup view) {

        for (int i = 0; i < MAX_TABS; i++) {
            views[i] = new TabSection(this, getActivity(), tabCallback, null, null);
        }

        // The TreeSet orders modules with the given comparator, and modules that compare as equal
        // collapse into one entry.
        Set<ModuleE> moduleSet = new TreeSet(new ModuleUtils.ModuleComparatorByOrder(true));
        moduleSet.addAll(HPRuntimeModel.getInstance().getModules());

        //modules with a stored tab index take their tab first
        for(Iterator<ModuleE> it = moduleSet.iterator(); it.hasNext();) {
            ModuleE _module = it.next();
            // Stored indices outside 0 to MAX_TABS-1 are ignored. For example, with 5 tabs a
            // stored index of 7 leaves that module without a tab, and because 7 is not -1 the fill
            // pass below does not place it either.
            if(_module.getTabIndex() >= 0 && _module.getTabIndex() < MAX_TABS) {
                views[_module.getTabIndex()].setData(_module.getUid());
            }
        }

        boolean isDayViewAndCalendarAsOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab);
        boolean isLabTestAndOtherTestAsOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isLabTestAndOtherTestAsOneTab);

        // _lastPos is the set position of the last module placed. Each empty slot takes the first
        // eligible module after it, so modules fill the empty slots in set order without repeats.
        int _lastPos = -1;
        int i = 0;
        for(i = 0; i < MAX_TABS; i++) {
            // Slots still holding -1 received no stored module and are filled here.
            if(views[i].getData() == -1) {
                int _pos = 0;
                for(Iterator<ModuleE> it = moduleSet.iterator(); it.hasNext();) {
                    ModuleE _module = it.next();
                    if(_module.getTabIndex() == -1 && _pos > _lastPos && _module.isAvailable()) {
                        // Lab tests and other tests get no tab of their own while the health card
                        // is available and the flag merges them; selectModule highlights the
                        // health card tab for them instead.
                        if((_module.getUid().equals(Constants.MODULE_LAB_TESTS) || _module.getUid().equals(Constants.MODULE_OTHER_TESTS))
                        && ModuleUtils.isAvailable(Constants.MODULE_HEALTH_CARD) && isLabTestAndOtherTestAsOneTab) {
                            _pos++;
                            continue;
                        }
                        // With the day-view/calendar flag set, medications get no tab;
                        // selectModule highlights the medicament calendar tab for them.
                        if((_module.getUid().equals(Constants.MODULE_MEDICATIONS)) && isDayViewAndCalendarAsOneTab) {
                            _pos++;
                            continue;
                        }
                        if((_module.getUid().equals(Constants.MODULE_SELF_MEASUREMENT)) && isDayViewAndCalendarAsOneTab) {
                            _pos++;
                            continue;
                        }
                        views[i].setData(_module.getUid());
                        _lastPos = _pos;
                        break;
                    }
                    _pos++;
                }
            }
        }
        // Saves the slot index for each module placed by the fill pass. A failed update is printed
        // and the loop continues.
        for(i = 0; i < MAX_TABS; i++) {
            if(views[i].getData() > 0) {
                ModuleE _module = ModuleUtils.getModuleFromList(views[i].getData());
                if(_module != null && _module.getTabIndex() == -1) {
                    _module.setTabIndex(i);
                    try {
                        ModuleEDao.update(_module);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (i = 0; i < MAX_TABS; i++) {
            view.addView(views[i], i);
        }
    }

    private void initFragments() {
    }

    public void selectTab(TabSection _tab) {
        TabSection ts;
        for (int i = 0; i < views.length; i++) {
            ts = views[i];
            if (ts != null)
                ts.select(ts == _tab);
        }
    }

    public void selectTabById(int _tabId) {
        TabSection _tab = (TabSection) views[_tabId];
        if (_tab != null) {
            tabCallback.run(_tab.getData());
        }
    }

    public void selectModule(Long moduleId) {

        // Push rule, traced: the first pick from -1 pushes nothing; going from A to B pushes A,
        // giving [A]; going from B to C pushes B, giving [A,B]. When moduleId equals the top of
        // the stack, the current module is not pushed.
        if(!moduleId.equals(curentModuleId)) {
            if(tabStackList.size() > 0 && !tabStackList.get(tabStackList.size() - 1).equals(moduleId)) {
                tabStackList.add(curentModuleId);
            } else if(curentModuleId != -1 && tabStackList.size() == 0) {
                tabStackList.add(curentModuleId);
            }
        }

        curentModuleId = moduleId;

        MBaseFragment _fragment = null;

        // The module's position in the module list is also used as the index into HPRuntimeModel's
        // module fragment list.
        int _modulePos = ModuleUtils.getModulePosFromList(moduleId);

        if(_modulePos != -1) {
            _fragment = (MBaseFragment) HPRuntimeModel.getInstance().getModuleFragments().get(_modulePos);
            // Re-picking the module whose fragment is already current changes no fragment and no
            // tab highlight.
            if (_fragment != null && _fragment != currentFragment) {
                currentFragment = _fragment;
                System.out.println("New Module = " + moduleId + "; new fr=" + _fragment.getClass().getSimpleName());
                // The module id is used as the fragment tag, so the next showMenuFragment can find
                // and hide this fragment.
                showMenuFragment(_fragment, String.valueOf(moduleId), true);
                boolean isOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab);
                boolean isLabTestAndOtherTestAsOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isLabTestAndOtherTestAsOneTab);

                // In the merged cases, every pass highlights the combined tab (calendar or health
                // card) rather than the module's own tab. In all other cases, only the slot
                // holding moduleId is highlighted.
                for(TabSection ts : views) {
                    if(moduleId.equals(Constants.MODULE_MEDICATIONS) && isOneTab) {
                        selectTab(getTabByModuleId(Constants.MODULE_MEDICAMENT_CALENDAR));
                    } else if(moduleId.equals(Constants.MODULE_SELF_MEASUREMENT) && isOneTab) {
                        selectTab(getTabByModuleId(Constants.MODULE_SELFM_CALENDAR));
                    } else if((moduleId.equals(Constants.MODULE_LAB_TESTS) || moduleId.equals(Constants.MODULE_OTHER_TESTS)) && isLabTestAndOtherTestAsOneTab) {
                        selectTab(getTabByModuleId(Constants.MODULE_HEALTH_CARD));
                    } else {
                        ts.select(ts.getData().equals(moduleId));
                    }
                }
            }
        }
    }

    /**
     * Returns views.length when no slot holds the module; getTabByModuleId turns that result into
     * null, and selectTab(null) then clears all highlights.
     */
    private int getTabIndexByModuleId(long moduleId) {
        int index = 0;
        for(TabSection section : views) {
            if(section.getData().equals(moduleId)) {
                break;
            }
            index++;
        }
        return index;
    }

    private TabSection getTabByModuleId(long moduleId) {
        int index = getTabIndexByModuleId(moduleId);
        return index < views.length ? views[index] : null;
    }

    private String getLastMenuPushed() {
        return lastFragmentTag;
    }

    private void setLastMenuPushed(String tag) {
        this.lastFragmentTag = tag;
    }

    /**
     * The tag is recorded after the transaction is built, so the next call hides this fragment.
     */
    public void showMenuFragment(MBaseFragment fragment, String tag, boolean addToBackStack) {
        showFragment(R.id.fragment_container, fragment,tag, getLastMenuPushed(), addToBackStack);
        setLastMenuPushed(tag);
    }

    protected void showFragment(int frameId, MBaseFragment f, String tag, String lasttag, boolean addToBackStack) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (lasttag != null) {//hide old fragment
            Fragment last = fm.findFragmentByTag(lasttag);
            if (last != null) {
                ft.hide(last);
            }
        }
        // A fragment that is already added does not attach again, so initHeader is called to
        // restore the header that onAttach would otherwise have set.
        if (f.isAdded()) {
            ft.show(f);
            f.initHeader();
        } else {
            ft.add(frameId, f, tag).setBreadCrumbShortTitle(tag);
        }

        if(addToBackStack) {
            // The back stack entry is named by the tag, which is the module id when called from
            // selectModule.
            ft.addToBackStack(tag);
        }

        // commit schedules the transaction instead of running it immediately.
        ft.commit();
    }

    /**
     * Pops each entry counted at the start, one at a time, and applies each pop immediately.
     */
    public void clearBackStack() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        for(int i = 0; i < count; i++) {
            fm.popBackStackImmediate();
        }
    }

    public TabSection[] getViews() {
        return views;
    }

    public void setViews(TabSection[] views) {
        this.views = views;
    }

    /**
     * Puts module data on tabSection. If another slot already holds that module, the two slots
     * swap. For example, with tabs [A,B,C], assigning C to slot 0 gives A index 2 and C index 0,
     * leaving [C,B,A].
     */
    public void assignModuleForTab(Long data, TabSection tabSection) {

        try {
            ModuleE _moduleNew = null;
            ModuleE _moduleOld = null;
            ModuleE _moduleRepeated = null;
            int currentTabPos = -1;
            int repeatedTabPos = -1;
            _moduleNew = ModuleUtils.getModuleFromList(data);

            for(int i = 0; i < MAX_TABS; i++) {
                if(views[i].getData() != null && views[i].getData().equals(data)) {
                    _moduleRepeated = ModuleUtils.getModuleFromList(views[i].getData());
                    repeatedTabPos = i;
                }
                if(views[i] == tabSection) {
                    currentTabPos = i;
                }
            }

            //if no such module in tabs then just assign
            if(_moduleRepeated == null) {
                // The module being replaced loses its tab, which is marked by index -1, before the
                // new module takes the slot.
                _moduleOld = ModuleUtils.getModuleFromList(views[currentTabPos].getData());
                if (_moduleOld != null) {
                    _moduleOld.setTabIndex(-1);
                    ModuleEDao.update(_moduleOld);
                }
                _moduleNew.setTabIndex(currentTabPos);
                ModuleEDao.update(_moduleNew);
                views[currentTabPos].setData(data);
            }
            //else we swap them
            else {
                _moduleOld = ModuleUtils.getModuleFromList(views[currentTabPos].getData());
                _moduleRepeated.setTabIndex(currentTabPos);
                if (_moduleOld != null) {
                    _moduleOld.setTabIndex(repeatedTabPos);
                }
                ModuleEDao.update(_moduleRepeated);
                if (_moduleOld != null) {
                    ModuleEDao.update(_moduleOld);
                }
                // If the current slot's module is not found, the repeated slot receives the
                // current slot's raw data instead.
                views[repeatedTabPos].setData(_moduleOld != null ? _moduleOld.getUid() : views[currentTabPos].getData());
                views[currentTabPos].setData(_moduleRepeated.getUid());
            }

            // The current screen reloads after the change unless the application has been marked
            // terminated.
            if(getCurrentFragment() != null && !HPApplication.getInstance().isHasBeenTerminated()) {

                getCurrentFragment().refreshData();

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public MBaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setBadgeText(int pos, String text) {
        //badge is shown only on the last tab
        if(views != null && views[MAX_TABS.intValue() - 1] != null) {
            views[MAX_TABS.intValue() - 1].setBadgeText(pos, text);
        }

    }

    public List<Long> getTabStackList() {
        return tabStackList;
    }

    public Long getCurrentModuleId() {
        return curentModuleId;
    }
}
