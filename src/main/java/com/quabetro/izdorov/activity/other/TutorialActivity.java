/*
 * Shows the paged tutorial screen that users see first, with arrow buttons, a page indicator, and
 * either login/register buttons or a skip button, chosen by the isContainsLoginForUser resource
 * flag. initComponents looks up the views and applies that flag. initListeners builds the button
 * listeners and the two callbacks, and onCreate wires the pager adapter and indicator to them.
 * Skipping, either by the skip button or after the video player returns in a single-module build,
 * logs in and creates a user on a background task, then forwards to MainActivity. Back exits the
 * application instead of returning to a previous screen.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.CirclePageIndicator;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.adapter.TutorialPagerAdapter;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.Collection;

public class TutorialActivity extends BaseActivity {

	private TutorialPagerAdapter pagerAdapter;
	private ViewPager pager;
	private CirclePageIndicator pageIndicatior;
	private Button leftButton;
	private Button rightButton;
	private Button login;
	private Button register;
	private Button skipTutorial;
	private SCallback playCallback;
	private SCallback changePage;
	
	private static final int R_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate; the pager, indicator and buttons used below are
		// found only by findViewById in initComponents, which needs this layout in place.
		setContentView(R.layout.screen_tutorial);
		
		super.onCreate(savedInstanceState);
		
		// When the application reports it was terminated, setup stops here and neither the adapter
		// nor auto-login is started.
		if (HPApplication.getInstance().isHasBeenTerminated()) return;
		
		// The adapter receives playCallback, the callback built in initListeners that opens
		// VideoPlayerActivity for a result.
		this.pagerAdapter = new TutorialPagerAdapter(this, playCallback);
		this.pager.setAdapter(this.pagerAdapter);
		
		this.pageIndicatior.setViewPager(this.pager);
		// changePage, also built in initListeners, receives the page index the indicator moved to
		// and toggles the arrow buttons.
		this.pageIndicatior.setChangePageCallback(changePage);
		
		// The pager starts on page 0, so there is no previous page to step back to.
		this.leftButton.setVisibility(View.INVISIBLE);
		
		// Opens LoginActivity on top of the tutorial only in builds with user login, and then only
		// when the saved auto-login preference is true or the launching intent carries the
		// AUTO_LOGIN_MEDICAMENT_NOTIFICATION extra; the tutorial is not finished and stays beneath
		// it.
		if (getResources().getBoolean(R.bool.isContainsLoginForUser) && (HPController.getPreferenceBoolean(Context.MODE_PRIVATE, Constants.KEY_AUTOLOGIN, false) 
				|| (getIntent().getExtras() != null && getIntent().getExtras().containsKey("AUTO_LOGIN_MEDICAMENT_NOTIFICATION")))) {
			Intent login = new Intent(this, LoginActivity.class);
			this.startActivity(login);
		}

	}
	
	@Override
	public void initComponents() {

		this.pager = (ViewPager) this.findViewById(R.id.pager);
		this.pageIndicatior = (CirclePageIndicator) this.findViewById(R.id.indicator);
		this.leftButton = (Button) this.findViewById(R.id.left);
		this.rightButton = (Button) this.findViewById(R.id.right);
		this.login = (Button) this.findViewById(R.id.login);
		this.register = (Button) this.findViewById(R.id.registration);
		
		// Without user login the skip button replaces login and registration; skipTutorial is
		// looked up only in this branch, and initListeners sets its listener under the same flag.
		if (!getResources().getBoolean(R.bool.isContainsLoginForUser)) {
			this.skipTutorial = (Button) this.findViewById(R.id.skip_tour);
			this.skipTutorial.setVisibility(View.VISIBLE);
			this.login.setVisibility(View.GONE);
			this.register.setVisibility(View.GONE);
		}
		
		// With a single tutorial page both arrows and the indicator are hidden, since there is
		// nowhere to move.
		if (getResources().getInteger(R.integer.maxTutorialPageCount) == 1){
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
			pageIndicatior.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void initListeners() {
		this.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPage(-1);
			}
		});
		
		this.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPage(1);
			}
		});
		// Shows both arrows, then hides the one at an end: if TUTORIAL_MAX_PAGES were 4, page 0
		// hides left, page 3 hides right, and pages 1 and 2 keep both.
		this.changePage = new SCallback(){

			@Override
			public void run(Object data) {
				// A null page index is ignored and leaves the buttons as they were.
				if(data != null) {
					int page = (int) data;
					rightButton.setVisibility(View.VISIBLE);
					leftButton.setVisibility(View.VISIBLE);
					if (page == 0) {
						leftButton.setVisibility(View.INVISIBLE);
					}
					if (page == Constants.TUTORIAL_MAX_PAGES - 1) {
						rightButton.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void runCategory(Collection<SMParameterE> data) {
			}
		};
		
		if (getResources().getBoolean(R.bool.isContainsLoginForUser)) {
			this.login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent login = new Intent(TutorialActivity.this, LoginActivity.class);
					TutorialActivity.this.startActivity(login);
				}
			});
			
			this.register.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent registration = new Intent(TutorialActivity.this, RegisterActivity.class);
					TutorialActivity.this.startActivity(registration);
				}
			});
		} else {
			this.skipTutorial.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					skipTutorial();
				}
			});
		}
		
		this.playCallback = new SCallback() {
			
			@Override
			public void run(Object data) {
				Intent player = new Intent(TutorialActivity.this, VideoPlayerActivity.class);
				// Uses request code 1, the same value as R_CODE; onActivityResult does not check
				// the code, so any return from the player reaches it.
				TutorialActivity.this.startActivityForResult(player, 1);
			}

			@Override
			public void runCategory(Collection<SMParameterE> data) {}
		};
	}
	
	/**
	 * Runs login, user creation and forwarding to MainActivity through HPAsyncTask; an exception
	 * in any step is printed and stops the later steps, leaving the user on the tutorial with no
	 * message.
	 */
	private void skipTutorial() {
		
		new HPAsyncTask(TutorialActivity.this){
			
			@Override
			protected Object doInBackground(Object... params) {
				try {
					HPApplication.getInstance().login();
					HPController.createUser();
					ScreenManager.getInstance().forward(TutorialActivity.this, MainActivity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}
	 
	/**
	 * Moves the indicator by offset from its current page, e.g. page 2 with +1 goes to 3; the
	 * range is kept by hiding the arrows at the first and last page.
	 */
	private void setPage(int offset) {
		pageIndicatior.setCurrentItem(pageIndicatior.getCurrentPage() + offset);
	}
	
	/**
	 * Does not call super: instead of finishing only this screen, it closes the application, marks
	 * it as closing and restarts the prepare activity.
	 */
	@Override
	public void onBackPressed() {
		HPApplication.getInstance().closeApplication();
		HPApplication.getInstance().setIsCloseApp(true);
		restartPrepareActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Single-module builds leave the tutorial for MainActivity once the video player returns,
		// whatever the result code.
		if (!getResources().getBoolean(R.bool.isMultiModuleApp)) {
			this.skipTutorial();
		}
	}

}
