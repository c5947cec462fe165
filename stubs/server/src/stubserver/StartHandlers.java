/*
 * Stand-in server (stubs/server): sign-in with another site's account (QQ, Sina Weibo).
 *
 * Account host, http://127.0.0.1:<port>/service/user/ (also at the root):
 *   authorize  openid, access_token (type 2 for Sina, or client for QQ) -> AuthorizeResult as login
 *              (AccountHandlers). The first sign-in of an open id makes a new user from data.json
 *              "new_user" (user name "open_<openid>", nick name "用户<openid>"), kept under "open_id";
 *              later ones sign in that user. A missing parameter 30306.
 * The other site's token is not checked: the stand-ins of the QQ and Weibo sign-in hand out fixed
 * test accounts.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class StartHandlers {

    private StartHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("authorize", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String openId = call.param("openid");
                if (openId == null || call.param("access_token") == null) {
                    return StubServer.result(AccountHandlers.CODE_PARAMETER_ABSENT, "openid and access_token required");
                }
                ObjectNode user = store.find("users", "open_id", openId);
                if (user == null) {
                    user = store.data.path("new_user").isObject()
                            ? ((ObjectNode) store.data.get("new_user")).deepCopy() : StubServer.JSON.createObjectNode();
                    user.put("_id", store.nextId("users"));
                    user.put("user_name", "open_" + openId);
                    user.put("nick_name", "用户" + openId);
                    user.put("open_id", openId);
                    store.array("users").add(user);
                }
                return AccountHandlers.authorize(store, user, "authorize");
            }
        });
    }
}
