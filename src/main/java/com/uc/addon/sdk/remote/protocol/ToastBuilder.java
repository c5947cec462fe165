/*
 * Parcelable holding a toast's text and duration, written and read back in that order.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class ToastBuilder implements Parcelable {
	private String text;
	private int duration;
	
	/**
	 * Instances come only from a Parcel through ToastBuilderCreator; the fields are private and
	 * have no setters.
	 */
	private ToastBuilder(Parcel in){
		text = in.readString();
		duration = in.readInt();
	}

	// used by the creator
	ToastBuilder(Parcel in, byte unused) {
		this(in);
	}

	public static final Parcelable.Creator CREATOR = new ToastBuilderCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeInt(duration);
	}

}
