/*
 * Lets the user add one medication to a schedule: choose or type the medication, pick
 * manufacturer, unit, relation to food and a start date, and enter doses for morning, noon,
 * evening and any time. onCreate resets the shared HPRuntimeModel state, builds the manufacturer
 * and unit maps from the runtime selection and the database, then builds the section rows on the
 * application handler. The section rows route taps through clickCallback to createDialog, whose
 * choices update the fields that saveOrUpdateButtonAction reads. The result goes back through
 * HPRuntimeModel as a list of filled MedicamentEntryE slots, with RESULT_OK.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.other.PeriodActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataEditTextSection;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentShopInfoDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentParamActivity extends BaseMenuActivity {

	/**
	 * Request codes that onActivityResult uses to tell the period screen (R_CODE) from the
	 * clarification screen (R_CODE_CLARIFIC); R_CODE_COMMENT has no case there, so comment results
	 * are ignored.
	 */
	private static final int R_CODE = 1007;
	private static final int R_CODE_CLARIFIC = 1008;
	private static final int R_CODE_COMMENT = 1009;
	private LinearLayout mContent;
	private MetadataParamSpinnerTextSection takeTypeSection, paramManufactSection, paramUnitSection, dateSection;
	private MetadataTitleSection paramTitleSection;
	private MetadataEditTextSection paramNameSection;
	private SectionContainer sc1;
	private LinearLayout periodButton;
	private LinearLayout clarification, grayButtonImageClarification;
	private TextView periodSubTitle;
	private EditText morning, noon, evening, any;
	/**
	 * Keyed by trimmed manufacturer name, or by the not_specified text when there is none; being
	 * TreeMaps, both maps give their keys in sorted order, and createDialog's list positions
	 * follow that order.
	 */
	private Map<String, MedicamentLocE> medicaments = new TreeMap<String, MedicamentLocE>();
	private Map<String, MedicamentUnitLocE> medicamentUnits = new TreeMap<String, MedicamentUnitLocE>();
	private ArrayAdapter<String> adapter;
	/**
	 * A value of -1 means the position is not yet worked out; createDialog resolves it by
	 * searching the sorted keys for the current name. takeTypePosition 3 is the index of
	 * TakeType.N in takeTypeList, matching the default takeType.
	 */
	private int manufactPosition = -1, unitPosition = -1, takeTypePosition = 3;
	private String manufactName = "", unitName = "";
	private List<String> takeTypeList;
	private TakeType takeType = TakeType.N;
	private MedicamentLocE medicamentLoc = null;
	private MedicamentE medicament = null;
	/**
	 * isCreateMode is true when no medication list was preselected, so the user types a new name.
	 */
	private Boolean isNeedToCreateMedicament, isCreateMode = false;
	private String medicamentName = null;
	private Date selectedDate;
	private DatePickerDialog datePicker;
	/**
	 * Taken from the first preselected medication that has one; without it the shop info request
	 * is never made.
	 */
	private Long shopId;
	private MedicamentShopInfoTO shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.screen_medicament_param_data);
		// The layout is set before the superclass runs, so any view lookup done during
		// super.onCreate finds this screen's views.
		super.onCreate(savedInstanceState);

		// After the application reports it was terminated, the rest of setup is skipped and the
		// screen stays empty.
		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}

		// The steps below depend on their order: runtime state is reset first, then the maps
		// filled here supply shopId to the shop request and names to the sections.
		removeLinks();

		initTakeTypeList();

		initMedicamentsParam();

		initTitle(getResources().getString(R.string.activity_title_medicament_add));

		// Sections are built in a posted task; its notifyDateUpdate reads selectedDate, which
		// initDate assigns at the end of onCreate.
		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				initsectionGroup1();
				notifyDateUpdate();
				mContent = (LinearLayout) findViewById(R.id.content_title);
				sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
				addAllSectionGroup1(sc1);
				mContent.addView(sc1.getFullLayout(true));

			}
		});

		// Shop info is only requested for Russian-language users, and in create mode shopId is
		// always null, so no request is made then.
		if (null != shopId && HPModel.getInstance().getLanguage().equalsIgnoreCase("ru")) {
			SyncManager.getInstance().addJob(new SyncMedicamentShopInfoDataJob(shopId, new SCallback() {

				@Override
				public void run(Object object) {
					if (null != object) {
						shopInfo = (MedicamentShopInfoTO) object;
						HPApplication.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {
								// The About button is shown when at least one of the six info
								// fields is non-null; if all are null it keeps whatever visibility
								// the section starts with.
								if (null != shopInfo.getVideo() || null != shopInfo.getAdditional() || null != shopInfo.getContents()
										|| null != shopInfo.getDescription() || null != shopInfo.getHow_use() || null != shopInfo.getReason()) {
									paramTitleSection.setAboutButtonVisible(true);
								}
							}
						});
					}
				}

				@Override
				public void runCategory(Collection<SMParameterE> params) {

				}
			}), Priority.HIGH);
		}

		initDate();

	}

	/**
	 * Keeps any date already chosen, so rebuilding the picker after a period change does not reset
	 * it.
	 */
	private void initDate() {
		if (selectedDate == null) {
			selectedDate = HPModel.getInstance().getCurrentDate();
		}

		datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DateUtil months are 1-based and DatePicker months are 0-based: picking March
				// gives monthOfYear 2, stored as month 3, and the constructor below subtracts 1
				// again.
				selectedDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
				HPModel.getInstance().setCurrentDate(selectedDate);
				notifyDateUpdate();
			}
		}, DateUtil.getYearFromDate(selectedDate), DateUtil.getMonthFromDate(selectedDate) - 1, DateUtil.getDayFromDate(selectedDate));

		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		// With a repeat period set, the date must fall in the 90 days before its end date: an end
		// date of day X allows X minus 90 through X minus 1. Otherwise the range is DateUtil's
		// minimum with no practical upper bound.
		if (type != null) {
			datePicker.getDatePicker().setMinDate(DateUtil.addDays(DateUtil.initDate(HPRuntimeModel.getInstance().getEndDate()), -90).getTime());
			datePicker.getDatePicker().setMaxDate(DateUtil.addDays(DateUtil.initDate(HPRuntimeModel.getInstance().getEndDate()), -1).getTime());
		} else {
			datePicker.getDatePicker().setMinDate(DateUtil.getMinDate().getTime());
			datePicker.getDatePicker().setMaxDate(new Date(Long.MAX_VALUE).getTime());
		}
	}

	private void notifyDateUpdate() {
		dateSection.updateData(DateUtil.getLongDateFormat(selectedDate));
	}

	/**
	 * Builds the manufacturer map and picks the initial medication and unit. Duplicate
	 * manufacturer keys keep the last item, and blank manufacturers share the not_specified key.
	 */
	private void initMedicamentsParam() {
		manufactName = getResources().getString(R.string.not_specified);
		isNeedToCreateMedicament = false;
		UserE user = null;
		try {
			user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (HPRuntimeModel.getInstance().getSelectMedicamentLocList() != null) {
			for (MedicamentLocE item : HPRuntimeModel.getInstance().getSelectMedicamentLocList()) {
				if (item.getManufacturer() != null && item.getManufacturer().trim().length() != 0) {
					medicaments.put(item.getManufacturer().trim(), item);
				} else {
					medicaments.put(manufactName, item);
				}

				if (shopId == null && item.getMedicament() != null && item.getMedicament().getShopId() != null) {
					shopId = item.getMedicament().getShopId();
				}

				// The name comes from the first item with a non-null name.
				if (medicamentName == null) {
					medicamentName = item.getName();
				}
			}
		} else {
			isCreateMode = true;
		}

		// In create mode the map is empty, so this always takes the else branch and prepares a new
		// private medication owned by the current user.
		if (medicaments.containsKey(manufactName)) {
			medicamentLoc = medicaments.get(manufactName);
			medicament = medicamentLoc.getMedicament();
			HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
		} else {
			try {
				medicament = new MedicamentE();
				medicamentLoc = new MedicamentLocE();
				if (user != null) {
					medicament.setOwnerID(user.getUid());
				}
				medicamentLoc.setLocale(HPModel.getInstance().getLocaleType());
				medicament.setCategory(MedicamentCategoryEDao.getPrivateCategory());
				medicaments.put(manufactName, medicamentLoc);
				HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);

				// The new medication is only registered under the not_specified key here;
				// saveOrUpdateButtonAction persists it later.
				isNeedToCreateMedicament = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		String notSpec = HPApplication.getInstance().getResources().getString(R.string.not_specified);
		// Walks entries in sorted key order: each one with a real manufacturer becomes the
		// selection, so the last such entry wins, unless an entry with a non-null manufacturer
		// whose medication is in store is reached, which stops the walk.
		for (MedicamentLocE med : medicaments.values()) {
			if (med.getManufacturer() != null) {
				if (!med.getManufacturer().equals(notSpec)) {
					medicamentLoc = med;
					manufactName = medicamentLoc.getManufacturer();
					HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
				}

				if (med.getMedicament() != null && Boolean.TRUE.equals(med.getMedicament().getIsContainsInStore())) {
					break;
				}
			}

		}

		try {
			// Units are loaded for the current language; blank names are dropped and the first
			// name in sorted order becomes the default.
			List<MedicamentUnitLocE> unitList = MedicamentUnitLocEDao.getAllData(LocaleType.getLocaleType(HPModel.getInstance().getLanguage()));
			if (unitList != null && unitList.size() > 0) {
				for (MedicamentUnitLocE item : unitList) {
					if (item.getName() != null && item.getName().trim().length() > 0) {
						medicamentUnits.put(item.getName().trim(), item);
					}
				}
				ArrayList<String> unitNames = new ArrayList<String>(medicamentUnits.keySet());
				unitPosition = 0;
				unitName = unitNames.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears selection, comment and period state left in the shared runtime model by earlier
	 * screens.
	 */
	private void removeLinks() {
		HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
		HPRuntimeModel.getInstance().setCommentModuleID(null);

		HPRuntimeModel.getInstance().setEndDate(null);
		HPRuntimeModel.getInstance().setPeriodic(false);
		HPRuntimeModel.getInstance().setDailyNumber(0L);
		HPRuntimeModel.getInstance().setWeeklyNumber(0L);
		HPRuntimeModel.getInstance().setPeriodType(null);

		// The four entries are fixed slots by index: 0 morning, 1 noon, 2 evening, 3 any time;
		// saveOrUpdateButtonAction and the clarification result both rely on this order.
		List<MedicamentEntryE> list = new ArrayList<MedicamentEntryE>();
		list.add(new MedicamentEntryE());
		list.add(new MedicamentEntryE());
		list.add(new MedicamentEntryE());
		list.add(new MedicamentEntryE());
		HPRuntimeModel.getInstance().setMedicamentEntryList(list);
	}

	private void initsectionGroup1() {
		// Create mode shows an editable name, seeded from the runtime medication name; otherwise a
		// title with the About action and a manufacturer chooser are shown.
		if (isCreateMode) {
			paramNameSection = new MetadataEditTextSection(this, HPRuntimeModel.getInstance().getMedicamentName());
		} else {
			paramTitleSection = new MetadataTitleSection(getApplicationContext(), medicamentLoc.getName(), null, null, aboutClickAction);
			paramManufactSection = new MetadataParamSpinnerTextSection(1L, getResources().getString(R.string.med_manufacturer), manufactName,
					getApplicationContext(), clickCallback, null, null);
		}
		// The ids 1L, 2L and 5L given to sections are the values clickCallback dispatches on to
		// open the matching chooser.
		dateSection = new MetadataParamSpinnerTextSection(this, getResources().getString(R.string.med_date), "", checkDateCallback);
		dateSection.setDelimiterVisible(false);
		if (medicamentUnits != null) {
			// With one unit or none the unit row gets no click callback, so it cannot open a
			// chooser.
			paramUnitSection = new MetadataParamSpinnerTextSection(2L, getResources().getString(R.string.med_unit), unitName, getApplicationContext(),
					medicamentUnits.size() > 1 ? clickCallback : null, null, null);
		}
		takeTypeSection = new MetadataParamSpinnerTextSection(5L, getResources().getString(R.string.med_title_food), takeType.getValue(),
				getApplicationContext(), clickCallback, null, null);
	}

	/**
	 * Rows appear in this order: title or name, manufacturer, unit, take type, date.
	 */
	private void addAllSectionGroup1(SectionContainer sc) {

		if (paramTitleSection != null) {
			sc.addSection(paramTitleSection);
		} else {
			sc.addSection(paramNameSection);
		}
		if (paramManufactSection != null) {
			sc.addSection(paramManufactSection);
		}
		if (paramUnitSection != null) {
			sc.addSection(paramUnitSection);
		}
		if (takeTypeSection != null) {
			sc.addSection(takeTypeSection);
		}
		if (dateSection != null) {
			sc.addSection(dateSection);
		}
	}

	/**
	 * Opens a single-choice list for section id 1L (manufacturer), 2L (unit) or 5L (take type),
	 * checking the current choice. Other ids give an empty list.
	 */
	private void createDialog(final long constant) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_single_choice);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
		cancelButton.setVisibility(View.VISIBLE);
		if (constant == 1L) {
			dialog.setTitle(getResources().getString(R.string.med_manufacturer));

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>(medicaments.keySet()));
			list.setAdapter(adapter);

			// Example: keys "A", "B" and the not_specified text with manufactName "B" gives
			// position 1.
			if (manufactPosition == -1) {
				int i = 0;
				for (String item : medicaments.keySet()) {
					if (item != null && item.equals(manufactName)) {
						manufactPosition = i;
						break;
					}
					i++;
				}
			}

			if (medicaments.size() != 0) {
				list.setItemChecked(manufactPosition, true);
			}
		} else if (constant == 2L) {
			dialog.setTitle(getResources().getString(R.string.med_unit));
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>(medicamentUnits.keySet()));
			list.setAdapter(adapter);

			if (unitPosition == -1) {
				int i = 0;
				for (String item : medicamentUnits.keySet()) {
					if (item != null && item.equals(unitName)) {
						unitPosition = i;
						break;
					}
					i++;
				}
			}

			if (medicamentUnits.size() != 0) {
				list.setItemChecked(unitPosition, true);
			}

		} else if (constant == 5L) {
			dialog.setTitle(getResources().getString(R.string.med_title_food));
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, takeTypeList);
			list.setAdapter(adapter);
			// Works because takeTypeList is filled in the index order that
			// TakeType.getTakeTypeByIndex is expected to follow.
			list.setItemChecked(takeTypePosition, true);

		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The listener reads the shared adapter field, which holds this dialog's adapter
				// as long as no other chooser was opened meanwhile.
				if (constant == 1L) {
					manufactPosition = position;
					manufactName = adapter.getItem(position);
					medicamentLoc = medicaments.get(manufactName.trim());
					// Also stored in the runtime model, since saveOrUpdateButtonAction reads the
					// selection from there.
					HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
					paramManufactSection.updateData(manufactName);
				} else if (constant == 2L) {
					unitPosition = position;
					unitName = adapter.getItem(unitPosition);
					paramUnitSection.updateData(unitName);
				} else if (constant == 5L) {
					takeTypePosition = position;
					takeType = TakeType.getTakeTypeByIndex(takeTypePosition);
					takeTypeSection.updateData(takeType.getValue());
				}

				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The clarification screen edits entry slot 0; the icon shows whether that slot now has an
		// expert comment.
		case R_CODE_CLARIFIC:
			if (resultCode == Activity.RESULT_OK) {
				if (HPRuntimeModel.getInstance().getMedicamentEntryList() != null && HPRuntimeModel.getInstance().getMedicamentEntryList().size() > 0) {
					MedicamentEntryE medicamentEntry = HPRuntimeModel.getInstance().getMedicamentEntryList().get(0);
					if (medicamentEntry != null && medicamentEntry.getExpertComment() != null && medicamentEntry.getExpertComment().length() > 0) {
						grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_filled));
					} else {
						grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_empty));
					}
				}
			}
			break;

		case R_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// Its return value is unused; only the period type is read back.
				HPController.getPeriodTitle();
				ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
				if (type != null) {
					periodSubTitle.setText(type.getValue());
				} else {
					periodSubTitle.setText(R.string.period_dont_repeat);
				}
				// The picker is rebuilt so its allowed range follows the new period end date.
				initDate();
			}
			break;
		}
	}

	@Override
	public void initListeners() {
		// Both buttons route taps through HPController.onViewClick; the clarification button also
		// marks the comment module as medications before launching.
		periodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent periodIntent = new Intent(getApplicationContext(), PeriodActivity.class);
				startActivityForResult(periodIntent, R_CODE);
			}
		});
		periodButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return HPController.onViewClick(v, motionEvent);
			}
		});

		clarification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent clarificationIntent = new Intent(getApplicationContext(), ClarificationActivity.class);
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
				startActivityForResult(clarificationIntent, R_CODE_CLARIFIC);
			}
		});
		clarification.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return HPController.onViewClick(v, motionEvent);
			}
		});

		// Returning false lets the normal touch handling, such as focus and keyboard, go on after
		// the cursor is shown.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setCursorVisible(true);
				return false;
			}
		};
		morning.setOnTouchListener(onTouchListener);
		noon.setOnTouchListener(onTouchListener);
		evening.setOnTouchListener(onTouchListener);
		any.setOnTouchListener(onTouchListener);

		// On Done each amount field hides its cursor; returning false keeps the default Done
		// handling.
		morning.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					morning.setCursorVisible(false);
				}
				return false;
			}
		});

		noon.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					noon.setCursorVisible(false);
				}
				return false;
			}
		});

		evening.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					evening.setCursorVisible(false);
				}
				return false;
			}
		});

		any.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					any.setCursorVisible(false);
				}
				return false;
			}
		});
	}

	@Override
	public void initComponents() {
		periodButton = (LinearLayout) findViewById(R.id.period_button);
		clarification = (LinearLayout) findViewById(R.id.clarification);
		grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);
		periodSubTitle = (TextView) findViewById(R.id.period_sub_title);
		morning = (EditText) findViewById(R.id.morning);
		noon = (EditText) findViewById(R.id.noon);
		evening = (EditText) findViewById(R.id.evening);
		any = (EditText) findViewById(R.id.any);

		// All four amount fields share the same InputDataFilter settings.
		morning.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });
		noon.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });
		evening.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });
		any.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });

		// Only the morning field shows its cursor at first.
		noon.setCursorVisible(false);
		evening.setCursorVisible(false);
		any.setCursorVisible(false);

		morning.setEnabled(true);
		noon.setEnabled(true);
		evening.setEnabled(true);
		any.setEnabled(true);
	}

	/**
	 * List position equals the index used for TakeType and takeTypePosition: B, D, A, N maps to 0
	 * through 3.
	 */
	private void initTakeTypeList() {
		takeTypeList = new ArrayList<String>();
		takeTypeList.add(TakeType.B.getValue());
		takeTypeList.add(TakeType.D.getValue());
		takeTypeList.add(TakeType.A.getValue());
		takeTypeList.add(TakeType.N.getValue());
	}

	@Override
	public int getMenuId() {
		return Constants.MENU_GREEN_B_ADD;
	}

	/**
	 * Checks the input, creates the medication if needed, fills the entry slots and returns them
	 * through the runtime model. Each failed check shows one error dialog and keeps the screen
	 * open.
	 */
	@Override
	public void saveOrUpdateButtonAction() {

		if (paramNameSection != null) {
			medicamentName = (String) paramNameSection.getData();
		}
		// A name is required only in create mode.
		if (!isCreateMode || (isCreateMode && medicamentName != null && medicamentName.length() > 0)) {
			List<MedicamentEntryE> list = HPRuntimeModel.getInstance().getMedicamentEntryList();
			List<MedicamentEntryE> newList = new ArrayList<MedicamentEntryE>();

			medicamentLoc = HPRuntimeModel.getInstance().getSelectMedicamentLoc();
			String manufacturerName = medicamentLoc.getManufacturer();
			// Reads as (no manufacturer and needs creating) or create mode. One localized record
			// is built for each language in R.array.lang, with the first letter upper-cased as a
			// second value, for example "aspirin" gives "A"; the record in the current locale
			// becomes the selection.
			if (manufacturerName == null && isNeedToCreateMedicament || isCreateMode) {
				try {
					medicament.setLocalizedMedicaments(new ArrayList<MedicamentLocE>());
					for (String item : HPApplication.getInstance().getResources().getStringArray(R.array.lang)) {
						MedicamentLocE tempMedicamentLoc = new MedicamentLocE(null, medicamentName, medicamentName.substring(0, 1).toUpperCase(),
								manufacturerName, true, LocaleType.getLocaleType(item));
						tempMedicamentLoc.setMedicament(medicament);
						medicament.getLocalizedMedicaments().add(tempMedicamentLoc);
						if (HPModel.getInstance().getLocaleType().getLanguage().equalsIgnoreCase(item)) {
							medicamentLoc = tempMedicamentLoc;
						}
					}
					MedicamentEDao.add(medicament);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The entries are filled only when a unit is chosen or no units exist.
			if (medicamentLoc != null && (!unitName.equals("") || medicamentUnits.size() <= 0)) {
				for (MedicamentEntryE item : list) {
					item.setLocalizedMedicament(medicamentLoc);
					if (medicamentUnits.size() != 0) {
						item.setMedicamentUnit(medicamentUnits.get(unitName).getUnit());
					}
					item.setTakeType(takeType);
				}
				// Each non-empty field fills its own slot and day time. Morning "1" and any-time
				// "0.5" give a list of slots 0 and 3, in that order.
				if (morning.getText() != null && morning.getText().length() > 0) {
					list.get(0).setAmount(Double.parseDouble(morning.getText().toString()));
					list.get(0).setDayTime(DayTime.M);
					newList.add(list.get(0));
				}
				if (noon.getText() != null && noon.getText().length() > 0) {
					list.get(1).setAmount(Double.parseDouble(noon.getText().toString()));
					list.get(1).setDayTime(DayTime.N);
					newList.add(list.get(1));
				}
				if (evening.getText() != null && evening.getText().length() > 0) {
					list.get(2).setAmount(Double.parseDouble(evening.getText().toString()));
					list.get(2).setDayTime(DayTime.E);
					newList.add(list.get(2));
				}
				if (any.getText() != null && any.getText().length() > 0) {
					list.get(3).setAmount(Double.parseDouble(any.getText().toString()));
					list.get(3).setDayTime(DayTime.U);
					newList.add(list.get(3));
				}
				// With no amount in any field, an error is shown instead of finishing.
				if (newList.size() > 0) {
					HPRuntimeModel.getInstance().setMedicamentEntryList(newList);
					HPRuntimeModel.getInstance().setSelectText("");

					FlurryAgent.logEvent(getString(R.string.flurry_medicament_add));

					HPController.hiddenKeyboard(this);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_amount);
				}
			} else {
				DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_check_units);
			}
		} else {
			DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_name);
		}

	}

	/**
	 * Returns a cancelled result; runtime state reset in onCreate is not restored.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private SCallback checkDateCallback = new SCallback() {
		@Override
		public void run(Object object) {
			// Resets the picker to selectedDate before showing it, dropping any unconfirmed change
			// from an earlier cancelled pick.
			datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(selectedDate), DateUtil.getMonthFromDate(selectedDate) - 1,
					DateUtil.getDayFromDate(selectedDate));
			datePicker.show();
		}

		@Override
		public void runCategory(Collection<SMParameterE> params) {
		}
	};

	/**
	 * Passes shop info and the current name through the runtime model to
	 * MedicamentShopInfoActivity.
	 */
	private SCallback aboutClickAction = new SCallback() {

		@Override
		public void run(Object object) {
			HPRuntimeModel.getInstance().setMedicamentShopInfo(shopInfo);
			HPRuntimeModel.getInstance().setMedicamentName(medicamentLoc != null ? medicamentLoc.getName() : "");
			Intent shopInfoIntent = new Intent(MedicamentParamActivity.this, MedicamentShopInfoActivity.class);
			startActivity(shopInfoIntent);
		}

		@Override
		public void runCategory(Collection<SMParameterE> params) {
		}
	};

	public SCallback clickCallback = new SCallback() {

		@Override
		public void runCategory(Collection<SMParameterE> params) {
		}

		@Override
		public void run(Object object) {
			// The argument is the section's Long id; ids other than 1, 2 and 5 do nothing.
			if (1L == (Long) object) {
				createDialog(1L);
			} else if (2L == (Long) object) {
				createDialog(2L);
			} else if (5L == (Long) object) {
				createDialog(5L);
			}
		}
	};

	/**
	 * Stores the tapped entry and the medications module id in the runtime model for
	 * CommentActivity to read.
	 */
	public SCallback commentCallback = new SCallback() {

		@Override
		public void runCategory(Collection<SMParameterE> params) {
		}

		@Override
		public void run(Object object) {
			HPRuntimeModel.getInstance().setSelectMedicamentEntry((MedicamentEntryE) object);
			Intent commentIntent = new Intent(getApplicationContext(), CommentActivity.class);
			HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
			startActivityForResult(commentIntent, R_CODE_COMMENT);
		}
	};
}
