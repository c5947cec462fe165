/*
 * Groups the JSON models of the chat socket as static nested classes inside an otherwise empty
 * Message. Most receive models wrap their payload under "data_d", while BroadCastModel and
 * SendGiftModel use "data", so each model only parses the action it was written for. From, To and
 * Gift are shared building blocks reused across models, whereas several models declare their own
 * Room or AwardUser even where the shape repeats. SendModel is the one built to be written: its
 * Msg carries content, level, a To target and an optional voice clip.
 */
package com.brirovio.android.beauty.lib.model;

import com.brirovio.android.beauty.lib.config.StatKeys;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Chat socket messages: each model is the JSON of one socket action; To and From name the users of a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {

	/**
	 * Sender side of a message, reused by the receive, broadcast, gift, fortune and treasure
	 * models.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class From implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		/**
		 * Holds the raw int from "vip"; there is no plain getter or setter, so code reads and
		 * writes it only through getVipType and setVipType.
		 */
		@JsonProperty("vip")
		private int mVip;
		/**
		 * The "priv" key is stored here and exposed as getType and setType.
		 */
		@JsonProperty("priv")
		private int mType;
		/**
		 * Null when the payload carries no "finance" object for this user.
		 */
		@JsonProperty("finance")
		private Finance mFinance;

		public long getId() {
			return mId;
		}

		public void setId(long value) {
			mId = value;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public int getType() {
			return mType;
		}

		public void setType(int value) {
			mType = value;
		}

		public Finance getFinance() {
			return mFinance;
		}

		/**
		 * Both VipType accessors are ignored by Jackson, so the enum view is never written as an
		 * extra property and the JSON value stays the int in mVip.
		 */
		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// A null type stores 0, so clearing the type writes a vip of 0 on the next
			// serialization.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}

	/**
	 * Receiver side of a message; unlike From it also carries a level and a private flag, and it
	 * is the type placed in SendModel.Msg as the target.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class To implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("nick_name")
		private String mNickName;
		@JsonProperty("vip")
		private int mVip;
		@JsonProperty("priv")
		private int mType;
		@JsonProperty("level")
		private long mLevel;
		/**
		 * "private" is a Java keyword, so the field is named mPrivate and bound to the key
		 * explicitly.
		 */
		@JsonProperty("private")
		private boolean mPrivate;
		@JsonProperty("finance")
		private Finance mFinance;

		public long getId() {
			return mId;
		}

		public void setId(long value) {
			mId = value;
		}

		public String getNickName() {
			return mNickName;
		}

		public void setNickName(String value) {
			mNickName = value;
		}

		public int getType() {
			return mType;
		}

		public void setType(int value) {
			mType = value;
		}

		public long getLevel() {
			return mLevel;
		}

		public void setLevel(long value) {
			mLevel = value;
		}

		/**
		 * Named getPrivate rather than isPrivate; Jackson derives the same property name from it,
		 * matching the field's key.
		 */
		public boolean getPrivate() {
			return mPrivate;
		}

		public void setPrivate(boolean value) {
			mPrivate = value;
		}

		public Finance getFinance() {
			return mFinance;
		}

		@JsonIgnore
		public StatKeys.VipType getVipType() {
			return StatKeys.VipType.fromValue(mVip);
		}

		@JsonIgnore
		public void setVipType(StatKeys.VipType vipType) {
			// Same rule as From.setVipType: a null type is stored as 0.
			mVip = vipType == null ? 0 : vipType.getValue();
		}
	}

	/**
	 * A gift as it appears in a socket message, with a count; it is distinct from
	 * GiftListResult.Gift, which has a price and picture but no count.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Gift implements Serializable {
		@JsonProperty("_id")
		private long mId;
		@JsonProperty("name")
		private String mName;
		@JsonProperty("count")
		private long mCount;

		public long getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public long getCount() {
			return mCount;
		}
	}

	/**
	 * An incoming chat line read from JSON; its setters also allow one to be assembled locally
	 * with the same fields.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ReceiveModel implements Serializable {
		@JsonProperty("from")
		private From mFrom;
		@JsonProperty("to")
		private To mTo;
		@JsonProperty("content")
		private String mContent;
		@JsonProperty("room_id")
		private long mRoomId;
		/**
		 * The message's own level, separate from the level inside mTo.
		 */
		@JsonProperty("level")
		private long mLevel;

		public From getFrom() {
			return mFrom;
		}

		public To getTo() {
			return mTo;
		}

		public String getContent() {
			return mContent;
		}

		public long getRoomId() {
			return mRoomId;
		}

		public long getLevel() {
			return mLevel;
		}

		public void setFrom(From from) {
			mFrom = from;
		}

		public void setTo(To to) {
			mTo = to;
		}

		public void setContent(String content) {
			mContent = content;
		}

		public void setRoomId(long roomId) {
			mRoomId = roomId;
		}

		public void setLevel(long level) {
			mLevel = level;
		}
	}

	/**
	 * Outgoing chat payload: the body sits under "msg" and the user id under the camelCase key
	 * "userId", which has to be matched exactly.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SendModel implements Serializable {
		@JsonProperty("msg")
		private Msg mMsg;
		@JsonProperty("userId")
		private long mUserId;

		public Msg getMsg() {
			return mMsg;
		}

		public void setMsg(Msg value) {
			mMsg = value;
		}

		public long getUserId() {
			return mUserId;
		}

		public void setUserId(long value) {
			mUserId = value;
		}

		/**
		 * Body of an outgoing message; mTo names the target user and mVoice, when set, attaches a
		 * voice clip.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Msg implements Serializable {
			@JsonProperty("content")
			private String mContent;
			@JsonProperty("level")
			private long mLevel;
			@JsonProperty("to")
			private To mTo;
			@JsonProperty("voice")
			private Voice mVoice;

			public String getContent() {
				return mContent;
			}

			public void setContent(String value) {
				mContent = value;
			}

			public long getLevel() {
				return mLevel;
			}

			public void setLevel(long value) {
				mLevel = value;
			}

			public To getTo() {
				return mTo;
			}

			public void setTo(To value) {
				mTo = value;
			}

			public Voice getVoice() {
				return mVoice;
			}

			public void setVoice(Voice value) {
				mVoice = value;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Voice implements Serializable {
				@JsonProperty("url")
				private String mUrl;
				/**
				 * Stored as an int without any unit conversion, so sender and receiver have to
				 * agree on its unit.
				 */
				@JsonProperty("duration")
				private int mDuration;

				public String getUrl() {
					return mUrl;
				}

				public void setUrl(String value) {
					mUrl = value;
				}

				public int getDuration() {
					return mDuration;
				}

				public void setDuration(int value) {
					mDuration = value;
				}
			}
		}
	}

	/**
	 * Unlike most models here its payload sits under "data", so it cannot be parsed by the same
	 * path as the "data_d" models.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BroadCastModel implements Serializable {
		@JsonProperty("data")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("from")
			private From mFrom;
			@JsonProperty("message")
			private String mMessage;
			@JsonProperty("star_name")
			private String mStarName;
			@JsonProperty("room_id")
			private long mRoomId;

			public From getFrom() {
				return mFrom;
			}

			public String getMessage() {
				return mMessage;
			}

			public String getStarName() {
				return mStarName;
			}

			public long getRoomId() {
				return mRoomId;
			}
		}
	}

	/**
	 * Announces a user entering a room; the user's fields sit directly in the payload rather than
	 * in a nested From.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EnterRoomModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("_id")
			private long mUserId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("vip")
			private int mVip;
			@JsonProperty("priv")
			private int mUserType;
			/**
			 * The "car" key is read into mMountId and exposed as getMountId.
			 */
			@JsonProperty("car")
			private long mMountId;
			/**
			 * Kept as a raw int flag; this class assigns no meaning to its values.
			 */
			@JsonProperty("vip_hiding")
			private int mVipHidingFlag;
			/**
			 * A raw long read from "spend"; nothing here ties it to the spend total in Finance.
			 */
			@JsonProperty("spend")
			private long mSpend;

			public long getUserId() {
				return mUserId;
			}

			public String getNickName() {
				return mNickName;
			}

			public int getVip() {
				return mVip;
			}

			public int getUserType() {
				return mUserType;
			}

			public long getMountId() {
				return mMountId;
			}

			public int getVipHidingFlag() {
				return mVipHidingFlag;
			}

			public long getSpend() {
				return mSpend;
			}
		}
	}

	/**
	 * Carries a From user and a long count under "data_d".
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class FortuneModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("from")
			private From mFrom;
			@JsonProperty("count")
			private long mCount;

			public From getFrom() {
				return mFrom;
			}

			public long getCount() {
				return mCount;
			}
		}
	}

	/**
	 * Unlike the other payloads, cost and step arrive as Strings, and the user id comes from
	 * "user_id" rather than "_id".
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PuzzleWinModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("user_id")
			private long mUserId;
			@JsonProperty("nick_name")
			private String mUserNickName;
			@JsonProperty("priv")
			private int mPriv;
			@JsonProperty("vip")
			private int mVip;
			@JsonProperty("level")
			private long mLevel;
			@JsonProperty("cost")
			private String mCost;
			@JsonProperty("step")
			private String mStep;

			public long getUserId() {
				return mUserId;
			}

			public String getUserNickName() {
				return mUserNickName;
			}

			public int getPriv() {
				return mPriv;
			}

			public int getVip() {
				return mVip;
			}

			public long getLevel() {
				return mLevel;
			}

			public String getCost() {
				return mCost;
			}

			public String getStep() {
				return mStep;
			}
		}
	}

	/**
	 * Only one user's id and nick name are read; any other keys in the payload are dropped.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SendFeatherModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("_id")
			private long mId;
			@JsonProperty("nick_name")
			private String mNickName;

			public long getId() {
				return mId;
			}

			public String getNickName() {
				return mNickName;
			}
		}
	}

	/**
	 * Combines From, To and Message.Gift, so the gift here carries a count but no price.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SendGiftModel implements Serializable {
		@JsonProperty("data")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("from")
			private From mFrom;
			@JsonProperty("to")
			private To mTo;
			@JsonProperty("gift")
			private Gift mGift;
			/**
			 * One of only two camelCase keys among these models, together with "userId", and it
			 * must be matched exactly.
			 */
			@JsonProperty("winCoin")
			private int[] mWinCoin;

			public From getFrom() {
				return mFrom;
			}

			public To getTo() {
				return mTo;
			}

			public Gift getGift() {
				return mGift;
			}

			public int[] getWinCoin() {
				return mWinCoin;
			}

			/**
			 * Stores the array reference as given, so later edits by the caller show through
			 * getWinCoin.
			 */
			public void setWinCoin(int[] value) {
				mWinCoin = value;
			}
		}
	}

	/**
	 * The payload uses short keys: f_id and f_name fill the from side, xy_user_id and nick_name
	 * the to side.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ShutUpModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("f_id")
			private long mFromId;
			@JsonProperty("f_name")
			private String mFromName;
			@JsonProperty("xy_user_id")
			private long mToId;
			@JsonProperty("nick_name")
			private String mToName;
			/**
			 * The "minute" value is stored as mTime and returned by getTime without conversion.
			 */
			@JsonProperty("minute")
			private int mTime;

			public long getFromId() {
				return mFromId;
			}

			public String getFromName() {
				return mFromName;
			}

			public long getToId() {
				return mToId;
			}

			public String getToName() {
				return mToName;
			}

			public int getTime() {
				return mTime;
			}
		}
	}

	/**
	 * SongAgreeModel and SongRefuseModel read the same two keys; only the class chosen for the
	 * action tells them apart.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SongAgreeModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("song_name")
			private String mSongName;

			public String getNickName() {
				return mNickName;
			}

			public String getSongName() {
				return mSongName;
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SongRefuseModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("song_name")
			private String mSongName;

			public String getNickName() {
				return mNickName;
			}

			public String getSongName() {
				return mSongName;
			}
		}
	}

	/**
	 * The notice text sits under "msg" inside "data_d".
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SystemNoticeModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("msg")
			private String mMessage;

			public String getMessage() {
				return mMessage;
			}
		}
	}

	/**
	 * TreasureAwardModel, TreasureMarqueeModel and TreasureNoticeModel each declare their own Room
	 * with the same three keys, so a Room from one cannot be passed where another's is expected.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TreasureAwardModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("room")
			private Room mRoom;
			@JsonProperty("count")
			private long mCount;

			public Room getRoom() {
				return mRoom;
			}

			public long getCount() {
				return mCount;
			}
		}

		/**
		 * Reads "nick_name" and "star_name" as two separate strings of the same room.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Room implements Serializable {
			@JsonProperty("_id")
			private long mId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("star_name")
			private String mStarName;

			public long getId() {
				return mId;
			}

			public String getNickName() {
				return mNickName;
			}

			public String getStarName() {
				return mStarName;
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TreasureMarqueeModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		/**
		 * Adds a From user to the room and count that TreasureAwardModel carries.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("from")
			private From mFrom;
			@JsonProperty("room")
			private Room mRoom;
			@JsonProperty("count")
			private long mCount;

			public From getFrom() {
				return mFrom;
			}

			public Room getRoom() {
				return mRoom;
			}

			public long getCount() {
				return mCount;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Room implements Serializable {
			@JsonProperty("_id")
			private long mId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("star_name")
			private String mStarName;

			public long getId() {
				return mId;
			}

			public String getNickName() {
				return mNickName;
			}

			public String getStarName() {
				return mStarName;
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TreasureNoticeModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			/**
			 * Carries only the room, with no sender or count.
			 */
			@JsonProperty("room")
			private Room mRoom;

			public Room getRoom() {
				return mRoom;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Room implements Serializable {
			@JsonProperty("_id")
			private long mId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("star_name")
			private String mStarName;

			public long getId() {
				return mId;
			}

			public String getNickName() {
				return mNickName;
			}

			public String getStarName() {
				return mStarName;
			}
		}
	}

	/**
	 * Here count is an int, while the other treasure models read it as a long.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TreasureNotifyModel implements Serializable {
		@JsonProperty("data_d")
		private Data mData;

		public Data getData() {
			return mData;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("from")
			private From mFrom;
			@JsonProperty("count")
			private int mCount;

			public From getFrom() {
				return mFrom;
			}

			public int getCount() {
				return mCount;
			}
		}
	}

	/**
	 * "data_d" is a JSON array in this model, so it maps to a List of Data; an absent key leaves
	 * the list null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TreasureRoomModel implements Serializable {
		@JsonProperty("data_d")
		private List<Data> mDataList;

		public List<Data> getDataList() {
			return mDataList;
		}

		/**
		 * Up to five ranked award users come from "first" through "fifth"; each one is null when
		 * its key is missing.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Data implements Serializable {
			@JsonProperty("first")
			private AwardUser mFirstAwardUser;
			@JsonProperty("second")
			private AwardUser mSecondAwardUser;
			@JsonProperty("third")
			private AwardUser mThirdAwardUser;
			@JsonProperty("fourth")
			private AwardUser mFourthAwardUser;
			@JsonProperty("fifth")
			private AwardUser mFifthAwardUser;
			/**
			 * Never read from or written to JSON; it stays null until setCurrentAwardUser is
			 * called.
			 */
			@JsonIgnore
			private AwardUser mCurrentAwardUser;
			/**
			 * Both coin values are ints here, unlike the long obtain_coin in
			 * GodOfWealth.AwardUser.
			 */
			@JsonProperty("obtain_coin")
			private int mObtainCoin;
			@JsonProperty("other_coin")
			private int mOtherCoin;

			public AwardUser getFirstAwardUser() {
				return mFirstAwardUser;
			}

			public AwardUser getSecondAwardUser() {
				return mSecondAwardUser;
			}

			public AwardUser getThirdAwardUser() {
				return mThirdAwardUser;
			}

			public AwardUser getFourthAwardUser() {
				return mFourthAwardUser;
			}

			public AwardUser getFifthAwardUser() {
				return mFifthAwardUser;
			}

			public AwardUser getCurrentAwardUser() {
				return mCurrentAwardUser;
			}

			public void setCurrentAwardUser(AwardUser value) {
				mCurrentAwardUser = value;
			}

			public int getObtainCoin() {
				return mObtainCoin;
			}

			public int getOtherCoin() {
				return mOtherCoin;
			}
		}

		/**
		 * A separate type from GodOfWealth.AwardUser: it holds id, name and finance directly
		 * instead of wrapping a User.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class AwardUser implements Serializable {
			@JsonProperty("_id")
			private long mUserId;
			@JsonProperty("nick_name")
			private String mNickName;
			@JsonProperty("finance")
			private Finance mFinance;

			public long getUserId() {
				return mUserId;
			}

			public String getNickName() {
				return mNickName;
			}

			public Finance getFinance() {
				return mFinance;
			}
		}
	}
}
