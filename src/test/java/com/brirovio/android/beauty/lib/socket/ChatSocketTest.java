package com.brirovio.android.beauty.lib.socket;

import static org.junit.Assert.assertEquals;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.ArrayList;
import java.util.List;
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

    private SocketClient enter(long roomId, String token, List<String> heard) {
        SocketClient client = LiveRoom.watch(roomId, token, heard);
        clients.add(client);
        LiveRoom.waitOpen(heard);
        return client;
    }

    @Test
    public void aMessageWrittenByOneClientReachesTheOtherClientOfTheRoomWithItsSender() throws Exception {
        final List<String> first = new ArrayList<String>();
        final List<String> second = new ArrayList<String>();
        List<String> otherRoom = new ArrayList<String>();
        SocketClient sender = enter(2001, AppSetup.token("tester@example.com"), first);
        enter(2001, AppSetup.token("poor@example.com"), second);
        enter(2002, AppSetup.token("star1@example.com"), otherRoom);

        // the frame ChatSender writes for a public message
        sender.write("{\"msg\":{\"content\":\"大家好\",\"level\":3},\"userId\":0}");

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.size() == 2 && first.size() == 2;
            }
        });
        JSONObject frame = new JSONObject(second.get(1));
        assertEquals("测试用户", frame.getJSONObject("from").getString("nick_name"));
        assertEquals("大家好", frame.getString("content"));
        assertEquals(2001, frame.getLong("room_id"));
        // a public message comes back to its sender too: that is how it shows in the sender's chat
        assertEquals(second.get(1), first.get(1));
        assertEquals(1, otherRoom.size());
    }
}
