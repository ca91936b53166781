/*
 * Builds the settings menu: a list of buttons where the optional ones are shown according to
 * resource flags and the app language, and each tap opens its settings activity, web page or
 * module. onCreateView runs initHeader, initComponents, initListeners and initData in that order,
 * so the views are bound before listeners and data use them. The measurement unit subtitle is read
 * from preferences when the screen is built and again after any activity result.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AdditionalActivity;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.activity.settings.SettingsAppSettingsActivity;
import com.quabetro.izdorov.activity.settings.SettingsLanguageActivity;
import com.quabetro.izdorov.activity.settings.SettingsMeasurementActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.base.MBaseFragment;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.ModuleType;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MSettingsFragment extends MBaseFragment {

/**
 * Labels from R.array.measurements, indexed by the stored KEY_MEASUREMENTS preference; filled in
 * initData and used again by onActivityResult.
 */
private String[] measurementsList;

    private Space space1;

    private SettingsButtonEx measurements;
    private SettingsButtonEx language;
    private SettingsButtonEx labTest;
    private SettingsButtonEx labTestNew;
    private SettingsButtonEx about;
    private SettingsButtonEx review;
    private SettingsButtonEx profile;
    private SettingsButtonEx appSettings;
    private SettingsButtonEx video;
    private SettingsButtonEx deviceSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The visit is logged to Flurry before the termination check, so it is logged even when no
        // view is built.
        FlurryAgent.logEvent(getString(R.string.flurry_settings_click));
        View view;
        // After the app has been terminated no layout is inflated and null is returned, so none of
        // the button fields get bound.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            view = null;
        } else {
            view = inflater.inflate(R.layout.fr_m_settings, container, false);
            initHeader();
            initComponents(view);
            initListeners();
            initData();
        }
        return view;
    }

    private void initData() {
        measurementsList = HPApplication.getInstance().getResources().getStringArray(R.array.measurements);
        // Optional buttons are only made visible here; when a flag is false the layout's own
        // visibility stays. About, review and device settings are never changed in this method.
        if(getResources().getBoolean(R.bool.isShowMeasurements)) {
            // The stored preference must be a valid index into the array, e.g. 0 picks the first
            // label; a value at or past the array's length throws.
            measurements.setSubTitle(measurementsList[HPController.getPreferenceInt(Context.MODE_PRIVATE,
                    Constants.KEY_MEASUREMENTS)]);
            measurements.setVisibility(View.VISIBLE);
        }

        if(getResources().getBoolean(R.bool.isShowProfile)) {
            profile.setVisibility(View.VISIBLE);
        }

        if(getResources().getBoolean(R.bool.isShowLabTestInfo)) {
            // Both lab test entries appear only when the language is exactly "ru".
            if(HPModel.getInstance().getLanguage().equals("ru")) {
                labTest.setTitle(getResources().getString(R.string.settings_title_lab_tests));
                labTest.setVisibility(View.VISIBLE);
            }
        }
        if(getResources().getBoolean(R.bool.isShowLabTestInfoNew)) {
            if(HPModel.getInstance().getLanguage().equals("ru")) {
                labTestNew.setVisibility(View.VISIBLE);
            }
        }
        if(getResources().getBoolean(R.bool.isShowAppSettings)) {
            appSettings.setVisibility(View.VISIBLE);
        }

        if(getResources().getBoolean(R.bool.isShowSpace)) {
            space1.setVisibility(View.VISIBLE);
        }
        if(getResources().getBoolean(R.bool.isShowVideo) ) {
            video.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.isShowLanguage)) {
            language.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        measurements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(getString(R.string.flurry_setting_measurement_click));
                Intent measurements = new Intent(getActivity(), SettingsMeasurementActivity.class);
                // Started for a result with request code 0, so that onActivityResult refreshes the
                // subtitle after the measurement screen closes.
                startActivityForResult(measurements, 0);
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profile = new Intent(getActivity(), SettingsProfileActivity.class);
                startActivity(profile);
            }
        });

        appSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent appSettings = new Intent(getActivity(), SettingsAppSettingsActivity.class);
                startActivity(appSettings);
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent language = new Intent(getActivity(), SettingsLanguageActivity.class);
                startActivity(language);
            }
        });

        labTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lab test buttons set text type 3 and the about button sets 1 in the runtime
                // model before opening SettingsAboutAndLegalActivity. That value is the only
                // difference between their intents.
                HPRuntimeModel.getInstance().setSettingsTextType(3);
                Intent about = new Intent(getActivity(), SettingsAboutAndLegalActivity.class);
                startActivity(about);
            }
        });

        labTestNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPRuntimeModel.getInstance().setSettingsTextType(3);
                Intent about = new Intent(getActivity(), SettingsAboutAndLegalActivity.class);
                startActivity(about);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent video = new Intent(getActivity(), SettingsVideoActivity.class);
                startActivity(video);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(getString(R.string.flurry_settings_about_click));
                HPRuntimeModel.getInstance().setSettingsTextType(1);
                Intent about = new Intent(getActivity(), SettingsAboutAndLegalActivity.class);
                startActivity(about);
            }
        });

        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(getString(R.string.flurry_settings_leave_feedback_click));
                // The app language is appended as an hl parameter, e.g. "&hl=ru", to the review
                // URL from resources.
                Intent reviewIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_review_url) + "&hl=" +
                        HPModel.getInstance().getLanguage()));
                startActivity(reviewIntent);
            }
        });

        deviceSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(getString(R.string.flurry_settings_devices_setup));
                final Intent deviceSettings = new Intent(getActivity(), AdditionalActivity.class);
                // The module type goes into the "module_type" extra through the Parcelable
                // overload of putExtra.
                deviceSettings.putExtra("module_type", (Parcelable) ModuleType.DEVICES_SETTINGS);
                startActivity(deviceSettings);
            }
        });
    }

    /**
     * Binds every button. Each id must exist in fr_m_settings, because initListeners calls
     * setOnClickListener on all of them.
     */
    private void initComponents(View view) {
        space1 = (Space) view.findViewById(R.id.space1);
        measurements = (SettingsButtonEx) view.findViewById(R.id.measurements);
        profile = (SettingsButtonEx) view.findViewById(R.id.profile);
        appSettings = (SettingsButtonEx) view.findViewById(R.id.app_settings);
        language = (SettingsButtonEx) view.findViewById(R.id.language);
        labTest = (SettingsButtonEx) view.findViewById(R.id.lab_tests);
        labTestNew = (SettingsButtonEx) view.findViewById(R.id.lab_tests_new);
        video = (SettingsButtonEx) view.findViewById(R.id.video);
        about = (SettingsButtonEx) view.findViewById(R.id.about);
        review = (SettingsButtonEx) view.findViewById(R.id.review);
        deviceSettings = (SettingsButtonEx) view.findViewById(R.id.device_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes the subtitle after any result, whatever its request or result code, so a
        // changed unit shows on return.
        if (getResources().getBoolean(R.bool.isShowMeasurements)) {
            measurements.setSubTitle(measurementsList[HPController.getPreferenceInt(Context.MODE_PRIVATE,
                    Constants.KEY_MEASUREMENTS)]);
        }
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_SETTINGS));
    }

    /**
     * Nothing to reload; the whole screen is built in onCreateView.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public boolean checkCallback(CallbackEnum callbackEnum) {
        // This screen handles no callbacks.
        return false;
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public int getMenuId() {
        // The sign-out menu is used only when the isHaveLogOut resource flag is true; otherwise
        // the default menu is used.
        return getResources().getBoolean(R.bool.isHaveLogOut) ? Constants.MENU_SIGN_OUT : Constants.MENU_DEFAULT;
    }

    @Override
    public void signOutAction() {
        super.signOutAction();
    }
}
