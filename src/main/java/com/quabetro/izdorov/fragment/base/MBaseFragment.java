/*
 * Abstract base for screens placed in a BaseMenuActivity. It creates no view of its own and passes
 * header changes (menu, date panel, right button, month and day buttons) to the hosting activity.
 * It also declares hooks such as refreshData, checkCallback and the no-op action methods, which
 * subclasses override. Every call to the activity first checks that it is non-null and then casts
 * it to BaseMenuActivity, so the host must be that type. The menu is refreshed on attach and again
 * by initHeader.
 */
package com.quabetro.izdorov.fragment.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;

public abstract class MBaseFragment extends Fragment {

	/**
	 * Subclasses may set this to false to hide the date panel; showDatePanel reads it through the
	 * overridable isShowDatePanel().
	 */
	protected boolean isShowDatePanel = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view; subclasses that have a layout override this.
		return null;
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}
	public BaseMenuActivity getBaseMenuActivity() {
		return (BaseMenuActivity) getActivity();
	}
	@Override
	public void onDetach()	{
		super.onDetach();
	}

	public void updateMenu()	{
		int menuId = Constants.MENU_DEFAULT;
		// For example, if getMenuId returns 0 or a negative value, the menu stays
		// Constants.MENU_DEFAULT.
		if(getMenuId() > 0)	{
			menuId = getMenuId();
		}
		// There is no activity before attach or after detach; in that case the update is skipped
		// instead of failing.
		if (getBaseActivity() != null) {
			((BaseMenuActivity)getBaseActivity()).updateMenu(menuId);
		}
	}

	// id of menu for current screen; values <= 0 fall back to menu 100
	public abstract int getMenuId();

	public void menuMedCallback(int cbTag) {
	};
	public abstract void refreshData();
	public abstract boolean checkCallback(CallbackEnum cbTag);
	
	public void isUpdateNeeded(int module)	{}

	/**
	 * No-op defaults for header and menu actions; a screen overrides only the ones it supports.
	 */
	public void syncAction()	{}
	public void addAction()	{}
	public void editAction()	{}
	public void deleteAction()	{}
	public void greenButtonAction()	{}
	public void signOutAction()	{}

	@Override
	public void onAttach(Activity activity)	{
		super.onAttach(activity);
		// This runs after super.onAttach, so getActivity already returns the host and the menu can
		// be applied.
		updateMenu();
	}

	/**
	 * performs any required cleanup to remove any state associated with current screen, e.g. dialogs etc
	 * @return true if cleanup is performed
	 */
	public boolean processBack() {
		return false;
	}

	/**
	 * Called by TabFragment when an already-added screen is shown again; it re-applies the date
	 * panel, right button and menu.
	 */
	public void initHeader()	{
		showDatePanel();
		setVisibleRightButton(true);
		updateMenu();
	}

	public DatePickerDialog getDatePickerDialog() {
		return null;
	}

	public void notifyDateUpdate() {
		// Uses the day-of-week, date, month and year format when the caller gives none.
		notifyDateUpdate(DateType.DayOfWeekDateMonthYear);
	}

	public void notifyDateUpdate(DateType t) {
		if (getBaseActivity() != null) {
			((BaseMenuActivity) getBaseActivity()).datePanelUpdate(t);
		}
	}

	public void showDatePanel() {
			if (getBaseActivity() != null) {
				((BaseMenuActivity) getBaseActivity()).showDatePanel(isShowDatePanel());
		}
	}

	public void setVisibleRightButton(boolean isShow)	{
		if (getBaseActivity() != null) {
			((BaseMenuActivity) getBaseActivity()).setVisibleRightButton(isShow);
	}
	}
	public boolean isShowDatePanel() {
		return isShowDatePanel;
	}

	public void leftButtonDatePanelAction() {
		// Only logs the analytics event; an override that still wants the event must call super.
		FlurryAgent.logEvent(getString(R.string.flurry_calendar_change_left));
	}

	public void rightButtonDatePanelAction() {
		FlurryAgent.logEvent(getString(R.string.flurry_calendar_change_right));
	}

	public void selectMonthButton(){
		if(getBaseActivity()!=null){
			((BaseMenuActivity)getBaseActivity()).selectMonthButton();
	}
	}

	public void selectDayButton(){
		if(getBaseActivity()!=null){
			((BaseMenuActivity)getBaseActivity()).selectDayButton();
			}
		}

}
