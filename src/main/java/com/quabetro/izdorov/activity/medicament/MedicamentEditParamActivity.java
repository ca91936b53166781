/*
 * Lets the user edit one medicament course: its unit, its take type, the amount for each time of
 * day and its repeat period. The course is a list of entries, one per time of day, taken from the
 * shared HPRuntimeModel singleton, which also holds the period settings that PeriodActivity edits.
 * onCreate loads the list, fills four amount fields from it, builds a list of units sorted by name
 * and adds the title, manufacturer, unit and take-type sections. Unit and take-type picks are
 * written to the database as soon as they are chosen, while amounts and period changes are written
 * on save through checkInputData, changePeriod, updateData and saveData. For a periodic course, a
 * dialog asks whether a change applies to all entries from the current date on or only to the
 * loaded ones, and the index field tells that dialog which change started it.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataParamTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.medicaments.PostCreateUnsyncMedicamentEntryJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentEditParamActivity extends BaseMenuActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult handles the first two, and a
	 * result for R_CODE_COMMENT falls to its default branch.
	 */
	private static final int R_CODE = 1007;
	private static final int R_CODE_CLARIFIC = 1008;
	private static final int R_CODE_COMMENT = 1009;
	private LinearLayout mContent;
	private MetadataTitleSection paramTitleSection;
	private MetadataParamTextSection paramManufactSection;
	private MetadataParamSpinnerTextSection paramUnitSection;
	private MetadataParamSpinnerTextSection takeTypeSection;
	private SectionContainer sc1;
	private LinearLayout periodButton;
	private TextView periodTitle;
	private LinearLayout grayButtonImageClarification;
	private EditText morning;
	private EditText noon;
	private EditText evening;
	private EditText any;
	private LinearLayout clarification;
	private MedicamentEntryE medicamentEntry;
	private MedicamentLocE medicamentLoc;
	private String manufacturer;
	/**
	 * Unit names in the key order of medicamentUnitLocMap, so a position picked in the unit dialog
	 * maps back to its unit through unitTitle.get(position).
	 */
	private ArrayList<String> unitTitle = new ArrayList<String>();
	private MedicamentUnitLocE medicamentUnitLoc;
	/**
	 * Keyed by trimmed unit name, so the units are sorted by natural String order, and a later
	 * unit with the same name replaces an earlier one.
	 */
	private Map<String, MedicamentUnitLocE> medicamentUnitLocMap = new TreeMap<String, MedicamentUnitLocE>();
	/**
	 * Entries of the course, one per time of day, reordered in place by sortCollection; every save
	 * path writes through this list.
	 */
	private List<MedicamentEntryE> medicamentEntryList;
	private List<String> takeTypeList;
	private TakeType takeType;
	/**
	 * Position in unitTitle of the entry's current unit; it stays 0 when the entry has no unit or
	 * its unit is not in the map.
	 */
	private int unitPosition = 0;
	private int takeTypePosition = 0;
	/**
	 * Set to 1 before the periodical dialog opens for a take-type change and to 2 before it opens
	 * on save; createDialog() reads it to choose its work.
	 */
	private int index = 0;
	/**
	 * Set only when PeriodActivity returns RESULT_OK, so that the next save first runs
	 * changePeriod in the background.
	 */
	private boolean isChangePeriod = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_medicament_param_data);
		super.onCreate(savedInstanceState);
		// Setup is skipped when the application reports that it was terminated.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			// The order matters: initMedicamentsParam fills medicamentEntry and medicamentLoc,
			// which initArrays and initsectionGroup1 read, and sortCollection needs the list it
			// loads.
			removeLinks();
			initTakeTypeList();
			initMedicamentsParam();
			sortCollection();
			initTitle(getResources().getString(R.string.activity_title_medicament_edit));
			initArrays();
			initPeriodTitle();
			initClarificationButton();
			initSections();
		}
	}

	/**
	 * The sections are built before the container, because addAllSectionGroup1 adds them to it in
	 * a fixed order.
	 */
	private void initSections() {
		initsectionGroup1();
		mContent = (LinearLayout) findViewById(R.id.content_title);
		sc1 = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
		addAllSectionGroup1(sc1);
		mContent.addView(sc1.getFullLayout(true));
	}

	/**
	 * Reads the course and the selected entry from HPRuntimeModel, refreshes the entry from the
	 * database and takes its localized medicament. If the refresh throws, medicamentLoc stays as
	 * it was and is still stored in the runtime model.
	 */
	private void initMedicamentsParam() {
		medicamentEntryList = HPRuntimeModel.getInstance().getMedicamentEntryList();
		medicamentEntry = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
		try {
			MedicamentEntryEDao.refresh(medicamentEntry);
			medicamentLoc = medicamentEntry.getLocalizedMedicament();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
		ProgramScheduleE schedule = medicamentEntry.getSchedule();
		// Passes the entry's schedule to HPController.initPeriodicalParams before the fields are
		// filled.
		HPController.initPeriodicalParams(schedule);
		initData();
	}

	/**
	 * The take type and its dialog position come from the selected entry alone.
	 */
	private void initData() {
		takeType = medicamentEntry.getTakeType();
		takeTypePosition = TakeType.getIndexByTakeType(takeType);

		for (MedicamentEntryE item : medicamentEntryList) {
			// Entries with a null amount leave their field untouched. M, N and E go to their own
			// fields, and every other day time, U included, fills the "any" field.
			if (item.getAmount() != null)
				switch (item.getDayTime()) {
				case M:
					morning.setEnabled(true);
					morning.setText(HPController.correctNumberValue(item.getAmount().toString()));
					break;
				case N:
					noon.setEnabled(true);
					noon.setText(HPController.correctNumberValue(item.getAmount().toString()));
					break;
				case E:
					evening.setEnabled(true);
					evening.setText(HPController.correctNumberValue(item.getAmount().toString()));
					break;
				default:
					any.setEnabled(true);
					any.setText(HPController.correctNumberValue(item.getAmount().toString()));
					break;
				}
		}
	}

	private void initArrays() {

		// A null or empty manufacturer becomes the not_specified text, which initsectionGroup1
		// checks to leave out the manufacturer section.
		if (medicamentLoc.getManufacturer() != null && !medicamentLoc.getManufacturer().equals(""))
			manufacturer = medicamentLoc.getManufacturer();
		else
			manufacturer = getResources().getString(R.string.not_specified);

		try {
			List<MedicamentUnitLocE> unitLocList = MedicamentUnitLocEDao.getAllData(HPModel.getInstance()
					.getLocaleType());
			if (unitLocList != null) {
				// Units with a null or blank name are skipped; the rest are loaded for the current
				// locale.
				for (MedicamentUnitLocE item : unitLocList) {
					if (item.getName() != null && item.getName().trim().length() > 0)
						medicamentUnitLocMap.put(item.getName().trim(), item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The counter follows the same TreeMap order as unitTitle, so it gives the matching list
		// position. For example, with units "drops", "mg" and "ml" and an entry whose unit is ml,
		// unitPosition becomes 2.
		int i = 0;
		for (MedicamentUnitLocE item : medicamentUnitLocMap.values()) {
			if (medicamentEntry.getMedicamentUnit() != null
					&& item.getUnit().getId().equals(medicamentEntry.getMedicamentUnit().getId())) {
				unitPosition = i;
				medicamentUnitLoc = item;
				break;
			}
			i++;
		}

		unitTitle.addAll(medicamentUnitLocMap.keySet());
	}

	/**
	 * Clears the selected localized medicament and the comment module before this screen loads its
	 * own.
	 */
	private void removeLinks() {
		HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
		HPRuntimeModel.getInstance().setCommentModuleID(null);
	}

	/**
	 * Section ids 1, 2 and 5 are the values that clickCallback dispatches on.
	 */
	private void initsectionGroup1() {
		paramTitleSection = new MetadataTitleSection(getApplicationContext(), medicamentLoc.getName(), getResources()
				.getString(R.string.med_name_hint), null);
		// The manufacturer section is shown only for a real manufacturer, not for the
		// not_specified text.
		if (manufacturer != null && manufacturer.length() > 0
				&& !manufacturer.equals(getResources().getString(R.string.not_specified))) {
			paramManufactSection = new MetadataParamTextSection(1L, getResources().getString(
					R.string.med_manufacturer), manufacturer, getApplicationContext(), null, null, null);
		}
		// The unit section appears only when the entry has a unit. It gets no click callback, and
		// so cannot be changed, when the user has an expert and the entry's reflection type is
		// Expert.
		if (medicamentEntry.getMedicamentUnit() != null) {
			paramUnitSection = new MetadataParamSpinnerTextSection(2L, getResources().getString(R.string.med_unit),
					medicamentUnitLoc != null ? medicamentUnitLoc.getName() : getResources().getString(
							R.string.not_specified), getApplicationContext(),
					HPModel.getInstance().isHaveExpert() && medicamentEntry.getReflectionType() == ReflectionType.Expert ? null
							: clickCallback, null, null);
		}
		takeTypeSection = new MetadataParamSpinnerTextSection(5L, getResources().getString(R.string.med_title_food),
				takeType.getValue(), getApplicationContext(), clickCallback, null, null);
		// The take-type section is added last, so its delimiter is hidden.
		takeTypeSection.setDelimiterVisible(false);
	}

	/**
	 * Copies the period chosen in HPRuntimeModel into the entry's schedule. The end date is always
	 * copied. DAILY sets the period to the daily number, WEEKLY sets the period to 1 and the
	 * weekdays to the weekly number, and any other type sets only the type. An entry without a
	 * schedule is left alone.
	 */
	private void updateSchedule(MedicamentEntryE meEntry) {
		ProgramScheduleE schedule = meEntry.getSchedule();
		if (schedule != null) {
			ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
			schedule.setEndDate(HPRuntimeModel.getInstance().getEndDate());
			if (type != null)
				switch (type) {
				case DAILY:
					schedule.setPeriod(HPRuntimeModel.getInstance().getDailyNumber());
					break;
				case WEEKLY:
					schedule.setPeriod(1L);
					schedule.setWeekdays(HPRuntimeModel.getInstance().getWeeklyNumber());
					break;
				default:
					break;
				}
			// The type is stored even when it is null.
			schedule.setType(type);
			meEntry.setSchedule(schedule);
		}
	}

	/**
	 * Creates new periodic entries from date up to the runtime end date, using the daily or weekly
	 * settings, then writes amounts and take type across them with updateData(true). Any other
	 * period type does nothing, so the activity stays open.
	 */
	private void editPeriod(final Date date) {
		switch (HPRuntimeModel.getInstance().getPeriodType()) {
		case DAILY:
			try {
				MedicamentEntryEDao.addPeriodicDailyMedicamentEntriesForDay(medicamentEntryList,
						date, HPRuntimeModel.getInstance().getEndDate(), HPRuntimeModel.getInstance()
								.getDailyNumber());
				updateData(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Posted even when the DAO call threw. The job uploads the newly created entries, and
			// saveData then closes the screen.
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
					saveData();
				}
			});
			break;
		case WEEKLY:
			try {
				MedicamentEntryEDao.addPeriodicWeeklyMedicamentEntriesForDay(
						medicamentEntryList, date, HPRuntimeModel.getInstance().getEndDate(),
						HPRuntimeModel.getInstance().getWeeklyNumber());
				updateData(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Same closing step as the DAILY branch, after the weekly entries are created.
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
					saveData();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The manufacturer and unit sections are optional, so only those that were built are added.
	 */
	private void addAllSectionGroup1(SectionContainer sc) {
		sc.addSection(paramTitleSection);
		if (paramManufactSection != null)
			sc.addSection(paramManufactSection);
		if (paramUnitSection != null)
			sc.addSection(paramUnitSection);
		sc.addSection(takeTypeSection);
	}

	/**
	 * Opens a single-choice list dialog for units (constant 2) or take type (constant 5). Any
	 * other constant gets an empty list with only the cancel button.
	 */
	private void createDialog(final long constant) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_single_choice);
		final ListView list = (ListView) dialog.findViewById(R.id.list);
		LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);

		cancelButton.setVisibility(View.VISIBLE);
		if (constant == 2) {
			dialog.setTitle(getResources().getString(R.string.med_unit));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, unitTitle);
			list.setAdapter(adapter);
			// The check mark is set only when there are units, because the adapter list is empty
			// otherwise.
			if (unitTitle.size() != 0)
				list.setItemChecked(unitPosition, true);
		} else if (constant == 5) {
			dialog.setTitle(getResources().getString(R.string.med_title_food));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, takeTypeList);
			list.setAdapter(adapter);
			list.setItemChecked(takeTypePosition, true);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// For a course with a schedule type the periodical dialog opens. Separately, when
				// the pick differs from the current unit, every loaded entry gets the new unit and
				// is updated, and one HIGH-priority sync job is queued.
				if (constant == 2) {
					if (medicamentEntry.getSchedule().getType() != null) {
						createDialogPeriodEditUnits(position);
					}
					if (unitPosition != position) {
						for (MedicamentEntryE item : medicamentEntryList) {
							item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());
							try {
								MedicamentEntryEDao.update(item, false);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					}
					unitPosition = position;
					paramUnitSection.updateData(unitTitle.get(unitPosition));
				} else if (constant == 5) {
					// The take type and its section change at once. A periodic course lets the
					// periodical dialog decide the scope, and otherwise all loaded entries are
					// updated and synced.
					takeTypePosition = position;
					takeType = TakeType.getTakeTypeByIndex(takeTypePosition);

					takeTypeSection.updateData(takeType.getValue());
					if (HPRuntimeModel.getInstance().isPeriodic()) {
						index = 1;
						createDialog();
					} else {
						for (MedicamentEntryE item : medicamentEntryList) {
							item.setTakeType(takeType);
							try {
								MedicamentEntryEDao.update(item, false);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					}
				}
				// The dialog closes after any pick, whichever branch ran.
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

	/**
	 * Asks whether a new unit applies to the whole periodic course or only to the loaded entries.
	 * Both actions update unitPosition and the section text after writing.
	 */
	private void createDialogPeriodEditUnits(final int position) {

		Runnable changeAllAction = new Runnable() {
			@Override
			public void run() {
				for (MedicamentEntryE item : medicamentEntryList) {
					item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());
					try {
						// Writes the unit to the periodic entries from the current date on, with
						// update type UNIT.
						MedicamentEntryEDao.updatePeriodicMedicamentEntries(item, HPModel.getInstance()
								.getCurrentDate(), MedicamentEntryUpdateType.UNIT);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				unitPosition = position;
				paramUnitSection.updateData(unitTitle.get(unitPosition));
			}
		};

		Runnable changeCurrentAction = new Runnable() {
			@Override
			public void run() {
				for (MedicamentEntryE item : medicamentEntryList) {
					item.setMedicamentUnit(medicamentUnitLocMap.get(unitTitle.get(position)).getUnit());
					try {
						MedicamentEntryEDao.update(item, false);
						// Queues one sync job per updated entry, not one for the whole list.
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				unitPosition = position;
				paramUnitSection.updateData(unitTitle.get(unitPosition));
			}
		};
		AlertDialog dialog = DialogUtils.PeriodicalDialog(this, changeAllAction, changeCurrentAction, DialogType.CHANGE);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A changed period marks isChangePeriod and refreshes
		// its title, and a clarification result refreshes the comment icon.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R_CODE:
				isChangePeriod = true;
				initPeriodTitle();
				break;
			case R_CODE_CLARIFIC:
				initClarificationButton();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the filled comment icon when the first entry of the runtime list has a non-empty
	 * expert comment and the empty icon otherwise. With a null or empty list the icon is not
	 * changed.
	 */
	private void initClarificationButton() {
		if (HPRuntimeModel.getInstance().getMedicamentEntryList() != null
				&& HPRuntimeModel.getInstance().getMedicamentEntryList().size() > 0) {
			MedicamentEntryE medicamentEntry = HPRuntimeModel.getInstance().getMedicamentEntryList().get(0);
			if (medicamentEntry != null && medicamentEntry.getExpertComment() != null
					&& medicamentEntry.getExpertComment().length() > 0)
				grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_comment_filled));
			else
				grayButtonImageClarification.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selector_comment_empty));
		}
	}

	private void initPeriodTitle() {
		HPController.getPeriodTitle();
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		// A null period type means no repeat and shows the period_dont_repeat text.
		if (type != null)
			periodTitle.setText(type.getValue());
		else
			periodTitle.setText(R.string.period_dont_repeat);
	}

	/**
	 * Going back returns RESULT_OK with the selected entry, without writing the edited fields.
	 */
	@Override
	public void onBackPressed() {
		HPRuntimeModel.getInstance().setSelectMedicamentEntry(medicamentEntry);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The dialog position is converted back with TakeType.getTakeTypeByIndex, so this order and
	 * that mapping are expected to agree.
	 */
	private void initTakeTypeList() {
		takeTypeList = new ArrayList<String>();
		takeTypeList.add(TakeType.B.getValue());
		takeTypeList.add(TakeType.D.getValue());
		takeTypeList.add(TakeType.A.getValue());
		takeTypeList.add(TakeType.N.getValue());
	}

	@Override
	public void initListeners() {
		periodButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent periodIntent = new Intent(getApplicationContext(), PeriodActivity.class);
				startActivityForResult(periodIntent, R_CODE);
			}
		});
		periodButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		clarification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent clarificationIntent = new Intent(getApplicationContext(), ClarificationActivity.class);
				// The comment module is set before ClarificationActivity starts, since it is read
				// from the shared runtime model.
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
				startActivityForResult(clarificationIntent, R_CODE_CLARIFIC);
			}
		});

		clarification.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});

		// The cursor of an amount field appears on touch and hides on the keyboard's Done action.
		// Both listeners return false, so the default touch and editor handling still runs.
		OnTouchListener onTouchListener = new OnTouchListener() {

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

		morning.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					morning.setCursorVisible(false);
				return false;
			}
		});

		noon.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					noon.setCursorVisible(false);
				return false;
			}
		});

		evening.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					evening.setCursorVisible(false);
				return false;
			}
		});

		any.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					any.setCursorVisible(false);
				return false;
			}
		});
	}
	
	@Override
	public void initComponents() {
		periodButton = (LinearLayout) findViewById(R.id.period_button);
		clarification = (LinearLayout) findViewById(R.id.clarification);
		grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);
		periodTitle = (TextView) findViewById(R.id.period_sub_title);
		morning = (EditText) findViewById(R.id.morning);
		noon = (EditText) findViewById(R.id.noon);
		evening = (EditText) findViewById(R.id.evening);
		any = (EditText) findViewById(R.id.any);

		// Every amount field gets InputDataFilter(3, 1), and its cursor stays hidden until the
		// field is touched.
		morning.setFilters(new InputFilter[] { new InputDataFilter(3, 1) });
		noon.setFilters(new InputFilter[] { new InputDataFilter(3, 1) });
		evening.setFilters(new InputFilter[] { new InputDataFilter(3, 1) });
		any.setFilters(new InputFilter[] { new InputDataFilter(3, 1) });

		morning.setCursorVisible(false);
		noon.setCursorVisible(false);
		evening.setCursorVisible(false);
		any.setCursorVisible(false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortCollection() {
		Comparator comparator = new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				if (lhs instanceof MedicamentEntryE && rhs instanceof MedicamentEntryE) {
					if (((MedicamentEntryE) lhs).getDayTime().getNum() < ((MedicamentEntryE) rhs).getDayTime()
							.getNum())
						return -1;
					else if (((MedicamentEntryE) lhs).getDayTime().getNum() > ((MedicamentEntryE) rhs).getDayTime()
							.getNum())
						return 1;
					else
						return 0;
				} else {
					return 0;
				}
			}
		};
		Collections.sort(medicamentEntryList, comparator);
	}

	@Override
	public int getMenuId() {
		// Selects the menu with the save button, whose action is saveOrUpdateButtonAction.
		return Constants.MENU_GREEN_B_SAVE;
	}

	/**
	 * Sets the chosen take type on every entry and parses its amount from the field for its day
	 * time. Day times other than M, N, E and U keep their amount.
	 */
	private void updateData(final boolean isPeriodic) {
		for (MedicamentEntryE item : medicamentEntryList) {
			item.setTakeType(takeType);
			switch (item.getDayTime()) {
			case M:
				// Double.parseDouble throws on empty text; on the save path checkInputData runs
				// first to rule that out.
				item.setAmount(Double.parseDouble(morning.getText().toString()));
				break;
			case N:
				item.setAmount(Double.parseDouble(noon.getText().toString()));
				break;
			case E:
				item.setAmount(Double.parseDouble(evening.getText().toString()));
				break;
			case U:
				item.setAmount(Double.parseDouble(any.getText().toString()));
				break;

			default:
				break;
			}
			try {
				// isPeriodic chooses between updating the periodic entries from the current date
				// on, with update type AMOUNT, and updating only this entry.
				if (isPeriodic)
					MedicamentEntryEDao.updatePeriodicMedicamentEntries(item, HPModel
							.getInstance().getCurrentDate(), MedicamentEntryUpdateType.AMOUNT);
				else
					MedicamentEntryEDao.update(item, false);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false and shows an error dialog at the first entry whose field is empty; returns
	 * true for an empty list.
	 */
	private boolean checkInputData() {
		String value = "";

		for (MedicamentEntryE item : medicamentEntryList) {
			switch (item.getDayTime()) {
			case M:
				value = morning.getText().toString();
				break;
			case N:
				value = noon.getText().toString();
				break;
			case E:
				value = evening.getText().toString();
				break;
			case U:
				value = any.getText().toString();
				break;

			default:
				break;
			}
			if (value.length() == 0) {
				DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_amount);
				return false;
			}
		}
		return true;
	}

	@Override
	public void saveOrUpdateButtonAction() {
		// Nothing is written unless every amount field for the course has text.
		if (checkInputData()) {
			FlurryAgent.logEvent(getString(R.string.flurry_medicament_edit));
			if (HPRuntimeModel.getInstance().isPeriodic()) {

				// On a periodic course a changed period is applied in the background first. When
				// changePeriod returns true, editPeriod has already queued the save and close;
				// otherwise the periodical dialog decides how amounts are saved.
				index = 2;
				if (isChangePeriod) {
					new HPAsyncTask(this, true) {
						@Override
						protected Object doInBackground(Object... params) {

							return changePeriod();
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							if (!Boolean.TRUE.equals(result))
								MedicamentEditParamActivity.this.createDialog();
						}
					}.execute();
				} else {
					createDialog();
				}
			} else {
				// A non-periodic course is saved directly: amounts first, then any period change,
				// then close.
				updateData(false);
				changePeriod();
				saveData();
			}
		}
	}

	/**
	 * Applies the period picked in PeriodActivity and returns true when one of three cases was
	 * handled, or false when nothing changed or a DAO call threw. Sync jobs are posted through the
	 * application handler because this method can run inside HPAsyncTask.doInBackground.
	 */
	private boolean changePeriod() {
		Date date = HPModel.getInstance().getCurrentDate();
		// First case: both old and new types are set and something differs. That is the type, the
		// daily number when it is non-zero, the weekdays when the weekly number is non-zero, or
		// the end date when both are set. For example, an old DAILY period of 2 changed to DAILY 3
		// matches here.
		if (medicamentEntry.getSchedule().getType() != null
				&& HPRuntimeModel.getInstance().getPeriodType() != null
				&& (medicamentEntry.getSchedule().getType() != HPRuntimeModel.getInstance()
						.getPeriodType()
						|| ((HPRuntimeModel.getInstance().getDailyNumber() != 0l)
								&& (medicamentEntry.getSchedule().getPeriod() != null) && medicamentEntry
									.getSchedule().getPeriod() != HPRuntimeModel
								.getInstance().getDailyNumber())
						|| (HPRuntimeModel.getInstance().getWeeklyNumber() != 0l)
						&& medicamentEntry.getSchedule().getWeekdays() != null
						&& medicamentEntry.getSchedule().getWeekdays() != HPRuntimeModel
								.getInstance().getWeeklyNumber()
						|| HPRuntimeModel.getInstance().getEndDate() != null
						&& medicamentEntry.getSchedule().getEndDate() != null
						&& !medicamentEntry.getSchedule().getEndDate().equals(HPRuntimeModel
								.getInstance().getEndDate()))) {

			try {
				// Removes the periodic entries from today on, ends the old schedule yesterday,
				// saves it, copies in the new settings, and then editPeriod creates the new
				// entries.
				for (MedicamentEntryE item : medicamentEntryList) {
					MedicamentEntryEDao.deletePeriodicMedicamentEntries(item, date, false);
					item.getSchedule().setEndDate(DateUtil.addDays(date, -1));
					ProgramScheduleEDao.update(item.getSchedule(), false);
					updateSchedule(item);
				}
				HPApplication.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					}
				});
				editPeriod(date);
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			
			// Second case: a one-off course becomes periodic, so its entries are marked deleted
			// and editPeriod creates the periodic ones from today.
			if (medicamentEntry.getSchedule().getType() == null && HPRuntimeModel.getInstance().getPeriodType() != null) {
				for (MedicamentEntryE item : medicamentEntryList) {
					try {
						MedicamentEntryEDao.markAsDeleted(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				HPApplication.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					}
				});
				editPeriod(date);
				return true;
			} else if (HPRuntimeModel.getInstance().getPeriodType() == null && medicamentEntry.getSchedule().getType() != HPRuntimeModel.getInstance().getPeriodType()) {
				try {
					for (MedicamentEntryE item : medicamentEntryList) {
						MedicamentEntryEDao.deletePeriodicMedicamentEntries(item, date, false);
						item.setDate(date);
						if(!date.equals(item.getSchedule().getBeginDate())) {
							item.getSchedule().setEndDate(DateUtil.addDays(date, -1));
							ProgramScheduleEDao.update(item.getSchedule(), false);
						}
					}
					HPApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.LOW);
						}
					});
					// Adds the one-off entries for the day, then queues a job to upload them.
					MedicamentEntryEDao.addNonPeriodicMedicamentEntryListForDay(medicamentEntryList);
					HPApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							SyncManager.getInstance().addJob(new PostCreateUnsyncMedicamentEntryJob(), Priority.LOW);
						}
					});
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Publishes the course and the selected entry, flags the medicament list and calendar for
	 * refresh, hides the keyboard and closes with RESULT_OK.
	 */
	private void saveData() {
		HPRuntimeModel.getInstance().setMedicamentEntryList(medicamentEntryList);
		HPRuntimeModel.getInstance().setRefreshMedicaments(true);
		HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
		HPRuntimeModel.getInstance().setSelectMedicamentEntry(medicamentEntry);
		HPController.hiddenKeyboard(this);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the periodical choice for the change recorded in index. With index 1 only the take
	 * type is written and the screen stays open. With any other value the amounts are saved
	 * through updateData and the screen closes in onPostExecute.
	 */
	private void createDialog() {
		Runnable changeAllAction = new Runnable() {
			@Override
			public void run() {

				new HPAsyncTask(MedicamentEditParamActivity.this) {
					@Override
					protected Object doInBackground(Object... params) {
						if (index == 1) {
							try {
								for (MedicamentEntryE item : medicamentEntryList) {
									item.setTakeType(takeType);
									// Writes the take type to the periodic entries from the
									// current date on, with update type TIME_OF_DAY.
									MedicamentEntryEDao.updatePeriodicMedicamentEntries(item,
											HPModel.getInstance().getCurrentDate(),
											MedicamentEntryUpdateType.TIME_OF_DAY);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else
							updateData(true);
						return null;
					}

					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						if (index != 1) {
							saveData();
						}
					};
				}.execute();
			}
		};

		Runnable changeCurrentAction = new Runnable() {
			@Override
			public void run() {
				new HPAsyncTask(MedicamentEditParamActivity.this) {

					@Override
					protected Object doInBackground(Object... params) {
						if (index == 1) {

							for (MedicamentEntryE item : medicamentEntryList) {
								try {
									item.setTakeType(takeType);
									MedicamentEntryEDao.update(item, false);
									// A sync job is queued for each loaded entry that is updated.
									SyncManager.getInstance().addJob(
											new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						} else
							updateData(false);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						if (index != 1) {
							saveData();
						}
					}
				}.execute();
			}
		};
		AlertDialog dialog = DialogUtils.PeriodicalDialog(this, changeAllAction, changeCurrentAction, DialogType.CHANGE);
		dialog.show();
	}

	/**
	 * Receives the id of the tapped section as a Long; createDialog(long) fills its list only for
	 * ids 2 and 5.
	 */
	public SCallback clickCallback = new SCallback() {

		@Override
		public void runCategory(Collection<SMParameterE> parameterList) {
		}

		@Override
		public void run(Object someObject) {
			if (1 == (Long) someObject)
				createDialog(1);// Manufacturer
			else if (2 == (Long) someObject)
				createDialog(2);// Medicament units
			else if (5 == (Long) someObject)
				createDialog(5);// Time for taking
		}
	};

	/**
	 * Makes the given entry the selected one, sets the comments module and opens CommentActivity.
	 */
	public SCallback commentCallback = new SCallback() {

		@Override
		public void runCategory(Collection<SMParameterE> parameterList) {
		}

		@Override
		public void run(Object someObject) {
			HPRuntimeModel.getInstance().setSelectMedicamentEntry((MedicamentEntryE) someObject);
			Intent commentIntent = new Intent(getApplicationContext(), CommentActivity.class);
			HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
			startActivityForResult(commentIntent, R_CODE_COMMENT);
		}
	};

	/**
	 * Both of its methods are empty, so running this callback has no effect.
	 */
	public SCallback updateData = new SCallback() {

		@Override
		public void runCategory(Collection<SMParameterE> parameterList) {
		}

		@Override
		public void run(Object someObject) {
		}
	};
}
