/*
 * Stand-in server (stubs/server): gifts, feathers, sofa seats, the puzzle, room management, room
 * broadcast, song orders and share reports. Coins are spent from the caller's "finance" in
 * data.json "users"; the star's "bean" in "rooms" grows by what is spent in the room.
 *
 * API host, http://127.0.0.1:<port>/ (token = access token; an unknown token answers 30405):
 *   show/gift_list                                      -> {"data":{"categories":[...],"gifts":[...]}} from data.json
 *   user/bag_info/{token}                               -> {"data":{"_id":user,"bag":{gift id: count}}}
 *   room/send_gift/{token}/{room}/{gift}?count&user_id[&marquee=no] -> code 1 (completes the "send_gift"
 *                                mission); too few coins 30412;
 *              pushes {"action":"gift.notify","data":{from,to,gift{_id,name,count},winCoin:[]}} to the room
 *              (from and to, the receiver user_id else the room's star: {_id,nick_name,vip,priv,level,finance})
 *   room/bag_gift/{token}/{room}/{gift}?user_id&count   -> the same, taken from the user's "bag"; too few 30413
 *   fortune/send_fortune/{token}/{room}?count           -> code 1, count x "fortune".coin_price coins (too few 30412);
 *              pushes {"action":"fortune.notify","data_d":{from,count}} to the room
 *   feather/amass/{token}                               -> code 1, one more feather (at most 10)
 *   feather/send/{token}/{room}                         -> code 1, one feather less (none left 30414), one more
 *              feather_receive_total for the room's star; pushes {"action":"feather.send","data_d":{_id,nick_name}}
 *   public/room_sofa/{room}                             -> {"data":{"sofas":[{_id 1..4,user_id,base_coin_spend}],"users":[...]}}
 *   live/grab_sofa{1..4}/{token}/{room}/{ratio}         -> code 1 when ratio x 100 coins reach the seat's price,
 *              the seat's price then rises to the offer + 100, and {"action":"sofa.change","data_d":<room_sofa data>}
 *              is pushed to the room; room not live 30415; offer too low 30416
 *   live/puzzle_begin/{room}?content&pic_url&row&col    -> code 1; the star's side: starts a puzzle in the room and
 *              pushes {"action":"puzzle.begin","data_d":{content,pic_url,row,col}}
 *   live/puzzle_win/{token}/{room}?step                 -> code 1; the first to solve the room's puzzle wins: pushes
 *              {"action":"puzzle.win","data_d":{user_id,nick_name,priv,vip,level,cost,step}}
 *   manage/shutup/{token}/{room}/{user}?minute=5|60|720 -> code 1 for the room's star or admins (else 30417),
 *              keeps the shutup until its end (user/shutup_ttl answers what is left),
 *              pushes {"action":"manage.shutup","data_d":{f_id,f_name,xy_user_id,nick_name,minute}}
 *   manage/recover/{token}/{room}/{user}                -> the same rights, ends the shutup, pushes "manage.recover"
 *   user/horn_info/{token}                              -> {"data":{"horn":n}}
 *   room/broadcast/{token}/{room}?content               -> a horn is used if there is one, else 500 coins
 *              (too few 30412); pushes {"action":"message.broadcast","data":{from,message,star_name,room_id}}
 *   song/order/{token}/{room or live id}?song_name      -> code 1, the room's song_price in coins (too few 30412);
 *              the order is kept (status 0, waiting)
 *   show/song_list/{star}                               -> {"data":[song names of data.json "songs" for the star]}
 *   show/order_list/{room or live id}                   -> {"data":[{song_name,nick_name,timestamp,status}]}
 *   user/m_share/{token}/{duration}/{platform}          -> code 1; kept in "shares" as {user_id, duration, platform}
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class GiftsHandlers {
    static final int CODE_COINS_SHORT = 30412;
    static final int CODE_BAG_SHORT = 30413;
    static final int CODE_NO_FEATHER = 30414;
    static final int CODE_LIVE_CLOSED = 30415;
    static final int CODE_OFFER_LOW = 30416;
    static final int CODE_NOT_ADMIN = 30417;
    static final int CODE_FAIL = 0;
    static final long BROADCAST_COST = 500;
    static final int MAX_FEATHERS = 10;

    private GiftsHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("show/gift_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.set("categories", store.array("gift_categories").deepCopy());
                data.set("gifts", store.array("gifts").deepCopy());
                return StubServer.ok(data);
            }
        });
        server.route("user/bag_info", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("_id", user.path("_id").asLong());
                data.set("bag", user.with("bag").deepCopy());
                return StubServer.ok(data);
            }
        });
        server.route("room/send_gift", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode gift = store.find("gifts", "_id", call.arg(2));
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                long count = number(call.param("count"), 1);
                if (gift == null || room == null || count <= 0) {
                    return StubServer.result(CODE_FAIL, "no such gift or room");
                }
                if (!spend(user, room, count * gift.path("coin_price").asLong())) {
                    return StubServer.result(CODE_COINS_SHORT, "coins not enough");
                }
                pushGift(server, user, room, call.param("user_id"), gift, count);
                UserHandlers.completeMission(user, "send_gift");
                return StubServer.ok(null);
            }
        });
        server.route("room/bag_gift", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode gift = store.find("gifts", "_id", call.arg(2));
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                long count = number(call.param("count"), 1);
                if (gift == null || room == null || count <= 0) {
                    return StubServer.result(CODE_FAIL, "no such gift or room");
                }
                ObjectNode bag = user.with("bag");
                String id = gift.path("_id").asText();
                long have = bag.path(id).asLong(0);
                if (have < count) {
                    return StubServer.result(CODE_BAG_SHORT, "bag gift not enough");
                }
                bag.put(id, have - count);
                ObjectNode finance = user.with("finance");
                finance.put("coin_spend_total", finance.path("coin_spend_total").asLong() + count * gift.path("coin_price").asLong());
                room.put("bean", room.path("bean").asLong() + count * gift.path("coin_price").asLong());
                pushGift(server, user, room, call.param("user_id"), gift, count);
                return StubServer.ok(null);
            }
        });
        server.route("fortune/send_fortune", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                long count = number(call.param("count"), 1);
                if (room == null || count <= 0) {
                    return StubServer.result(CODE_FAIL, "no such room");
                }
                long price = store.data.path("fortune").path("coin_price").asLong();
                if (!spend(user, room, count * price)) {
                    return StubServer.result(CODE_COINS_SHORT, "coins not enough");
                }
                ObjectNode frame = StubServer.JSON.createObjectNode();
                frame.put("action", "fortune.notify");
                ObjectNode data = frame.putObject("data_d");
                data.set("from", frameUser(user));
                data.put("count", count);
                server.pushToRoom(room.path("_id").asText(), frame.toString());
                return StubServer.ok(null);
            }
        });
        server.route("feather/amass", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode finance = user.with("finance");
                int feathers = finance.path("feather_count").asInt();
                if (feathers >= MAX_FEATHERS) {
                    return StubServer.result(CODE_FAIL, "feathers full");
                }
                finance.put("feather_count", feathers + 1);
                return StubServer.ok(null);
            }
        });
        server.route("feather/send", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode finance = user.with("finance");
                int feathers = finance.path("feather_count").asInt();
                if (feathers <= 0) {
                    return StubServer.result(CODE_NO_FEATHER, "no feather");
                }
                finance.put("feather_count", feathers - 1);
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                if (room != null) {
                    ObjectNode star = store.find("users", "_id", room.path("xy_star_id").asText());
                    if (star != null) {
                        ObjectNode starFinance = star.with("finance");
                        starFinance.put("feather_receive_total", starFinance.path("feather_receive_total").asLong() + 1);
                    }
                    ObjectNode frame = StubServer.JSON.createObjectNode();
                    frame.put("action", "feather.send");
                    ObjectNode data = frame.putObject("data_d");
                    data.put("_id", user.path("_id").asLong());
                    data.put("nick_name", user.path("nick_name").asText());
                    server.pushToRoom(room.path("_id").asText(), frame.toString());
                }
                return StubServer.ok(null);
            }
        });
        server.route("public/room_sofa", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(CODE_FAIL, "no such room");
                }
                return StubServer.ok(sofaData(store, room));
            }
        });
        for (int i = 1; i <= 4; i++) {
            final int seatId = i;
            server.route("live/grab_sofa" + seatId, new StubServer.UserRoute() {
                @Override
                JsonNode answer(StubServer.Call call, ObjectNode user) {
                    ObjectNode room = store.find("rooms", "_id", call.arg(1));
                    if (room == null || !room.path("live").asBoolean()) {
                        return StubServer.result(CODE_LIVE_CLOSED, "live closed");
                    }
                    long offer = number(call.arg(2), 0) * 100;
                    ObjectNode sofa = seat(room, seatId);
                    if (offer <= 0 || offer < sofa.path("base_coin_spend").asLong()) {
                        return StubServer.result(CODE_OFFER_LOW, "offer too low");
                    }
                    if (!spend(user, room, offer)) {
                        return StubServer.result(CODE_COINS_SHORT, "coins not enough");
                    }
                    sofa.put("user_id", user.path("_id").asLong());
                    sofa.put("base_coin_spend", offer + 100);
                    ObjectNode frame = StubServer.JSON.createObjectNode();
                    frame.put("action", "sofa.change");
                    frame.set("data_d", sofaData(store, room));
                    server.pushToRoom(room.path("_id").asText(), frame.toString().replace(StubServer.HOST,
                            "http://127.0.0.1:" + server.getPort()));
                    return StubServer.ok(null);
                }
            });
        }
        server.route("live/puzzle_begin", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(CODE_FAIL, "no such room");
                }
                ObjectNode puzzle = room.putObject("puzzle");
                puzzle.put("begin", System.currentTimeMillis());
                ObjectNode frame = StubServer.JSON.createObjectNode();
                frame.put("action", "puzzle.begin");
                ObjectNode data = frame.putObject("data_d");
                data.put("content", call.param("content"));
                data.put("pic_url", call.param("pic_url"));
                data.put("row", number(call.param("row"), 3));
                data.put("col", number(call.param("col"), 3));
                server.pushToRoom(room.path("_id").asText(), frame.toString());
                return StubServer.ok(null);
            }
        });
        server.route("live/puzzle_win", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                if (room == null) {
                    return StubServer.result(CODE_FAIL, "no such room");
                }
                JsonNode puzzle = room.path("puzzle");
                if (puzzle.has("begin") && !puzzle.has("winner")) {
                    ((ObjectNode) puzzle).put("winner", user.path("_id").asLong());
                    ObjectNode frame = StubServer.JSON.createObjectNode();
                    frame.put("action", "puzzle.win");
                    ObjectNode data = frame.putObject("data_d");
                    data.put("user_id", user.path("_id").asText());
                    data.put("nick_name", user.path("nick_name").asText());
                    data.put("priv", user.path("priv").asInt());
                    data.put("vip", user.path("vip").asInt());
                    data.put("level", user.path("level").asLong());
                    data.put("cost", (System.currentTimeMillis() - puzzle.path("begin").asLong()) / 1000 + "秒");
                    data.put("step", String.valueOf(number(call.param("step"), 0)));
                    server.pushToRoom(room.path("_id").asText(), frame.toString());
                }
                return StubServer.ok(null);
            }
        });
        server.route("manage/shutup", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return manage(server, call, user, "manage.shutup", number(call.param("minute"), 0));
            }
        });
        server.route("manage/recover", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return manage(server, call, user, "manage.recover", 0);
            }
        });
        server.route("user/horn_info", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("horn", user.path("horn").asInt(0));
                return StubServer.ok(data);
            }
        });
        server.route("room/broadcast", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode room = store.find("rooms", "_id", call.arg(1));
                String content = call.param("content");
                if (content == null) {
                    return StubServer.result(CODE_FAIL, "content required");
                }
                int horns = user.path("horn").asInt(0);
                if (horns > 0) {
                    user.put("horn", horns - 1);
                } else if (!spend(user, room, BROADCAST_COST)) {
                    return StubServer.result(CODE_COINS_SHORT, "coins not enough");
                }
                ObjectNode frame = StubServer.JSON.createObjectNode();
                frame.put("action", "message.broadcast");
                ObjectNode data = frame.putObject("data");
                data.set("from", frameUser(user));
                data.put("message", content);
                if (room != null) {
                    data.put("star_name", room.path("nick_name").asText());
                    data.put("room_id", room.path("_id").asLong());
                    server.pushToRoom(room.path("_id").asText(), frame.toString());
                }
                return StubServer.ok(null);
            }
        });
        server.route("song/order", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode room = roomOf(store, call.arg(1));
                if (room == null || call.param("song_name") == null) {
                    return StubServer.result(CODE_FAIL, "no such room or song");
                }
                if (!spend(user, room, room.path("song_price").asLong())) {
                    return StubServer.result(CODE_COINS_SHORT, "coins not enough");
                }
                ObjectNode order = store.array("song_orders").addObject();
                order.put("room_id", room.path("_id").asLong());
                order.put("song_name", call.param("song_name"));
                order.put("nick_name", user.path("nick_name").asText());
                order.put("timestamp", System.currentTimeMillis());
                order.put("status", 0);
                return StubServer.ok(null);
            }
        });
        server.route("show/song_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode names = StubServer.JSON.createArrayNode();
                for (JsonNode song : store.array("songs")) {
                    if (song.path("star_id").asText().equals(call.arg(0))) {
                        names.add(song.path("song_name").asText());
                    }
                }
                return StubServer.ok(names);
            }
        });
        server.route("show/order_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = roomOf(store, call.arg(0));
                ArrayNode orders = StubServer.JSON.createArrayNode();
                for (JsonNode order : store.array("song_orders")) {
                    if (room != null && order.path("room_id").asLong() == room.path("_id").asLong()) {
                        orders.add(order.deepCopy());
                    }
                }
                return StubServer.ok(orders);
            }
        });
        server.route("user/m_share", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode share = store.array("shares").addObject();
                share.put("user_id", user.path("_id").asLong());
                share.put("duration", number(call.arg(1), 0));
                share.put("platform", number(call.arg(2), 0));
                return StubServer.ok(null);
            }
        });
    }

    static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A room by its id or by the id of its current show ("live_id"). */
    static ObjectNode roomOf(Store store, String key) {
        ObjectNode room = store.find("rooms", "_id", key);
        return room != null || key == null || key.isEmpty() ? room : store.find("rooms", "live_id", key);
    }

    /** Takes the coins from the user and credits the room's star; false when the user has too few. */
    static boolean spend(ObjectNode user, ObjectNode room, long coins) {
        ObjectNode finance = user.with("finance");
        long have = finance.path("coin_count").asLong();
        if (have < coins) {
            return false;
        }
        finance.put("coin_count", have - coins);
        finance.put("coin_spend_total", finance.path("coin_spend_total").asLong() + coins);
        if (room != null) {
            room.put("bean", room.path("bean").asLong() + coins);
        }
        return true;
    }

    /** The room's four seats and who sits on them. */
    static ObjectNode sofaData(Store store, ObjectNode room) {
        ObjectNode data = StubServer.JSON.createObjectNode();
        ArrayNode users = data.putArray("users");
        ArrayNode sofas = data.putArray("sofas");
        for (int seat = 1; seat <= 4; seat++) {
            ObjectNode sofa = seat(room, seat);
            sofas.add(sofa.deepCopy());
            ObjectNode sitter = store.find("users", "_id", sofa.path("user_id").asText());
            if (sitter != null) {
                ObjectNode shown = users.addObject();
                shown.put("_id", sitter.path("_id").asLong());
                shown.put("nick_name", sitter.path("nick_name").asText());
                shown.put("pic", sitter.path("pic").asText());
                shown.set("finance", sitter.path("finance"));
                shown.put("vip", sitter.path("vip").asInt());
            }
        }
        return data;
    }

    /** The room's seat (1..4), created at the room's base price when nobody has taken it yet. */
    static ObjectNode seat(ObjectNode room, int seatId) {
        ArrayNode sofas = room.withArray("sofa");
        for (JsonNode sofa : sofas) {
            if (sofa.path("_id").asInt() == seatId) {
                return (ObjectNode) sofa;
            }
        }
        ObjectNode sofa = sofas.addObject();
        sofa.put("_id", seatId);
        sofa.put("user_id", 0);
        sofa.put("base_coin_spend", room.path("sofa_price").asLong(100));
        return sofa;
    }

    /** A user as the room's frames name it (the "from" and "to" of the app's messages). */
    private static ObjectNode frameUser(ObjectNode user) {
        ObjectNode shown = StubServer.JSON.createObjectNode();
        shown.put("_id", user.path("_id").asLong());
        shown.put("nick_name", user.path("nick_name").asText());
        shown.put("vip", user.path("vip").asInt());
        shown.put("priv", user.path("priv").asInt());
        shown.put("level", user.path("level").asLong());
        shown.set("finance", user.path("finance").deepCopy());
        return shown;
    }

    private static void pushGift(StubServer server, ObjectNode user, ObjectNode room, String toId, ObjectNode gift, long count) {
        ObjectNode frame = StubServer.JSON.createObjectNode();
        frame.put("action", "gift.notify");
        ObjectNode data = frame.putObject("data");
        data.set("from", frameUser(user));
        ObjectNode to = server.store.find("users", "_id", toId);
        data.set("to", frameUser(to != null ? to : server.store.find("users", "_id", room.path("xy_star_id").asText())));
        ObjectNode sent = data.putObject("gift");
        sent.put("_id", gift.path("_id").asLong());
        sent.put("name", gift.path("name").asText());
        sent.put("count", count);
        data.putArray("winCoin");
        server.pushToRoom(room.path("_id").asText(), frame.toString());
    }

    private static JsonNode manage(StubServer server, StubServer.Call call, ObjectNode user, String action, long minute) {
        ObjectNode room = server.store.find("rooms", "_id", call.arg(1));
        ObjectNode target = server.store.find("users", "_id", call.arg(2));
        if (room == null || target == null) {
            return StubServer.result(CODE_FAIL, "no such room or user");
        }
        long userId = user.path("_id").asLong();
        boolean allowed = room.path("xy_star_id").asLong() == userId;
        for (JsonNode admin : room.path("admins")) {
            allowed |= admin.asLong() == userId;
        }
        if (!allowed) {
            return StubServer.result(CODE_NOT_ADMIN, "not an admin of the room");
        }
        if ("manage.shutup".equals(action) && minute != 5 && minute != 60 && minute != 720) {
            return StubServer.result(CODE_FAIL, "minute must be 5, 60 or 720");
        }
        String shutup = room.path("_id").asText() + "/" + target.path("_id").asText();
        if (minute > 0) {
            server.store.shutups.put(shutup, System.currentTimeMillis() + minute * 60000L);
        } else {
            server.store.shutups.remove(shutup);
        }
        ObjectNode frame = StubServer.JSON.createObjectNode();
        frame.put("action", action);
        ObjectNode data = frame.putObject("data_d");
        data.put("f_id", userId);
        data.put("f_name", user.path("nick_name").asText());
        data.put("xy_user_id", target.path("_id").asLong());
        data.put("nick_name", target.path("nick_name").asText());
        if (minute > 0) {
            data.put("minute", minute);
        }
        server.pushToRoom(room.path("_id").asText(), frame.toString());
        return StubServer.ok(null);
    }
}
