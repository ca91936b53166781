/*
 * Lets the user edit the expert comment on the medicament entries held in HPRuntimeModel and saves
 * it to the database. The save button, the keyboard Done action and the menu save action all run
 * saveCallback. It copies the text into every entry, then for scheduled entries asks in a dialog
 * whether to update all periodic entries or only the current ones, and otherwise updates the
 * current ones directly. Each update clears saveFailed and sets it on an SQLException. A failed
 * write keeps the screen open, a completed save finishes it with RESULT_OK, and back finishes it
 * with RESULT_CANCELED.
 */
package com.quabetro.izdorov.activity.other;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class ClarificationActivity extends BaseMenuActivity {

    private EditText clarification;
    private LinearLayout save;
    private TextView title;
    /**
     * Taken from the model when the activity instance is created and not re-read; null or empty
     * means a save writes nothing.
     */
    private List<MedicamentEntryE> list = HPRuntimeModel.getInstance().getMedicamentEntryList();
    /**
     * Stays -1 when the model holds no comment module id; a save acts only when this equals
     * Constants.MODULE_MEDICATIONS and otherwise leaves the screen open.
     */
    private long module = -1;
    /**
     * Set when the last database update threw. The screen then stays open.
     */
    private boolean saveFailed = false;

    private SCallback saveCallback = new SCallback() {
        @Override
        public void run(Object o) {
            if(module == Constants.MODULE_MEDICATIONS && list != null) {
                for(MedicamentEntryE entry : list) {
                    // The text goes into every entry in memory before any write, so after a failed
                    // write the entries still carry the new comment.
                    entry.setExpertComment(clarification.getText().toString());
                }
                // An empty list skips all writes, and the screen still finishes with RESULT_OK.
                if(list.size() > 0) {
                    // periodic entries: the dialog decides what to update and finishes the screen
                    if(list.get(0).getSchedule() != null && list.get(0).getSchedule().getType() != null) {
                        createDialog();
                        return;
                    }
                    // Entries without a schedule type are written directly; a failed write keeps
                    // the screen open without setting a result.
                    updateCurrentMedicamentEntry();
                    if(saveFailed)
                        return;
                }
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void runCategory(Collection<SMParameterE> smParameterES) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_clarification);
        super.onCreate(savedInstanceState);
        // After termination the title, data and listeners are skipped and module stays -1, so a
        // later save call does nothing.
        if(!HPApplication.getInstance().isHasBeenTerminated()){
            initTitle(R.string.activity_title_comment);
            if(HPRuntimeModel.getInstance().getCommentModuleID() != null)
                module = HPRuntimeModel.getInstance().getCommentModuleID();
            initData();
            initListeners();
        }
    }

    //метод на вызов диалогового окна с выбором к чему сохранить комментарий
    private void createDialog(){
        Runnable changeAllAction = new Runnable() {
            @Override
            public void run() {
                // Only the medications module writes anything, but the dialog finishes with
                // RESULT_OK unless a write failed.
                if(module == Constants.MODULE_MEDICATIONS) {
                    //обновление всех записей
                    updateAllMedicamentEntry(null);
                    if(saveFailed)
                        return;
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        Runnable changeCurrentAction = new Runnable() {
            @Override
            public void run() {
                if(module == Constants.MODULE_MEDICATIONS) {
                    //обновление текущей записи
                    updateCurrentMedicamentEntry();
                    if(saveFailed)
                        return;
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        // The save callback returns right after showing this dialog, so whether the screen
        // finishes depends on the runnable the dialog runs.
        AlertDialog dialogChange = DialogUtils.PeriodicalDialog(this, changeAllAction, changeCurrentAction, DialogType.CHANGE);
        dialogChange.show();
    }

    /**
     * One DAO call per entry, with the model's current date and the CLARIFICATON update type. An
     * SQLException stops the loop and sets saveFailed, so later entries are skipped.
     */
    private void updateAllMedicamentEntry(MedicamentEntryE medicamentEntry){
        saveFailed = false;
        try {
            for(MedicamentEntryE entry : list){
                MedicamentEntryEDao.updatePeriodicMedicamentEntries(entry, HPModel.getInstance().getCurrentDate(), MedicamentEntryUpdateType.CLARIFICATON);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * A failure part way leaves earlier entries updated and later ones untouched. It is logged and
     * sets saveFailed.
     */
    private void updateCurrentMedicamentEntry(){
        saveFailed = false;
        try {
            for(MedicamentEntryE entry : list) {
                // Each entry is written and then queues its own high-priority
                // PostUpdateMedicamentEntryListJob, so three entries queue three jobs.
                MedicamentEntryEDao.update(entry, false);
                SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    private void initData() {
        // The title prefers the selected localized medicament and falls back to the first entry's
        // medicament; the comment field shows only the first entry's comment, even when entries
        // differ.
        if(module == Constants.MODULE_MEDICATIONS) {
            MedicamentLocE med = HPRuntimeModel.getInstance().getSelectMedicamentLoc();
            if(med != null) {
                title.setText(med.getName());
                if(list != null && list.size() != 0)
                    clarification.setText(list.get(0).getExpertComment());
            }
            else if(list != null && list.size() != 0) {
                title.setText(list.get(0).getLocalizedMedicament().getName());
                clarification.setText(list.get(0).getExpertComment());
            }
        }
    }

    @Override
    public void initListeners() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCallback.run(null);
            }
        });

        clarification.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false leaves the action unconsumed, so the default handling for the
                // key still follows the save.
                if(i == EditorInfo.IME_ACTION_DONE){
                    saveCallback.run(null);
                }
                return false;
            }
        });

        clarification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String textForUpdate = charSequence.toString();

                String currentClarificationValue = " ";

                if(HPRuntimeModel.getInstance().getSelectMedicamentEntry() !=  null) {
                    currentClarificationValue = HPRuntimeModel.getInstance().getSelectMedicamentEntry().getExpertComment();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void initComponents() {
        clarification = (EditText)findViewById(R.id.clarification);
        save = (LinearLayout)findViewById(R.id.save);
        title = (TextView)findViewById(R.id.title);
    }

    @Override
    public void onBackPressed() {
        // Entries get the new text only inside the save path, so going back changes nothing in
        // memory or in the database.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public int getMenuId(){
        return Constants.MENU_GREEN_B_SAVE;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        // Hides the keyboard, then runs the same save path as the button and the Done key.
        HPController.hiddenKeyboard(this);
        saveCallback.run(null);
    }
}
