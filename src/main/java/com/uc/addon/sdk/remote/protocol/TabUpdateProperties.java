/*
 * Parcelable set of tab fields to change: url, title and active.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class TabUpdateProperties implements Parcelable {
	public String url;
	public String title;
	public Boolean active;
	
	public TabUpdateProperties(){
	}
	
	/**
	 * Fields go title, active, url here and in writeToParcel, and both must keep this order.
	 * active is a Boolean sent with writeSerializable, so a null value survives the trip.
	 */
	private TabUpdateProperties(Parcel in){
		title = in.readString();
		active = (Boolean)in.readSerializable();
		url = in.readString();
	}

	// used by the creator
	TabUpdateProperties(Parcel in, byte unused) {
		this(in);
	}
	
	public static final Parcelable.Creator CREATOR = new TabUpdatePropertiesCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeSerializable(active);
		dest.writeString(url);
	}

}
