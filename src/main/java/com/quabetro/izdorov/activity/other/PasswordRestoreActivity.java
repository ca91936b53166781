/*
 * Lets the user ask the server to restore a password. The login field is pre-filled from private
 * preferences. The send button validates the login and email, then calls
 * ServerConnectorService.restorePassword on a background task, and its boolean result chooses
 * between an error dialog and a confirmation dialog.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.EmailValidatorFilter;

public class PasswordRestoreActivity extends BaseMenuActivity {
	
	private EditText username;
	private EditText email;
	private Button sendButton;
	
	/**
	 * Written by doInBackground and read in onPostExecute after the request returns.
	 */
	private boolean isResponseOk = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_restore_password);
		super.onCreate(savedInstanceState);
		
	    setTitle(R.string.activity_title_restore_password);
	    
		username.setText(HPController.getPreferenceString(Context.MODE_PRIVATE, Constants.KEY_LOGIN));

	}
	
	@Override
	public void initListeners() {
		sendButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final String userName = username.getText().toString();				
				final String emailStr = email.getText().toString();

				// Logins shorter than four characters are rejected, e.g. "abc". The email is
				// optional: an empty one passes, and a non-empty one must pass
				// EmailValidatorFilter.
				if(userName.length() < 4) {
					DialogUtils.createErrorDialog(PasswordRestoreActivity.this, R.string.dialog_er_registration_incorrect_login);
				} 
		        else
				if (emailStr != null && emailStr.length() > 0 && !EmailValidatorFilter.filter(emailStr)) {
					DialogUtils.createErrorDialog(PasswordRestoreActivity.this, R.string.dialog_er_email_validation);
		        }
		        else {					
					// Reached only with an accepted login and an email that is empty or valid; the
					// request also sends the model's current language.
					new HPAsyncTask(PasswordRestoreActivity.this, true) {
						
						@Override
						protected Object doInBackground(Object... params) {
							isResponseOk = ServerConnectorService.restorePassword(userName, emailStr, HPModel.getInstance().getLanguage());
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);	
							// A false result from the service, for whatever reason, shows the
							// generic restore error.
							if(!isResponseOk) {
								DialogUtils.createErrorDialog(PasswordRestoreActivity.this, R.string.dialog_er_restore_password);
							}
							else {
								DialogUtils.createRestorePasswordDialog(PasswordRestoreActivity.this, getResources().getString(R.string.restore_password_message));
							}
						}
					}.execute(); 
				}
			}
		});		
	}

	@Override
	public void initComponents() {
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		sendButton = (Button) findViewById(R.id.send_button);		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
