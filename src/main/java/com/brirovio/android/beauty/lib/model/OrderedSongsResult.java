/*
 * Maps a list of song requests, each naming the song and the requesting nick name, with a
 * timestamp and an integer status.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderedSongsResult extends BaseListResult<OrderedSongsResult.Data> {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {
		@JsonProperty("song_name")
		private String mSongName;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("timestamp")
		private long mTimeStamp;
		/**
		 * Kept as the raw int from the server; no meaning is attached to its values here.
		 */
		@JsonProperty("status")
		private int mStatus;

		public String getSongName() {
			return mSongName;
		}

		public String getNickName() {
			return mNickName;
		}

		public long getTimeStamp() {
			return mTimeStamp;
		}

		public int getStatus() {
			return mStatus;
		}
	}
}
