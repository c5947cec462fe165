/*
 * Abstract event with module, type, origin and version fields that moves as a Parcel or as a JSON
 * object. writeToParcel writes the concrete class name first. CREATOR reads that name back and
 * finds the subclass constructor that takes a single Parcel by reflection. That constructor then
 * restores the fields through fromParcel. Because of this, the read order in fromParcel must match
 * the write order in writeToParcel. The protected fromParcel and fromJson, called from the
 * matching constructors, are where field reading happens.
 */
package com.lansabex.android.sdk.core.cloudapi.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansabex.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base event holding module, type, origin and version. Subclasses travel through CREATOR in a
 * Parcel and through toJson and fromJson as JSON.
 */
public abstract class StatisticEvent implements Parcelable {
    public static final Creator<StatisticEvent> CREATOR = new Creator<StatisticEvent>() {
        @Override
        public final StatisticEvent createFromParcel(Parcel in) {
            try {
                // The concrete subclass name is written first; use its Parcel constructor.
                Class<?> eventClass = Class.forName(in.readString(), false, StatisticEvent.class.getClassLoader());
                if (StatisticEvent.class.isAssignableFrom(eventClass)) {
                    // A class that is not a StatisticEvent subtype, or that has no one-argument
                    // Parcel constructor, falls through to the null return.
                    for (Constructor c : eventClass.getDeclaredConstructors()) {
                        Class[] types = c.getParameterTypes();
                        if (types.length == 1 && types[0].equals(Parcel.class)) {
                            // The chosen constructor reads the rest of the Parcel, starting just
                            // after the class name that was consumed above.
                            return (StatisticEvent) c.newInstance(in);
                        }
                    }
                }
            } catch (final Exception exception) {
                // Any failure, such as an unknown class name or a constructor that throws, is only
                // logged at debug level and yields null.
                LogUtils.d(StatisticEvent.LOG_TAG, "createFromParcel e = " + exception.toString());
            }
            return null;
        }

        @Override
        public final StatisticEvent[] newArray(int size) {
            return new StatisticEvent[size];
        }
    };
    private static final String KEY_MODULE = "module";
    private static final String KEY_ORIGIN = "origin";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VERSION = "v";
    private static final String LOG_TAG = "StatisticEvent";
    private String mModule;
    private String mOrigin;
    private String mType;
    private int mVersion;

    /**
     * Reads the four fields after CREATOR has already consumed the class name.
     */
    protected StatisticEvent(Parcel parcel) {
        fromParcel(parcel);
    }

    protected StatisticEvent(String module, String type, String origin, int version) {
        mModule = module;
        mType = type;
        mOrigin = origin;
        mVersion = version;
    }

    protected StatisticEvent(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    /**
     * Does nothing by default.
     */
    public void mergeFrom(StatisticEvent combiner) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        StatisticEvent statisticEvent = (StatisticEvent) object;
        // Requires mModule, mType and mOrigin to be non-null, since String.equals is called on
        // them; hashCode has the same requirement.
        return mModule.equals(statisticEvent.mModule) &&
                mType.equals(statisticEvent.mType) &&
                mVersion == statisticEvent.mVersion &&
                mOrigin.equals(statisticEvent.mOrigin);
    }

    /**
     * optString and optInt supply "" and 0 for missing keys, so a partial JSON object still builds
     * an event whose string fields are non-null.
     */
    protected void fromJson(JSONObject jsonObject) {
        mModule = jsonObject.optString(KEY_MODULE);
        mVersion = jsonObject.optInt(KEY_VERSION);
        mType = jsonObject.optString(KEY_TYPE);
        mOrigin = jsonObject.optString(KEY_ORIGIN);
    }

    /**
     * Must mirror writeToParcel after its class-name write: module, version, type, then origin.
     */
    protected void fromParcel(Parcel parcel) {
        mModule = parcel.readString();
        mVersion = parcel.readInt();
        mType = parcel.readString();
        mOrigin = parcel.readString();
    }

    @Override
    public int hashCode() {
        int result = mModule.hashCode();
        result = 31 * result + mType.hashCode();
        result = 31 * result + mVersion;
        result = 31 * result + mOrigin.hashCode();
        return result;
    }

    public abstract boolean hasSessionId();

    /**
     * True only for the four keys this class writes in toJson.
     */
    protected boolean statisticEventKey(String key) {
        return (KEY_MODULE.equals(key) || (KEY_VERSION.equals(key) || (KEY_TYPE.equals(key) || KEY_ORIGIN.equals(key))));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_MODULE, mModule);
        jsonObject.put(KEY_VERSION, mVersion);
        jsonObject.put(KEY_TYPE, mType);
        jsonObject.put(KEY_ORIGIN, mOrigin);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "mModule=" + mModule + " mVersion=" + mVersion + ", mType=" + mType + " mOrigin=" + mOrigin;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The class name goes first so CREATOR can pick the subclass. Any extra data written after
        // these four values must be read back in the same order.
        parcel.writeString(getClass().getName());
        parcel.writeString(mModule);
        parcel.writeInt(mVersion);
        parcel.writeString(mType);
        parcel.writeString(mOrigin);
    }
}
