/*
 * Full-screen guide overlay that closes when its guide view is tapped, on a touch outside it, or
 * with the back key.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class DragLeftMenuGuideDialog extends StyledDialog implements View.OnClickListener {

    public DragLeftMenuGuideDialog(final Context context) {
        super(context, R.layout.drag_left_menu_guide, -1, -1);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        findViewById(R.id.drag_left_menu_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
