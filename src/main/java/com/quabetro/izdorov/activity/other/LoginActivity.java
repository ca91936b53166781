/*
 * Shows the login form, fills it from the saved login, password and auto-login flag, and writes
 * them back when the screen pauses or a login fails. A login starts from the button, from the
 * keyboard's Done action, or from onCreate when auto-login is set and both fields hold text.
 * startLogin checks the fields, and login stores the credentials in HPModel and runs the server
 * login on an HPAsyncTask. Success forwards to MainActivity; a failure unchecks auto-login and
 * saves, which blanks the stored password.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

public class LoginActivity extends BaseActivity {

	private Button login;
	private Button passwordRecovery;
	private EditText username;
	private EditText password;
	private CheckBox autologin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields read just below are
		// assigned only in initComponents, which this class never calls itself.
		setContentView(R.layout.screen_login);
		super.onCreate(savedInstanceState);
		// When the application reports it has been terminated, the form is neither filled nor
		// acted on; onStart, onResume and onPause keep the same guard.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			setTitle("");
			LoadPreferences();
			if (autologin.isChecked() && username.getText().length() > 0
					&& password.getText().length() > 0) {
				// login auto
				startLogin();
			} else {
				// Without auto-login, or with an empty field, the box is unchecked and saved, so
				// the stored password is written as an empty string.
				autologin.setChecked(false);
				savePreferences();
			}
		}

	}

	/**
	 * The password is kept only while auto-login is checked; otherwise an empty string replaces
	 * it, so unchecking the box clears any stored password.
	 */
	private void savePreferences() {
		HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_LOGIN, username.getText()
				.toString());
		HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_PASSWORD, autologin
				.isChecked() ? password.getText().toString() : "");
		HPController
				.savePreference(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, autologin.isChecked());
	}

	private void LoadPreferences() {
		username.setText(HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_LOGIN));
		password.setText(HPController
				.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_PASSWORD));
		autologin.setChecked(HPController.getPreferenceBoolean(Context.MODE_PRIVATE,
				Constants.KEY_AUTOLOGIN, false));
	}

	/**
	 * Credentials go into HPModel before the task starts. Each of the four checked exceptions
	 * caught below ends in OnLoginFault, and OnLoginResult runs inside doInBackground right after
	 * authenticate returns.
	 */
	public void login(String _username, String _password) {
		HPModel.getInstance().setUsername(_username);
		HPModel.getInstance().setPassword(_password);

		new HPAsyncTask(this) {
			protected Object doInBackground(Object... params) {
				try {
					HPApplication.getInstance().login();
					HPController.authenticate(_username, _password);
					OnLoginResult();
				} catch (InternetMissingConnectionException e) {
					OnLoginFault(e);
				} catch (DatabaseException e) {
					OnLoginFault(e);
				} catch (ServerConnectionException e) {
					OnLoginFault(e);
				} catch (HttpResponceException e) {
					e.printStackTrace();
					OnLoginFault(e);
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Both fields need at least one character; an empty login or an empty password shows the same
	 * error dialog, and no request is made.
	 */
	private void startLogin() {
		String _username = username.getText().toString();
		String _password = password.getText().toString();

		if (_username.length() > 0) {
			if (_password.length() > 0) {
				login(_username, _password);
			} else {
				DialogUtils
						.createErrorDialog(
								LoginActivity.this,
								R.string.dialog_er_login_enter_login_or_email_or_password);
			}
		} else {
			DialogUtils
					.createErrorDialog(
							LoginActivity.this,
							R.string.dialog_er_login_enter_login_or_email_or_password);
		}
	}

	private void OnLoginResult() {
		ScreenManager.getInstance().forward(LoginActivity.this,
				MainActivity.class);
	}

	/**
	 * The network dialog appears only for a non-HTTP failure while HPModel reports offline mode.
	 */
	private void OnLoginFault(Exception e) {
		// The server's own message has already been shown for an HTTP error.
		if (!(e instanceof HttpResponceException) && !HPModel.getInstance().getIsOnlineMode()) {
			DialogUtils
					.createErrorDialog(LoginActivity.this, R.string.error_http_network);
		}
		// Called from the login task's background thread; the views change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unchecking before saving makes savePreferences blank the stored password, so the
				// next launch does not log in automatically with it.
				autologin.setChecked(false);
				savePreferences();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!HPApplication.getInstance().isHasBeenTerminated())
			LoadPreferences();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are overwritten with the saved values; onPause saves them first, so text
		// typed before pausing comes back.
		if (!HPApplication.getInstance().isHasBeenTerminated())
			LoadPreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!HPApplication.getInstance().isHasBeenTerminated())
			savePreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Views
	 */
	public void initComponents() {
		login = (Button) findViewById(R.id.login_button);
		passwordRecovery = (Button) findViewById(R.id.password_recovery);
		username = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
		autologin = (CheckBox) findViewById(R.id.autologin);
	}

	public void initListeners() {
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// moves cursor to end of text
					username.setSelection(username.getText().length());
				}
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// moves cursor to end of text
					password.setSelection(password.getText().length());
				}
			}
		});
		// Done starts the login; handled stays false in every case, so the event is not consumed
		// and the editor's default Done handling also runs.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startLogin();
					handled = false;
				}
				return handled;
			}
		});
		passwordRecovery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent restore = new Intent(LoginActivity.this,
						PasswordRestoreActivity.class);
				startActivity(restore);
			}
		});
		autologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box state is saved on each click, before the dialog check.
				HPController.savePreference(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN,
						autologin.isChecked());
				// The dialog appears on checking only while KEY_AUTOLOGIN_DIALOG is false, and its
				// runnable inverts that flag to true, so after it has run, later checks show no
				// dialog.
				if (autologin.isChecked()
						&& !HPController.getPreferenceBoolean(Context.MODE_PRIVATE,
								Constants.KEY_AUTOLOGIN_DIALOG, false)) {
					DialogUtils.createCheckBoxDialog(LoginActivity.this,
							getResources().getString(
									R.string.check_box_dialog_text), null,
							new Runnable() {
								@Override
								public void run() {
									HPController
											.savePreference(Context.MODE_PRIVATE,
													Constants.KEY_AUTOLOGIN_DIALOG,
													!HPController
															.getPreferenceBoolean(Context.MODE_PRIVATE,
																	Constants.KEY_AUTOLOGIN_DIALOG,
																	false));
								}
							});
				}
			}
		});
	}
}
