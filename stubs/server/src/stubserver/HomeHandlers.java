/*
 * Stand-in server (stubs/server): the main screen's lists. Data: data.json "rooms" (bean = the star's
 * bean total; found_time), "users" (finance), "posters", "gifts", "gift_week_ranks" and
 * "gift_last_week_ranks" ({gift_id, star_limit, rank:[{star_id, count}]}), "wonder_gifts"
 * ({_id: the day as yyyyMMdd, gift_id, star_id, star_count, fan_id, fan_count}).
 *
 * Lists take size and page (from 1; 0 is read as 1) and answer {"code":1,"data":[...],"page","size","count"}:
 *   public/room_list (sort 0: live first, then audience; sort 3: bean total; sbean <= bean < ebean filters)
 *   public/room_live_latest (live rooms, newest first), public/room_new (newest first)
 *   public/room_search (keyword in the nick name, or room_id)
 *   public/room_by_ids ids=a_b (room ids) -> {_id (the room's star), visiter_count, followers, live}
 *   public/poster/{type} -> {pic_url, url, title}; public/online_count -> {"data":{"count"}}
 *   rank/star_{period}, rank/feather_{period}, rank/song_order_{period} -> stars by bean total:
 *                         {"data":[{_id, nick_name, pic, live, finance, star:{room_id}}]}
 *   rank/wealth_{period} -> users by coins spent
 *   rank/gift_week/{n} -> {"data":[this week's gifts], "last_week":[...]}, each {gift_pic_url, name,
 *                         star_limit, rank:[{_id, user_id, nick_name, pic_url, live, finance, count}]}
 *   gift_rank/latest.js (the published rank file, showcase_url) -> the same as rank/gift_week
 *   show/history_special_gift -> {_id, gift, star, fan}
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HomeHandlers {

    private HomeHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("public/room_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                long sbean = call.param("sbean") == null ? Long.MIN_VALUE : Long.parseLong(call.param("sbean"));
                long ebean = call.param("ebean") == null ? Long.MAX_VALUE : Long.parseLong(call.param("ebean"));
                List<JsonNode> rooms = new ArrayList<JsonNode>();
                for (JsonNode room : store.array("rooms")) {
                    long bean = room.path("bean").asLong();
                    if (bean >= sbean && bean < ebean) {
                        rooms.add(room);
                    }
                }
                if ("3".equals(call.param("sort"))) {
                    sortBy(rooms, "bean");
                } else {
                    Collections.sort(rooms, new Comparator<JsonNode>() {
                        @Override
                        public int compare(JsonNode a, JsonNode b) {
                            if (a.path("live").asBoolean() != b.path("live").asBoolean()) {
                                return a.path("live").asBoolean() ? -1 : 1;
                            }
                            return Long.compare(b.path("visiter_count").asLong(), a.path("visiter_count").asLong());
                        }
                    });
                }
                return roomPage(store, rooms, call);
            }
        });
        server.route("public/room_live_latest", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rooms = new ArrayList<JsonNode>();
                for (JsonNode room : store.array("rooms")) {
                    if (room.path("live").asBoolean()) {
                        rooms.add(room);
                    }
                }
                return roomPage(store, sortBy(rooms, "found_time"), call);
            }
        });
        server.route("public/room_new", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rooms = new ArrayList<JsonNode>();
                for (JsonNode room : store.array("rooms")) {
                    rooms.add(room);
                }
                return roomPage(store, sortBy(rooms, "found_time"), call);
            }
        });
        server.route("public/room_search", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String keyword = call.param("keyword");
                String roomId = call.param("room_id");
                List<JsonNode> rooms = new ArrayList<JsonNode>();
                for (JsonNode room : store.array("rooms")) {
                    if ((keyword != null && room.path("nick_name").asText().contains(keyword))
                            || (roomId != null && room.path("_id").asText().equals(roomId))) {
                        rooms.add(room);
                    }
                }
                return roomPage(store, rooms, call);
            }
        });
        server.route("public/room_by_ids", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rows = new ArrayList<JsonNode>();
                String ids = call.param("ids");
                for (String id : ids == null ? new String[0] : ids.split("_")) {
                    ObjectNode room = store.find("rooms", "_id", id.trim());
                    if (room != null) {
                        ObjectNode row = StubServer.JSON.createObjectNode();
                        row.put("_id", room.path("xy_star_id").asLong());
                        row.put("visiter_count", room.path("visiter_count").asInt());
                        row.put("followers", followers(store, room));
                        row.put("live", room.path("live").asBoolean());
                        rows.add(row);
                    }
                }
                return page(rows, call);
            }
        });
        server.route("public/poster", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rows = new ArrayList<JsonNode>();
                for (JsonNode poster : store.array("posters")) {
                    rows.add(poster);
                }
                return page(rows, call);
            }
        });
        server.route("public/online_count", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                long count = 0;
                for (JsonNode room : store.array("rooms")) {
                    if (room.path("live").asBoolean()) {
                        count += room.path("visiter_count").asLong();
                    }
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("count", count);
                return StubServer.ok(data);
            }
        });
        StubServer.Route starRank = new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rooms = new ArrayList<JsonNode>();
                for (JsonNode room : store.array("rooms")) {
                    rooms.add(room);
                }
                ArrayNode data = StubServer.JSON.createArrayNode();
                for (JsonNode room : sortBy(rooms, "bean")) {
                    ObjectNode row = StubServer.JSON.createObjectNode();
                    row.put("_id", room.path("xy_star_id").asLong());
                    row.put("nick_name", room.path("nick_name").asText());
                    row.put("pic", room.path("pic_url").asText());
                    row.put("live", room.path("live").asBoolean());
                    row.set("finance", finance(room));
                    row.putObject("star").put("room_id", room.path("_id").asLong());
                    data.add(row);
                }
                return StubServer.ok(data);
            }
        };
        for (String period : Arrays.asList("day", "week", "month", "total")) {
            server.route("rank/star_" + period, starRank);
            server.route("rank/feather_" + period, starRank);
            server.route("rank/song_order_" + period, starRank);
            server.route("rank/wealth_" + period, new StubServer.Route() {
                @Override
                public JsonNode answer(StubServer.Call call) {
                    List<JsonNode> users = new ArrayList<JsonNode>();
                    for (JsonNode user : store.array("users")) {
                        users.add(user);
                    }
                    Collections.sort(users, new Comparator<JsonNode>() {
                        @Override
                        public int compare(JsonNode a, JsonNode b) {
                            return Long.compare(b.path("finance").path("coin_spend_total").asLong(),
                                    a.path("finance").path("coin_spend_total").asLong());
                        }
                    });
                    List<JsonNode> rows = new ArrayList<JsonNode>();
                    for (JsonNode user : users) {
                        ObjectNode row = StubServer.JSON.createObjectNode();
                        row.put("_id", user.path("_id").asLong());
                        row.put("nick_name", user.path("nick_name").asText());
                        row.put("pic", user.path("pic").asText());
                        row.set("finance", user.path("finance"));
                        rows.add(row);
                    }
                    return page(rows, call);
                }
            });
        }
        StubServer.Route giftRanks = new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode result = StubServer.ok(giftRanks(store, "gift_week_ranks"));
                result.set("last_week", giftRanks(store, "gift_last_week_ranks"));
                return result;
            }
        };
        server.route("rank/gift_week", giftRanks);
        server.route("gift_rank/latest.js", giftRanks);
        server.route("show/history_special_gift", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> rows = new ArrayList<JsonNode>();
                for (JsonNode wonder : store.array("wonder_gifts")) {
                    ObjectNode row = StubServer.JSON.createObjectNode();
                    row.put("_id", wonder.path("_id").asLong());
                    row.set("gift", store.find("gifts", "_id", wonder.path("gift_id").asText()));
                    ObjectNode room = store.find("rooms", "_id", wonder.path("star_id").asText());
                    ObjectNode star = StubServer.JSON.createObjectNode();
                    star.put("_id", room.path("_id").asLong());
                    star.put("nick_name", room.path("nick_name").asText());
                    star.put("pic", room.path("pic_url").asText());
                    star.put("pic_url", room.path("pic_url").asText());
                    star.put("live", room.path("live").asBoolean());
                    star.put("visiter_count", room.path("visiter_count").asInt());
                    star.put("followers", followers(store, room));
                    star.set("finance", finance(room));
                    star.put("count", wonder.path("star_count").asInt());
                    row.set("star", star);
                    ObjectNode user = store.find("users", "_id", wonder.path("fan_id").asText());
                    ObjectNode fan = StubServer.JSON.createObjectNode();
                    fan.put("_id", user.path("_id").asLong());
                    fan.put("nick_name", user.path("nick_name").asText());
                    fan.put("pic", user.path("pic").asText());
                    fan.set("finance", user.path("finance"));
                    fan.put("count", wonder.path("fan_count").asInt());
                    row.set("fan", fan);
                    rows.add(row);
                }
                return page(rows, call);
            }
        });
    }

    private static ArrayNode giftRanks(Store store, String key) {
        ArrayNode data = StubServer.JSON.createArrayNode();
        for (JsonNode entry : store.array(key)) {
            ObjectNode gift = store.find("gifts", "_id", entry.path("gift_id").asText());
            ObjectNode row = StubServer.JSON.createObjectNode();
            row.put("gift_pic_url", gift.path("pic_url").asText());
            row.put("name", gift.path("name").asText());
            row.put("star_limit", entry.path("star_limit").asInt());
            ArrayNode rank = StubServer.JSON.createArrayNode();
            for (JsonNode item : entry.path("rank")) {
                ObjectNode room = store.find("rooms", "_id", item.path("star_id").asText());
                ObjectNode star = StubServer.JSON.createObjectNode();
                star.put("_id", room.path("_id").asLong());
                star.put("user_id", room.path("_id").asLong());
                star.put("nick_name", room.path("nick_name").asText());
                star.put("pic_url", room.path("pic_url").asText());
                star.put("live", room.path("live").asBoolean());
                star.set("finance", finance(room));
                star.put("count", item.path("count").asInt());
                rank.add(star);
            }
            row.set("rank", rank);
            data.add(row);
        }
        return data;
    }

    private static int followers(Store store, JsonNode room) {
        int count = 0;
        for (JsonNode user : store.array("users")) {
            for (JsonNode id : user.path("following")) {
                if (id.asLong() == room.path("_id").asLong()) {
                    count++;
                }
            }
        }
        return count;
    }

    private static ObjectNode finance(JsonNode room) {
        ObjectNode finance = StubServer.JSON.createObjectNode();
        finance.put("bean_count_total", room.path("bean").asLong());
        return finance;
    }

    private static List<JsonNode> sortBy(List<JsonNode> rows, final String field) {
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Long.compare(b.path(field).asLong(), a.path(field).asLong());
            }
        });
        return rows;
    }

    private static ObjectNode roomPage(Store store, List<JsonNode> rooms, StubServer.Call call) {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode room : rooms) {
            ObjectNode row = StubServer.JSON.createObjectNode();
            row.put("_id", room.path("_id").asLong());
            row.put("xy_star_id", room.path("xy_star_id").asLong());
            row.put("nick_name", room.path("nick_name").asText());
            row.put("pic_url", room.path("pic_url").asText());
            row.put("cover_url", room.path("pic_url").asText());
            row.put("live", room.path("live").asBoolean());
            row.put("visiter_count", room.path("visiter_count").asInt());
            row.put("followers", followers(store, room));
            row.put("found_time", room.path("found_time").asLong());
            row.set("finance", finance(room));
            rows.add(row);
        }
        return page(rows, call);
    }

    private static ObjectNode page(List<JsonNode> rows, StubServer.Call call) {
        int size = call.param("size") == null ? 20 : Integer.parseInt(call.param("size"));
        int page = call.param("page") == null ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
        ArrayNode data = StubServer.JSON.createArrayNode();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            data.add(rows.get(i));
        }
        ObjectNode result = StubServer.ok(data);
        result.put("page", page);
        result.put("size", size);
        result.put("count", rows.size());
        return result;
    }
}
