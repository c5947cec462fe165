/*
 * Stand-in server (stubs/server): profiles, coins, missions, VIP and mounts.
 *
 * API host, http://127.0.0.1:<port>/ (the access token is the first path segment or access_token):
 *   zone/user_info/{id}          -> {"data":{_id, nick_name, pic, sex, location, rank, vip, finance, family, cars}}
 *   zone/user_medal/{id}         -> {"data":[badges of data.json "medals" for that user], "count"}
 *   photo/list/{star_id}         page, size -> {"data":[photos of that star], "page", "size", "count"}
 *   photo/praise/{token}         path (a photo's short_url) -> code 1, the praise counted once per user;
 *                                a second praise 30501
 *   user/android_pic/{token}[/{type}] multipart upload -> {"data":{"pic_url"}}; the bytes are kept and
 *                                served back at that url; without a type (3: a family cover) the
 *                                user's pic points at it
 *   user/edit                    access_token, nick_name, sex, pic, constellation, stature, location ->
 *                                code 1; a changed nick name makes mission edit_nick claimable
 *   user/pay_log                 access_token, page (the first is 0), size -> the user's "pay_log"
 *   user/cost_log/{token}        type=send_gift -> the user's "cost_log" (gifts sent)
 *   user/gift_rec                (also under service/user/) access_token -> the user's "gift_rec"
 *   user/exchange/{token}/{n}    auth_code -> n beans become n coins; n under 1 or more than the beans
 *                                30601
 *   user/exchange_log            access_token, page, size -> the user's "exchange_log"
 *   sign/list/{token}            -> {"data":[{_id "yyyyMMdd_uid", timestamp}] this month, "award":[{type, day, count}]}
 *   sign/award/{token}/{type}    auth_code -> type 1..4 pays 8/20/50/100 coins after 3/7/15/28 signed
 *                                days, once a month; else 30701
 *   mission/list/{token}         -> {"data":{"all_mission", "complete_mission":{id: 0 claimable, 1 claimed}}}
 *   mission/award/{token}        mission_id, auth_code -> "sign_daily" signs today (once a day, 30701),
 *                                else pays a claimable mission's coins and marks it claimed; else 30702
 *   shop/buy_vip|buy_vip2|renew_vip|renew_vip2/{token}/{months} -> VIP (1) or extreme VIP (2) for
 *                                months 1, 3, 6, 12 at data.json "vip_prices"; too few coins 30412,
 *                                other months 30306
 *   shop/car_list                -> {"data":[mounts]}
 *   public/t_hex                 -> {"data": the server time in seconds, hexadecimal}
 *   user/car_info/{token}        -> {"data":{"cars":{id: expiry ms, "curr": the ridden mount's id}, "finance"}}
 *   shop/buy_car/{token}/{id}    -> pays the mount's coin_price and adds its days to the expiry (from now
 *                                when expired); too few coins 30412; a VIP-only mount without VIP 30802
 *   shop/set_curr_car/{token}/{id}, shop/unset_curr_car/{token}, shop/del_car/{token}/{id} -> code 1
 * auth_code must be the code of the token's auth-code image (img/authcode/{token}), else 30419.
 * Any call with an unknown access token answers 30405.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Answers the user, shop, sign and mission calls by registering one anonymous handler per path
 * prefix on the server, the UserRoute ones receiving the caller's user node. All state is the
 * Store's Jackson nodes, changed in place, so a praise, purchase or sign is seen by later calls.
 * The helpers array and object create a missing or wrongly typed field on first use, page cuts a
 * one-based slice of size entries (page 2, size 20 gives entries 20 to 39), and pay deducts coins
 * only when the balance covers them, also adding them to coin_spend_total.
 */
final class UserHandlers {
    static final int CODE_ALREADY_PRAISED = 30501;
    static final int CODE_EXCHANGE_FAIL = 30601;
    static final int CODE_SIGN_FAIL = 30701;
    static final int CODE_MISSION_FAIL = 30702;
    static final int CODE_COIN_LACK = 30412;
    static final int CODE_VIP_ONLY = 30802;
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final int[] SIGN_DAYS = {3, 7, 15, 28};
    private static final int[] SIGN_COINS = {8, 20, 50, 100};
    private static final int SIGN_DAILY_COINS = 4;

    private UserHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("zone/user_info", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.find("users", "_id", call.arg(0));
                if (user == null) {
                    return StubServer.result(AccountHandlers.CODE_FAIL, "no such user");
                }
                ObjectNode shown = Store.shown(user);
                shown.set("cars", cars(user));
                return StubServer.ok(shown);
            }
        });
        server.route("zone/user_medal", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode list = StubServer.JSON.createArrayNode();
                for (JsonNode medal : store.array("medals")) {
                    if (medal.path("user_id").asText().equals(call.arg(0))) {
                        list.add(medal);
                    }
                }
                return page(list, 1, Math.max(1, list.size()));
            }
        });
        server.route("photo/list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode list = StubServer.JSON.createArrayNode();
                for (JsonNode photo : store.array("photos")) {
                    if (photo.path("star_id").asText().equals(call.arg(0))) {
                        list.add(photo);
                    }
                }
                return page(list, intParam(call, "page", 1), intParam(call, "size", 30));
            }
        });
        server.route("photo/praise", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode photo = store.find("photos", "short_url", call.param("path"));
                if (photo == null) {
                    return StubServer.result(AccountHandlers.CODE_FAIL, "no such photo");
                }
                ArrayNode praised = array(user, "praised");
                for (JsonNode url : praised) {
                    if (url.asText().equals(call.param("path"))) {
                        return StubServer.result(CODE_ALREADY_PRAISED, "already praised");
                    }
                }
                praised.add(call.param("path"));
                photo.put("praise", photo.path("praise").asLong() + 1);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("user/android_pic", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                byte[] file = call.uploadedFile();
                if (file == null || file.length == 0) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "file required");
                }
                String path = "img/upload/" + user.path("_id").asText() + "_" + System.nanoTime() + ".jpg";
                store.images.put(path, file);
                if (call.arg(1) == null) {
                    user.put("pic", StubServer.HOST + "/" + path);
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("pic_url", StubServer.HOST + "/" + path);
                return StubServer.ok(data);
            }
        });
        server.route("user/edit", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                String nickName = call.param("nick_name");
                if (nickName != null && !nickName.equals(user.path("nick_name").asText())) {
                    ObjectNode other = store.find("users", "nick_name", nickName);
                    if (other != null && other != user) {
                        return StubServer.result(AccountHandlers.CODE_NICKNAME_ALREADY_EXISTED, "nick name already existed");
                    }
                    user.put("nick_name", nickName);
                    completeMission(user, "edit_nick");
                }
                for (String field : new String[] {"location", "pic"}) {
                    if (call.param(field) != null) {
                        user.put(field, call.param(field));
                    }
                }
                for (String field : new String[] {"sex", "constellation", "stature"}) {
                    if (call.param(field) != null) {
                        user.put(field, Integer.parseInt(call.param(field)));
                    }
                }
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("user/pay_log", logRoute("pay_log", 0));
        server.route("user/cost_log", logRoute("cost_log", 1));
        server.route("user/gift_rec", logRoute("gift_rec", 1));
        server.route("user/exchange_log", logRoute("exchange_log", 1));
        server.route("user/exchange", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                long count = call.arg(1) == null ? 0 : Long.parseLong(call.arg(1));
                ObjectNode finance = (ObjectNode) user.path("finance");
                ObjectNode wrong = StubServer.wrongAuthCode(call);
                if (wrong != null) {
                    return wrong;
                }
                if (count < 1 || count > finance.path("bean_count").asLong()) {
                    return StubServer.result(CODE_EXCHANGE_FAIL, "exchange failed");
                }
                finance.put("bean_count", finance.path("bean_count").asLong() - count);
                finance.put("coin_count", finance.path("coin_count").asLong() + count);
                ObjectNode log = array(user, "exchange_log").insertObject(0);
                log.put("timestamp", System.currentTimeMillis());
                log.put("coin", count);
                log.put("bean", count);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("sign/list", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode result = page(monthSigns(user), 1, 31);
                ArrayNode awards = result.putArray("award");
                for (JsonNode type : array(user, "sign_awards")) {
                    if (type.path("month").asText().equals(month())) {
                        ObjectNode award = awards.addObject();
                        int t = type.path("type").asInt();
                        award.put("type", t);
                        award.put("day", SIGN_DAYS[t - 1]);
                        award.put("count", SIGN_COINS[t - 1]);
                    }
                }
                return result;
            }
        });
        server.route("sign/award", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                int type = call.arg(1) == null ? 0 : Integer.parseInt(call.arg(1));
                ObjectNode wrong = StubServer.wrongAuthCode(call);
                if (wrong != null) {
                    return wrong;
                }
                if (type < 1 || type > SIGN_DAYS.length
                        || monthSigns(user).size() < SIGN_DAYS[type - 1]) {
                    return StubServer.result(CODE_SIGN_FAIL, "award not reached");
                }
                ArrayNode awards = array(user, "sign_awards");
                for (JsonNode award : awards) {
                    if (award.path("type").asInt() == type && award.path("month").asText().equals(month())) {
                        return StubServer.result(CODE_SIGN_FAIL, "award already taken");
                    }
                }
                ObjectNode award = awards.addObject();
                award.put("type", type);
                award.put("month", month());
                addCoins(user, SIGN_COINS[type - 1]);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("mission/list", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.set("all_mission", store.array("missions"));
                data.set("complete_mission", object(user, "missions"));
                return StubServer.ok(data);
            }
        });
        server.route("mission/award", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                String missionId = call.param("mission_id");
                ObjectNode wrong = StubServer.wrongAuthCode(call);
                if (wrong != null) {
                    return wrong;
                }
                if (missionId == null) {
                    return StubServer.result(CODE_MISSION_FAIL, "mission id required");
                }
                if ("sign_daily".equals(missionId)) {
                    String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + user.path("_id").asText();
                    for (JsonNode sign : array(user, "signs")) {
                        if (sign.path("_id").asText().equals(id)) {
                            return StubServer.result(CODE_SIGN_FAIL, "already signed today");
                        }
                    }
                    ObjectNode sign = array(user, "signs").addObject();
                    sign.put("_id", id);
                    sign.put("timestamp", System.currentTimeMillis());
                    addCoins(user, SIGN_DAILY_COINS);
                    return StubServer.result(StubServer.CODE_OK, "");
                }
                ObjectNode states = object(user, "missions");
                ObjectNode mission = store.find("missions", "_id", missionId);
                if (mission == null || !states.has(missionId) || states.path(missionId).asInt() != 0) {
                    return StubServer.result(CODE_MISSION_FAIL, "mission not claimable");
                }
                states.put(missionId, 1);
                addCoins(user, mission.path("coin_count").asLong());
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        for (final String kind : new String[] {"buy_vip", "buy_vip2", "renew_vip", "renew_vip2"}) {
            server.route("shop/" + kind, new StubServer.UserRoute() {
                @Override
                JsonNode answer(StubServer.Call call, ObjectNode user) {
                    int vip = kind.endsWith("2") ? 2 : 1;
                    int months = call.arg(1) == null ? 0 : Integer.parseInt(call.arg(1));
                    JsonNode price = store.data.path("vip_prices").path(String.valueOf(vip)).path(String.valueOf(months));
                    if (!price.isNumber()) {
                        return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "months must be 1, 3, 6 or 12");
                    }
                    if (!pay(user, price.asLong())) {
                        return StubServer.result(CODE_COIN_LACK, "coins not enough");
                    }
                    long now = System.currentTimeMillis();
                    long from = user.path("vip").asInt() == vip ? Math.max(now, user.path("vip_expires").asLong()) : now;
                    user.put("vip", Math.max(vip, user.path("vip").asInt()));
                    user.put("vip_expires", from + months * 30L * DAY_MS);
                    return StubServer.result(StubServer.CODE_OK, "");
                }
            });
        }
        server.route("shop/car_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode mounts = store.array("mounts");
                return page(mounts, 1, Math.max(1, mounts.size()));
            }
        });
        server.route("public/t_hex", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode result = StubServer.result(StubServer.CODE_OK, "");
                result.put("data", Long.toHexString(System.currentTimeMillis() / 1000));
                return result;
            }
        });
        server.route("user/car_info", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode data = StubServer.JSON.createObjectNode();
                ObjectNode cars = cars(user).deepCopy();
                if (user.path("car").asLong() != 0) {
                    cars.put("curr", user.path("car").asLong());
                }
                data.set("cars", cars);
                data.set("finance", user.path("finance"));
                return StubServer.ok(data);
            }
        });
        server.route("shop/buy_car", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode mount = store.find("mounts", "_id", call.arg(1));
                if (mount == null) {
                    return StubServer.result(AccountHandlers.CODE_FAIL, "no such mount");
                }
                if (mount.path("vip").asInt() > 0 && user.path("vip").asInt() < mount.path("vip").asInt()) {
                    return StubServer.result(CODE_VIP_ONLY, "vip only");
                }
                if (!pay(user, mount.path("coin_price").asLong())) {
                    return StubServer.result(CODE_COIN_LACK, "coins not enough");
                }
                ObjectNode cars = cars(user);
                String id = mount.path("_id").asText();
                long from = Math.max(System.currentTimeMillis(), cars.path(id).asLong());
                cars.put(id, from + mount.path("days").asLong() * DAY_MS);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("shop/set_curr_car", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                if (cars(user).path(String.valueOf(call.arg(1))).asLong() < System.currentTimeMillis()) {
                    return StubServer.result(AccountHandlers.CODE_FAIL, "mount expired");
                }
                user.put("car", Long.parseLong(call.arg(1)));
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("shop/unset_curr_car", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                user.put("car", 0);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("shop/del_car", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                cars(user).remove(String.valueOf(call.arg(1)));
                if (user.path("car").asText().equals(call.arg(1))) {
                    user.put("car", 0);
                }
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
    }

    private static StubServer.Route logRoute(final String field, final int firstPage) {
        return new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return page(array(user, field), intParam(call, "page", firstPage) - firstPage + 1, intParam(call, "size", 20));
            }
        };
    }

    private static ObjectNode page(ArrayNode all, int page, int size) {
        ObjectNode result = StubServer.result(StubServer.CODE_OK, "");
        ArrayNode data = result.putArray("data");
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            data.add(all.get(i));
        }
        result.put("page", page);
        result.put("size", size);
        result.put("count", all.size());
        return result;
    }

    private static int intParam(StubServer.Call call, String name, int fallback) {
        String value = call.param(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static ArrayNode array(ObjectNode owner, String field) {
        JsonNode node = owner.get(field);
        return node instanceof ArrayNode ? (ArrayNode) node : owner.putArray(field);
    }

    private static ObjectNode object(ObjectNode owner, String field) {
        JsonNode node = owner.get(field);
        return node instanceof ObjectNode ? (ObjectNode) node : owner.putObject(field);
    }

    private static ObjectNode cars(ObjectNode user) {
        return object(user, "cars");
    }

    private static String month() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }

    private static ArrayNode monthSigns(ObjectNode user) {
        ArrayNode list = StubServer.JSON.createArrayNode();
        for (JsonNode sign : array(user, "signs")) {
            if (sign.path("_id").asText().startsWith(month())) {
                list.add(sign);
            }
        }
        return list;
    }

    /** Marks a mission done (claimable) unless it is already done or claimed. */
    static void completeMission(ObjectNode user, String missionId) {
        ObjectNode states = object(user, "missions");
        if (!states.has(missionId)) {
            states.put(missionId, 0);
        }
    }

    private static void addCoins(ObjectNode user, long coins) {
        ObjectNode finance = object(user, "finance");
        finance.put("coin_count", finance.path("coin_count").asLong() + coins);
    }

    private static boolean pay(ObjectNode user, long coins) {
        ObjectNode finance = object(user, "finance");
        if (finance.path("coin_count").asLong() < coins) {
            return false;
        }
        finance.put("coin_count", finance.path("coin_count").asLong() - coins);
        finance.put("coin_spend_total", finance.path("coin_spend_total").asLong() + coins);
        return true;
    }
}
