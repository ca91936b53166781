package com.quabetro.izdorov.model.entity.selfmeasurement;

import android.bluetooth.BluetoothDevice;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;

import lifesense.ble.bean.LSDeviceInfo;
import lifesense.ble.commom.DeviceType;

/**
 * A Bluetooth measuring device (scale or tonometer) a user has found, by its address. At most one
 * device of a type is enabled.
 */
@DatabaseTable(tableName = DeviceE.TABLE_NAME)
public class DeviceE {

	public static final String TABLE_NAME		= "device";
	public static final String FIELD_ID			= "id";
	public static final String FIELD_USER		= "user";
	public static final String FIELD_ADDRESS	= "address";
	public static final String FIELD_NAME		= "name";
	public static final String FIELD_TYPE		= "type";
	public static final String FIELD_ENABLED	= "enabled";
	public static final String FIELD_PAIRED		= "paired";

	@DatabaseField(columnName = FIELD_ID, generatedId = true)
	private Long 		id;

	@DatabaseField(columnName = FIELD_USER, foreign = true)
	private UserE 		user;

	@DatabaseField(columnName = FIELD_ADDRESS)
	private String 		address;

	@DatabaseField(columnName = FIELD_NAME)
	private String 		name;

	@DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
	private DeviceType 	type;

	@DatabaseField(columnName = FIELD_ENABLED)
	private Boolean 	isEnabled;

	@DatabaseField(columnName = FIELD_PAIRED)
	private Boolean 	isPaired;

	public DeviceE() {
	}

	/**
	 * A device found by a plain Bluetooth scan; its type is set by the caller.
	 */
	public static DeviceE convertDevice(BluetoothDevice device) {
		DeviceE result = new DeviceE();
		result.setAddress(device.getAddress());
		result.setName(device.getName());
		return result;
	}

	/**
	 * A device found by the LifeSense scan. A device without a name is named by its number in the
	 * list of found devices, counted from 1.
	 */
	public static DeviceE convertDevice(int number, LSDeviceInfo info) {
		DeviceE result = new DeviceE();
		result.setAddress(info.getDeviceAddress());
		result.setName(info.getDeviceName() != null ? info.getDeviceName() : String.valueOf(number + 1));
		result.setType(info.getDeviceType());
		return result;
	}

	public static LSDeviceInfo convertLSDeviceInfo(DeviceE device) {
		LSDeviceInfo result = new LSDeviceInfo();
		result.setDeviceAddress(device.getAddress());
		result.setDeviceName(device.getName());
		result.setDeviceType(device.getType());
		return result;
	}

	/**
	 * Copies what a scan reports; id and user stay, as the incoming device has no user. Null
	 * values leave the stored ones.
	 */
	public void update(DeviceE newDevice) {
		this.setAddress(newDevice.getAddress());
		if (newDevice.getName() != null) {
			this.setName(newDevice.getName());
		}
		if (newDevice.getType() != null) {
			this.setType(newDevice.getType());
		}
		if (newDevice.getIsEnabled() != null) {
			this.setIsEnabled(newDevice.getIsEnabled());
		}
		if (newDevice.getIsPaired() != null) {
			this.setIsPaired(newDevice.getIsPaired());
		}
	}

	public void setUser(UserE user) {
		this.user = user;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DeviceType getType() {
		return type;
	}

	public void setType(DeviceType type) {
		this.type = type;
	}

	public Boolean getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public Boolean getIsPaired() {
		return isPaired;
	}

	public void setIsPaired(Boolean isPaired) {
		this.isPaired = isPaired;
	}
}
