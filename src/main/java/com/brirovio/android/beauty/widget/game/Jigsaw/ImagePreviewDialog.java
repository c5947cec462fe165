/*
 * Shows one drawable resource in a styled dialog that closes when the image is tapped, when the
 * user touches outside it, or five seconds after show is called.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

/**
 * 预览图片的Dialog
 */
public final class ImagePreviewDialog extends StyledDialog {
    /**
     * 构造函数
     *
     * @param context  上下文
     * @param imageRes 图片资源
     */
    public ImagePreviewDialog(Context context, int imageRes) {
        super(context, R.layout.layout_image);
        ((ImageView) findViewById(R.id.id_image)).setImageResource(imageRes);
        findViewById(R.id.id_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Each call to show posts its own five-second dismiss to the calling thread's looper, and
        // earlier posted dismisses stay queued.
        super.show();
        /* 5秒后自动消失 */
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, 5000);
    }
}
