/*
 * Lets the user view and edit their comment on a medication entry, a self-measurement comment or a
 * self-measurement value, choosing the branch by the module ID stored in HPRuntimeModel. onCreate
 * reads that module and the selected entities from the shared singleton. initData then fills the
 * title, the user comment and, when there is one, the expert comment. saveOrUpdateButtonAction
 * writes the edited text through the matching DAO and queues a high-priority post job. A failed
 * database write leaves the screen open; a successful one closes it with RESULT_OK.
 */
package com.quabetro.izdorov.activity.other;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;

import java.sql.SQLException;

/**
 * Класс, определющий логику CommentActivity. Activity для заполнения
 * комментария пользователем
 */

public class CommentActivity extends BaseMenuActivity {

	/**
	 * Selected medication entry; in the medication module it is dereferenced without a null check
	 * both when loading and when saving.
	 */
	private MedicamentEntryE medicamentEntry;
	/**
	 * Optional localized medicament; when present, its name is used for the title instead of the
	 * entry's own localized medicament.
	 */
	private MedicamentLocE medicamentLoc;

	/**
	 * In the self-measurement module this value is used only when smComment is null, both when
	 * loading and when saving.
	 */
	private SMValueE smValue;
	private SMCommentE smComment;

	// Id модуля, в котором выполняется вызов Activity
	private long module = -1L;

	// Поле "Комментарий врача-эксперта"
	private LinearLayout expertCommentLayout;

	// Комментарий пользователя
	private EditText clientComm;

	// Комментарий врача-эксперта
	private EditText expertComm;

	// Заголовок
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.screen_comment);

		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent(getString(R.string.flurry_comment_show));

		// After termination, setup stops once the analytics event is logged, so the module and the
		// selected entities are never read.
		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}

		initTitle(R.string.activity_title_comment);

		// The module stays at -1 when no ID is stored. Then no branch in initData or the save
		// action matches, so the screen shows empty fields and saving does nothing.
		if (HPRuntimeModel.getInstance().getCommentModuleID() != null) {
			this.module = HPRuntimeModel.getInstance().getCommentModuleID();
		}

		// initParameters must run first because initData reads the fields it fills.
		initParameters();
		initData();
	}

	/**
	 * Метод инициализации данных
	 */
	private void initData() {
		String expertCommText = null;

		if (Constants.MODULE_MEDICATIONS.equals(this.module)) {
			expertCommText = this.medicamentEntry.getExpertComment();
			// The expert field is made visible only for non-empty text; otherwise it keeps the
			// visibility set in the layout.
			if (expertCommText != null && expertCommText.length() > 0) {
				expertCommentLayout.setVisibility(LinearLayout.VISIBLE);
				expertComm.setText(this.medicamentEntry.getExpertComment());
			}
			clientComm.setText(this.medicamentEntry.getClientComment());
			if (this.medicamentLoc != null) {
				title.setText(this.medicamentLoc.getName());
			} else if (this.medicamentEntry.getLocalizedMedicament() != null) {
				title.setText(this.medicamentEntry.getLocalizedMedicament().getName());
			}
		} else if (Constants.MODULE_SELF_MEASUREMENT.equals(this.module)) {
			if (smComment != null) {
				if (smComment.getExpertComment() != null && smComment.getExpertComment().length() > 0) {
					expertCommentLayout.setVisibility(LinearLayout.VISIBLE);
					expertComm.setText(smComment.getExpertComment());
				}
				clientComm.setText(smComment.getClientComment());
				try {
					// The title uses the category name for the current locale. On a database error
					// or a missing match, the title keeps its previous text.
					SMCategoryLocE locCategory = SMCategoryLocEDao.getCategoryByParentAndLocale(smComment.getCategory(), HPModel.getInstance().getLocaleType());
					if (locCategory != null) {
						this.title.setText(locCategory.getName());
					}
				} catch (SQLException e) {
					e.printStackTrace();

				}
			} else if (smValue != null) {
				// Unlike the comment branch, any non-null expert text shows the expert field here,
				// even an empty string.
				if (smValue.getExpertComment() != null) {
					expertCommentLayout.setVisibility(LinearLayout.VISIBLE);
					expertComm.setText(smValue.getExpertComment());
				}
				// The title comes from the parameter currently selected in HPRuntimeModel, not
				// from smValue itself.
				if (HPRuntimeModel.getInstance().getSelectSMUserParametr() != null) {
					try {
						SMParameterLocE locParametr = SMParameterLocEDao.getParameterByParentAndLocale(
								HPRuntimeModel.getInstance().getSelectSMUserParametr().getParameter(),
								HPModel.getInstance().getLocaleType());
						if (locParametr != null) {
							this.title.setText(locParametr.getName());
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				clientComm.setText(smValue.getClientComment());
			}
		}
	}

	/**
	 * Метод инициализации параметров
	 */
	private void initParameters() {
		this.medicamentEntry = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
		this.medicamentLoc = HPRuntimeModel.getInstance().getSelectMedicamentLoc();
		this.smValue = HPRuntimeModel.getInstance().getSelectSMValue();
		this.smComment = HPRuntimeModel.getInstance().getSelectSMComment();
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initComponents() {
		this.expertCommentLayout = (LinearLayout) findViewById(R.id.expert_comment_lauyout);
		this.clientComm = (EditText) findViewById(R.id.client_comm);
		this.expertComm = (EditText) findViewById(R.id.expert_comm);
		this.title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void onBackPressed() {
		// Clears the open-activity flag and returns RESULT_CANCELED without writing the edited
		// text anywhere.
		HPRuntimeModel.getInstance().setOpenActivity(false);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public int getMenuId() {
		return Constants.MENU_GREEN_B_SAVE;
	}

	/**
	 * Метод, вызываемый при нажатии кнопки "Сохранить изменения" в Activity.
	 * Выполняется сохранение комментария в БД (создание, либо обновление
	 * существующего)
	 */
	@Override
	public void saveOrUpdateButtonAction() {

		FlurryAgent.logEvent(getString(R.string.flurry_comment_add));

		if (Constants.MODULE_MEDICATIONS.equals(this.module)) {
			medicamentEntry.setClientComment(clientComm.getText().toString());
			try {
				// If the update throws, the sync job is not queued and the screen stays open.
				MedicamentEntryEDao.update(medicamentEntry, false);
				SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}
			// Marks the medication list for refresh. Unlike the self-measurement branch, this path
			// neither clears the open-activity flag nor hides the keyboard.
			HPRuntimeModel.getInstance().setRefreshMedicaments(true);
			this.setResult(RESULT_OK);
			this.finish();
		} else if (Constants.MODULE_SELF_MEASUREMENT.equals(this.module)) {
			if (smComment != null) {
				smComment.setClientComment(clientComm.getText().toString());
				try {
					// The existence check uses the model's current date and the comment's
					// category. If a comment is found, the in-memory comment is updated; otherwise
					// it is inserted.
					if (SMCommentEDao.getSMCommentByDateAndCategoryAndUser(HPModel.getInstance().getCurrentDate(), smComment.getCategory().getCategoryId()) != null) {
						SMCommentEDao.update(smComment, false);
					} else {
						SMCommentEDao.add(smComment);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					return;
				}
			} else if (smValue != null) {
				smValue.setClientComment(clientComm.getText().toString());
				// A value with no user parameter borrows the one selected in HPRuntimeModel, when
				// there is one.
				if (smValue.getUserParameter() == null) {
					if (HPRuntimeModel.getInstance().getSelectSMUserParametr() != null) {
						smValue.setUserParameter(HPRuntimeModel.getInstance().getSelectSMUserParametr());
					}
				}
				try {
					// A user parameter is required by now. After the step above it is null only if
					// neither the value nor the runtime selection had one.
					// The comment lands on the stored value of that parameter and day, if there is one.
					SMValueE stored = SMValueEDao.getByParamAndDateAndUser(smValue.getUserParameter().getUserParameterId(), HPModel.getInstance().getCurrentDate());
					if (stored != null) {
						stored.setClientComment(smValue.getClientComment());
						SMValueEDao.update(stored, false);
					} else {
						SMValueEDao.add(smValue);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					return;
				}
			}
			// This job is queued after either self-measurement branch once the local write has
			// succeeded. It pushes unsynced values and comments at high priority.
			SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
			// Clears the open-activity flag and hides the keyboard before closing with RESULT_OK.
			HPRuntimeModel.getInstance().setOpenActivity(false);
			HPController.hiddenKeyboard(this);
			this.setResult(RESULT_OK);
			this.finish();
		}
	}
}
