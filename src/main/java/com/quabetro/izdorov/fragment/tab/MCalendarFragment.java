/*
 * Abstract base for a calendar tab screen. onCreateView inflates the layout, binds the progress
 * bars, content area and title views, and records in HPModel whether the current user has an
 * expert. It then posts work to the application handler that calls the subclass's initSections,
 * places the calendar section in a list SectionContainer inside the content layout, and calls
 * refreshData. Picking a date in the dialog stores it in HPModel, moves the calendar period and
 * refreshes again, so initSections must have set calendar before the dialog or invalidateCalendar
 * is used.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.ext.CalendarProgressEx;
import com.quabetro.izdorov.component.section.CalendarSection;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;

public abstract class MCalendarFragment extends MBaseFragment {

    protected CalendarProgressEx doneProgress;

    protected CalendarProgressEx undoneProgress;

    protected LinearLayout mCalendar;

    protected TextView status;

    protected TextView subTitle;

    protected CalendarSection calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view;
        // When the application has been terminated no layout is built and null is returned, so
        // none of the view fields are bound.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.fr_m_calendar, container, false);
            initComponents(view);
            try {
                // A SQLException or a missing user leaves the expert flag at whatever value
                // HPModel already held.
                final UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                if (user != null) {
                    HPModel.getInstance().setIsHaveExpert(user.getExpertId() != null);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Section setup is deferred to the handler, so it runs after this method has returned
            // the view; until then calendar is unset.
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Subclasses must assign calendar here, since the next lines add it to the
                    // container.
                    initSections();
                    SectionContainer sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
                    sc.addSection(calendar);
                    mCalendar.addView(sc.getFullLayout(true));
                    refreshData();
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent(getString(R.string.flurry_calendar_show));
    }

    /**
     * Must create and assign calendar; it is called from the setup that onCreateView posts to the
     * handler.
     */
    protected abstract void initSections();

    protected abstract void initProgressData();

    protected void initComponents(View view) {
        doneProgress = (CalendarProgressEx) view.findViewById(R.id.done_progress);
        undoneProgress = (CalendarProgressEx) view.findViewById(R.id.undone_progress);
        mCalendar = (LinearLayout) view.findViewById(R.id.content);
        status = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.sub_title);
    }

    protected void setSubTitleText(int id) {
        subTitle.setText(id);
    }

    @Override
    public DatePickerDialog getDatePickerDialog() {
        FlurryAgent.logEvent(getString(R.string.flurry_calendar_select_date));
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based: picking March gives monthOfYear 2, so the
                // model date is built with month 3 while updatePeriod receives the raw 2.
                HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                calendar.updatePeriod(year, monthOfYear, dayOfMonth);
                refreshData();
            }
        }, calendar.getCurrentYear(), calendar.getCurrentMonth(), calendar.getCurrentDay());
    }

    protected void invalidateCalendar() {
        calendar.invalidateCalendar();
    }
}
