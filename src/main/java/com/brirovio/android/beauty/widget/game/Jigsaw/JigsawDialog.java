/*
 * Runs a timed jigsaw round in a dialog that back and outside taps cannot close: it hosts a
 * JigsawView fed with the image and a new JigsawBoard, shows the move count and seconds elapsed,
 * and plays a sound on success or timeout. A Handler calls run once a second until the view
 * reports completion or 300 seconds pass. Closing releases the sound pool and, unless solved,
 * reports the final move count through JigsawDialogListener.onFinished.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class JigsawDialog extends StyledDialog implements
        JigsawView.JigsawListener, Runnable {

    private int elapsedSeconds;
    private Handler handler;

    /**
     * solved is set only on success and suppresses onFinished; ended is set on success or timeout
     * and stops the timer.
     */
    private boolean solved;
    private boolean ended;
    private int step;

    private int completeSoundId;
    private int failSoundId;

    private SoundPool soundPool;

    public JigsawDialog(Context context, String nickName, String awardStr,
                        Bitmap image, int rows, int colunms) {
        super(context, R.layout.layout_jigsaw_game_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView title = (TextView) findViewById(R.id.id_title);
        title.setText(context.getString(R.string.jigsaw_title, nickName));

        TextView award = (TextView) findViewById(R.id.id_award);
        award.setText(context.getString(R.string.award, awardStr));

        TextView timeView = (TextView) findViewById(R.id.id_jigsaw_time);
        timeView.setText(context.getString(R.string.jigsaw_time, 0));

        TextView stepView = (TextView) findViewById(R.id.id_jigsaw_step);
        stepView.setText(context.getString(R.string.jigsaw_step, 0));

        // The button is the only way to close the dialog, since cancelling is switched off above.
        Button completeButton = (Button) findViewById(R.id.id_jigsaw_complete);
        completeButton.setText(R.string.waiver);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        JigsawView view = (JigsawView) findViewById(R.id.jigsaw);
        view.setImage(image);
        view.setBoard(new JigsawBoard(colunms, rows));
        // Registering makes the view call onStepChanged at once with its current count, so the
        // step label starts in step.
        view.setListener(this);

        handler = new Handler();
        // First tick after one second; run re-posts itself while the round is live.
        handler.postDelayed(this, 1000);

        // At most two sounds play at once, on the ring stream; both clips are loaded here for
        // later play.
        soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
        completeSoundId = soundPool.load(context, R.raw.sound_jigsaw_complete, 0);
        failSoundId = soundPool.load(context, R.raw.sound_jigsaw_fail, 0);

        // Cancel and dismiss both release the pool and report onFinished for unsolved rounds; the
        // listener field is read only when the dialog closes, so setListener may be called after
        // construction.
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                soundPool.release();
                if (listener != null && !solved) {
                    listener.onFinished(step);
                }
            }
        });

        super.setOnDismissListener(new OnDismissListener() {

            @Override
            public final void onDismiss(DialogInterface dialog) {
                soundPool.release();
                if (listener != null && !solved) {
                    listener.onFinished(step);
                }
            }
        });
    }

    /**
     * Marks the round solved so closing reports nothing through onFinished; the final count goes
     * to onStepChanged instead.
     */
    @Override
    public final void onComplete() {
        ended = true;

        ImageView view = (ImageView) findViewById(R.id.id_jigsaw_hint_img);
        view.setImageResource(R.drawable.img_jigsaw_complete);
        view.setVisibility(View.VISIBLE);
        Button completeButton = (Button) findViewById(R.id.id_jigsaw_complete);
        completeButton.setText(R.string.close);
        soundPool.play(completeSoundId, 1, 1, 0, 0, 1);
        solved = true;
        if (listener != null) {
            listener.onStepChanged(step);
        }
    }

    /**
     * Keeps the latest count so the close handlers and onComplete can report it.
     */
    @Override
    public final void onStepChanged(int s) {
        step = s;
        TextView stepView = (TextView) findViewById(R.id.id_jigsaw_step);
        stepView.setText(getContext().getString(R.string.jigsaw_step, s));
    }

    public interface JigsawDialogListener {

        public void onStepChanged(int s);

        public void onFinished(int s);
    }

    private JigsawDialogListener listener;

    public final void setListener(final JigsawDialogListener l) {
        listener = l;
    }

    /**
     * Each tick adds one second while the round is live; the 301st tick shows the failure image
     * and does not re-post, so the label never passes 300. Once ended is set, a pending tick does
     * nothing and the chain stops.
     */
    @Override
    public final void run() {
        if (!ended) {
            elapsedSeconds++;
            if (elapsedSeconds > 300) {
                ImageView view = (ImageView) findViewById(R.id.id_jigsaw_hint_img);
                view.setImageResource(R.drawable.img_jigsaw_fail);
                view.setVisibility(View.VISIBLE);

                Button completeButton = (Button) findViewById(R.id.id_jigsaw_complete);
                completeButton.setText(R.string.close);

                soundPool.play(failSoundId, 1, 1, 0, 0, 1);
                ended = true;
            } else {
                TextView timeView = (TextView) findViewById(R.id.id_jigsaw_time);
                timeView.setText(getContext().getString(R.string.jigsaw_time,
                        elapsedSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    }


}
