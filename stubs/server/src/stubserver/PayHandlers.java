/*
 * Stand-in server (stubs/server): recharge orders, settings, app recommendations and the belle
 * clock stars.
 *
 * API host, http://127.0.0.1:<port>/. Every order is recorded in data.json "orders" with status
 * "unpaid" and stays so: no call here pays it.
 *   pay/first_recharge_award/{token}      -> data {flag, info[]} from "first_recharge_award"
 *   public/inform                         -> data [{msg, url}] from "informs"
 *   unionpay/order ?_id&amount&custom     -> {order_id}
 *   tenpay/order_mobile ?_id&amount       -> data {token_id, bargainor_id}
 *   sms/order_id ?_id&mz&custom           -> data {url, order_id}
 *   alipay/order ?_id&amount              -> data {order_id, order_info, user_id}
 *   yeepay/order ?_id&card_type&amount&card_amount&card_no&card_pwd -> {order_id}; a card number
 *                                            or password missing 30601
 *   yeepay/order_status ?order_id         -> data {callback: null} while the card is unchecked
 *   user/vip_hiding/{token}/{0|1}         -> code 1, stores vip_hiding
 *   recommend ?page&size                  -> data [apps of "recommend_apps"], extra {all_count, all_page}
 *   incr_down_count ?id                   -> code 1, counts the app's download_count up
 *   clock/star_list/{token} ?page&size    -> data [{_id, nick_name, pic}] of "clock_stars"
 *   clock/star_info/{star_id}             -> data {_id, nick_name, pic, pic_url, clocks[], pics[], ...}
 *   download/...                          -> a short body standing for the file (APKs, clock rings)
 *   beauty_client/index.html (POST events)  -> code 1; the statistics and crash reports are counted in
 *                                            "statistic_posts"
 * Any call with an unknown access token answers 30405.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class PayHandlers {
    static final int CODE_CARD_INVALID = 30601;

    private PayHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("pay/first_recharge_award", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                if (store.userByToken(call.token()) == null) {
                    return StubServer.tokenExpired();
                }
                return StubServer.ok(store.data.path("first_recharge_award"));
            }
        });
        server.route("public/inform", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                return StubServer.ok(store.array("informs"));
            }
        });
        server.route("unionpay/order", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode order = newOrder(store, "unionpay", call, "amount");
                if (order == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "_id and amount required");
                }
                ObjectNode body = StubServer.ok(null);
                body.put("order_id", order.path("order_id").asText());
                return body;
            }
        });
        server.route("tenpay/order_mobile", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode order = newOrder(store, "tenpay", call, "amount");
                if (order == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "_id and amount required");
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("token_id", "token_" + order.path("order_id").asText());
                data.put("bargainor_id", "1200000001");
                return StubServer.ok(data);
            }
        });
        server.route("sms/order_id", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode order = newOrder(store, "sms", call, "mz");
                if (order == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "_id and mz required");
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("order_id", order.path("order_id").asText());
                data.put("url", StubServer.HOST + "/sms/pay?order_id=" + order.path("order_id").asText());
                return StubServer.ok(data);
            }
        });
        server.route("alipay/order", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode order = newOrder(store, "alipay", call, "amount");
                if (order == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "_id and amount required");
                }
                String orderId = order.path("order_id").asText();
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("order_id", orderId);
                data.put("order_info", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + order.path("amount").asText() + "\"");
                data.put("user_id", order.path("user_id").asLong());
                return StubServer.ok(data);
            }
        });
        server.route("yeepay/order", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                if (call.param("card_no") == null || call.param("card_pwd") == null) {
                    return StubServer.result(CODE_CARD_INVALID, "card_no and card_pwd required");
                }
                ObjectNode order = newOrder(store, "yeepay", call, "amount");
                if (order == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "_id and amount required");
                }
                order.put("card_type", call.param("card_type"));
                order.putNull("callback");
                ObjectNode body = StubServer.ok(null);
                body.put("order_id", order.path("order_id").asText());
                return body;
            }
        });
        server.route("yeepay/order_status", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode order = store.find("orders", "order_id", call.param("order_id"));
                if (order == null) {
                    return StubServer.result(0, "no such order");
                }
                order.put("polls", order.path("polls").asInt() + 1);
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.set("callback", order.path("callback"));
                return StubServer.ok(data);
            }
        });
        server.route("user/vip_hiding", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.token());
                if (user == null) {
                    return StubServer.tokenExpired();
                }
                user.put("vip_hiding", "1".equals(call.arg(1)) ? 1 : 0);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("recommend", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ArrayNode apps = store.array("recommend_apps");
                ObjectNode body = StubServer.ok(apps);
                ObjectNode extra = body.putObject("extra");
                extra.put("version", "1");
                extra.put("all_count", apps.size());
                extra.put("all_page", 1);
                return body;
            }
        });
        server.route("incr_down_count", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode app = store.find("recommend_apps", "adid", call.param("id"));
                if (app == null) {
                    return StubServer.result(0, "no such app");
                }
                app.put("download_count", String.valueOf(app.path("download_count").asInt() + 1));
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("clock/star_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                if (store.userByToken(call.token()) == null) {
                    return StubServer.tokenExpired();
                }
                ArrayNode stars = store.array("clock_stars");
                int page = Math.max(1, parseInt(call.param("page"), 1));
                int size = Math.max(1, parseInt(call.param("size"), stars.size()));
                ArrayNode list = StubServer.JSON.createArrayNode();
                for (int i = (page - 1) * size; i < Math.min(stars.size(), page * size); i++) {
                    ObjectNode star = StubServer.JSON.createObjectNode();
                    star.put("_id", stars.get(i).path("_id").asLong());
                    star.put("nick_name", stars.get(i).path("nick_name").asText());
                    star.put("pic", stars.get(i).path("pic").asText());
                    list.add(star);
                }
                return StubServer.ok(list);
            }
        });
        server.route("clock/star_info", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode star = store.find("clock_stars", "_id", call.arg(0));
                return star == null ? StubServer.result(0, "no such star") : StubServer.ok(star);
            }
        });
        server.route("beauty_client", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                store.array("statistic_posts").add(call.method);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("download", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                return StubServer.result(StubServer.CODE_OK, call.args.toString());
            }
        });
    }

    /** Records an unpaid order of the user given as _id; null when _id or the amount is missing. */
    private static ObjectNode newOrder(Store store, String channel, StubServer.Call call, String amountParam) {
        String userId = call.param("_id");
        String amount = call.param(amountParam);
        if (userId == null || amount == null) {
            return null;
        }
        ObjectNode order = store.array("orders").addObject();
        order.put("order_id", channel + "_" + (store.array("orders").size()) + "_" + System.currentTimeMillis());
        order.put("channel", channel);
        order.put("user_id", Long.parseLong(userId));
        order.put("amount", amount);
        order.put("status", "unpaid");
        return order;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
