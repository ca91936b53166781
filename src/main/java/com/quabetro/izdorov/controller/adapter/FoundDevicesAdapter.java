/*
 * Shows found measuring devices as list rows with a switch, looked up in a map keyed by row
 * position. Turning a switch on marks that device as the only enabled one and writes its tick to
 * the database on a background thread. For a paired device it also stores the address as the
 * selected tonometer or scale preference and flags measurements for refresh; an unpaired device is
 * handed to the callback instead. Turning a switch off clears the preference only if the device
 * was enabled. The tonometer flag chooses the device type, the preference key, the analytics
 * events and a fixed title.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.DeviceE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.DeviceEDao;

import java.sql.SQLException;
import java.util.Map;

import lifesense.ble.commom.DeviceType;

/**
 * Adapter for list of available for connect devices
 */
public class FoundDevicesAdapter extends BaseAdapter {


    private Context context;
    private BaseActivity activity;
    private boolean tonometer;
    /**
     * Keys are expected to run from 0 to size-1, because both getItem and the toggle loop look
     * devices up by row position.
     */
    private Map<Integer,DeviceE> mData;
    private SCallback tickDeviceCallback;

    public FoundDevicesAdapter(Context context, Map<Integer,DeviceE> mData,
                               SCallback tickDeviceCallback, boolean tonometer){
        this.context = context;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) context;
        this.mData = mData;
        this.tickDeviceCallback = tickDeviceCallback;
        this.tonometer = tonometer;
    }

    @Override
    public int getCount() {
        return mData!= null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position that has no key. initData then does nothing, so a reused row
        // keeps its previous text and switch state.
        return mData != null  && mData.containsKey(position)? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_found_devices_list_item,  null);
            holder = new Holder();
            holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
            holder.mSwitchView = (Switch)convertView.findViewById(R.id._switch);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        // The row's position is stored on the switch, so the listener reads the position the view
        // holds at event time, even after the view is recycled.
        holder.mSwitchView.setTag(R.id.position, position);

        // The listener is removed before initData calls setChecked, so restoring the state does
        // not run the toggle logic or write to the database. It is attached again afterwards.
        holder.mSwitchView.setOnCheckedChangeListener(null);
        initData(holder, (DeviceE) getItem(position));
        initListeners(holder);

        return convertView;
    }

    private void initListeners(final Holder holder){
        holder.mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (Integer) buttonView.getTag(R.id.position);
                if (isChecked) {
                    // Every other device is set to disabled in memory only, and only the chosen
                    // one is written to the database. Example: size 3 and position 1 set devices 0
                    // and 2 to false and device 1 to true.
                    if(mData != null && mData.size() > position ) {
                        for (int i = 0; i < mData.size(); i++) {
                            DeviceE deviceE = mData.get(i);
                            deviceE.setIsEnabled(i == position ? isChecked : false);
                            if (i == position) {
                                // A null flag selects the two-argument tickDeviceByAddress
                                // overload.
                                updateDB(deviceE.getAddress(), null);
                                // A null paired flag counts as unpaired, so the device goes to the
                                // callback instead of being saved as a preference.
                                if(deviceE.getIsPaired() != null && deviceE.getIsPaired()) {
                                    if(FoundDevicesAdapter.this.tonometer){
                                        FlurryAgent.logEvent(activity.getString(R.string.settings_devices_search_tonometr_on));
                                        HPSPController.savePreference(Context.MODE_MULTI_PROCESS,Constants.PREFS_KEY_TANOMETR,deviceE.getAddress());
                                    }else{
                                        HPSPController.savePreference(Context.MODE_MULTI_PROCESS,Constants.PREFS_KEY_SCALE,deviceE.getAddress());
                                    }
                                    HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                                }else{
                                    if (tickDeviceCallback != null) {
                                        tickDeviceCallback.run(deviceE);
                                    }
                                }
                            }
                        }
                    }
                    holder.mTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            FoundDevicesAdapter.this.context.getResources().getDrawable(R.drawable.ic_bluetooth)
                            , null );
                }else {
                    if(mData != null && mData.size() > position ){
                        DeviceE v = mData.get(position);
                        // Acts only if the device was enabled, so turning off a row that is
                        // already off never clears the stored preference.
                        if(v.getIsEnabled() != null && v.getIsEnabled()){
                            updateDB(v.getAddress(),false);
                            ((DeviceE)mData.get(position)).setIsEnabled(false);
                            if(tonometer){
                                FlurryAgent.logEvent(activity.getString(R.string.settings_devices_search_tonometr_off));
                                // An empty string is stored in place of the address when the
                                // tonometer is turned off.
                                HPSPController.savePreference(Context.MODE_MULTI_PROCESS,Constants.PREFS_KEY_TANOMETR,"");
                            }else{
                                HPSPController.savePreference(Context.MODE_MULTI_PROCESS,Constants.PREFS_KEY_SCALE,"");
                            }
                            HPRuntimeModel.getInstance().setRefreshMeasurements(true);
                        }
                    }
                    holder.mTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, null, null );
                }
                // Redraws every row, so the other switches show the disabled state set in the
                // loop.
                FoundDevicesAdapter.this.notifyDataSetChanged();
            }
        });
    }
    /**
     * Skipped when the address is null. Each call starts a new thread, so quick toggles have no
     * set order, and SQL errors are only printed.
     */
    private void updateDB(final String address, final Boolean isEnable){
        if (address != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Log.i("device address", address);
                        if (isEnable != null) {
                            DeviceEDao.tickDeviceByAddress(address, tonometer ? DeviceType.BLOOD_PRESSURE : DeviceType.WEIGHT_SCALE, isEnable);
                        } else {
                            DeviceEDao.tickDeviceByAddress(address, tonometer ? DeviceType.BLOOD_PRESSURE : DeviceType.WEIGHT_SCALE);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void initData(Holder holder, DeviceE deviceE){
        if(deviceE != null) {
            if (deviceE.getName() != null)
                holder.mTitleView.setText(deviceE.getName());
            // For a tonometer the fixed title replaces the device name.
            if(tonometer){
                holder.mTitleView.setText("Youwell SmartTonometer");
            }
            // A null enabled flag is shown as off.
            if (deviceE.getIsEnabled() != null && deviceE.getIsEnabled()) {
                holder.mSwitchView.setChecked(true);
                holder.mTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        context.getResources().getDrawable(R.drawable.ic_bluetooth)
                        , null);
            } else {
                holder.mSwitchView.setChecked(false);
                holder.mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private class Holder {
        TextView mTitleView;

        Switch mSwitchView;
    }
}
