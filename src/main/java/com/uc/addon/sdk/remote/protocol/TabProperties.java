package com.uc.addon.sdk.remote.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tab以下属性集合描述当前Tab
 * 
 * this structure describe the current Tab.
 */
public class TabProperties implements Parcelable {
	/**
	 * 当前Tab的识别号
	 * 
	 * the id(TabId) of the Tab
	 */
	public int tabId;
	/**
	 * 当前Tab所载入的页面URL
	 * 
	 * the URL loaded by this Tab.
	 */
	public String url;
	/**
	 * 当前Tab所载入的页面标题
	 * 
	 * the title of the page loaded by this Tab.
	 */
	public String title;
	/**
	 * 当前Tab是否是激活的
	 * 
	 * whether this Tab is the active Tab.
	 */
	public Boolean active;

	public TabProperties() {
	}
	
	/**
	 * Read order must match writeToParcel: tabId, url, title, active.
	 */
	private TabProperties(Parcel in){
		tabId = in.readInt();
		url = in.readString();
		title = in.readString();
		// active is a Boolean written as Serializable, so null survives the round trip and gives
		// three states: true, false and unset.
		active = (Boolean)in.readSerializable();
	}

	// used by the creator
	TabProperties(Parcel in, byte unused) {
		this(in);
	}

	public static final Parcelable.Creator CREATOR = new TabPropertiesCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tabId);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeSerializable(active);
	}
}
