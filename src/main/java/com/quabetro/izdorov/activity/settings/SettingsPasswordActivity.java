/*
 * Runs when the save button is pressed: reads the three fields and checks them in order, showing
 * one error dialog for the first check that fails. It checks online mode, then the current
 * password against the stored user, then the rule for the new password. Only when all pass does a
 * background task send the new password to the server's user service, together with the saved
 * login, the user's email and the language. After the server accepts it, saveNewPassword updates
 * the model, the saved preference and the local user row. onPostExecute closes the screen only
 * when the task marked the change as done.
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;

/**
 * Changes the password of the signed-in user. The current password is checked against the stored
 * user, the new one must be entered twice and have at least 6 characters (the registration rule).
 * Works only online; on success the new password is kept for the next sign-in.
 */
public class SettingsPasswordActivity extends BaseMenuActivity {

    /**
     * Bound to the layout's fields in initComponents; read only when saving.
     */
    private EditText currentPass;
    private EditText newPass;
    private EditText newPassAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_settings_password);
        super.onCreate(savedInstanceState);

        // HPApplication reports terminated while no PrepareActivity has started in this process,
        // and in that case the title is left unset.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.activity_title_settings_change_password);
        }
    }

    @Override
    public void initComponents() {
        currentPass = (EditText) findViewById(R.id.current_pass);
        newPass = (EditText) findViewById(R.id.new_pass);
        newPassAgain = (EditText) findViewById(R.id.new_pass_again);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getMenuId() {
        return Constants.MENU_GREEN_B_SAVE;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        // Read once on the UI thread and kept final, so the background task captures these values
        // rather than the live fields.
        final String current = currentPass.getText().toString();
        final String pass = newPass.getText().toString();
        final String repeatPass = newPassAgain.getText().toString();

        // The user is loaded from the database on each save; a failed lookup gives null, which is
        // reported as a wrong current password.
        final UserE user = getCurrentUser();
        // Offline is checked first, so an offline user never sees a password error.
        if (!HPModel.getInstance().getIsOnlineMode()) {
            DialogUtils.createErrorDialog(this, R.string.error_http_network);
        } else if (user == null || !HPController.encode(current).equals(user.getPassword())) {
            DialogUtils.createErrorDialog(this, R.string.dialog_er_settings_incorrect_password);
        } else if (!isNewPasswordValid(pass, repeatPass)) {
            DialogUtils.createErrorDialog(this, R.string.dialog_er_settings_incorrect_new_password);
        } else {
            new HPAsyncTask(this) {
                // Written in doInBackground and read in onPostExecute; it stays false unless the
                // server call returned.
                private boolean isChanged;

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        GeneralClientInfoTO to = new GeneralClientInfoTO(
                                HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_LOGIN),
                                pass, user.getEmail(), HPModel.getInstance().getLanguage());
                        // The server is asked first; local state changes only if this call returns
                        // without an exception.
                        ServerServiceManager.getInstance().getUserService().changeUserPassword(to);
                        saveNewPassword(user, pass);
                        // Set only after the local save has also finished.
                        isChanged = true;
                    } catch (ServerConnectionException e) {
                        // A network or server failure leaves isChanged false, so the screen stays
                        // open for another try; onChangeFault shows a dialog only if the model is
                        // now offline.
                        onChangeFault();
                        e.printStackTrace();
                    } catch (InternetMissingConnectionException e) {
                        onChangeFault();
                        e.printStackTrace();
                    } catch (OfflineModeException e) {
                        onChangeFault();
                        e.printStackTrace();
                    } catch (SQLException e) {
                        // the server already holds the new password; the session and saved login follow it
                        isChanged = true;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    // On failure nothing happens here and the entered values stay in the fields.
                    if (isChanged) {
                        HPController.hiddenKeyboard(SettingsPasswordActivity.this);
                        finish();
                    }
                }
            }.execute();
        }
    }

    /**
     * Same rule as registration: both entries equal and at least 6 characters long.
     */
    private static boolean isNewPasswordValid(String pass, String repeatPass) {
        // Equality is case-sensitive and is checked first; for example "abc12" typed twice fails
        // with 5 characters, and "abc123" typed twice passes.
        return pass.equals(repeatPass) && pass.length() >= 6;
    }

    private UserE getCurrentUser() {
        try {
            // Looks up the row by the internal user id held in the model.
            return UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored user keeps the password encoded, as UserEDao.merge does; the model keeps it plain.
     * The saved login password is replaced only where one is kept (auto sign-in).
     */
    private void saveNewPassword(UserE user, String pass) throws SQLException {
        // The steps run in this order: model, preference, database. An SQLException from the
        // update leaves the first two already changed.
        HPModel.getInstance().setPassword(pass);
        String savedPass = HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_PASSWORD);
        // An absent or empty saved password means none is kept for sign-in, so none is written.
        if (savedPass != null && savedPass.length() > 0) {
            HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_PASSWORD, pass);
        }
        user.setPassword(HPController.encode(pass));
        UserEDao.update(user);
    }

    private void onChangeFault() {
        if (!HPModel.getInstance().getIsOnlineMode()) {
            DialogUtils.createErrorDialog(this, R.string.error_http_network);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without saving.
        finish();
    }
}
