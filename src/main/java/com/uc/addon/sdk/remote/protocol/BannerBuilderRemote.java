/*
 * Carries a banner's id, position, title, message and click listener across processes as a
 * Parcelable. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class BannerBuilderRemote implements Parcelable{
	public int id;
	public int position;
	public String title;
	public String message;
	public IBannerClickListener listener;
	
	public BannerBuilderRemote() {
	}
	
	private BannerBuilderRemote(Parcel in) {
		id = in.readInt();
		position = in.readInt();
		title = in.readString();
		message = in.readString();
		// asInterface turns the binder back into a local listener or a proxy, and gives null when
		// no binder was written.
		listener = BannerClickListenerBase.asInterface(in.readStrongBinder());
	}

	// used by the creator
	BannerBuilderRemote(Parcel in, byte unused) {
		this(in);
	}
	
    public static final Parcelable.Creator CREATOR = new BannerBuilderRemoteCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(id);
		dest.writeInt(position);
		dest.writeString(title);
		dest.writeString(message);
		dest.writeStrongBinder((IBinder) listener);
	}
}
