/*
 * Stand-in server (stubs/server): the live room's audience and fans lists. Data: data.json "rooms"
 * ("viewers" and "admins", user ids) and the "cost_log" of the "users": each entry's
 * session.data {count, coin_price, star_name} is what the user spent on the star of that name at
 * its timestamp. The stand-in keeps no show times, so the current show counts from the start of
 * the day (server clock).
 *
 * API host, http://127.0.0.1:<port>/ (an unknown room answers code 0):
 *   public/room_viewer/{room}?page&size -> {"data":{"users":[viewer with coin_spend in this show],"count":n}}
 *   public/room_admin/{room}            -> {"data":{"users":[the room's admins],"count":n}}
 *   rank/room_user_live/{room}?size, rank/room_user_month/{room}?size, rank/room_user_total/{room}?size
 *                                       -> {"data":[{_id,nick_name,pic,finance,vip,priv,coin_spend}]},
 *                                          the users who spent on the room's star in the show, this
 *                                          month or in all, most first
 *   public/room_familys/{room}?size     -> {"data":[{_id,family_name,badge_name,total_cost,timestamp}]}, the
 *                                          families of data.json "families" by what their "members"
 *                                          spent on the room's star in all, most first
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

final class FansHandlers {

    private FansHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("public/room_viewer", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                ObjectNode data = users(store, room.path("viewers"), room, since(Calendar.DAY_OF_MONTH));
                int size = (int) GiftsHandlers.number(call.param("size"), 100);
                int page = (int) GiftsHandlers.number(call.param("page"), 0);
                ArrayNode all = (ArrayNode) data.get("users");
                ArrayNode shown = data.putArray("users");
                for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
                    shown.add(all.get(i));
                }
                return StubServer.ok(data);
            }
        });
        server.route("public/room_admin", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                return StubServer.ok(users(store, room.path("admins"), room, Long.MAX_VALUE));
            }
        });
        server.route("public/room_familys", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                List<ObjectNode> rows = new ArrayList<ObjectNode>();
                for (JsonNode family : store.array("families")) {
                    long cost = 0;
                    for (JsonNode member : family.path("members")) {
                        ObjectNode user = store.find("users", "_id", member.asText());
                        cost += user == null ? 0 : spent(user, room, 0);
                    }
                    if (cost > 0) {
                        ObjectNode row = StubServer.JSON.createObjectNode();
                        row.put("_id", family.path("_id").asLong());
                        row.put("family_name", family.path("family_name").asText());
                        row.put("badge_name", family.path("badge_name").asText());
                        row.put("total_cost", cost);
                        row.put("timestamp", family.path("timestamp").asLong());
                        rows.add(row);
                    }
                }
                return top(rows, "total_cost", (int) GiftsHandlers.number(call.param("size"), 3));
            }
        });
        server.route("rank/room_user_live", rank(store, Calendar.DAY_OF_MONTH));
        server.route("rank/room_user_month", rank(store, Calendar.MONTH));
        server.route("rank/room_user_total", rank(store, -1));
    }

    /** The users of the ids, each with what it spent on the room's star since the time. */
    private static ObjectNode users(Store store, JsonNode ids, ObjectNode room, long since) {
        ObjectNode data = StubServer.JSON.createObjectNode();
        ArrayNode users = data.putArray("users");
        for (JsonNode id : ids) {
            ObjectNode user = store.find("users", "_id", id.asText());
            if (user != null) {
                users.add(row(user, spent(user, room, since)));
            }
        }
        data.put("count", users.size());
        return data;
    }

    private static StubServer.Route rank(final Store store, final int period) {
        return new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                long since = period < 0 ? 0 : since(period);
                List<ObjectNode> rows = new ArrayList<ObjectNode>();
                for (JsonNode user : store.array("users")) {
                    long spent = spent(user, room, since);
                    if (spent > 0) {
                        rows.add(row(user, spent));
                    }
                }
                return top(rows, "coin_spend", (int) GiftsHandlers.number(call.param("size"), 10));
            }
        };
    }

    /** The rows, most of the field first, at most size of them. */
    private static ObjectNode top(List<ObjectNode> rows, final String field, int size) {
        Collections.sort(rows, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return Long.compare(b.path(field).asLong(), a.path(field).asLong());
            }
        });
        ObjectNode result = StubServer.ok(null);
        ArrayNode data = result.putArray("data");
        for (int i = 0; i < rows.size() && i < size; i++) {
            data.add(rows.get(i));
        }
        result.put("page", 1);
        result.put("size", size);
        result.put("count", rows.size());
        return result;
    }

    private static ObjectNode row(JsonNode user, long spent) {
        ObjectNode row = StubServer.JSON.createObjectNode();
        row.put("_id", user.path("_id").asLong());
        row.put("nick_name", user.path("nick_name").asText());
        row.put("pic", user.path("pic").asText());
        row.put("vip", user.path("vip").asInt());
        row.put("priv", user.path("priv").asInt());
        row.set("finance", user.path("finance").deepCopy());
        if (user.has("family")) {
            row.set("family", user.path("family").deepCopy());
        }
        row.put("coin_spend", spent);
        return row;
    }

    /** The coins the user's cost log gave to the room's star at or after the time. */
    private static long spent(JsonNode user, ObjectNode room, long since) {
        long total = 0;
        for (JsonNode entry : user.path("cost_log")) {
            JsonNode gift = entry.path("session").path("data");
            if (entry.path("timestamp").asLong() >= since
                    && room.path("nick_name").asText().equals(gift.path("star_name").asText())) {
                total += gift.path("count").asLong() * gift.path("coin_price").asLong();
            }
        }
        return total;
    }

    /** The start of the current day (DAY_OF_MONTH) or month (MONTH). */
    private static long since(int period) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (period == Calendar.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        return start.getTimeInMillis();
    }
}
