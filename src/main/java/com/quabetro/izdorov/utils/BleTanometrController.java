/*
 * Drives a Bluetooth LE blood-pressure monitor through the BleService library: it binds the
 * service, scans for devices whose names match a whitelist, connects to one, subscribes to the
 * Blood Pressure Measurement characteristic and decodes systolic, diastolic and pulse for a
 * listener. Library events arrive as broadcasts in mBleReceiver, which filters them by the
 * selected address and characteristic UUID and then posts listener callbacks to the UI thread. The
 * working flag gates those callbacks, so events after a stop, an error, a disconnect or a dialog
 * close are dropped. A static text buffer collects log lines and writeLog appends it to a file in
 * Downloads. It also builds the searching, reading, result and error dialogs.
 */
package com.quabetro.izdorov.utils;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Expected call order: initService, registerReceiver(true), startScan, connect, then
 * registerReceiver(false) and unbindService. Scan, connection and working state live in instance
 * fields shared by the receiver, the handler timer and the dialogs.
 */
public class BleTanometrController {

  /**
   * Matched as case-insensitive substrings of the advertised device name, so "ls bpm-01" matches
   * both "LS BPM" and "BPM". Devices without a name are never accepted.
   */
  public static List<String> VALID_DEVICES = new ArrayList<>();

  static {
    VALID_DEVICES.add("LS BPM");
    VALID_DEVICES.add("BPM");
    VALID_DEVICES.add("BLOOD");
  }

  public static final int REQUEST_ENABLE_BT = 1;
  private BluetoothManager bluetoothManager;
  private IBle mBle;
  private Handler mHandler;
  private BluetoothAdapter mBluetoothAdapter;
  private BleService mService;
  /**
   * True from scanLeDevice(true) until the timer or a manual stop clears it. startScan and both
   * connect methods check it.
   */
  private boolean mScanning = false;
  private List<BluetoothDevice> devices = new ArrayList<>();
  /**
   * One minute, 60,000 ms, before the posted timer ends a scan.
   */
  private static final long SCAN_PERIOD = 1 * 60 * 1000;
  /**
   * An empty string means no device is chosen. In that state mBleReceiver accepts events from any
   * address, which is how scan results get through.
   */
  private String addressSelected = "";
  private BluetoothDevice selectedDevice;
  /**
   * Set only by readData after services are discovered. Once it is non-null, the receiver drops
   * events that carry a different characteristic UUID.
   */
  private BleGattCharacteristic bloodCharact = null;
  private Context context;
  private Activity activity;
  /**
   * Callbacks to the listener fire only while this is true. startScan sets it when the adapter is
   * on, and stops, errors, a disconnect and dialog close or timeout clear it.
   */
  private boolean working = false;

  /**
   * The receiver delivers these callbacks through runOnUiThread. onScanResult is the exception: it
   * runs on the thread of mHandler or of the stopScan caller.
   */
  public interface BleControllerListener {

    public void onDeviceAvailable(BluetoothDevice device);

    public void onConnectingToDevice(BluetoothDevice device);

    public void onDisconnectingToDevice(BluetoothDevice device);

    public void onDataReady(int sist, int dist, int pulse);

    public void onDialogCanceled();

    public void onScanResult(List<BluetoothDevice> devices);

    public void onError();
  }

  private BleControllerListener listener;

  /**
   * The Handler binds to the looper of the constructing thread, so the scan timeout runs there.
   * Construct this on the main thread.
   */
  public BleTanometrController(Activity mActivity, BleControllerListener mListener) {
    activity = mActivity;
    context = activity.getApplicationContext();
    this.listener = mListener;
    mHandler = new Handler();
    addLog("init controller");
  }

  public static final String FILE_LOG = "TEST_ME.txt";
  /**
   * Evaluated once when the class loads; writeLog writes TEST_ME.txt in this public Downloads
   * folder.
   */
  public static final String PATH_LOG = Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_DOWNLOADS).getPath();
  public static final String SEPARATOR = "\n";
  /**
   * Static, so every controller instance appends to the same buffer until the next writeLog
   * empties it.
   */
  private static StringBuilder logBuilder = new StringBuilder();

  /**
   * Adds a timestamped footer and three blank lines, creates the file if needed, then appends a
   * newline, the whole buffer and another newline. I/O failures are only printed, and the buffer
   * is cleared either way, so a failed write loses those lines.
   */
  public static void writeLog() {

    addLog("=================================" + new Date().toLocaleString() + "=================================");
    addLog("");
    addLog("");
    addLog("");
    File mediaFile;

    mediaFile = new File(PATH_LOG, FILE_LOG);
    if (!mediaFile.exists()) {
      try {
        mediaFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    try {
      // true to set append to file flag
      FileOutputStream buf = new FileOutputStream(mediaFile, true);
      buf.write(SEPARATOR.getBytes());
      buf.write(logBuilder.toString().getBytes());
      buf.write(SEPARATOR.getBytes());
      buf.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    logBuilder = new StringBuilder();
  }

  /**
   * Each call becomes one line because SEPARATOR follows the text.
   */
  public static void addLog(String text) {
    logBuilder.append(text);
    logBuilder.append(SEPARATOR);
  }

  public void setListener(BleControllerListener mListener) {
    this.listener = mListener;
  }

  /**
   * mBle stays null until onServiceConnected runs. Until then startScan and bleCheck fall back to
   * the enable-Bluetooth request, and scanLeDevice does nothing.
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
      mService = ((BleService.LocalBinder) service).getService();
      mBle = mService.getBle();

      if (mBle != null) {
        if (!mBle.adapterEnabled()) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
            }
          });
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      mService = null;
    }
  };

  /**
   * Binding is asynchronous; the service is usable only after mServiceConnection receives it.
   */
  public void initService() {
    Intent gattServiceIntent = new Intent(context, BleService.class);
    context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    addLog("initService");
  }

  /**
   * Flushes the log and drops any selected connection before unbinding, because the disconnect
   * needs mBle while it is still reachable.
   */
  public void unbindService() {
    addLog("unbindService");
    writeLog();
    if (mBle != null) {
      if (!addressSelected.isEmpty()) {
        mBle.disconnect(addressSelected);
      }
    }
    context.unbindService(mServiceConnection);
  }

  /**
   * Calls with true and false must be paired, since unregistering a receiver that was never
   * registered makes Android throw.
   */
  public void registerReceiver(boolean register) {
    addLog("registerReceiver " + register);
    if (register) {
      context.registerReceiver(mBleReceiver, BleService.getIntentFilter());
    } else {
      context.unregisterReceiver(mBleReceiver);
      writeLog();
    }
  }

  /**
   * Ignored while a scan runs. Otherwise it clears the previous selection, characteristic and
   * device list, so old results and filters do not leak into the new session. If the service is
   * missing or the adapter is off, it asks the user to enable Bluetooth and leaves working false.
   */
  public void startScan() {
    if (!mScanning) {
      selectedDevice = null;
      addressSelected = "";
      bloodCharact = null;
      devices.clear();
      if (mBle != null && mBle.adapterEnabled()) {
        working = true;
        scanLeDevice(true);
      } else {
        working = false;
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      }
    }
  }

  /**
   * Returns true only with a bound service and an enabled adapter. Otherwise it launches the
   * enable request, whose result comes back to the activity under REQUEST_ENABLE_BT.
   */
  public boolean bleCheck() {
    if (mBle != null && mBle.adapterEnabled()) {
      return true;
    }
    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    return false;
  }

  public void stopScan() {
    working = false;
    scanLeDevice(false);
  }

  /**
   * Does nothing when mBle is null. Both the timer path and the manual path report the collected
   * devices only while working is true.
   */
  private void scanLeDevice(final boolean enable) {
    if (mBle != null) {
      if (enable) {
        // Removes any earlier timeout so a restarted scan gets a full minute, not the remainder of
        // the last one. This also clears every other message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // The mScanning check makes the timer a no-op if a manual stop or connect already
            // ended the scan.
            if (mScanning) {
              addLog("stop scan");
              if (working) {
                if (listener != null) {
                  listener.onScanResult(devices);
                }
              }
              mScanning = false;
              if (mBle != null) {
                mBle.stopScan();
              }
            }
          }
        }, SCAN_PERIOD);
        addLog("start scan");
        mScanning = true;
        if (mBle != null) {
          mBle.startScan();
        }
      } else {
        if (working) {
          if (listener != null) {
            listener.onScanResult(devices);
          }
        }
        addLog("stop scan");
        mScanning = false;
        if (mBle != null) {
          mBle.stopScan();
        }
      }
    }
  }

  /**
   * Runs when the library reports discovered services. It looks up the Blood Pressure service
   * (0x1810) and its Measurement characteristic (0x2A35) and requests indications, so readings
   * arrive later as characteristic events.
   */
  private void readData() {
    if (!addressSelected.isEmpty()) {
      BleGattService mGattService = mBle.getService(addressSelected,
              UUID.fromString("00001810-0000-1000-8000-00805F9B34FB"));
      bloodCharact = mGattService == null ? null : mGattService
              .getCharacteristic(UUID.fromString("00002A35-0000-1000-8000-00805F9B34FB"));
      addLog("readData: getService=00001810-0000-1000-8000-00805F9B34FB, getCharacteristic=00002A35-0000-1000-8000-00805F9B34FB, exist on device=" + String.valueOf(bloodCharact != null));
      if (bloodCharact != null) {
        mBle.requestIndication(addressSelected, bloodCharact);
      }
    }
  }

  /**
   * Stopping the scan first hands the current list to onScanResult while working is true. The
   * device is kept in selectedDevice for the connect and disconnect callbacks.
   */
  public void connect(BluetoothDevice device) {
    if (mScanning) {
      scanLeDevice(false);
    }
    selectedDevice = device;
    addressSelected = selectedDevice.getAddress();
    addLog("connecting...");
    addLog("addressSelected=" + addressSelected);
    addLog("deviceName=" + device.getName());
    mBle.requestConnect(addressSelected);
  }

  /**
   * Connects by address alone and leaves selectedDevice as it was, so connect and disconnect
   * callbacks pass whatever that field already held.
   */
  public void connect(String address) {
    if (mScanning) {
      scanLeDevice(false);
    }
    addressSelected = address;
    addLog("connecting...");
    addLog("addressSelected=" + addressSelected);
    mBle.requestConnect(addressSelected);
  }

  /**
   * Runs on the main thread, since it is registered without a handler. The runOnUiThread posts
   * only delay the listener work until after this broadcast.
   */
  private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      final Bundle extras = intent.getExtras();
      // When a device is selected, only broadcasts whose ADDRESS matches it, ignoring case, go
      // further.
      if (addressSelected.isEmpty() || addressSelected.equalsIgnoreCase(extras.getString("ADDRESS"))) {
        String tempUuid = extras.getString("UUID");
        // This check applies only once a device and characteristic are known. An event with a UUID
        // that differs from bloodCharact returns early, and events without a UUID pass.
        if (!addressSelected.isEmpty() && bloodCharact != null && tempUuid != null) {
          if (bloodCharact.getUuid().toString().equals(tempUuid)) {
          } else {
            return;
          }
        }

        if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
          addLog("BLE_NOT_SUPPORTED");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              if (listener != null) {
                listener.onError();
              }
              working = false;
            }
          });
        } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
          final BluetoothDevice device = extras.getParcelable("DEVICE");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              boolean validDevice = false;
              for (String name : VALID_DEVICES) {
                // Example: "BLOOD PRESSURE 2" contains "BLOOD", so validDevice becomes true. The
                // loop keeps going, but extra matches change nothing.
                if (device.getName() != null && device.getName().toUpperCase().contains(name.toUpperCase())) {
                  validDevice = true;
                }
              }
              addLog("BLE_DEVICE_FOUND: " + device.getName() + "; " + device.getAddress());
              addLog("VALID=" + validDevice);

              // check if the same device is received twice
              if (!devices.contains(device) && validDevice) {
                devices.add(device);
                HashMap<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Name", device.getName());
                articleParams.put("Address", device.getAddress());
                FlurryAgent.logEvent("DEVICE_FOUND", articleParams);
                if (working) {
                  if (listener != null) {
                    listener.onDeviceAvailable(device);
                  }
                }
              }
            }
          });
        } else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
          addLog("BLE_NO_BT_ADAPTER");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              if (listener != null) {
                listener.onError();
              }
              working = false;
            }
          });
        } else if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
          addLog("BLE_GATT_CONNECTED");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              if (working) {
                if (listener != null) {
                  listener.onConnectingToDevice(selectedDevice);
                }
              }
            }
          });
        } else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
          addLog("BLE_GATT_DISCONNECTED");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              // working is cleared before the callback, so only the first disconnect of a session
              // reaches the listener.
              if (working && listener != null) {
                working = false;
                listener.onDisconnectingToDevice(selectedDevice);
              }
            }
          });
        } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
          addLog("BLE_SERVICE_DISCOVERED");
          readData();
        } else if ("com.xtremeprog.sdk.ble.characteristic_read".equals(action) || "com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
          addLog("BLE_CHARACTERISTIC_READ");
          activity.runOnUiThread(new Runnable() {
            public void run() {
              byte[] values = extras.getByteArray("VALUE");
              addLog("values:");
              addLog(Arrays.toString(values));
              // A read or change event without a byte payload is logged and otherwise ignored.
              if (values == null) {
                return;
              }
              // systolic, diastolic and pulse are SFLOAT values at fixed offsets
              Float systolicValue = getFloatValue(50, 1, values);
              Float diastolicValue = getFloatValue(50, 3, values);
              Float pulseValue = getFloatValue(50, 14, values);
              if (systolicValue == null || diastolicValue == null || pulseValue == null) {
                addLog("data: incomplete, length=" + values.length);
                return;
              }
              addLog("data: " + values[1] + " " + values[3] + " " + values[14]);
              // intValue truncates toward zero, so a decoded 120.7 is reported as 120.
              int systolic = systolicValue.intValue();
              int diastolic = diastolicValue.intValue();
              int pulse = pulseValue.intValue();
              if (working) {
                if (listener != null) {
                  listener.onDataReady(systolic, diastolic, pulse);
                }
              }
            }
          });
        } else if ("com.xtremeprog.sdk.ble.characteristic_indication".equals(action)) {
          addLog("BLE_CHARACTERISTIC_INDICATION");
        }
      }
    }
  };

  /**
   * Returns the dialog without showing it; the caller shows it. The 60-second timer starts at
   * creation. If the dialog is still showing then, the timer dismisses it, which fires
   * onDialogCanceled through the dismiss listener, and opens the not-found error dialog.
   */
  public Dialog getSearchingDialog(final Activity act) {
    final Dialog ab = new Dialog(act, android.R.style.Theme_Translucent);
    ab.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ab.setContentView(R.layout.dialog_searching_dev);
    ab.setCanceledOnTouchOutside(false);
    ab.setCancelable(true);
    // Back press cancels the dialog, and Android then dismisses it, so the dismiss listener below
    // also runs and calls onDialogCanceled.
    ab.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        writeLog();
        if (listener != null) {
          working = false;
        }
      }
    });

    // Fires on every dismissal, including the timeout, so onDialogCanceled is not only a user
    // cancel.
    ab.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        writeLog();
        if (listener != null) {
          working = false;
          listener.onDialogCanceled();
        }
      }
    });

    final Handler h = new Handler(act.getMainLooper());
    final long delay = 60 * 1000;

    h.postDelayed(new Runnable() {
      public void run() {
        writeLog();
        if (ab != null && ab.isShowing()) {
          ab.dismiss();
          working = false;
          showErrorDialog(act);
        }
      }
    }, delay);

    return ab;

  }

  /**
   * Behaves like getSearchingDialog, with the same cancel, dismiss and 60-second timeout. Only the
   * text differs: it shows the reading-data message.
   */
  public Dialog getReadingDataDialog(final Activity act) {
    final Dialog ab = new Dialog(act, android.R.style.Theme_Translucent);
    ab.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ab.setContentView(R.layout.dialog_searching_dev);
    TextView text = (TextView) ab.findViewById(R.id.text);
    text.setText(R.string.devices_settings_get_data_tonometer);
    ab.setCanceledOnTouchOutside(false);
    ab.setCancelable(true);
    ab.setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        writeLog();
        if (listener != null) {
          working = false;
        }
      }
    });

    ab.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        writeLog();
        if (listener != null) {
          working = false;
          listener.onDialogCanceled();
        }
      }
    });

    final Handler h = new Handler(act.getMainLooper());
    final long delay = 60 * 1000;

    h.postDelayed(new Runnable() {
      public void run() {
        writeLog();
        if (ab != null && ab.isShowing()) {
          ab.dismiss();
          working = false;
          showErrorDialog(act);
        }
      }
    }, delay);

    return ab;

  }

  /**
   * Shows the three values and dismisses the dialog after 3 s. It also flushes the log then. A
   * null activity shows nothing.
   */
  public static void showDataDialog(final Activity act, int systolic, int diastolic, int pulse) {

    if (act != null) {

      final Dialog ab = new Dialog(act, android.R.style.Theme_Translucent);
      ab.requestWindowFeature(Window.FEATURE_NO_TITLE);
      ab.setContentView(R.layout.dialog_blood_pressure_data);

      ((TextView) ab.findViewById(R.id.systolic)).setText(String.valueOf(systolic));
      ((TextView) ab.findViewById(R.id.diastolic)).setText(String.valueOf(diastolic));
      ((TextView) ab.findViewById(R.id.pulse)).setText(String.valueOf(pulse));
      ab.setCanceledOnTouchOutside(false);
      ab.setCancelable(true);
      ab.show();

      final Handler h = new Handler(act.getMainLooper());
      final long delay = 3000;// 3 seconds

      h.postDelayed(new Runnable() {
        public void run() {
          writeLog();
          if (ab != null) {
            ab.dismiss();
          }
        }
      }, delay);

    }

  }

  /**
   * Shows the tonometer-not-found message for 5 s, then flushes the log and dismisses it.
   */
  public static void showErrorDialog(final Activity act) {

    if (act != null) {

      final Dialog ab = new Dialog(act, android.R.style.Theme_Translucent);
      ab.requestWindowFeature(Window.FEATURE_NO_TITLE);
      ab.setContentView(R.layout.section_custom_toast);
      TextView text = (TextView) ab.findViewById(R.id.text);
      text.setText(R.string.devices_settings_tonometer_not_found);
      ab.setCanceledOnTouchOutside(false);
      ab.setCancelable(true);
      ab.show();

      final Handler h = new Handler(act.getMainLooper());
      final long delay = 5000;// 5 seconds

      h.postDelayed(new Runnable() {
        public void run() {
          writeLog();
          if (ab != null) {
            ab.dismiss();
          }
        }
      }, delay);

    }

  }

  /**
   * Returns null when the bytes at offset do not fit the format, or when the format is neither 50
   * nor 52. Example: format 50 has length 50 & 0xF = 2, so offset 14 needs value.length ≥ 16.
   */
  public Float getFloatValue(final int formatType, final int offset, final byte[] value) {
    Float result = null;

    if (getTypeLen(formatType) + offset <= value.length) {
      switch (formatType) {

        case 50: // SFLOAT
          result = bytesToFloat(value[offset], value[offset + 1]);
          break;

        case 52: // FLOAT
          result = bytesToFloat(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]);
          break;
      }
    }

    return result;
  }

  /**
   * The low nibble of the format code is its byte count: 50 → 2, 52 → 4.
   */
  private int getTypeLen(final int formatType) {
    return formatType & 0xF;
  }

  /**
   * The mantissa is a signed 12-bit value from b0 plus the low nibble of b1, and the exponent is a
   * signed 4-bit value from the high nibble of b1. Example: b0 = 0x78, b1 = 0xF0 gives mantissa
   * 120 and raw exponent 15 → -1, so 12.0.
   */
  private float bytesToFloat(byte b0, byte b1) {
    int mantissa = unsignedToSigned(
            unsignedByteToInt(b0) + ((unsignedByteToInt(b1) & 0x0F) << 8), 12);
    int exponent = unsignedToSigned(unsignedByteToInt(b1) >> 4, 4);
    return (float) (mantissa * Math.pow(10, exponent));
  }

  /**
   * The mantissa is a signed 24-bit little-endian value from b0..b2. The exponent is b3 used
   * directly, and Java's signed byte already gives its sign.
   */
  private float bytesToFloat(byte b0, byte b1, byte b2, byte b3) {
    int mantissa = unsignedToSigned(
            unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8) + (unsignedByteToInt(b2) << 16), 24);
    return (float) (mantissa * Math.pow(10, b3));
  }

  /**
   * Two's-complement sign extension of a size-bit field. The shift binds after the subtraction, so
   * 1 << size - 1 means 1 << (size - 1). Example: size 4, unsigned 15 → 15 & 8 is set, -(8 - (15 &
   * 7)) = -1.
   */
  private int unsignedToSigned(int unsigned, int size) {
    if ((unsigned & (1 << size - 1)) != 0) {
      unsigned = -1 * ((1 << size - 1) - (unsigned & ((1 << size - 1) - 1)));
    }
    return unsigned;
  }

  /**
   * The mask undoes Java's sign extension, so byte -1 becomes 255.
   */
  private int unsignedByteToInt(byte b) {
    return b & 0xFF;
  }

}
