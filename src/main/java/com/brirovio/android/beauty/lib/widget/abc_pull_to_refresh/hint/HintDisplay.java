/*
 * Sets which state a hint area shows, the text for each state from a resource id or a string, and
 * a custom view for the no-data state.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint;

import com.brirovio.android.beauty.lib.config.StatKeys;

/**
 * What a list's hint area shows while it has no rows: loading, no data, failed, no network or
 * login needed, each with its own text.
 */
public interface HintDisplay {

    void setHintState(StatKeys.HintState hintState);

    void setHintView(AbsHintView absHintView);

    void setNoDataHint(int id);

    void setNoDataHint(String text);

    void setFailedHint(int id);

    void setFailedHint(String text);

    void setWifiOffHint(int id);

    void setWifiOffHint(String text);

    void setAccessRestrictHint(int id);

    void setAccessRestrictHint(String text);
}
