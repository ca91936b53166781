/*
 * Shows the health card tab as a scrollable list of two health card sections, lab tests then other
 * tests, each preceded by an empty spacer section. onCreateView sets up the header, binds the
 * scroll view and the main activity's tab fragment, then calls refreshData. refreshData builds a
 * fresh SectionContainer on a background HPAsyncTask and posts to the application handler to swap
 * it into the scroll view. Tapping a section passes the value it reports to the tab fragment,
 * which selects that module.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.Collection;

public class MHealthCardFragment extends MBaseFragment {

    private TabFragment tabFragment;

    private ScrollView mContent;

    private SectionContainer sc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view;
        // On a terminated application nothing is inflated and null is returned.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.fr_m_health_card, container, false);
            initHeader();
            // Must run before refreshData, because the posted UI update reads mContent and the
            // section callbacks use tabFragment.
            findControls(view);
            refreshData();
        }
        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        showDatePanel();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_HEALTH_CARD));
    }

    /***
     * Find controls
     * @param v main view
     */
    private void findControls(View v) {
        mContent = (ScrollView) v.findViewById(R.id.content);
        // Assumes the hosting activity is a MainActivity; any other host fails this cast.
        tabFragment = ((MainActivity) getActivity()).getTabFragment();
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    /***
     * Add a spacer and a health card section for the module
     * @param _module module shown in the section
     */
    private void addSection(ModuleE _module) {
        // A spacer goes before each health card section, so the two modules yield four sections in
        // order: spacer, lab tests, spacer, other tests.
        sc.addSection(new EmptySection(getActivity(), 0));
        sc.addSection(new HealthCardSection(_module.getUid(), getActivity(), new SCallback() {

            @Override
            public void run(Object value) {
                // The reported value is cast to Long, so the section must deliver a Long or a
                // ClassCastException is thrown.
                tabFragment.selectModule((Long) value);
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {
            }
        }, null, null));
    }

    /**
     * Create the container with the lab tests and other tests sections
     */
    private void initSection() {
        // A new container replaces the previous one on every refresh, so sections never accumulate
        // across refreshes.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
        addSection(ModuleUtils.getModuleFromList(Constants.MODULE_LAB_TESTS.longValue()));
        addSection(ModuleUtils.getModuleFromList(Constants.MODULE_OTHER_TESTS.longValue()));
    }

    @Override
    public void refreshData() {
        new HPAsyncTask(getBaseActivity()) {
            @Override
            protected Object doInBackground(Object... params) {
                initSection();
                // Views are touched only inside the posted Runnable because doInBackground runs
                // off the UI thread; the Runnable reads sc when it runs, so it shows the container
                // built last.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first is required because a ScrollView accepts only one direct
                        // child.
                        mContent.removeAllViews();
                        mContent.addView(sc.getFullLayout(true));
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        return false;
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_DEFAULT;
    }
}
