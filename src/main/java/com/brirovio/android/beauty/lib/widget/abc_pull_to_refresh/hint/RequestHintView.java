/*
 * Displays one StatKeys.HintState at a time. Each state's text is kept in a map that starts from
 * string resources and can be replaced by the setters. setHintState decides what is visible: the
 * wheel shows only while loading, and in the no-data state a view given to setHintView replaces
 * the text. The whole view is its own click listener, and a tap retries only in the failed or
 * no-network state.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;

import java.util.EnumMap;
import java.util.Map;

/**
 * The default hint area: a progress wheel while loading, otherwise the text of the state. A tap
 * in the failed or no-network state asks the RetryListener to load again. A view given by
 * setHintView replaces the no-data text.
 */
public class RequestHintView extends LinearLayout implements HintDisplay, View.OnClickListener {

    public interface RetryListener {
        void onRetry();
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * One text per state; the constructor fills all five, so texts.get never finds a state
     * missing.
     */
    private final Map<StatKeys.HintState, String> texts = new EnumMap<StatKeys.HintState, String>(StatKeys.HintState.class);
    /**
     * The state shown now; the text setters and setHintView consult it.
     */
    private StatKeys.HintState state = StatKeys.HintState.LOADING;
    private AbsHintView noDataView;
    private RetryListener retryListener;

    public RequestHintView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        texts.put(StatKeys.HintState.LOADING, context.getString(R.string.hint_loading));
        texts.put(StatKeys.HintState.NO_DATA, context.getString(R.string.hint_no_data));
        texts.put(StatKeys.HintState.FAILED, context.getString(R.string.hint_failed));
        texts.put(StatKeys.HintState.WIFI_OFF, context.getString(R.string.hint_wifi_off));
        texts.put(StatKeys.HintState.ACCESS_RESTRICT, context.getString(R.string.hint_access_restrict));
        // The whole area is the tap target for retry.
        setOnClickListener(this);
        // Applies the loading layout at once: wheel and text visible.
        setHintState(StatKeys.HintState.LOADING);
    }

    public final void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    public final void setHintState(StatKeys.HintState hintState) {
        state = hintState;
        // The custom view replaces the text only in NO_DATA; in any other state it is hidden and
        // the text is shown.
        boolean custom = hintState == StatKeys.HintState.NO_DATA && noDataView != null;
        progressBar.setVisibility(hintState == StatKeys.HintState.LOADING ? VISIBLE : GONE);
        textView.setVisibility(custom ? GONE : VISIBLE);
        // Set even when the text is hidden, so the label is current when the text becomes visible
        // again.
        textView.setText(texts.get(hintState));
        if (noDataView != null) {
            noDataView.setVisibility(custom ? VISIBLE : GONE);
        }
    }

    @Override
    public final void setHintView(AbsHintView absHintView) {
        if (noDataView != null) {
            // A previous custom view is removed, so only one is ever a child.
            removeView(noDataView);
        }
        noDataView = absHintView;
        addView(absHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Reapplies the current state so the new view is shown or hidden as that state requires.
        setHintState(state);
    }

    private void setText(StatKeys.HintState hintState, String text) {
        texts.put(hintState, text);
        // Only the label for the state on screen is changed now; other states pick up their new
        // text when set.
        if (state == hintState) {
            textView.setText(text);
        }
    }

    public final void setLoadingHint(String text) {
        setText(StatKeys.HintState.LOADING, text);
    }

    @Override
    public final void setNoDataHint(int id) {
        setNoDataHint(getContext().getString(id));
    }

    @Override
    public final void setNoDataHint(String text) {
        setText(StatKeys.HintState.NO_DATA, text);
    }

    @Override
    public final void setFailedHint(int id) {
        setFailedHint(getContext().getString(id));
    }

    @Override
    public final void setFailedHint(String text) {
        setText(StatKeys.HintState.FAILED, text);
    }

    @Override
    public final void setWifiOffHint(int id) {
        setWifiOffHint(getContext().getString(id));
    }

    @Override
    public final void setWifiOffHint(String text) {
        setText(StatKeys.HintState.WIFI_OFF, text);
    }

    @Override
    public final void setAccessRestrictHint(int id) {
        setAccessRestrictHint(getContext().getString(id));
    }

    @Override
    public final void setAccessRestrictHint(String text) {
        setText(StatKeys.HintState.ACCESS_RESTRICT, text);
    }

    @Override
    public void onClick(View v) {
        // Taps while loading, without data or with restricted access do nothing.
        if ((state == StatKeys.HintState.FAILED || state == StatKeys.HintState.WIFI_OFF) && retryListener != null) {
            retryListener.onRetry();
        }
    }
}
