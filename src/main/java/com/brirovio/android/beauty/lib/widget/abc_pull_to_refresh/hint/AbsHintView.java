/*
 * A vertical, centred layout that RequestHintView shows in place of its no-data text.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A view that a list shows in place of the plain no-data text.
 */
public abstract class AbsHintView extends LinearLayout {

    public AbsHintView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
    }
}
