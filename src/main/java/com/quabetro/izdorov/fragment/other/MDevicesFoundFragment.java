/*
 * Lists, searches for and pairs Bluetooth weight scales or blood-pressure tonometers, choosing the
 * mode from the flag given to getInstance. Saved devices arrive through a loader and are filtered
 * by the mode's device type into mData, keyed by list position, with mDeviceAddresses mapping each
 * address back to its key. Scales are found and paired through the shared BleDeviceManager and its
 * callbacks, and tonometers through the host activity's BleTanometrController listener; each new
 * device is stored through DeviceEDao and appended to the list. Call order matters: initListeners,
 * run from onCreateView, builds the callbacks that initData later hands to the adapter and the
 * manager.
 */
package com.quabetro.izdorov.fragment.other;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AdditionalActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.container.DialogDismissCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.FoundDevicesAdapter;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.DeviceEDao;
import com.quabetro.izdorov.utils.BleTanometrController;
import com.quabetro.izdorov.utils.loader.DeviceLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import lifesense.ble.bean.LSDeviceInfo;
import lifesense.ble.commom.BleDeviceManager;
import lifesense.ble.commom.BroadCastType;
import lifesense.ble.commom.DeviceManagerCallback;
import lifesense.ble.commom.DeviceType;

public class MDevicesFoundFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<DeviceE>>, DialogDismissCallback {

	private ListView mListView;
	private View mHeaderView;
	private Button mSearchButton;
	private FoundDevicesAdapter mAdapter;
	/**
	 * Keys run from 0 upward; new entries always take mData.size() as their key, so the keys stay
	 * contiguous only while nothing is removed.
	 */
	private HashMap<Integer, DeviceE> mData;
	/**
	 * Address to mData key; used to skip repeat discoveries and to find the entry to mark after
	 * pairing succeeds.
	 */
	private HashMap<String, Integer> mDeviceAddresses;

	private BleDeviceManager mBleDeviceManager;
	private DeviceManagerCallback mDeviceManagerCallback;
	private SCallback tickDeviceCallback;

	private Dialog dialogSearch;

	/**
	 * Set by a scale discovery or a cancelled search dialog; the 10-second timer reads it to
	 * decide whether to show the error toast, then clears it.
	 */
	private boolean searchOk = false;

	private boolean tanometer = false;

	/**
	 * The mode is stored in a plain field rather than in the fragment arguments.
	 */
	public static MDevicesFoundFragment getInstance(boolean tonometer) {
		MDevicesFoundFragment fr = new MDevicesFoundFragment();
		fr.tanometer = tonometer;
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new HashMap<Integer, DeviceE>();
		mDeviceAddresses = new HashMap<String, Integer>();
		mBleDeviceManager = BleDeviceManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.screen_found_devices, container,
				false);
		initComponents(inflater, view);
		initListeners();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData needs tickDeviceCallback and mDeviceManagerCallback, which initListeners
		// created during onCreateView.
		initData();
		initLoader();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initLoader() {
		DeviceLoader loader;
		// Loader id 1 is shared through the activity's loader manager; forceLoad starts the query
		// now, and the result reaches onLoadFinished.
		loader = (DeviceLoader) getActivity().getSupportLoaderManager()
				.initLoader(1, null, this);
		loader.forceLoad();

	}

	private void initData() {
		checkBluetooth();
		mAdapter = new FoundDevicesAdapter(getActivity(), mData,
				tickDeviceCallback, tanometer);
		mListView.setAdapter(mAdapter);

		// A failed initialize is only logged; the scan settings below are still applied.
		if (!mBleDeviceManager.initialize(getActivity(), mDeviceManagerCallback)) {
			Log.i("MDevicesFoundFragment", "bad initialize");
		}
		// The manager is set up for pairing broadcasts from weight scales in both modes;
		// tonometers go through the separate controller.
		mBleDeviceManager.setScanBroadCastType(BroadCastType.PAIR);
		mBleDeviceManager.addScanDeviceType(DeviceType.WEIGHT_SCALE);

	}

	private void initComponents(LayoutInflater inflater, View view) {
		mListView = (ListView) view.findViewById(R.id.list);
		mSearchButton = (Button) view.findViewById(R.id.search_button);
		if (!tanometer) {
			mSearchButton.setText(getString(R.string.button_find_scales));
			mHeaderView = (View) inflater.inflate(
					R.layout.section_devices_list_header, null, false);
		} else {
			mSearchButton.setText(getString(R.string.button_find_tonometer));
			mHeaderView = (View) inflater.inflate(
					R.layout.section_devices_list_tanometer_header, null, false);
			// Tonometer mode requires the host activity to be an AdditionalActivity, or this cast
			// throws.
			bleTonometerController = ((AdditionalActivity) getActivity())
					.getTonometerController();
			bleTonometerController.setListener(bleListener);

		}
		// The found-devices label stays hidden until the list holds at least one entry.
		mHeaderView.findViewById(R.id.textDeviceFound)
		.setVisibility(View.GONE);
		mListView.addHeaderView(mHeaderView);
	}

	private BleTanometrController bleTonometerController;

	private BleTanometrController.BleControllerListener bleListener = new BleTanometrController.BleControllerListener() {

		@Override
		public void onScanResult(List<BluetoothDevice> devices) {
		}

		@Override
		public void onDeviceAvailable(BluetoothDevice device) {
			// Duplicates are checked against all stored devices of the current user, ignoring
			// case; if the query fails the list stays empty and the device counts as new.
			List<DeviceE> devices = new ArrayList<DeviceE>();
			try {
				devices.addAll(DeviceEDao.getDevicesByCurrentUser());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			boolean copy = false;
			for (DeviceE d : devices) {
				if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
					copy = true;
				}
			}
			if (!copy) {
				// A new tonometer is stored paired but disabled and appended; with two entries it
				// gets key 2 and its address maps to 2, then the controller connects to it.
				DeviceE dE = DeviceE.convertDevice(device);
				dE.setIsPaired(true);
				dE.setIsEnabled(false);

				dE.setType(DeviceType.BLOOD_PRESSURE);
				try {
					DeviceEDao.addDevice(dE);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				mData.put(mData.size(), dE);
				mDeviceAddresses.put(device.getAddress(), mData.size() - 1);
				bleTonometerController.connect(device);
			}

			mAdapter.notifyDataSetChanged();
			if (!mData.isEmpty()) {
				mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
						View.VISIBLE);
			} else {
				mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
						View.GONE);
			}

		}

		@Override
		public void onConnectingToDevice(BluetoothDevice device) {
		}

		@Override
		public void onDisconnectingToDevice(BluetoothDevice device) {
			// The dialog is null until a tonometer search has shown one.
			if (dialogSearch != null) {
				dialogSearch.dismiss();
			}
		}

		@Override
		public void onDataReady(int value1, int value2, int value3) {
		}

		@Override
		public void onError() {
			if (dialogSearch != null) {
				dialogSearch.dismiss();
			}
			bleTonometerController.showErrorDialog(getActivity());
		}

		@Override
		public void onDialogCanceled() {
			bleTonometerController.stopScan();
		}
	};

	/**
	 * All entries are disabled, the saved tonometer is cleared, and the dialog is shown before
	 * scanning starts so the disconnect and error callbacks have a dialog to dismiss.
	 */
	private void searchTonometer() {

		FlurryAgent
				.logEvent(getString(R.string.settings_devices_search_tonometr));

		for (DeviceE device : mData.values()) {
			device.setIsEnabled(false);
		}

		if (!mData.isEmpty()) {
			mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
					View.VISIBLE);
		} else {
			mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
					View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		resetDevices();
		dialogSearch = bleTonometerController.getSearchingDialog(getActivity());
		dialogSearch.show();
		bleTonometerController.startScan();

	}

	private void initListeners() {
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!tanometer) {
					FlurryAgent
							.logEvent(getString(R.string.flurry_settings_devices_search_scales));

					// This fragment is passed as the dismiss callback, so cancelling the dialog
					// sets searchOk and suppresses the timeout toast.
					DialogForMeasurementDialogFragment dialog = DialogForMeasurementDialogFragment
							.getInstance(Constants.KEY_DIALOG_TITLE_SEARCH,
									MDevicesFoundFragment.this);
					dialog.show(getActivity().getFragmentManager(), "dialod");

					// After 10000 ms the scan stops whatever happened; the error toast shows only
					// when nothing was discovered and the dialog was not cancelled.
					mSearchButton.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!searchOk) {
								HPController.showErrorToast(getActivity());
							}
							searchOk = false;
							stopScaning();

						}
					}, 10000);
					if (mBleDeviceManager != null) {

						resetDevices();

						mBleDeviceManager.startScanning();

						for (DeviceE device : mData.values()) {
							device.setIsEnabled(false);
						}

						if (!mData.isEmpty()) {
							mHeaderView.findViewById(R.id.textDeviceFound)
									.setVisibility(View.VISIBLE);
						} else {
							mHeaderView.findViewById(R.id.textDeviceFound)
									.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					searchTonometer();

				}
			}
		});

		mDeviceManagerCallback = new DeviceManagerCallback() {

			// The discovery is handed to the application handler, where the maps and the adapter
			// are changed.
			public void onDiscoverDevice(final LSDeviceInfo lsDevice) {
				super.onDiscoverDevice(lsDevice);
				searchOk = true;
				if (lsDevice != null && lsDevice.getDeviceAddress() != null) {
					// The address is checked and reserved on the app handler together with the
					// list entry, so repeat discoveries of it are ignored.
						HPApplication.getInstance().getHandler()
								.post(new Runnable() {

									@Override
									public void run() {
										if (mDeviceAddresses.containsKey(lsDevice
												.getDeviceAddress())) {
											return;
										}
										// The key mData.size() is reserved before the device is
										// added; with three entries, the new device gets key 3
										// both here and in convertDevice.
										mDeviceAddresses.put(lsDevice.getDeviceAddress(),
												mData.size());
										final DeviceE device = DeviceE.convertDevice(
												mData.size(), lsDevice);
										try {
											DeviceEDao.addDevice(device);
										} catch (SQLException e) {
											e.printStackTrace();
										}
										mData.put(mData.size(), device);
										mAdapter.notifyDataSetChanged();
										if (!mData.isEmpty()) {
											mHeaderView.findViewById(
													R.id.textDeviceFound)
													.setVisibility(
															View.VISIBLE);
										} else {
											mHeaderView.findViewById(
													R.id.textDeviceFound)
													.setVisibility(View.GONE);
										}
									}
								});
				}

			}

			@Override
			public void onPairedResults(final LSDeviceInfo lsDevice, int retcode) {
				// Only return code 0 is handled; other codes change nothing.
				if (retcode == 0) {
					new AsyncTask<LSDeviceInfo, Void, String>() {

						@Override
						protected String doInBackground(LSDeviceInfo... params) {
							// The database merge and the preference write run off the UI thread;
							// the address returned lets onPostExecute find the list entry.
							final DeviceE device = DeviceE.convertDevice(0,
									lsDevice);
							device.setIsPaired(true);
							try {
								DeviceEDao.merge(device);
								HPSPController.savePreference(
										Context.MODE_MULTI_PROCESS,
										Constants.PREFS_KEY_SCALE,
										device.getAddress());
								HPRuntimeModel.getInstance()
										.setRefreshMeasurements(true);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							return device.getAddress();
						}

						@Override
						protected void onPostExecute(String address) {
							super.onPostExecute(address);
							// Runs on the UI thread; the entry is marked paired only when the
							// address is known and its key still exists in mData.
							if (mDeviceAddresses != null
									&& mDeviceAddresses.containsKey(address)
									&& mData != null
									&& mData.containsKey(mDeviceAddresses
											.get(address))) {
								mData.get(mDeviceAddresses.get(address))
										.setIsPaired(true);
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}

							if (!mData.isEmpty()) {
								mHeaderView.findViewById(R.id.textDeviceFound)
										.setVisibility(View.VISIBLE);
							} else {
								mHeaderView.findViewById(R.id.textDeviceFound)
										.setVisibility(View.GONE);
							}

						}
					}.execute(lsDevice);
				}
			}

		};

		// The adapter calls this with the chosen DeviceE; scanning stops before pairing starts,
		// and the result arrives in onPairedResults.
		tickDeviceCallback = new SCallback() {

			@Override
			public void run(Object values) {
				if (values != null) {
					DeviceE device = (DeviceE) values;

					LSDeviceInfo lsDevice = DeviceE.convertLSDeviceInfo(device);
					mBleDeviceManager.stopScanning();
					mBleDeviceManager.toPairDevice(lsDevice);
				}

			}

			@Override
			public void runCategory(Collection<SMParameterE> values) {
			}
		};
	}

	/**
	 * Clears the saved address for the current mode and flags measurements for refresh; the
	 * DeviceEDao call for the mode's device type runs on its own thread, so it may finish after
	 * this method returns.
	 */
	private void resetDevices() {
		if (tanometer) {
			HPSPController.savePreference(Context.MODE_MULTI_PROCESS,
					Constants.PREFS_KEY_TANOMETR, "");
		} else {
			HPSPController.savePreference(Context.MODE_MULTI_PROCESS,
					Constants.PREFS_KEY_SCALE, "");

		}
		HPRuntimeModel.getInstance().setRefreshMeasurements(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (tanometer) {
						DeviceEDao.tickDeviceByAddress("",
								DeviceType.BLOOD_PRESSURE);
					} else {
						DeviceEDao.tickDeviceByAddress("",
								DeviceType.WEIGHT_SCALE);

					}

				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Only the scale manager's scan is stopped; a tonometer scan is stopped through the controller
	 * in onDialogCanceled.
	 */
	private void stopScaning() {
		if (mBleDeviceManager != null) {
			mBleDeviceManager.stopScanning();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopScaning();
	}

	/**
	 * Without an adapter only a toast is shown; when Bluetooth is off the system Bluetooth
	 * settings open, and setup goes on without waiting for the user.
	 */
	private void checkBluetooth() {

		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "Device does not support Bluetooth",
					2000).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Intent intentOpenBluetoothSettings = new Intent();

			intentOpenBluetoothSettings
					.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);

			startActivity(intentOpenBluetoothSettings);

		}
	}

	@Override
	public Loader<List<DeviceE>> onCreateLoader(int arg0, Bundle arg1) {
		return new DeviceLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<DeviceE>> loader,
			List<DeviceE> data) {
		// A null or empty result leaves the current list as is. Otherwise the maps are rebuilt
		// from key 0 with only the mode's type; in scale mode, data [scale A, tonometer B, scale
		// C] gives A→0 and C→1.
		if (data != null) {
			if (data.size() > 0) {
				int i = 0;
				mData.clear();
				mDeviceAddresses.clear();

				for (DeviceE device : data) {
					if (tanometer) {
						if (device.getType() == DeviceType.BLOOD_PRESSURE) {
							mData.put(i, device);
							mDeviceAddresses.put(device.getAddress(), i);
							i++;
						}
					} else {
						if (device.getType() == DeviceType.WEIGHT_SCALE) {
							mData.put(i, device);
							mDeviceAddresses.put(device.getAddress(), i);
							i++;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				if (!mData.isEmpty()) {
					mHeaderView.findViewById(R.id.textDeviceFound)
							.setVisibility(View.VISIBLE);
				} else {
					mHeaderView.findViewById(R.id.textDeviceFound)
							.setVisibility(View.GONE);
				}

			}
		}

	}

	/**
	 * Clearing mData first means the label is always hidden here.
	 */
	@Override
	public void onLoaderReset(Loader<List<DeviceE>> arg0) {
		mData.clear();
		if (!mData.isEmpty()) {
			mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
					View.VISIBLE);
		} else {
			mHeaderView.findViewById(R.id.textDeviceFound).setVisibility(
					View.GONE);
		}
		mDeviceAddresses.clear();
	}

	@Override
	public void dismiss(Long id, String value, boolean canseled) {
		if (canseled) {
			searchOk = true;
		}

	}

}
