/*
 * Draws a picture cut into a grid, placing pieces in the order a JigsawPuzzle board gives, with
 * grid lines and a highlight on the selected cell. Touches go to the board; after each handled
 * touch the view reports a changed move count, and once every cell i holds piece i it stops
 * forwarding touches and calls onComplete. A long press shows the whole picture until the finger
 * lifts. Height follows the picture's aspect ratio, and the size is passed to the board so touches
 * map to cells.
 */
package com.brirovio.android.beauty.widget.game.Jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brirovio.android.beauty.R;

public class JigsawView extends View {

    private JigsawPuzzle board;
    private Bitmap image;

    /**
     * lastStep is the move count last reported; solved freezes the board; dragging, set by a long
     * press, shows the whole picture.
     */
    private int lastStep;
    private boolean solved;
    private boolean dragging;

    private JigsawListener listener;

    public JigsawView(Context context) {
        this(context, null);
    }

    public JigsawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JigsawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lets the base class detect long presses, which then reach performLongClick.
        setLongClickable(true);
    }

    /**
     * Resets progress and re-measures, since the height depends on the picture.
     */
    public final void setImage(Bitmap img) {
        lastStep = 0;
        solved = false;

        image = img;
        if (listener != null) {
            listener.onStepChanged(0);
        }
        requestLayout();
    }

    /**
     * A null listener is ignored; a new one is told the current state at once, onComplete if
     * already solved, otherwise the last move count.
     */
    public final void setListener(JigsawListener l) {
        if (l != null) {
            listener = l;
            if (solved) {
                listener.onComplete();
            } else {
                listener.onStepChanged(lastStep);
            }
        }
    }

    /**
     * Before the first layout the measured size can be 0; onSizeChanged later passes the real size
     * to the board.
     */
    public final void setBoard(JigsawPuzzle b) {
        lastStep = 0;
        solved = false;

        board = b;
        board.setViewSize(getMeasuredWidth(), getMeasuredHeight());
        if (listener != null) {
            listener.onStepChanged(0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image == null) {
            return;
        }

        if (dragging) {
            Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
            Rect dst = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            Paint p = new Paint();
            canvas.drawBitmap(image, src, dst, p);
        } else if (board != null) {
            int columns = board.getColumns();
            int rows = board.getRows();

            int[] tiles = board.getTiles();
            int tilesWidth = columns > 0 ? getMeasuredWidth() / columns : 0;
            int tilesHeight = rows > 0 ? getMeasuredHeight() / rows : 0;
            int singleWidth = columns > 0 ? image.getWidth() / columns : 0;
            int singleHeight = rows > 0 ? image.getHeight() / rows : 0;

            Paint p = new Paint();

            // Piece tiles[i] is cut from the picture and drawn into cell i. With 3 columns, a
            // 300x210 picture and a 600x420 view, pieces are 100x70 and cells 200x140, so piece 5
            // in cell 1 is cut from (200, 70) and drawn at (200, 0).
            for (int i = 0; i < tiles.length; i++) {
                int index = tiles[i];

                int sx = index % columns * singleWidth;
                int sy = columns * singleHeight > 0 ? index / columns
                        * singleHeight : 0;
                Rect source = new Rect(sx, sy, sx + singleWidth, sy
                        + singleHeight);

                int dx = i % columns * tilesWidth;
                int dy = columns * tilesHeight > 0 ? i / columns * tilesHeight
                        : 0;
                Rect target = new Rect(dx, dy, dx + tilesWidth, dy + tilesHeight);

                canvas.drawBitmap(image, source, target, p);
            }

            Paint black = new Paint();
            black.setColor(getResources().getColor(R.color.jigsaw_black));

            Paint white = new Paint();
            white.setColor(getResources().getColor(R.color.jigsaw_white));

            // columns + 1 vertical lines, each black with a white one a pixel to the right; the
            // last is pulled in one pixel to stay inside the view, giving x = 0, 200, 400, 599 for
            // three 200 px cells.
            for (int i = 0; i <= columns; i++) {
                int lineX = i * tilesWidth;
                if (i == columns) {
                    lineX--;
                }
                canvas.drawLine(lineX, 0, lineX, getMeasuredHeight(), black);
                canvas.drawLine(lineX + 1, 0, lineX + 1, getMeasuredHeight(),
                        white);
            }

            for (int i = 0; i <= rows; i++) {
                int lineY = i * tilesHeight;
                if (i == rows) {
                    lineY--;
                }
                canvas.drawLine(0, lineY, getMeasuredWidth(), lineY, black);
                canvas.drawLine(0, lineY + 1, getMeasuredWidth(), lineY + 1,
                        white);
            }

            int padding = 1;
            int selected = board.getSelected();
            // Only an index inside the grid is highlighted, so -1 draws nothing; the cell gets a
            // shadow fill and doubled border lines inset by padding.
            if (selected < board.getColumns() * board.getRows() && selected >= 0) {
                int selectedX = selected % board.getColumns() * tilesWidth;
                int selectedY = board.getColumns() * tilesHeight > 0 ? selected
                        / board.getColumns() * tilesHeight : 0;

                Paint shadow = new Paint();
                shadow.setColor(getResources().getColor(R.color.jigsaw_shadow));
                canvas.drawRect(selectedX, selectedY, selectedX + tilesWidth,
                        selectedY + tilesHeight, shadow);

                Paint s = new Paint();
                s.setColor(getResources().getColor(R.color.jigsaw_border));
                canvas.drawLine(selectedX + padding, selectedY + padding,
                        selectedX + tilesWidth - padding, selectedY + padding, s);
                canvas.drawLine(selectedX + padding, selectedY + padding + 1,
                        selectedX + tilesWidth - padding, selectedY + padding + 1,
                        s);
                canvas.drawLine(selectedX + padding, selectedY + padding,
                        selectedX + padding, selectedY + tilesHeight - padding, s);
                canvas.drawLine(selectedX + padding + 1, selectedY + padding,
                        selectedX + padding + 1, selectedY + tilesHeight
                        - padding, s);
                canvas.drawLine(selectedX + padding, selectedY + tilesHeight
                                - padding - 1, selectedX + tilesWidth - padding,
                        selectedY + tilesHeight - padding - 1, s);
                canvas.drawLine(selectedX + padding, selectedY + tilesHeight
                                - padding + 1, selectedX + tilesWidth - padding,
                        selectedY + tilesHeight - padding + 1, s);
                canvas.drawLine(selectedX + tilesWidth - padding, selectedY
                                + padding, selectedX + tilesWidth - padding,
                        selectedY + tilesHeight - padding, s);
                canvas.drawLine(selectedX + tilesWidth - padding + 1, selectedY
                                + padding, selectedX + tilesWidth - padding + 1,
                        selectedY + tilesHeight - padding, s);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width whatever the spec mode and derives height from the picture's
        // ratio: a 300x210 picture at 600 px wide gives 420 px. With no picture, or one of zero
        // width, the height is 0.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(screenWidth,
                image != null && image.getWidth() > 0 ? image.getHeight()
                        * screenWidth / image.getWidth() : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the board's cell mapping in step with the drawn size.
        if (board != null) {
            board.setViewSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A 100 ms vibration on every touch down; this needs the vibrate permission.
            case MotionEvent.ACTION_DOWN:
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Lifting the finger ends the long-press preview and redraws the grid.
                if (dragging) {
                    dragging = false;
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Touches reach the board only until solved; the move count is reported only when it
        // changed, so a tap that only selects reports nothing.
        if (board != null && !solved) {
            if (board.onTouch(event)) {
                if (board.getMoveCount() != lastStep) {
                    lastStep = board.getMoveCount();
                    if (listener != null) {
                        listener.onStepChanged(lastStep);
                    }
                }

                int[] tiles = board.getTiles();
                boolean isComplete = true;
                for (int i = 0; i < tiles.length; i++) {
                    if (i != tiles[i]) {
                        isComplete = false;
                    }
                }

                if (isComplete) {
                    solved = true;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                invalidate();
            }
        }
        // The base class still sees every event, which is how long presses are detected.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        dragging = true;
        invalidate();
        return super.performLongClick();
    }

    /**
     * onComplete fires when the tiles become ordered or when a listener registers with a solved
     * view; onStepChanged fires on count changes, resets and registration.
     */
    public interface JigsawListener {

        public void onComplete();

        public void onStepChanged(int step);
    }


}
