/*
 * Start-up screen that cancels the three DayTime notifications, waits one second, and then chooses
 * where the app goes next. It can restart or exit the app, log in with saved credentials, show the
 * tutorial, finish, or create a user and open MainActivity. The login and createUser steps run
 * their network and database calls inside HPAsyncTask. Failures are reported through OnLoginFault,
 * which shows an error dialog whose OK button leads to the tutorial.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

public class PrepareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_prepare);
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        HPController.CancelNotification(this, DayTime.M.getNum());
        HPController.CancelNotification(this, DayTime.N.getNum());
        HPController.CancelNotification(this, DayTime.E.getNum());
        Log.i("locale", HPModel.getInstance().getLocale().getLanguage());
        final Handler handler = new Handler();
        // The routing runs one second after onCreate, so onStart's decrement of the activities
        // count runs before the count is set to 1 here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (HPApplication.getInstance().getIsRestartApp()) {
                    HPApplication.getInstance().restartApp();
                    return;
                }
                if (HPApplication.getInstance().getIsCloseApp()) {
                    System.exit(0);
                    return;
                }
                HPModel.getInstance().initDefaultValues();
                HPModel.getInstance().setActivitiesCount(1);
                if (PrepareActivity.this.getResources().getBoolean(R.bool.isContainsLoginForUser)) {
                    // Login handling is entered only when credentials are empty or the
                    // "isChangesLoad" preference is false. Otherwise the screen simply finishes.
                    if ((HPModel.getInstance().isUserNameOrPasswordEmpty()
                            || !HPController.getPreferenceBoolean(Context.MODE_PRIVATE, "isChangesLoad"))) {
                        String _login = HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_LOGIN);
                        String _password = HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_PASSWORD);
                        // && binds tighter than ||. The tutorial is chosen when auto-login is set,
                        // or when the intent carries the medication-notification extra.
                        if (HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false)
                                || PrepareActivity.this.getIntent().getExtras() != null
                                && PrepareActivity.this.getIntent().getExtras().containsKey("AUTO_LOGIN_MEDICAMENT_NOTIFICATION")) {
                            nextStepToTutorial();
                        } else if (PrepareActivity.this.getIntent().getExtras() != null && PrepareActivity.this.getIntent().getExtras().containsKey("AUTO_LOGIN_ON_RESTART") && _password != null && !_password.equals("") && _login != null && !_login.equals("") || HPModel.getInstance().getSessionToken() != null && !HPModel.getInstance().getSessionToken().equals("")) {
                            login(_login, _password);
                        } else {
                            nextStepToTutorial();
                        }
                    } else {
                        finish();
                    }
                } else if (!HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_TOUR)
                        && PrepareActivity.this.getResources().getInteger(R.integer.maxTutorialPageCount) > 0) {
                    HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_TOUR, true);
                    nextStepToTutorial();
                } else {
                    createUser();
                }
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() - 1);
    }

    public void login(String _username, String _password) {
        final String username = _username;
        final String password = _password;
        // The credentials are stored in HPModel before the task starts, so they are set even if
        // authentication later fails.
        HPModel.getInstance().setUsername(username);
        HPModel.getInstance().setPassword(password);
        new HPAsyncTask(PrepareActivity.this) {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // HPApplication.login runs first, then authenticate. Only the four exception
                    // types caught below reach OnLoginFault; other exceptions are not caught here.
                    HPApplication.getInstance().login();
                    HPController.authenticate(username, password);
                    OnLoginResult();
                    return null;
                } catch (InternetMissingConnectionException e) {
                    OnLoginFault(e);
                    return null;
                } catch (DatabaseException e) {
                    OnLoginFault(e);
                    return null;
                } catch (ServerConnectionException e) {
                    OnLoginFault(e);
                    return null;
                } catch (HttpResponceException e) {
                    OnLoginFault(e);
                    return null;
                }
            }
        }.execute();
    }

    public void createUser() {
        new HPAsyncTask(PrepareActivity.this) {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    HPApplication.getInstance().login();
                    // Unlike login, this catches every Exception, so any failure while creating
                    // the user or forwarding to MainActivity ends in the fault dialog.
                    HPController.createUser();
                    ScreenManager.getInstance().forward(PrepareActivity.this, MainActivity.class);
                } catch (Exception e) {
                    OnLoginFault(e);
                }
                return null;
            }
        }.execute();
    }

    private void OnLoginFault(Exception e) {
        e.printStackTrace();
        final Exception ex = e;
        // The dialog is built in a Runnable posted to the application's handler instead of
        // directly inside the background work. The exception's message becomes the dialog text.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.createOkDialog(PrepareActivity.this, ResourceManager.getStringValue(R.string.dialog_title_error), ex.getMessage(), new Runnable() {

                    @Override
                    public void run() {
                        nextStepToTutorial();
                    }

                });
            }
        });
    }

    private void OnLoginResult() {
        // LoginActivity is registered as the previous screen before forwarding to MainActivity.
        ScreenManager.getInstance().addPrevIntent(new Intent(this, LoginActivity.class));
        ScreenManager.getInstance().forward(PrepareActivity.this, MainActivity.class);
    }

    protected void nextStepToTutorial() {
        // Used both as a normal route and as the fallback after any login or user-creation fault.
        ScreenManager.getInstance().forward(this, TutorialActivity.class);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
    }
}
