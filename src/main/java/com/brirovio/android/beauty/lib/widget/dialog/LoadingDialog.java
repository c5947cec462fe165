/*
 * A dialog that plays the loading animation on its image from construction until dismiss, with an
 * optional message line.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;

/**
 * Loading Dialog
 *
 */
public final class LoadingDialog extends StyledDialog {

    public LoadingDialog(Context context) {

        super(context, R.layout.dialog_loading);
        Animation
                bounceAnimation =
                AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        findViewById(R.id.loading_image).startAnimation(bounceAnimation);
    }

    public final void setMessage(String message) {

        // An empty message is ignored, so the text already shown stays.
        if (!StringUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.loading_text)).setText(message);
        }
    }

    @Override
    public final void dismiss() {

        // Stops the animation started in the constructor before the window goes away.
        findViewById(R.id.loading_image).clearAnimation();
        super.dismiss();
    }
}
