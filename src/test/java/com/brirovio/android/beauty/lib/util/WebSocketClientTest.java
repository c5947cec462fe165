/*
 * Feeds raw frame strings to WebSocketClient.parse and records every event it posts through
 * EventCenter, checking the event type and the payload each frame becomes. The listener is
 * registered for every EventType, so a frame that raises nothing, or more than one event, is
 * caught as well. The cached UserInfo with _id 1001 is the current user the parser compares
 * against: private messages to another id are dropped, and a shut-up for 1001 pauses the room in
 * LiveRoomState. tearDown unregisters the listener and clears the user cache and room state, which
 * are static and would otherwise carry into the next test.
 */
package com.brirovio.android.beauty.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.SofaListResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.lansabex.android.sdk.lib.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The room's frames as the socket parser hands them to the room's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class WebSocketClientTest {

    private final List<EventType> types = new ArrayList<EventType>();
    private final List<Object> payloads = new ArrayList<Object>();
    /**
     * Records type and payload in arrival order, so index i of one list belongs with index i of
     * the other.
     */
    private final DataListener listener = new DataListener() {
        @Override
        public void onDataChanged(EventType type, Object data) {
            types.add(type);
            payloads.add(data);
        }
    };
    private WebSocketClient parser;

    @Before
    public void setUp() {
        // Registering the same listener for every type means any event the parser posts is
        // recorded, whatever its type.
        for (EventType type : EventType.values()) {
            EventCenter.getInstance().register(type, listener);
        }
        parser = new WebSocketClient(RuntimeEnvironment.getApplication());
        UserInfoResult me = JsonUtils.fromJson("{\"code\":1,\"data\":{\"_id\":1001,\"nick_name\":\"测试用户\"}}", UserInfoResult.class);
        // This cached user has _id 1001, which matches the to of the private frame that is
        // delivered below.
        CacheUtils.getObjectCache().put("UserInfo", me);
    }

    @After
    public void tearDown() {
        EventCenter.getInstance().unregister(listener);
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
    }

    /**
     * Asserts that the last frame raised exactly one event of the given type, and returns its
     * payload.
     */
    private Object only(EventType type) {
        assertEquals(1, types.size());
        assertEquals(type, types.get(0));
        return payloads.get(0);
    }

    private void parse(String frame) {
        // Each parse starts from empty lists, so index 0 is always the first event of this frame.
        types.clear();
        payloads.clear();
        parser.parse(frame);
    }

    @Test
    public void chatMessagesArePublicOrPrivateAndAPrivateOneNotForMeIsDropped() {
        // A frame with from and content but no to is a public message.
        parse("{\"from\":{\"_id\":1002,\"nick_name\":\"路人甲\"},\"content\":\"大家好\",\"room_id\":2001}");
        assertEquals("大家好", ((Message.ReceiveModel) only(EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE)).getContent());

        parse("{\"from\":{\"_id\":1002,\"nick_name\":\"路人甲\"},\"to\":{\"_id\":1001,\"nick_name\":\"测试用户\",\"private\":true},\"content\":\"悄悄话\"}");
        assertEquals("路人甲", ((Message.ReceiveModel) only(EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE)).getFrom().getNickName());

        // A private message addressed to 2001 rather than to the cached user 1001 raises no event
        // at all.
        parse("{\"from\":{\"_id\":1002,\"nick_name\":\"路人甲\"},\"to\":{\"_id\":2001,\"nick_name\":\"小美\",\"private\":true},\"content\":\"悄悄话\"}");
        assertTrue(types.isEmpty());

        // A frame without from is dropped too.
        parse("{\"content\":\"无名\"}");
        assertTrue(types.isEmpty());
    }

    @Test
    public void liveOnAndOffFramesOpenAndCloseTheRoom() {
        // room.live reads live from data_d: true opens the room, and false closes it.
        parse("{\"action\":\"room.live\",\"data_d\":{\"live\":true}}");
        only(EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE);
        parse("{\"action\":\"room.live\",\"data_d\":{\"live\":false}}");
        only(EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE);
    }

    @Test
    public void giftBroadcastAndMarqueeFramesCarryTheirModels() {
        parse("{\"action\":\"gift.notify\",\"data\":{\"from\":{\"_id\":1001,\"nick_name\":\"测试用户\"},"
                + "\"to\":{\"_id\":2001,\"nick_name\":\"小美\"},\"gift\":{\"_id\":3,\"name\":\"玫瑰\",\"count\":9},\"winCoin\":[10,5]}}");
        Message.SendGiftModel gift = (Message.SendGiftModel) only(EventType.MESSAGE_PARSE_GIFT_NOTIFY);
        assertEquals("玫瑰", gift.getData().getGift().getName());
        // winCoin is kept as an int array in the order given.
        assertArrayEquals(new int[]{10, 5}, gift.getData().getWinCoin());

        // The marquee's model sits under data_d while the gift notify's sits under data, yet both
        // become a SendGiftModel.
        parse("{\"action\":\"gift.marquee\",\"data_d\":{\"from\":{\"_id\":1001,\"nick_name\":\"测试用户\"},"
                + "\"to\":{\"_id\":2001,\"nick_name\":\"小美\"},\"gift\":{\"_id\":3,\"name\":\"玫瑰\",\"count\":99}}}");
        assertEquals(99, ((Message.SendGiftModel) only(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY)).getData().getGift().getCount());

        parse("{\"action\":\"message.broadcast\",\"data\":{\"from\":{\"_id\":1001,\"nick_name\":\"测试用户\"},"
                + "\"message\":\"来捧场\",\"star_name\":\"小美\",\"room_id\":2001}}");
        Message.BroadCastModel broadcast = (Message.BroadCastModel) only(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY);
        assertEquals("来捧场", broadcast.getData().getMessage());
        assertEquals("小美", broadcast.getData().getStarName());
    }

    @Test
    public void roomEventFramesReachTheirViewsInTheShapesTheyRead() throws Exception {
        parse("{\"action\":\"room.change\",\"data_d\":{\"_id\":1002,\"nick_name\":\"路人甲\"}}");
        // A room.change frame arrives as an EnterRoomModel on the chat window's integrated-message
        // event.
        assertTrue(only(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE) instanceof Message.EnterRoomModel);

        parse("{\"action\":\"feather.send\",\"data_d\":{\"_id\":1002,\"nick_name\":\"路人甲\"}}");
        assertEquals("路人甲", ((Message.SendFeatherModel) only(EventType.MESSAGE_PARSE_FEATHER_NOTIFY)).getData().getNickName());

        parse("{\"action\":\"sofa.change\",\"data_d\":{\"sofas\":[{\"_id\":1,\"user_id\":1002}],\"users\":[]}}");
        assertEquals(1002, ((SofaListResult.Data) only(EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY)).getSofaList().get(0).getUserId());

        parse("{\"action\":\"puzzle.begin\",\"data_d\":{\"content\":\"拼图开始\",\"pic_url\":\"http://127.0.0.1:8787/img/p.png\",\"row\":3,\"col\":4}}");
        // The puzzle start is posted as an array of content, picture URL, rows and columns, in
        // that order, with the numbers boxed as Integer.
        assertArrayEquals(new Object[]{"拼图开始", "http://127.0.0.1:8787/img/p.png", 3, 4},
                (Object[]) only(EventType.MESSAGE_PARSE_PUZZLE_BEGIN));

        parse("{\"action\":\"puzzle.win\",\"data_d\":{\"user_id\":\"1002\",\"step\":12}}");
        // The win is posted as the parsed JSONObject of the whole frame, with user_id still a
        // string; this reads types.get(0) rather than calling only, so it does not require a
        // single event.
        assertEquals(EventType.MESSAGE_PARSE_PUZZLE_WIN, types.get(0));
        assertEquals("1002", ((JSONObject) payloads.get(0)).getJSONObject("data_d").getString("user_id"));

        String wealth = "{\"action\":\"god_of_wealth\",\"data_d\":{\"award_user\":[]}}";
        parse(wealth);
        // god_of_wealth passes the frame text through unparsed, equal to the string given.
        assertEquals(wealth, only(EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE));

        parse("{\"action\":\"treasure.room\",\"data_d\":[{}]}");
        assertEquals(1, ((Message.TreasureRoomModel) only(EventType.MESSAGE_PARSE_TREASURE_ROOM)).getDataList().size());
    }

    @Test
    public void aShutUpForMeMutesMyChatAndARecoverLiftsIt() {
        parse("{\"action\":\"manage.shutup\",\"data_d\":{\"xy_user_id\":1002,\"nick_name\":\"路人甲\",\"minute\":5}}");
        // A shut-up naming another user, 1002, raises one event and leaves the room unpaused.
        assertEquals(1, types.size());
        assertTrue(!LiveRoomState.isRoomPaused());

        parse("{\"action\":\"manage.shutup\",\"data_d\":{\"xy_user_id\":1001,\"nick_name\":\"测试用户\",\"minute\":5}}");
        // Since parse cleared the lists, a shut-up for 1001 raises at least two events with
        // SHUT_UP second; its payload is the 5 minutes in seconds, 5 × 60 = 300, as a Long.
        assertEquals(EventType.SHUT_UP, types.get(1));
        assertEquals(300L, payloads.get(1));
        assertTrue(LiveRoomState.isRoomPaused());

        parse("{\"action\":\"manage.recover\",\"data_d\":{\"xy_user_id\":1001}}");
        // A recover for 1001 raises only RECOVER_SHUT_UP and unpauses the room.
        only(EventType.RECOVER_SHUT_UP);
        assertTrue(!LiveRoomState.isRoomPaused());
    }
}
