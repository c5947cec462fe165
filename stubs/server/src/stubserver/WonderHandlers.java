/*
 * Stand-in server (stubs/server): the wonder gift of the day. Data: data.json "today_wonder_gift"
 * ({gift_id, start_time, end_time (ms from the start of the day), rank:[{star_id, count}], fan_id,
 * fan_count}) and the last entry of "wonder_gifts" (with an optional star_bonus) for yesterday.
 *
 *   show/today_special_gift/{room} -> {"state": 0 before, 1 ongoing, 2 after (by the server's time of
 *       day), "server_time", "this_room_gift_count", "data":{start_time, end_time, gift,
 *       top_list:[{_id, nick_name, pic, finance, count}], star, fan}}
 *   show/yesterday_special_gift -> {"state":2, "server_time", "data":{gift, star, fan}}
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class WonderHandlers {

    private static final int BEFORE = 0;
    private static final int ONGOING = 1;
    private static final int AFTER = 2;

    private WonderHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("show/today_special_gift", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                JsonNode today = store.data.path("today_wonder_gift");
                long now = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                long timeOfDay = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                        + calendar.get(Calendar.SECOND)) * 1000L;
                long start = today.path("start_time").asLong();
                long end = today.path("end_time").asLong();
                int state = timeOfDay < start ? BEFORE : timeOfDay < end ? ONGOING : AFTER;

                List<JsonNode> rank = new ArrayList<JsonNode>();
                for (JsonNode row : today.path("rank")) {
                    rank.add(row);
                }
                Collections.sort(rank, new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode a, JsonNode b) {
                        return Long.compare(b.path("count").asLong(), a.path("count").asLong());
                    }
                });
                String room = call.args.isEmpty() ? null : call.args.get(0);
                long roomCount = 0;
                ArrayNode top = StubServer.JSON.createArrayNode();
                for (JsonNode row : rank) {
                    if (row.path("star_id").asText().equals(room)) {
                        roomCount = row.path("count").asLong();
                    }
                    top.add(star(store, row.path("star_id").asText(), row.path("count").asLong()));
                }

                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("start_time", start);
                data.put("end_time", end);
                data.set("gift", store.find("gifts", "_id", today.path("gift_id").asText()));
                data.set("top_list", top);
                if (state == AFTER && top.size() > 0) {
                    data.set("star", top.get(0));
                    data.set("fan", fan(store, today.path("fan_id").asText(), today.path("fan_count").asLong()));
                }
                ObjectNode result = StubServer.ok(data);
                result.put("state", state);
                result.put("server_time", now);
                result.put("this_room_gift_count", roomCount);
                return result;
            }
        });
        server.route("show/yesterday_special_gift", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode history = store.array("wonder_gifts");
                ObjectNode data = StubServer.JSON.createObjectNode();
                if (history.size() > 0) {
                    JsonNode last = history.get(history.size() - 1);
                    data.set("gift", store.find("gifts", "_id", last.path("gift_id").asText()));
                    ObjectNode star = star(store, last.path("star_id").asText(), last.path("star_count").asLong());
                    star.put("bonus", last.path("star_bonus").asLong());
                    data.set("star", star);
                    data.set("fan", fan(store, last.path("fan_id").asText(), last.path("fan_count").asLong()));
                }
                ObjectNode result = StubServer.ok(data);
                result.put("state", AFTER);
                result.put("server_time", System.currentTimeMillis());
                return result;
            }
        });
    }

    private static ObjectNode star(Store store, String id, long count) {
        ObjectNode room = store.find("rooms", "_id", id);
        ObjectNode star = StubServer.JSON.createObjectNode();
        if (room != null) {
            star.put("_id", room.path("_id").asLong());
            star.put("nick_name", room.path("nick_name").asText());
            star.put("pic", room.path("pic_url").asText());
            ObjectNode finance = star.putObject("finance");
            finance.put("bean_count_total", room.path("bean").asLong());
        }
        star.put("count", count);
        return star;
    }

    private static ObjectNode fan(Store store, String id, long count) {
        ObjectNode user = store.find("users", "_id", id);
        ObjectNode fan = StubServer.JSON.createObjectNode();
        if (user != null) {
            fan.put("_id", user.path("_id").asLong());
            fan.put("nick_name", user.path("nick_name").asText());
            fan.put("pic", user.path("pic").asText());
            fan.set("finance", user.path("finance"));
        }
        fan.put("count", count);
        return fan;
    }
}
