/*
 * Full-screen guide overlay that closes when its guide view is tapped. Unlike the drag guide, it
 * does not itself turn on touch-outside or back-key cancel.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class LeftMenuGuideDialog extends StyledDialog implements View.OnClickListener {

    public LeftMenuGuideDialog(final Context context) {
        super(context, R.layout.click_left_menu_guide, -1, -1);
        findViewById(R.id.click_left_menu_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
