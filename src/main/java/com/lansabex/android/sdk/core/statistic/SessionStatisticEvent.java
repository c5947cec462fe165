/*
 * Statistic event tied to a session: reading JSON keeps each top-level key the base event does not
 * handle as an extra and assigns a random session id. Equal events merge their extras, and the
 * extras are written into JSON and a parcel after the base fields.
 */
package com.lansabex.android.sdk.core.statistic;

import android.os.Parcel;

import com.lansabex.android.sdk.core.cloudapi.data.StatisticEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatisticEvent extends StatisticEvent {
    private long originId;
    private int sessionId;

    /**
     * Filled only in fromJson; toJson, mergeFrom and writeToParcel read it without a null check,
     * so they need fromJson to have run first.
     */
    private HashMap<String, Object> extras;

    public SessionStatisticEvent(JSONObject json) {
        super(json);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    @Override
    public final void mergeFrom(StatisticEvent event) {
        super.mergeFrom(event);
        // The cast requires the other event to be a SessionStatisticEvent. Extras are merged only
        // when this event has no session id yet or both ids match; otherwise only the base merge
        // applies.
        SessionStatisticEvent otherSessionEvent = (SessionStatisticEvent) event;
        if (sessionId == 0 || sessionId == otherSessionEvent.sessionId) {
            sessionId = otherSessionEvent.sessionId;
            extras.putAll(otherSessionEvent.extras);
        }
    }

    @Override
    protected final void fromJson(JSONObject json) {
        super.fromJson(json);
        extras = new HashMap<>();
        Iterator<String> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // keys already handled by the base event are not kept as extras
            boolean processed = "module".equals(key)
                    || "v".equals(key)
                    || "type".equals(key)
                    || "origin".equals(key);
            if (!processed) {
                Object value = json.opt(key);
                // Integers are widened to Long so that small and large whole numbers are stored
                // with the same type.
                if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                }
                extras.put(key, value);
            }
        }
        generateSessionId();
        originId = sessionId;
    }

    @Override
    public final boolean hasSessionId() {
        return sessionId != 0;
    }

    public final void generateSessionId() {
        if (!hasSessionId()) {
            sessionId = UUID.randomUUID().toString().hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        SessionStatisticEvent that = (SessionStatisticEvent) obj;
        if (originId != that.originId) {
            return false;
        }
        // A zero session id here matches any other id, so an event without a session equals, and
        // can merge into, one with the same origin id and base fields.
        return sessionId == 0 || sessionId == that.sessionId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) originId;
        result = 31 * result + sessionId;
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after the base fields in this order; whatever reads the parcel must follow the
        // same order.
        parcel.writeInt(sessionId);
        parcel.writeLong(originId);
        parcel.writeMap(extras);
    }
}
