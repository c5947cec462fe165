/*
 * Stand-in server (stubs/server): the slot machine of the live room's menu (lib.widget.slotgame.
 * SlotGameDialog). No caller names the slot path, so it is a plain one chosen here. The rewards are
 * the reward keys of data.json "slot_rewards" (those of StatKeys.RewardTable), handed out in turn:
 * a user's n-th play wins the n-th key (counted in the user's "slot_plays"). Playing costs nothing
 * and the reward is not credited.
 *
 * API host, http://127.0.0.1:<port>/ (token = access token; an unknown token answers 30405):
 *   slot/play/{token}/{room}   -> {"data":{"user":{_id,nick_name,pic,finance,vip},"reward_key":key}};
 *              pushes {"action":"slot.win","data_d":{the same data}} to the room
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class MenuHandlers {

    private MenuHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("slot/play", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.arg(0));
                if (user == null) {
                    return StubServer.tokenExpired();
                }
                ArrayNode rewards = store.array("slot_rewards");
                if (rewards.size() == 0) {
                    return StubServer.result(0, "no slot rewards");
                }
                int plays = user.path("slot_plays").asInt();
                user.put("slot_plays", plays + 1);
                ObjectNode data = StubServer.JSON.createObjectNode();
                ObjectNode winner = data.putObject("user");
                winner.put("_id", user.path("_id").asLong());
                winner.put("nick_name", user.path("nick_name").asText());
                winner.put("pic", user.path("pic").asText());
                winner.set("finance", user.path("finance").deepCopy());
                winner.put("vip", user.path("vip").asInt());
                data.put("reward_key", rewards.get(plays % rewards.size()).asText());
                String room = call.arg(1);
                if (room != null && store.find("rooms", "_id", room) != null) {
                    ObjectNode frame = StubServer.JSON.createObjectNode();
                    frame.put("action", "slot.win");
                    frame.set("data_d", data.deepCopy());
                    server.pushToRoom(room, frame.toString().replace(StubServer.HOST, "http://127.0.0.1:" + server.getPort()));
                }
                return StubServer.ok(data);
            }
        });
    }
}
