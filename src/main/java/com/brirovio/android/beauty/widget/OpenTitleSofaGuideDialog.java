/*
 * Full-screen guide whose icon is pushed down from the top by a fraction of the host activity's
 * video area height, and which closes when the guide view is tapped.
 */
package com.brirovio.android.beauty.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class OpenTitleSofaGuideDialog extends StyledDialog implements View.OnClickListener {

    public OpenTitleSofaGuideDialog(final Activity outside) {
        super(outside, R.layout.open_title_sofa_guide, -1, -1);
        findViewById(R.id.open_title_sofa).setOnClickListener(this);

        // icon sits at 40% of the video area's height
        final int top = (int) (outside.findViewById(R.id.video_area).getHeight() * .4f);
        // The int cast truncates, so a 500 px area gives 200. An area not yet measured gives 0,
        // leaving the icon at the top.
        final View icon = findViewById(R.id.icon);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).setMargins(0, top, 0, 0);
        icon.requestLayout();
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
