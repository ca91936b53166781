/*
 * Shows a dialog that either waits while a scale search runs or fetches one weight reading over
 * Bluetooth, then reports the outcome when it closes. The factory methods store a parameter ID and
 * a title code in the arguments. onActivityCreated picks the mode from the title code and starts a
 * 10-second auto-close timer. In data mode it initializes the BLE manager with the callback built
 * in initListeners, loads the saved scale on a background thread, and requests its measurement. A
 * received weight is shown with one decimal, and the dialog closes 3 seconds later. onDismiss
 * passes the ID, the shown text and the canceled flag to the target fragment or to the stored
 * callback.
 */
package com.quabetro.izdorov.fragment.other;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.container.DialogDismissCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.DeviceEDao;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import lifesense.ble.bean.LSDeviceInfo;
import lifesense.ble.bean.WeightData;
import lifesense.ble.commom.BleDeviceManager;
import lifesense.ble.commom.DeviceManagerCallback;

public class DialogForMeasurementDialogFragment extends DialogFragment {

    /**
     * Starts true and is cleared by a timer close or by a weight callback, so it is reported as
     * true only when the dialog closed before either of these.
     */
    public boolean canceled = true;

    private static final String KEY_PAREMETER_ID = "parameterID";
    private static final String KEY_TITLE = "title";

    /**
     * Request code given to setTargetFragment. onDismiss checks the parameter ID, not this code.
     */
    private static final int KEY_DELETE_CALLBACK = 1;

    private TextView mWeightView;

    private ViewSwitcher mSwitcherView;

    private TextView mTitleView;

    private DialogDismissCallback callback;

    private DeviceManagerCallback mDeviceManagerCallback;
    private BleDeviceManager mBleDeviceManager;

    /**
     * Uses parameter ID 0 and no callback, so onDismiss has nobody to report to.
     */
    public static DialogForMeasurementDialogFragment getInstance(Long title) {
        return getInstance(0L, title, null);
    }

    /**
     * With ID 0 no target fragment is set, so the callback is kept in the field and gets (0, "",
     * canceled) from onDismiss.
     */
    public static DialogForMeasurementDialogFragment getInstance(Long title, DialogDismissCallback callback) {
        DialogForMeasurementDialogFragment df = getInstance(0L, title, callback);
        df.callback = callback;
        return df;
    }

    public static DialogForMeasurementDialogFragment getInstance(Long parameterID, Long title, DialogDismissCallback callback) {
        Bundle args = new Bundle();
        args.putLong(KEY_PAREMETER_ID, parameterID);
        args.putLong(KEY_TITLE, title);
        DialogForMeasurementDialogFragment dialog = new DialogForMeasurementDialogFragment();
        // The target is set only for a non-zero ID with a callback, and the cast requires that
        // callback to be a Fragment.
        if (callback != null && parameterID != 0) {
            dialog.setTargetFragment((Fragment) callback, KEY_DELETE_CALLBACK);
        }
        dialog.setArguments(args);
        dialog.setCancelable(true);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, including the callback field and the
        // BLE manager reference.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        mBleDeviceManager = BleDeviceManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content, which is why it comes before
        // the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.screen_measurement_dialog, null);
        initComponents(view);
        initListeners();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Any other title code leaves the layout's title text and starts no timer and no
            // device request.
            if (getArguments().getLong(KEY_TITLE) == Constants.KEY_DIALOG_TITLE_SEARCH) {
                mTitleView.setText(getResources().getString(R.string.devices_settings_search));
                mTitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null) {
                            // A timeout counts as not canceled.
                            canceled = false;
                            getDialog().dismiss();
                        }
                    }
                }, 10000);
            } else if (getArguments().getLong(KEY_TITLE) == Constants.KEY_DIALOG_TITLE_GET_DATA) {
                mTitleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null) {
                            canceled = false;
                            getDialog().dismiss();
                        }
                    }
                }, 10000);
                mTitleView.setText(getResources().getString(R.string.devices_settings_get_data));
                // mDeviceManagerCallback was built by initListeners during onCreateView, which
                // runs before this method, so it is set here.
                mBleDeviceManager.initialize(getActivity(), mDeviceManagerCallback);

                new AsyncTask<Void, Void, LSDeviceInfo>() {
                    @Override
                    protected LSDeviceInfo doInBackground(Void... params) {
                        try {
                            // Reads the saved scale address from shared preferences and looks up
                            // the current user's device with that address. An SQLException is
                            // printed, and the task then yields null.
                            DeviceE device = DeviceEDao.getDeviceByCurrentUserAndAddress(HPSPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.PREFS_KEY_SCALE));
                            if (device != null) {
                                return DeviceE.convertLSDeviceInfo(device);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(LSDeviceInfo device) {
                        super.onPostExecute(device);
                        // Runs after the lookup finishes. device is null when no stored device
                        // matched or the query failed, and it is passed on unchanged.
                        mBleDeviceManager.getDeviceMeasurementData(device);
                    }
                }.execute();

            }
        }
    }

    private void initComponents(View view) {
        mWeightView = (TextView) view.findViewById(R.id.amount);
        mSwitcherView = (ViewSwitcher) view.findViewById(R.id.switcher);
        mTitleView = (TextView) view.findViewById(R.id.title);
    }

    private void initListeners() {
        mDeviceManagerCallback = new DeviceManagerCallback() {
            @Override
            public void onReceiveWeightMeasurementData(final WeightData wData) {

                if (wData != null) {
                    // Posts the view updates to the application's handler instead of touching the
                    // views from the BLE callback directly.
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');
                            // The decimal separator is forced to '.' whatever the locale, and
                            // exactly one fraction digit is kept. For example, 72.46 becomes
                            // "72.5" and 70 becomes "70.0".
                            DecimalFormat df = new DecimalFormat("", otherSymbols);
                            df.setMaximumFractionDigits(1);
                            df.setMinimumFractionDigits(1);

                            // Switches away from the first child only once, so a later reading
                            // does not flip the switcher back.
                            if (mSwitcherView.getDisplayedChild() == 0) {
                                mSwitcherView.showNext();
                            }
                            mWeightView.setText(df.format(wData.getWeight()));


                            // Closes 3 seconds after the weight appears. The null check skips this
                            // if the dialog is already gone.
                            mWeightView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getDialog() != null) {
                                        canceled = false;
                                        getDialog().dismiss();
                                    }
                                }
                            }, 3000);
                        }
                    });
                }
                // Set outside the null check, so even a null reading marks the dialog as not
                // canceled.
                canceled = false;
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The target-fragment path reports the displayed weight text, which is still the layout's
        // text if no reading arrived.
        if (getTargetFragment() != null && getArguments() != null && getArguments().getLong(KEY_PAREMETER_ID) != 0) {
            ((DialogDismissCallback) getTargetFragment()).dismiss(getArguments().getLong(KEY_PAREMETER_ID), mWeightView.getText().toString(), canceled);
        } else if (callback != null) {
            callback.dismiss(0L, "", canceled);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside touch goes through dismiss(), so onDismiss reports with
        // canceled still true unless data or a timer already cleared it.
        dismiss();
    }
}
