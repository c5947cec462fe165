/*
 * Checks two paths of the live room's gift dialog against StubServer's data. Each test logs in,
 * enters room 2001 and waits until GiftUtils holds the bag. It then opens the dialog at a category
 * page by index, picks a gift's cell by its name label, sets a count and taps send. The bag test
 * expects the bag count to fall on the server and on the page while the coins stay the same, and a
 * pushed lucky-gift notice to show its winnings summed. The fortune test expects the coins to fall
 * locally and on the server, and the room's chat to announce the fortune.
 */
package com.brirovio.android.beauty.widget.live;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The gift dialog of the live room beyond a plain gift: a gift from the user's bag, and the
 * fortune (财神), which the server charges at its own price and announces to the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsTest {

    /**
     * The default order is lower than 1, so the server is up before LiveRoom's setup and stops
     * after it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Rule(order = 1)
    public LiveRoom room = new LiveRoom();

    /**
     * Called inside waits, so it looks the tester up in a new snapshot each time rather than
     * keeping an old record.
     */
    private JsonNode tester() {
        for (JsonNode user : server.server().snapshot("users")) {
            if (user.path("_id").asLong() == 1001) {
                return user;
            }
        }
        throw new AssertionError("no tester");
    }

    /**
     * The client's cached coin count, as opposed to the server's record that tester() reads.
     */
    private static long coins() {
        return UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount();
    }

    /** The room with the user's bag loaded. */
    private LiveActivity enterRoom() throws Exception {
        // data.json's tester: 10000 coins, five 棒棒糖 in the bag
        LiveRoom.logIn("tester@example.com");
        LiveActivity activity = room.enter(2001, "小美");
        // Waits for the bag result so the bag page has cells to find.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GiftUtils.getBagGiftResult() != null;
            }
        });
        return activity;
    }

    /** Opens the gift dialog with the room's gift button and shows the category's page. */
    private static Dialog openCategory(LiveActivity activity, int index) {
        activity.findViewById(R.id.id_gift_button).performClick();
        // The dialog the gift button opened is the latest one shown.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // the first opening loads the gift list
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.findViewById(R.id.id_gift_content_pager).getVisibility() == View.VISIBLE;
            }
        });
        ((ViewGroup) dialog.findViewById(R.id.gift_category)).getChildAt(index).performClick();
        // One simulated second lets the page switch that follows the category tap settle before
        // cells are searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return dialog;
    }

    /** The gift's cell in the dialog: on the bag page (where a count shows) or on its category's. */
    private static View cellOf(View root, String giftName, boolean inBag) {
        // Matches only gift_name labels with exactly this name, then climbs to the GridView's
        // direct child, which is the whole cell.
        if (root instanceof TextView && root.getId() == R.id.gift_name && giftName.equals(((TextView) root).getText().toString())) {
            View cell = root;
            while (!(cell.getParent() instanceof GridView)) {
                cell = (View) cell.getParent();
            }
            // The same gift can appear on a category page and on the bag page. A visible gift_num
            // marks the bag's copy, so a cell on the wrong page gives null and the search goes on.
            return (cell.findViewById(R.id.gift_num).getVisibility() == View.VISIBLE) == inBag ? cell : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cellOf(((ViewGroup) root).getChildAt(i), giftName, inBag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a row of the room's chat, as drawn, holds each of the texts. */
    private static void waitChatRow(final LiveActivity activity, final String... texts) {
        // A row counts only when it holds every text, so a row holding just one of two texts does
        // not match.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String row : LiveRoom.chatOf(activity, R.id.integrated_channels_chat_window)) {
                    boolean all = true;
                    for (String text : texts) {
                        all &= row.contains(text);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void send(Dialog dialog, int count) {
        ((EditText) dialog.findViewById(R.id.count_edit)).setText(String.valueOf(count));
        // The count is typed into the edit box before the tap so the dialog reads it when sending.
        dialog.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void aBagGiftIsTakenFromTheBagAndCostsNoCoins() throws Exception {
        LiveActivity activity = enterRoom();
        // the page after the two categories of data.json is the bag
        Dialog gifts = openCategory(activity, 2);
        View cell = cellOf(gifts.getWindow().getDecorView(), "棒棒糖", true);
        // Only cells on the bag page show a count, which starts at 5.
        assertEquals("5", ((TextView) cell.findViewById(R.id.gift_num)).getText().toString());

        send(gifts, 2);

        // The bag entry under key "3" must fall from 5 to 3 after sending 2.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tester().path("bag").path("3").asLong() == 3;
            }
        });
        // Coins stay at 10000 on the server and in the client's cache, since a bag gift costs
        // nothing.
        assertEquals(10000, tester().path("finance").path("coin_count").asLong());
        assertEquals(10000, coins());
        // the sender's badges (VIP, level) stand before the name
        LiveRoom.waitForChat(activity, "V Lv5 测试用户送给小美2个棒棒糖");
        // a lucky gift of another user that won coins: the row adds up what it won
        server.server().pushToRoom("2001", "{\"action\":\"gift.notify\",\"data\":{"
                + "\"from\":{\"_id\":1002,\"nick_name\":\"路人甲\",\"vip\":0,\"priv\":1,\"level\":0,"
                + "\"finance\":{\"coin_spend_total\":0}},"
                + "\"to\":{\"_id\":2001,\"nick_name\":\"小美\",\"vip\":0,\"priv\":2,\"level\":12,"
                + "\"finance\":{\"bean_count_total\":268000}},"
                + "\"gift\":{\"_id\":1,\"name\":\"玫瑰\",\"count\":9},\"winCoin\":[300,200]}}");
        // The notice's winnings of 300 and 200 must appear as the single sum 500.
        waitChatRow(activity, "路人甲送给小美9个玫瑰赢得500金币送给");
        // the bag page shows what is left
        gifts = openCategory(activity, 2);
        cell = cellOf(gifts.getWindow().getDecorView(), "棒棒糖", true);
        assertEquals("3", ((TextView) cell.findViewById(R.id.gift_num)).getText().toString());
        // only one gift dialog opens at a time, for later tests too
        gifts.dismiss();
    }

    @Test
    public void aFortuneSpendsItsPriceAndIsAnnouncedInTheRoom() throws Exception {
        final LiveActivity activity = enterRoom();
        // 豪华 holds the 跑车 and the 财神 (1000 coins)
        Dialog gifts = openCategory(activity, 1);
        // The fortune is picked from its category page, not the bag, and the click selects it
        // before the count is set.
        cellOf(gifts.getWindow().getDecorView(), "财神", false).performClick();

        send(gifts, 2);

        // Two fortunes at 1000 coins each cost 2000, so 10000 − 2000 = 8000 in the client's cache.
        assertEquals(8000, coins());
        // The announcing row must name the sender and hold the FORTUNE_COUNT text formatted for 2.
        waitChatRow(activity, "测试用户", activity.getString(R.string.FORTUNE_COUNT, 2));
        // The server charges the same price, leaving 8000 in its record too.
        assertEquals(8000, tester().path("finance").path("coin_count").asLong());
    }
}
