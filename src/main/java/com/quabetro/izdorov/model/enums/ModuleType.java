/*
 * Two module constants, each carrying a string tag, and getModuleTypeByTag maps a tag back to its
 * constant. As a Parcelable it writes only the ordinal, and CREATOR reads it back through
 * values()[index]. Reordering or inserting constants therefore changes which value a parcel
 * written earlier decodes to.
 */
package com.quabetro.izdorov.model.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleType implements Parcelable {
	
	DEVICES_SETTINGS("devices_settings"),
	DEVICES_FOUND_DEVICES("devices_found_devices");
	
	private String tag = null;
	
	private ModuleType(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	/**
	 * A null tag throws NullPointerException because equals is called on it. A tag that matches
	 * neither constant returns null.
	 */
	public static ModuleType getModuleTypeByTag(final String tag){
		
		ModuleType moduleType = null;
		
		if(tag.equals(DEVICES_SETTINGS.getTag())){
			moduleType = DEVICES_SETTINGS;
		}else if(tag.equals(DEVICES_FOUND_DEVICES.getTag())){
			moduleType = DEVICES_FOUND_DEVICES;
		}
		
		return moduleType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<ModuleType> CREATOR = new Parcelable.Creator<ModuleType>() {
		public ModuleType createFromParcel(Parcel in) {
			// An ordinal outside 0–1 throws ArrayIndexOutOfBoundsException.
			return ModuleType.values()[in.readInt()];
		}

		public ModuleType[] newArray(int size) {
			return new ModuleType[size];
		}
	};
}
