/*
 * Plain mutable holder with no JSON mapping, filled through setters. It holds a list of alarm
 * entries. Each entry keeps an hour, a minute, an open flag, one ClockInfo with the star's id,
 * name, file path and clock URL and picture, and a list of Notify records that pair a notify id
 * with a week day.
 */
package com.brirovio.android.beauty.lib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BelleClock implements Serializable {

	/**
	 * Starts empty and has no setter, so entries are added through the list that getData returns.
	 */
	private List<Data> mData = new ArrayList<>();

	public List<Data> getData() {
		return mData;
	}

	public static class ClockInfo implements Serializable {
		private long mStarId;
		private String mFilePath;
		private String mName;
		private String mClockUrl;
		private String mClockPic;

		public String getClockPic() {
			return mClockPic;
		}

		public String getClockUrl() {
			return mClockUrl;
		}

		public String getFilePath() {
			return mFilePath;
		}

		public String getName() {
			return mName;
		}

		public long getStarId() {
			return mStarId;
		}

		public void setClockPic(String p_clockPic) {
			mClockPic = p_clockPic;
		}

		public void setClockUrl(String p_clockUrl) {
			mClockUrl = p_clockUrl;
		}

		public void setFilePath(String p_filePath) {
			mFilePath = p_filePath;
		}

		public void setName(String p_name) {
			mName = p_name;
		}

		/**
		 * Stores the parameter as the star id, whatever name the parameter has.
		 */
		public void setStarId(long p_startId) {
			mStarId = p_startId;
		}
	}

	public static class Data implements Serializable {
		private int mHour;
		private int mMinute;
		private boolean mIsOpen;
		private ClockInfo mClockInfo;
		/**
		 * Never null and has no setter, so callers fill it through getNotifyList.
		 */
		private List<Notify> mNotifyList = new ArrayList<>();

		public ClockInfo getClockInfo() {
			return mClockInfo;
		}

		public int getHour() {
			return mHour;
		}

		public boolean getIsOpen() {
			return mIsOpen;
		}

		public int getMinute() {
			return mMinute;
		}

		public List<Notify> getNotifyList() {
			return mNotifyList;
		}

		public void setClockInfo(ClockInfo p_startInfo) {
			mClockInfo = p_startInfo;
		}

		/**
		 * Hour and minute are stored exactly as given, with no range check here.
		 */
		public void setHour(int p_hour) {
			mHour = p_hour;
		}

		public void setIsOpen(boolean p_isOpen) {
			mIsOpen = p_isOpen;
		}

		public void setMinute(int p_minute) {
			mMinute = p_minute;
		}
	}

	public static class Notify implements Serializable {
		private int mNotifyId;
		private int mWeekDay;

		public int getNotifyId() {
			return mNotifyId;
		}

		public int getWeekDay() {
			return mWeekDay;
		}

		public void setNotifyId(int p_id) {
			mNotifyId = p_id;
		}

		/**
		 * The week day is kept as a raw int, with no validation.
		 */
		public void setWeekDay(int p_weekDay) {
			mWeekDay = p_weekDay;
		}
	}
}
