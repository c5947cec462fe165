/*
 * Statistic event for a single action that carries a label, two numeric values and a count. Its
 * equality ignores count, so two equal events can be merged into one whose count is their sum. It
 * survives a JSON round trip with every field, a null label included.
 */
package com.lansabex.android.sdk.core.statistic;

import com.lansabex.android.sdk.core.cloudapi.data.StatisticEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action: category, action and label go into module, type and origin. Events equal in
 * those and in value, extra value and event label are merged by adding up their counts.
 */
public class SingleStatisticEvent extends StatisticEvent {
    private static final int VERSION = 1;
    private static final String KEY_LABEL = "label";
    private static final String KEY_VALUE = "value";
    private static final String KEY_EXTRA_VALUE = "extra_value";
    private static final String KEY_COUNT = "count";

    // No field initializers: the JSON constructor fills these through fromJson before they would
    // run.
    private String eventLabel;
    private long value;
    private long extraValue;
    private int count;

    public SingleStatisticEvent(JSONObject json) {
        super(json);
    }

    private SingleStatisticEvent(String category, String action, String label) {
        super(category, action, label, VERSION);
        // A new event stands for one occurrence; the JSON constructor takes its count from the
        // stored value instead.
        count = 1;
    }

    public static SingleStatisticEvent create(String category, String action, String label) {
        // A null label becomes the empty string before it reaches the base class.
        return new SingleStatisticEvent(category, action, label == null ? "" : label);
    }

    public final void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public final void setValue(long value) {
        this.value = value;
    }

    public final void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }

    /**
     * A single event stands alone, so it is always ready to be sent.
     */
    @Override
    public final boolean hasSessionId() {
        return true;
    }

    @Override
    public final void mergeFrom(StatisticEvent event) {
        super.mergeFrom(event);
        // Counts add, e.g. 1 and 3 give 4; the argument must be a SingleStatisticEvent or the cast
        // fails.
        count += ((SingleStatisticEvent) event).count;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // JSONObject.put with a null value removes the key, so a null event label is written as no
        // label key at all.
        json.put(KEY_LABEL, eventLabel);
        json.put(KEY_VALUE, value);
        json.put(KEY_EXTRA_VALUE, extraValue);
        json.put(KEY_COUNT, count);
        return json;
    }

    @Override
    protected final void fromJson(JSONObject json) {
        super.fromJson(json);
        // The has check keeps a missing label null rather than the empty string optString would
        // give, matching what toJson wrote.
        eventLabel = json.has(KEY_LABEL) ? json.optString(KEY_LABEL) : null;
        value = json.optLong(KEY_VALUE);
        extraValue = json.optLong(KEY_EXTRA_VALUE);
        // Missing values read as 0, and a missing count as 1, one occurrence.
        count = json.optInt(KEY_COUNT, 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        SingleStatisticEvent that = (SingleStatisticEvent) obj;
        return value == that.value && extraValue == that.extraValue
                && (eventLabel == null ? that.eventLabel == null : eventLabel.equals(that.eventLabel));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Longs are folded to int as high word XOR low word; count is left out, as in equals, so
        // events that differ only in count hash alike.
        result = 31 * result + (int) (value ^ (value >>> 32));
        result = 31 * result + (int) (extraValue ^ (extraValue >>> 32));
        result = 31 * result + (eventLabel == null ? 0 : eventLabel.hashCode());
        return result;
    }
}
