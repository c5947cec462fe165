/*
 * Authorization response that Jackson fills from JSON and that can also travel between Android
 * components as a Parcelable. The AuthorizeData under "data" extends UserDetail with token,
 * timing, binding and extra-info fields. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order and with the same types, because a Parcel is read back
 * purely by position.
 */
package com.lansabex.android.sdk.core.usersystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.lansabex.android.sdk.core.cloudapi.data.UserDetail;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizeResult extends BaseResult implements Parcelable {

    /**
     * Known values of the code returned by getCode(): CODE_OK is 1, and the failure codes run from
     * 30301 to 30311.
     */
    public static final int CODE_OK = 1;
    public static final int CODE_FAIL = 30301;
    public static final int CODE_USERNAME_PASSWORD_ERROR = 30302;
    public static final int CODE_SERVER_EXCEPTION = 30303;
    public static final int CODE_USERNAME_PASSWORD_OUT_OF_LIMIT = 30304;
    public static final int CODE_TOKEN_EXPIRED = 30305;
    public static final int CODE_PARAMETER_ABSENT = 30306;
    public static final int CODE_NICKNAME_ALREADY_EXISTED = 30307;
    public static final int CODE_USERNAME_ALREADY_EXISTED = 30308;
    public static final int CODE_NICKNAME_INVALID = 30309;
    public static final int CODE_USERNAME_MUST_BE_EMAIL = 30310;
    public static final int CODE_PASSWORD_INVALID = 30311;
    public static final String AUTHORIZE_RESULT_KEY = "Authorize_Result_Key";


    /**
     * Filled from the "data" member through setData, or built by the Parcel constructor.
     */
    private AuthorizeData mData;

    public AuthorizeResult() {
        super();
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them: code, message, the
     * AuthorizeData fields, and last the info map.
     */
    private AuthorizeResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());

        mData = new AuthorizeData();
        // Inherited UserDetail values (user id, name, sex, avatar, cover, nickname) are restored
        // through their setters, interleaved with the subclass fields.
        mData.setUserId(in.readLong());
        mData.setUserName(in.readString());
        mData.setAccessToken(in.readString());
        mData.setCreateAt(in.readLong());
        mData.setExpiresAt(in.readLong());
        mData.setLocalBind(in.readInt());
        mData.setSex(in.readInt());
        mData.setAvatarUrl(in.readString());
        mData.setProfileCoverUrl(in.readString());
        mData.setNickName(in.readString());
        mData.setOldName(in.readString());
        mData.setVia(in.readString());
        // The boolean travels as an int. writeToParcel writes 1 or 0, and any non-zero value reads
        // back as true.
        mData.setWeiboEnabled(in.readInt() != 0);

        Map<String, Object> info = new HashMap<String, Object>();
        // readMap adds the parceled entries into this map, resolving value classes with HashMap's
        // class loader.
        in.readMap(info, HashMap.class.getClassLoader());
        mData.setInfo(info);
    }

    /**
     * Parcelable factory that the Android framework calls to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<AuthorizeResult> CREATOR = new Creator<AuthorizeResult>() {
        @Override
        public AuthorizeResult createFromParcel(Parcel in) {
            return new AuthorizeResult(in);
        }

        @Override
        public AuthorizeResult[] newArray(int size) {
            return new AuthorizeResult[size];
        }
    };

    @Override
    public int getCode() {
        return super.getCode();
    }

    /**
     * Exposes mData under the JSON name "data"; setData below is the matching setter.
     */
    @JsonGetter("data")
    public AuthorizeData getData() {
        return mData;
    }

    public void setData(AuthorizeData data) {
        mData = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a flat sequence that the private constructor reads back in the same order. mData must
     * be non-null here, or the first getter call throws NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeLong(mData.getUserId());
        dest.writeString(mData.getUserName());
        dest.writeString(mData.getAccessToken());
        dest.writeLong(mData.getCreateAt());
        dest.writeLong(mData.getExpiresAt());
        dest.writeInt(mData.getLocalBind());
        dest.writeInt(mData.getSex());
        dest.writeString(mData.getAvatarUrl());
        dest.writeString(mData.getProfileCoverUrl());
        dest.writeString(mData.getNickName());
        dest.writeString(mData.getOldName());
        dest.writeString(mData.getVia());
        dest.writeInt(mData.isWeiboEnabled() ? 1 : 0);
        // getInfo never returns null, so an unset info is written as an empty map and reads back
        // as an empty map.
        dest.writeMap(mData.getInfo());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class AuthorizeData extends UserDetail {
        private boolean weiboEnabled;
        private String accessToken;
        private long createAt;
        private long expiresAt;
        private int localBind;

        private String oldName;
        private String via;
        /**
         * Free-form extra values; they must be types that Parcel.writeMap can marshal, or
         * parceling fails.
         */
        private Map<String, Object> info;


        @JsonGetter("is_local_bind")
        public final int getLocalBind() {
            return localBind;
        }

        @JsonGetter("old_name")
        public final String getOldName() {
            // An unset old_name reads as "". As a result, a null oldName is written to a Parcel as
            // "" and reads back as "" rather than null.
            return (oldName == null) ? "" : oldName;
        }

        @JsonGetter("via")
        public final String getVia() {
            return via;
        }

        @JsonGetter("weibo_enabled")
        public final boolean isWeiboEnabled() {
            return weiboEnabled;
        }

        @JsonGetter("access_token")
        public final String getAccessToken() {
            return accessToken;
        }

        @JsonGetter("create_at")
        public final long getCreateAt() {
            return createAt;
        }

        @JsonGetter("expires_at")
        public final long getExpiresAt() {
            return expiresAt;
        }

        @JsonGetter("info")
        public final Map<String, Object> getInfo() {
            // Returns a new empty map when info is unset, so callers can skip a null check;
            // entries put into that temporary map are not kept.
            return (info != null) ? info : new HashMap<String, Object>();
        }

        public final void setLocalBind(int localBind) {
            this.localBind = localBind;
        }

        public final void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public final void setCreateAt(long createAt) {
            this.createAt = createAt;
        }

        public final void setExpiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
        }

        public final void setOldName(String oldName) {
            this.oldName = oldName;
        }

        public final void setVia(String via) {
            this.via = via;
        }

        public final void setInfo(Map<String, Object> info) {
            this.info = info;
        }

        public final void setWeiboEnabled(boolean weiboEnabled) {
            this.weiboEnabled = weiboEnabled;
        }
    }
}
