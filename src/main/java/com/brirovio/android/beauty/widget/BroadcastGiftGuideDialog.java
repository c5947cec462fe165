/*
 * Shows a full-screen guide overlay whose icon is pushed down to sit just below the host
 * activity's video area and chat switch strip, and closes when the guide view is tapped.
 */
package com.brirovio.android.beauty.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class BroadcastGiftGuideDialog extends StyledDialog implements View.OnClickListener {

    public BroadcastGiftGuideDialog(final Activity outside) {
        super(outside, R.layout.broadcast_and_gift_guide, -1, -1);
        findViewById(R.id.broadcast_and_gift).setOnClickListener(this);

        // The video area's height stands in for its bottom edge, which holds when that area starts
        // at the window top; before it is measured this reads 0.
        final int videoAreaBottom = outside.findViewById(R.id.video_area).getHeight();
        final int switchHeight = outside.getResources().getDimensionPixelSize(R.dimen.chat_switch_height);
        // For example, a 600 px video area plus a 40 px switch gives the icon a 640 px top margin.
        final int top = videoAreaBottom + switchHeight;
        final View icon = findViewById(R.id.icon);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).setMargins(0, top, 0, 0);
        icon.requestLayout();
    }

    @Override
    public void onClick(final View view) {
        this.dismiss();
    }
}
