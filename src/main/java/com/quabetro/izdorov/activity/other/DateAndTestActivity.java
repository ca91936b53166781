/*
 * Lists the dates that have stored results for lab analyses or for other examinations, filtered by
 * the group or category selected in HPRuntimeModel, and returns the chosen date through that same
 * singleton. refreshData queries the DAO and sorts the dates newest first. It then builds two
 * section containers from an HPAsyncTask, posting the section creation and the view attachment to
 * the application handler. The "all tests" row opens a wheel dialog, and the dialog's callback
 * runs refreshData again. Tapping a date stores it and returns RESULT_OK. Back restores the
 * selection captured at start and returns RESULT_CANCELED.
 */
package com.quabetro.izdorov.activity.other;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.AllTestsSection;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.wheel.WheelData;
import com.quabetro.izdorov.model.other.wheel.WheelDataLabTestUsed;
import com.quabetro.izdorov.model.other.wheel.WheelDataOtherTestUsed;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Класс, определющий логику Activity выбора даты и теста при просмотре
 * результатов исследований:
 * <ul>
 * <li>Лабораторные анализы;</li>
 * <li>Другие исследования;</li>
 * </ul>
 * При выборе даты возвращается результат {@code setResult(Activity.RESULT_OK)}
 */

public class DateAndTestActivity extends BaseMenuActivity {

	// Список секций
	private List<DateSection> dateSections = new ArrayList<>();

	// Id исследования (определяет, для какого исследования производить
	// открытие диалога с выбором)
	private Long moduleId = -1L;

	// Категория
	private OtherExaminationCategoryLocE selectLocCategory, locCategory;

	// Группа анализов
	private LabAnalysisGroupTypeLocE selectLocGroupType, locGroupType;

	/**
	 * Диалог выбора группы анализов / категории исследования
	 */
	private DialogFragment dialogGroupType;

	// Колбек для обновления содержимого
	private SCallback dialogCallback;

	// Контейнеры секций
	private SectionContainer scType1, scType2;

	// Секция "Все исследования"
	private AllTestsSection allTestSection;

	// Данные для диалога выбора типа исследования
	private WheelData wheelDataLA, wheelDataOT;

	// Списки дат
	private List<Date> dates = new ArrayList<Date>();

	// Поле контейнера разделов 1
	private LinearLayout contentType1;

	// Поле контейнера разделов 2
	private LinearLayout contentType2;

	// Поле "Нет дат"
	private LinearLayout noDates;

	// Информационное поле "Нет данных"
	private TextView noData;

	/**
	 * Колбэк для обновления UI
	 */
	private SCallback updateUI = new SCallback() {
		@Override
		public void run(Object value) {
			// Posts to the application handler so the refresh runs on that handler's thread, not
			// on the thread that invoked the sync job's callback.
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					refreshData();
				}
			});
		}

		@Override
		public void runCategory(Collection<SMParameterE> values) {
		}
	};

	// Колбек нажатия на конкретную дату в списке
	public SCallback dateClickAction = new SCallback() {
		@Override
		public void run(Object value) {
			// A null value is ignored. The "all dates" row uses its own callback, so this one
			// handles only real dates.
			if (value != null) {
				if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
					HPRuntimeModel.getInstance().setSelectOtherTestDate((Date) value);
				} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
					// Only lab tests also raise the history refresh flag alongside the selected
					// date.
					HPRuntimeModel.getInstance().setSelectLabAnalysisDate((Date) value);
					HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(true);
				}
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void runCategory(Collection<SMParameterE> values) {
		}
	};

	// Колбек нажатия на "Все исследования"
	public SCallback allTestsClickAction = new SCallback() {
		@Override
		public void run(Object value) {
			// Each click reuses the one dialog instance, loading it with the shared callback and
			// the wheel data for the current module; the tag differs by module.
			if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {

				((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, wheelDataLA);

				dialogGroupType.show(getFragmentManager(), "labTestGroupUsed");
			} else {

				((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, wheelDataOT);

				dialogGroupType.show(getFragmentManager(), "otherTestGroupUsed");
			}
		}

		@Override
		public void runCategory(Collection<SMParameterE> values) {
		}
	};

	// Колбек нажатия на "Все даты"
	public SCallback allDatesClickAction = new SCallback() {
		@Override
		public void run(Object value) {
			// Clears the other-test date, meaning no single date is chosen. This row is built only
			// in the other-tests module.
			HPRuntimeModel.getInstance().setSelectOtherTestDate(null);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void runCategory(Collection<SMParameterE> values) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.screen_ot_date_and_test);

		super.onCreate(savedInstanceState);

		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}

		// Both wheel data sets and the dialog are created once per activity and reused for every
		// dialog opening.
		this.wheelDataOT = new WheelDataOtherTestUsed();
		this.wheelDataLA = new WheelDataLabTestUsed();
		this.dialogGroupType = new MWheelDialogFragment();

		initTitle(R.string.activity_title_select_test_and_date);

		moduleId = HPRuntimeModel.getInstance().getSelectModuleForWheel();

		initData();
		// initData first captures the selection as it was on entry, which onBackPressed later
		// restores. refreshData then reads the current selection.
		refreshData();
	}

	/**
	 * Метод инициализации данных
	 */
	private void initData() {
		// Stores the entry selection separately from locCategory and locGroupType, which
		// refreshData overwrites on every call.
		if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
			selectLocCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
		} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
			selectLocGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
		}
	}

	@Override
	public void initComponents() {
		this.contentType1 = (LinearLayout) findViewById(R.id.content_type1);
		this.contentType2 = (LinearLayout) findViewById(R.id.content_type2);
		this.noDates = (LinearLayout) findViewById(R.id.no_dates);
		this.noData = (TextView) findViewById(R.id.no_data);
	}

	@Override
	public void refreshData() {
		if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
			noData.setText(getResources().getString(R.string.no_other_test));
            locCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
            try {
                if (locCategory == null) {
                    // With no category selected, dates from all categories are listed. On a
                    // database error the dates field keeps the list from the previous call.
                    dates = OtherExaminationEntryEDao.getAllDatesByUser();
                } else {
                    dates = OtherExaminationEntryEDao.getAllDatesByCategoryAndUser(locCategory.getOtherExaminationCategory());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
		} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
			noData.setText(getResources().getString(R.string.no_lab_test));
            locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
            try {
                if (locGroupType == null) {
                    // Same rule as for other tests: no group type selected means dates for every
                    // group type.
                    dates = UserLabAnalysisEDao.getAllDatesByUser();
                } else {
                    dates = UserLabAnalysisEDao.getAllDatesByTypeAndUser(locGroupType.getAnalysisGroupType());
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
		}

		if (dates != null) {
			// The "no dates" field shows only for an empty list. Sorting and section building
			// still run, so the "all tests" row stays available.
			noDates.setVisibility(dates.size() == 0 ? LinearLayout.VISIBLE : LinearLayout.GONE);

			sortCollection(dates);

			new HPAsyncTask(this) {

				@Override
				protected Object doInBackground(Object... params) {

					// Отображаем контейнер с секциями в Screen
					scType1 = new SectionContainer(SContainerView.NONE, SContainerType.Normal,
							DateAndTestActivity.this);

					scType2 = new SectionContainer(SContainerView.NONE, SContainerType.List, DateAndTestActivity.this);

					// addAllSection does not build the sections here; it queues that work on the
					// handler.
					addAllSection(scType1, scType2);

					// This runnable is posted to the same handler after the section-building one,
					// so it runs second. allTestSection and the date sections therefore exist
					// before getFullLayout and setTitle use them.
					HPApplication.getInstance().getHandler().post(new Runnable() {

						@Override
						public void run() {
							contentType1.removeAllViews();
							contentType1.addView(scType1.getFullLayout(true));
							contentType2.removeAllViews();
							contentType2.addView(scType2.getFullLayout(true));

							// The "all tests" row shows the selected category or group name, or
							// the generic "all tests" text when none is selected.
							if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
								if (HPRuntimeModel.getInstance().getSelectOECategoryLoc() != null) {
									allTestSection.setTitle(HPRuntimeModel.getInstance().getSelectOECategoryLoc().getName());
								} else {
									allTestSection.setTitle(HPApplication.getInstance().getResources().getString(R.string.all_tests));
								}
							} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
								if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
									allTestSection.setTitle(HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc().getName());
								} else {
									allTestSection.setTitle(HPApplication.getInstance().getResources().getString(R.string.all_tests));
								}
							}
						}
					});

					return null;
				}
			}.execute();
		}
	}

	/**
	 * Метод добавляет секции в контейнер
	 */
	private void addAllSection(final SectionContainer sc1, final SectionContainer sc2) {
		// The previous section list is cleared inside the posted runnable, so each refresh
		// rebuilds it from the current dates.
		HPApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				// Очищаем список разделов даты
				dateSections.clear();

				// Добавляется раздел "Все исследования"
				allTestSection = new AllTestsSection(DateAndTestActivity.this, allTestsClickAction, null, null);
				sc1.addSection(allTestSection);

				DateSection dateSection = null;

				// Only other tests get a leading "all dates" row built without a date. For lab
				// tests, the "all tests" row hides its delimiter, since no row follows it in its
				// container.
				if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
					dateSection = new DateSection(DateAndTestActivity.this, moduleId, null, allDatesClickAction, null,
							null);
					sc2.addSection(dateSection);
					dateSections.add(dateSection);
				} else {
					allTestSection.setDelimiterVisible(false);
				}

				// Date rows follow in sorted order, so dateSections matches the display order.
				for (Date item : dates) {
					dateSection = new DateSection(DateAndTestActivity.this, moduleId, item, dateClickAction, null,
							null);
					sc2.addSection(dateSection);
					dateSections.add(dateSection);
				}
				// The last row hides its delimiter. For other tests with no dates, that is the
				// "all dates" row.
				if (dateSection != null) {
					dateSection.setDelimiterVisible(false);
				}

				// Если дата по умолчанию отсутствует, берем первый элемент
				if (((moduleId.equals(Constants.MODULE_LAB_TESTS) && HPRuntimeModel.getInstance().getSelectLabAnalysisDate() == null) || (moduleId
						.equals(Constants.MODULE_OTHER_TESTS) && HPRuntimeModel.getInstance().getSelectOtherTestDate() == null))
						&& dateSections != null && dateSections.size() > 0) {

					// The default is the first row of dateSections. For lab tests that is the
					// newest date, e.g. [5 Mar, 1 Feb] gives 5 Mar, which is also marked checked.
					// For other tests, index 0 is the "all dates" row, which is not marked
					// checked.
					DateSection selectDateSection = dateSections.get(0);
					if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
						HPRuntimeModel.getInstance().setSelectOtherTestDate((Date) selectDateSection.getData());
					} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
						selectDateSection.setChecked();
						HPRuntimeModel.getInstance().setSelectLabAnalysisDate((Date) selectDateSection.getData());
					}
				}
			}
		});
	}

	@Override
	public void initListeners() {

		// Колбек, который вызывается при выборе категории/типа исследования
		dialogCallback = new SCallback() {

			@Override
			public void run(Object value) {
				// refreshData re-reads the group or category from HPRuntimeModel, so the list
				// follows whatever that singleton holds when the dialog calls back.
				refreshData();
			}

			@Override
			public void runCategory(Collection<SMParameterE> values) {

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 1100 triggers a refresh; other codes and
		// cancellations are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1100:
				refreshData();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Restores the selection from entry, discarding any group or category picked in the dialog
		// during this visit.
		if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
			HPRuntimeModel.getInstance().setSelectOECategoryLoc(selectLocCategory);
		} else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
			HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(selectLocGroupType);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Метод, сортирующий по убыванию все даты в списке
	 *
	 * @param values
	 *            Список дат
	 */
	public void sortCollection(List<Date> values) {
		Comparator<Object> comparator = new Comparator<Object>() {

			@Override
			public int compare(Object e1, Object e2) {
				if ((e1 instanceof Date) && (e2 instanceof Date)) {
					// The arguments are compared in reverse for descending order: for 1 Jan and 1
					// Feb, 1 Feb sorts first.
					return ((Date) e2).compareTo((Date) e1);
				}
				return -1;
			}
		};
		Collections.sort(dates, comparator);
	}

	@Override
	public void syncAction() {
		super.syncAction();

		// Queues a low-priority sync job for the current module, passing updateUI so the list is
		// rebuilt when the job calls back.
		if (moduleId == Constants.MODULE_LAB_TESTS) {
			SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI), Priority.LOW);
		} else if (moduleId == Constants.MODULE_OTHER_TESTS) {
			SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(updateUI), Priority.LOW);
		}
	}
}
