/*
 * Checks the live room's jigsaw game end to end against StubServer. A request to the server's
 * puzzle_begin endpoint for room 2001 starts a 1×2 puzzle, which the server pushes to the room,
 * where a JigsawDialog opens. The first test solves the puzzle with two taps and expects the win
 * picture, with the tester recorded as the winner. The second test checks that a released extra
 * JigsawGameController opens no second dialog for a later puzzle.
 */
package com.brirovio.android.beauty.widget.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.widget.game.Jigsaw.ImagePreviewDialog;
import com.brirovio.android.beauty.widget.game.Jigsaw.JigsawDialog;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jigsaw game of the live room: the star starts a puzzle, the room's socket brings it to the
 * viewer, and the viewer who solves it first is told the win.
 */
@RunWith(RobolectricTestRunner.class)
public class JigsawGameControllerTest {

    /**
     * The default order is lower than 1, so the server starts before LiveRoom's setup and stops
     * after it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Rule(order = 1)
    public LiveRoom room = new LiveRoom();

    /**
     * A full down and up pair goes through dispatchTouchEvent, so the board's touch handling sees
     * a complete tap as from a finger.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void thePuzzleEventStartsTheGameAndASolvedBoardWins() throws Exception {
        LiveRoom.logIn("tester@example.com");
        room.enter(2001, "小美");

        // the star's side starts a puzzle of two pieces side by side
        new URL(ApiUrls.getBaseUrl() + "/live/puzzle_begin/2001?row=1&col=2&content="
                + URLEncoder.encode("100星币", "UTF-8") + "&pic_url=" + ApiUrls.getBaseUrl() + "/img/puzzle.png")
                .openStream().close();
        // The dialog opens only when the pushed puzzle reaches the room, so it is polled for
        // rather than checked right after the request.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown instanceof JigsawDialog && shown.isShowing();
            }
        });
        final Dialog game = ShadowDialog.getLatestDialog();
        // The title must name the star passed to enter, formatted with the app's jigsaw_title
        // string.
        assertEquals(game.getContext().getString(R.string.jigsaw_title, "小美"),
                ((android.widget.TextView) game.findViewById(R.id.id_title)).getText().toString());
        final View board = game.findViewById(R.id.jigsaw);
        // Tap positions depend on the laid-out size, so the test waits until layout has given the
        // board a width.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return board.getWidth() > 0;
            }
        });

        // the pieces lie in order or swapped: a tap on each puts them in order
        tap(board, board.getWidth() / 4f, board.getHeight() / 2f);
        // On a 1×2 board the quarter and three-quarter points of the width fall in the left and
        // right pieces. With a width of 400 that is x = 100 and x = 300, both at half height.
        tap(board, board.getWidth() * 3 / 4f, board.getHeight() / 2f);

        // The preview appears only after later work on the looper, so it is polled for.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ImagePreviewDialog;
            }
        });
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.id_image);
        // getCreatedFromResId gives the drawable resource the image was set from, which must be
        // the win picture.
        assertEquals(R.drawable.img_jigsaw_win, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The server must hold the tester, id 1001, as the winner of the first room's puzzle.
        assertEquals(1001, server.server().snapshot("rooms").get(0).path("puzzle").path("winner").asLong());
    }

    /** The star's side starts a puzzle of two pieces side by side. */
    private static void beginPuzzle() throws Exception {
        new URL(ApiUrls.getBaseUrl() + "/live/puzzle_begin/2001?row=1&col=2&content="
                + URLEncoder.encode("100星币", "UTF-8") + "&pic_url=" + ApiUrls.getBaseUrl() + "/img/puzzle.png")
                .openStream().close();
    }

    /**
     * Counts every shown dialog that is still showing, not only the latest, so a second open
     * puzzle dialog is caught even behind another dialog.
     */
    private static int puzzlesShown() {
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof JigsawDialog && dialog.isShowing()) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void aReleasedControllerOpensNoDialogForTheNextPuzzle() throws Exception {
        LiveRoom.logIn("tester@example.com");
        LiveActivity activity = room.enter(2001, "小美");
        beginPuzzle();
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return puzzlesShown() == 1;
            }
        });

        // A second controller is built and released at once, and it must not react to the next
        // pushed puzzle.
        new JigsawGameController(activity).release();
        // the room's own game is still open, so it leaves the next puzzle alone
        beginPuzzle();
        // An absent dialog cannot be waited for, so the wait ends after two seconds or as soon as
        // a second dialog shows. The assertion then requires exactly one.
        final long end = System.currentTimeMillis() + 2000;
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return puzzlesShown() > 1 || System.currentTimeMillis() > end;
            }
        });
        assertEquals(1, puzzlesShown());
    }
}
