/*
 * Carries a dialog across processes as a Parcelable: its title, message, up to three labelled
 * buttons with click listeners, and an optional RemoteViews. Each listener travels as a binder and
 * is rebuilt on the reading side through asInterface, so clicks call back into the process that
 * built the dialog. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them; reordering one side breaks every field after it.
 */
package com.uc.addon.sdk.remote.protocol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class DialogBuilder implements Parcelable {
	public String title;
	public String message;

	public String positiveLabel;
	public IButtonClickListener positiveListener;

	public String negativeLabel;
	public IButtonClickListener negativeListener;

	public String neutralLabel;
	public IButtonClickListener neutralListener;

	public RemoteViews view;
	
	public DialogBuilder() {
	}
	
	private DialogBuilder(Parcel in) {
		title = in.readString();
		message = in.readString();
		
		positiveLabel = in.readString();
		positiveListener = ButtonClickListenerBase.asInterface(in
				.readStrongBinder());

		negativeLabel = in.readString();
		negativeListener = ButtonClickListenerBase.asInterface(in
				.readStrongBinder());
		
		neutralLabel = in.readString();
		neutralListener = ButtonClickListenerBase.asInterface(in
				.readStrongBinder());

		// A null loader falls back to the default class loader, which is enough for the platform
		// RemoteViews class.
		view = in.readParcelable(null);
	}

	// used by the creator
	DialogBuilder(Parcel in, byte unused) {
		this(in);
	}
	
    public static final Parcelable.Creator CREATOR = new DialogBuilderCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(title);
		dest.writeString(message);
		
		dest.writeString(positiveLabel);
		dest.writeStrongBinder((IBinder) positiveListener);

		dest.writeString(negativeLabel);
		dest.writeStrongBinder((IBinder) negativeListener);

		dest.writeString(neutralLabel);
		dest.writeStrongBinder((IBinder) neutralListener);
		
		dest.writeParcelable(view, 0);
	}

}
