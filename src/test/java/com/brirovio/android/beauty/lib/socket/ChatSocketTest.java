package com.brirovio.android.beauty.lib.socket;

import static org.junit.Assert.assertEquals;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final List<SocketClient> clients = new ArrayList<SocketClient>();

    /** What one client's listener heard: "open", "close" or the frame's text. */
    private static final class Heard implements SocketClient.SocketListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onText(String text) {
            events.add(text);
        }

        @Override
        public void onMessage(Packet packet) {
            events.add(packet.getText());
        }

        @Override
        public void onOpen() {
            events.add("open");
        }

        @Override
        public void onClose() {
            events.add("close");
        }
    }

    @Before
    public void setUp() {
        ApiUrls.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (SocketClient client : clients) {
            client.setListener(null);
            client.close();
        }
    }

    private static String login(String userName) throws Exception {
        String answer = StringUtils.readString(new URL(ApiUrls.getBaseUrl() + "login?user_name=" + userName
                + "&password=123456").openStream());
        return new JSONObject(answer).getJSONObject("data").getString("access_token");
    }

    private SocketClient enter(long roomId, String token, final Heard heard) {
        SocketClient client = new SocketClient();
        client.setListener(heard);
        Map<String, String> params = new HashMap<String, String>();
        params.put("room_id", String.valueOf(roomId));
        params.put("access_token", token);
        client.open(ApiUrls.getWebSocketUrl(), params);
        clients.add(client);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.events.contains("open");
            }
        });
        return client;
    }

    @Test
    public void aMessageWrittenByOneClientReachesTheOtherClientOfTheRoomWithItsSender() throws Exception {
        final Heard first = new Heard();
        final Heard second = new Heard();
        Heard otherRoom = new Heard();
        SocketClient sender = enter(2001, login("tester@example.com"), first);
        enter(2001, login("poor@example.com"), second);
        enter(2002, login("star1@example.com"), otherRoom);

        // the frame ChatSender writes for a public message
        sender.write("{\"msg\":{\"content\":\"大家好\",\"level\":3},\"userId\":0}");

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.events.size() == 2 && first.events.size() == 2;
            }
        });
        JSONObject frame = new JSONObject(second.events.get(1));
        assertEquals("测试用户", frame.getJSONObject("from").getString("nick_name"));
        assertEquals("大家好", frame.getString("content"));
        assertEquals(2001, frame.getLong("room_id"));
        // a public message comes back to its sender too: that is how it shows in the sender's chat
        assertEquals(second.events.get(1), first.events.get(1));
        assertEquals(1, otherRoom.events.size());
    }
}
