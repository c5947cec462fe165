/*
 * Stand-in server (stubs/server): the live room's paths and what its chat socket makes of a frame.
 *
 * API host, http://127.0.0.1:<port>/:
 *   public/http_pull_url/{room}        -> {"code":1,"data":"<stream url>"}; unknown room code 0
 *   public/room_star/{room}            -> StarInfoResult: {"data":{"room":{...},"user":{star without password}}};
 *                                         room.live_id is the room's current show ("" when not live)
 *   user/kick_ttl/{token}/{room}       -> {"data":{"ttl":0}}
 *   user/shutup_ttl/{token}/{room}     -> {"data":{"ttl": seconds left of the user's shutup in the room, else 0}}
 *   whisper/add  access_token, to_id, room_id, msg -> code 1
 *   user/following_list/{token}        -> {"data":{"rooms":[the followed stars' rooms],"users":[the stars]}}
 *   user/add_following/{token}/{star}, user/del_following/{token}/{star} -> code 1 (the user's
 *                                         "following" list changed; following completes the
 *                                         "add_following" mission); unknown star code 0
 *   user/android_voice/{token}         (multipart voice clip) -> {"data":{"url":"<clip url>"}}
 *   stub/live/{room}/{1|0}             -> sets the room live (a new live_id) or not and sends its clients the
 *                                         frame {"action":"room.live","data_d":{"live":..}}
 *                                         (what the star's side would cause; used by tests)
 * Chat socket: a frame a client sends as {"msg":{"content","level","to","voice"},"userId"} goes to
 * the room as {"from":{the sender's user},"to","content","level","room_id","voice"}: a public one to every
 * client of the room, the sender's too, a private one to the others (the sender's app shows its own);
 * a sender whose access token is unknown is not relayed. Any other frame goes on unchanged.
 * Any call with an unknown access token answers 30405.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

final class LiveHandlers {

    private LiveHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        ChatRelay.rewriter = new ChatRelay.FrameRewriter() {
            @Override
            public String rewrite(String room, String accessToken, String frame) {
                try {
                    JsonNode sent = StubServer.JSON.readTree(frame);
                    if (!sent.path("msg").isObject()) {
                        return frame;
                    }
                    ObjectNode user;
                    synchronized (store) {
                        user = store.userByToken(accessToken);
                    }
                    if (user == null) {
                        return null;
                    }
                    JsonNode msg = sent.get("msg");
                    ObjectNode received = StubServer.JSON.createObjectNode();
                    received.set("from", Store.shown(user));
                    if (msg.has("to")) {
                        received.set("to", msg.get("to"));
                    }
                    received.set("content", msg.path("content"));
                    if (msg.has("voice")) {
                        received.set("voice", msg.get("voice"));
                    }
                    received.put("level", msg.path("level").asLong());
                    received.put("room_id", Long.parseLong(room));
                    String relayed = StubServer.JSON.writeValueAsString(received).replace(StubServer.HOST, "http://127.0.0.1:" + server.getPort());
                    if (!msg.path("to").path("private").asBoolean()) {
                        server.pushToRoom(room, relayed);
                        return null;
                    }
                    return relayed;
                } catch (Exception e) {
                    return frame;
                }
            }
        };
        server.route("public/http_pull_url", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                return StubServer.ok(new TextNode(StubServer.HOST + "/live/" + call.arg(0) + ".flv?k=stub"));
            }
        });
        server.route("public/room_star", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                ObjectNode star = Store.shown(store.find("users", "_id", room.path("xy_star_id").asText()));
                star.putObject("star").put("room_id", room.path("_id").asLong()).putArray("gift_week");
                ObjectNode roomNode = room.deepCopy();
                roomNode.put("live_id", room.path("live").asBoolean() ? room.path("live_id").asText() : "");
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.set("room", roomNode);
                data.set("user", star);
                return StubServer.ok(data);
            }
        });
        StubServer.Route ttl = new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                if (store.userByToken(call.token()) == null) {
                    return StubServer.tokenExpired();
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("ttl", 0);
                return StubServer.ok(data);
            }
        };
        server.route("user/kick_ttl", ttl);
        server.route("user/shutup_ttl", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                Long end = store.shutups.get(call.arg(1) + "/" + user.path("_id").asText());
                long left = end == null ? 0 : end - System.currentTimeMillis();
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("ttl", left > 0 ? (left + 999) / 1000 : 0);
                return StubServer.ok(data);
            }
        });
        server.route("whisper/add", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                if (store.userByToken(call.token()) == null) {
                    return StubServer.tokenExpired();
                }
                return StubServer.ok(null);
            }
        });
        server.route("user/following_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.token());
                if (user == null) {
                    return StubServer.tokenExpired();
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                ArrayNode rooms = data.putArray("rooms");
                ArrayNode users = data.putArray("users");
                for (JsonNode id : user.path("following")) {
                    ObjectNode star = store.find("users", "_id", id.asText());
                    if (star != null) {
                        users.add(Store.shown(star));
                    }
                    ObjectNode room = store.find("rooms", "xy_star_id", id.asText());
                    if (room != null) {
                        rooms.add(room);
                    }
                }
                return StubServer.ok(data);
            }
        });
        server.route("user/add_following", follow(store, true));
        server.route("user/del_following", follow(store, false));
        server.route("user/android_voice", new StubServer.Route() {
            private int count;

            @Override
            public JsonNode answer(StubServer.Call call) {
                if (store.userByToken(call.token()) == null) {
                    return StubServer.tokenExpired();
                }
                ObjectNode data = StubServer.JSON.createObjectNode();
                data.put("url", StubServer.HOST + "/voice/" + (++count) + ".aac");
                return StubServer.ok(data);
            }
        });
        server.route("stub/live", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode room = store.find("rooms", "_id", call.arg(0));
                if (room == null) {
                    return StubServer.result(0, "no such room");
                }
                boolean live = "1".equals(call.arg(1));
                room.put("live", live);
                room.put("live_id", live ? room.path("_id").asText() + "-" + System.currentTimeMillis() : "");
                ObjectNode frame = StubServer.JSON.createObjectNode();
                frame.put("action", "room.live");
                frame.putObject("data_d").put("live", live).put("room_id", room.path("_id").asLong());
                server.pushToRoom(call.arg(0), frame.toString());
                return StubServer.ok(null);
            }
        });
    }

    private static StubServer.Route follow(final Store store, final boolean add) {
        return new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.token());
                if (user == null) {
                    return StubServer.tokenExpired();
                }
                String starId = call.arg(1);
                if (store.find("users", "_id", starId) == null) {
                    return StubServer.result(0, "no such star");
                }
                ArrayNode following = user.has("following") ? (ArrayNode) user.get("following") : user.putArray("following");
                for (int i = following.size() - 1; i >= 0; i--) {
                    if (starId.equals(following.get(i).asText())) {
                        following.remove(i);
                    }
                }
                if (add) {
                    following.add(Long.parseLong(starId));
                    UserHandlers.completeMission(user, "add_following");
                }
                return StubServer.ok(null);
            }
        };
    }
}
