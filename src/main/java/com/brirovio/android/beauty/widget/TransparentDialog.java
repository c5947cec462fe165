/*
 * A plain Dialog, not a StyledDialog, that fills the screen with a transparent themed window and
 * closes on a tap of its content view.
 */
package com.brirovio.android.beauty.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brirovio.android.beauty.R;

public final class TransparentDialog extends Dialog implements View.OnClickListener {

    public TransparentDialog(final Context context) {
        super(context, R.style.NoTitle_FullScreen_Transparent_Dialog);
        setContentView(R.layout.view);

        final Window window = getWindow();
        // Uses the platform's standard dialog enter and exit animation.
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT, so the window covers the whole screen. The attributes take effect
        // only once they are written back with setAttributes.
        lp.width = -1;
        lp.height = -1;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        findViewById(R.id.view).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
