/*
 * Shows one button for scales and one for tonometers, each opening AdditionalActivity on the
 * found-devices module, with the tonometer button adding the TANOMETER_SEARCH extra. A Bluetooth
 * icon on each button shows whether a device address is saved in preferences, and the icons are
 * refreshed when the search screen returns a result.
 */
package com.quabetro.izdorov.fragment.other;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AdditionalActivity;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.ModuleType;

public class MDevicesSettingsFragment extends Fragment {

	private SettingsButtonEx mYouwellScalesButton;
	private SettingsButtonEx mYouwellTanometrButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_devices, container, false);

		initComponents(view);
		initListeners();
		return view;
	}

	private void initComponents(View view) {
		mYouwellScalesButton = (SettingsButtonEx) view
				.findViewById(R.id.youwell_scales);
		mYouwellTanometrButton = (SettingsButtonEx) view
				.findViewById(R.id.youwell_tonometer);
		// Bluetooth Low Energy APIs start at API level 18, so on older systems the tonometer
		// button cannot be used.
		if (Build.VERSION.SDK_INT < 18) {
			mYouwellTanometrButton.setEnabled(false);
			mYouwellTanometrButton.setFocusable(false);
			mYouwellTanometrButton.setFocusableInTouchMode(false);
			mYouwellTanometrButton.setClickable(false);
		}
		updateDeviceState();
	}

	private void updateDeviceState() {
		String deviceAddress = HPSPController
				.getPreferenceString(Context.MODE_MULTI_PROCESS,
						Constants.PREFS_KEY_SCALE);
		// A non-empty saved address shows the icon; a null or empty one hides it.
		int bluetoothState = deviceAddress != null && deviceAddress.length() > 0 ? View.VISIBLE
				: View.GONE;
		mYouwellScalesButton.setBluetoothIconVisible(bluetoothState);
		deviceAddress = HPSPController.getPreferenceString(
				Context.MODE_MULTI_PROCESS, Constants.PREFS_KEY_TANOMETR);
		bluetoothState = deviceAddress != null && deviceAddress.length() > 0 ? View.VISIBLE
				: View.GONE;
		mYouwellTanometrButton.setBluetoothIconVisible(bluetoothState);
	}

	private void initListeners() {
		mYouwellScalesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AdditionalActivity.class);
				intent.putExtra("module_type",
						(Parcelable) ModuleType.DEVICES_FOUND_DEVICES);
				// Request code 1 is not checked; any returning result triggers a refresh.
				startActivityForResult(intent, 1);

			}
		});
		mYouwellTanometrButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AdditionalActivity.class);
				intent.putExtra("module_type",
						(Parcelable) ModuleType.DEVICES_FOUND_DEVICES);
				intent.putExtra(Constants.TANOMETER_SEARCH, true);
				startActivityForResult(intent, 1);

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search screen may have cleared or saved an address, so both icons are re-read.
		updateDeviceState();
	}
}
