/*
 * Stand-in server (stubs/server): the account paths and the user's own info.
 *
 * Account host, http://127.0.0.1:<port>/service/user/ (the same paths also answer at the root).
 * GET query or POST form/JSON parameters, both read alike:
 *   login      user_name, password             -> AuthorizeResult: {"code":1,"msg":"","data":{"tuid",
 *              "user_name","nick_name","pic","sex","birthday","cover_url","access_token","create_at",
 *              "expires_at" (ms),"is_local_bind","old_name","via","weibo_enabled","info"}}
 *              wrong name or password 30302, a missing parameter 30306
 *   register   user_name, nick_name, password  -> AuthorizeResult as login (a new user from data.json
 *              "new_user"); user name taken 30308, nick name taken 30307, password under 6 chars 30311
 *   find_pwd   user_name (the account name or e-mail) -> code 1 (mail said sent); unknown user 30301
 *   alter_pwd  access_token, old_password, password -> code 1; wrong old password 30302 with msg
 *              "password mismatch"; new password under 6 chars 30311
 * API host, http://127.0.0.1:<port>/:
 *   user/info/{access_token} (or access_token=...) -> {"code":1,"msg":"","data":{user as in
 *              data.json "users", without "password"}}
 * Any call with an unknown access token answers 30405.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class AccountHandlers {
    static final int CODE_FAIL = 30301;
    static final int CODE_USERNAME_PASSWORD_ERROR = 30302;
    static final int CODE_PARAMETER_ABSENT = 30306;
    static final int CODE_NICKNAME_ALREADY_EXISTED = 30307;
    static final int CODE_USERNAME_ALREADY_EXISTED = 30308;
    static final int CODE_PASSWORD_INVALID = 30311;
    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    private AccountHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("login", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String name = call.param("user_name");
                String password = call.param("password");
                if (name == null || password == null) {
                    return StubServer.result(CODE_PARAMETER_ABSENT, "user_name and password required");
                }
                ObjectNode user = store.userByName(name);
                if (user == null || !password.equals(user.path("password").asText())) {
                    return StubServer.result(CODE_USERNAME_PASSWORD_ERROR, "user name or password error");
                }
                return authorize(store, user, "login");
            }
        });
        server.route("register", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String name = call.param("user_name");
                String nickName = call.param("nick_name");
                String password = call.param("password");
                if (name == null || nickName == null || password == null) {
                    return StubServer.result(CODE_PARAMETER_ABSENT, "user_name, nick_name and password required");
                }
                if (store.userByName(name) != null) {
                    return StubServer.result(CODE_USERNAME_ALREADY_EXISTED, "user name already existed");
                }
                if (store.find("users", "nick_name", nickName) != null) {
                    return StubServer.result(CODE_NICKNAME_ALREADY_EXISTED, "nick name already existed");
                }
                if (password.length() < 6) {
                    return StubServer.result(CODE_PASSWORD_INVALID, "password invalid");
                }
                ObjectNode user = store.data.path("new_user").isObject()
                        ? ((ObjectNode) store.data.get("new_user")).deepCopy() : StubServer.JSON.createObjectNode();
                user.put("_id", store.nextId("users"));
                user.put("user_name", name);
                user.put("nick_name", nickName);
                user.put("password", password);
                store.array("users").add(user);
                return authorize(store, user, "register");
            }
        });
        server.route("find_pwd", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String name = call.param("user_name");
                if (store.userByName(name) == null && store.find("users", "email", name) == null) {
                    return StubServer.result(CODE_FAIL, "no such user");
                }
                return StubServer.result(StubServer.CODE_OK, "mail sent");
            }
        });
        server.route("alter_pwd", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.token());
                if (user == null) {
                    return StubServer.tokenExpired();
                }
                String password = call.param("password");
                if (!user.path("password").asText().equals(call.param("old_password"))) {
                    return StubServer.result(CODE_USERNAME_PASSWORD_ERROR, "password mismatch");
                }
                if (password == null || password.length() < 6) {
                    return StubServer.result(CODE_PASSWORD_INVALID, "password invalid");
                }
                user.put("password", password);
                return StubServer.result(StubServer.CODE_OK, "");
            }
        });
        server.route("user/info", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode user = store.userByToken(call.token());
                return user == null ? StubServer.tokenExpired() : StubServer.ok(Store.shown(user));
            }
        });
    }

    static ObjectNode authorize(Store store, ObjectNode user, String via) {
        long now = System.currentTimeMillis();
        ObjectNode data = StubServer.JSON.createObjectNode();
        data.put("tuid", user.path("_id").asLong());
        data.put("user_name", user.path("user_name").asText());
        data.put("nick_name", user.path("nick_name").asText());
        data.put("pic", user.path("pic").asText());
        data.put("sex", user.path("sex").asInt());
        data.put("birthday", 0);
        data.put("cover_url", "");
        data.put("access_token", store.newToken(user));
        data.put("create_at", now);
        data.put("expires_at", now + TOKEN_LIFE_MS);
        data.put("is_local_bind", 1);
        data.put("old_name", "");
        data.put("via", via);
        data.put("weibo_enabled", false);
        data.putObject("info");
        return StubServer.ok(data);
    }
}
