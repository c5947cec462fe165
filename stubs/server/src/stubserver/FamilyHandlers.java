/*
 * Stand-in server (stubs/server): families, family and official topics with their comments, notices
 * and reminders. Data: data.json "families" (members, stars, leader_id, leaders), "topics" (family_id
 * 0 and "official" true for official topics; "comments"), "notices" and "reminds" (per user_id).
 *
 * API host, http://127.0.0.1:<port>/; lists take size and page (from 1; 0 is read as 1) and answer
 * {"code":1,"msg":"","count":<all>,"data":[...]}:
 *   public/family_list (type, sort ignored)   -> families {_id,family_name,badge_name,family_pic,leader_name,
 *                                                member/star/topic counts}, in data order
 *   public/family_info/{family_id}            -> family with big_leader, leaders, member/star/topic counts
 *   public/family_members/{family_id}         -> members {_id,nick_name,pic,finance,leader_tag (1 big
 *                                                leader, 2 leader, 3 member)}
 *   public/family_stars/{family_id}           -> {_id, star:{_id,xy_star_id,nick_name,pic_url,live,...}}
 *   topic/list/{family_id}                    -> family topics {_id,title,nick_name,finance,reply_time,reply_count}
 *   topic/list_official (type = label or "")  -> official topics {_id,title,label,user_id,nick_name,...}
 *   topic/info/{topic_id}, topic/info_official/{topic_id} -> the topic
 *   comments/list/{topic_id}                  -> comments, newest first
 * With the access token as first path segment (an unknown token gets 30405):
 *   family/kick/{token}/{user_id}             -> a leader removes a member; else 30401
 *   member/choose_leader/{token}/{user_id}/{2|3} -> the big leader makes (2) or unmakes (3) a leader;
 *                                                more than 3 leaders 30413
 *   family/exit/{token}/{family_id}, family/dismiss/{token}/{family_id} (big leader only),
 *   family/apply_manager/{token}/{family_id}  -> code 1
 *   family/edit_notices/{token} family_notice, family/edit_pic/{token} family_pic -> the leader edits
 *   user/family_apply/{token} family_name, badge_name, family_pic -> an application (status 3, under
 *                                                review); in a family 30442, one under review 30443,
 *                                                not a star (priv 2) 30413;
 *   user/family_apply_list/{token}, user/family_unapply/{token} record_id
 *   (a family cover goes up through UserHandlers' user/android_pic/{token}/3)
 *   topicmg/add/{token}/{family_id} title, content, auth_code (not a member 30301);
 *   topicmg/add_official/{token} title, content, label, auth_code;
 *   comments/add/{token}/{topic_id} content, auth_code; comments/reply/{token}/{comment_id} content,
 *   auth_code                                 -> code 1; a wrong auth_code 30419
 *   msg/list/{token}, msg/mark_read/{token}/{id}, msg/del/{token}/{id}   (data.json "notices")
 *   remind/list/{token}, remind/mark_read|set|del/{token}/{id}           (data.json "reminds")
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class FamilyHandlers {
    static final int CODE_PERMISSION_DENIED = 30401;
    static final int CODE_REFUSED = 30413;
    static final int CODE_NOT_FOUND = 30404;
    static final int CODE_NOT_MEMBER = 30301;
    static final int CODE_FAMILY_CREATED = 30442;
    static final int CODE_APPLYING = 30443;
    private static final int STATUS_APPLYING = 3;
    private static final int PRIV_STAR = 2;
    private static final int MAX_LEADERS = 3;
    /** The official accounts' user ids, as the official topics and comments carry them. */
    private static final String OFFICIAL_IDS = "0";

    private FamilyHandlers() {
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        server.route("public/family_list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> families = new ArrayList<JsonNode>();
                for (JsonNode family : store.array("families")) {
                    ObjectNode row = familyInfo(store, (ObjectNode) family);
                    row.put("leader_name", row.path("big_leader").path("nick_name").asText());
                    families.add(row);
                }
                return page(families, call);
            }
        });
        server.route("public/family_info", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode family = store.find("families", "_id", call.arg(0));
                return family == null ? StubServer.result(CODE_NOT_FOUND, "no such family")
                        : StubServer.ok(familyInfo(store, family));
            }
        });
        server.route("public/family_members", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode family = store.find("families", "_id", call.arg(0));
                List<JsonNode> members = new ArrayList<JsonNode>();
                if (family != null) {
                    for (JsonNode id : family.path("members")) {
                        ObjectNode user = store.find("users", "_id", id.asText());
                        if (user != null) {
                            members.add(member(family, user));
                        }
                    }
                }
                return page(members, call);
            }
        });
        server.route("public/family_stars", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode family = store.find("families", "_id", call.arg(0));
                List<JsonNode> stars = new ArrayList<JsonNode>();
                if (family != null) {
                    for (JsonNode id : family.path("stars")) {
                        ObjectNode room = store.find("rooms", "_id", id.asText());
                        if (room != null) {
                            ObjectNode star = StubServer.JSON.createObjectNode();
                            star.put("_id", id.asLong());
                            star.set("star", room);
                            stars.add(star);
                        }
                    }
                }
                return page(stars, call);
            }
        });
        server.route("topic/list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                List<JsonNode> topics = new ArrayList<JsonNode>();
                for (JsonNode topic : store.array("topics")) {
                    if (!topic.path("official").asBoolean() && topic.path("family_id").asText().equals(call.arg(0))) {
                        topics.add(topicRow(store, topic));
                    }
                }
                return page(newestFirst(topics, "reply_time"), call);
            }
        });
        server.route("topic/list_official", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                String type = call.param("type");
                List<JsonNode> topics = new ArrayList<JsonNode>();
                for (JsonNode topic : store.array("topics")) {
                    if (topic.path("official").asBoolean()
                            && (type == null || type.length() == 0 || type.equals(topic.path("label").asText()))) {
                        topics.add(topicRow(store, topic));
                    }
                }
                return page(newestFirst(topics, "reply_time"), call);
            }
        });
        StubServer.Route topicInfo = new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode topic = store.find("topics", "_id", call.arg(0));
                if (topic == null) {
                    return StubServer.ok(StubServer.JSON.createObjectNode());
                }
                ObjectNode data = topic.deepCopy();
                data.remove("comments");
                withUser(store, data);
                return StubServer.ok(data);
            }
        };
        server.route("topic/info", topicInfo);
        server.route("topic/info_official", topicInfo);
        server.route("comments/list", new StubServer.Route() {
            @Override
            public JsonNode answer(StubServer.Call call) {
                ObjectNode topic = store.find("topics", "_id", call.arg(0));
                List<JsonNode> comments = new ArrayList<JsonNode>();
                if (topic != null) {
                    for (JsonNode comment : topic.path("comments")) {
                        ObjectNode row = ((ObjectNode) comment).deepCopy();
                        withUser(store, row);
                        comments.add(row);
                    }
                }
                return page(newestFirst(comments, "timestamp"), call);
            }
        });

        server.route("family/kick", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode family = familyOf(store, user);
                long target = Long.parseLong(call.arg(1));
                if (family == null || !isLeader(family, user.path("_id").asLong())
                        || target == family.path("leader_id").asLong()) {
                    return StubServer.result(CODE_PERMISSION_DENIED, "permission denied");
                }
                leaveFamily(store, family, target);
                return StubServer.ok(null);
            }
        });
        server.route("member/choose_leader", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode family = familyOf(store, user);
                if (family == null || family.path("leader_id").asLong() != user.path("_id").asLong()) {
                    return StubServer.result(CODE_PERMISSION_DENIED, "permission denied");
                }
                long target = Long.parseLong(call.arg(1));
                ArrayNode leaders = family.withArray("leaders");
                remove(leaders, target);
                if ("2".equals(call.arg(2))) {
                    if (leaders.size() >= MAX_LEADERS) {
                        return StubServer.result(CODE_REFUSED, "too many leaders");
                    }
                    leaders.add(target);
                }
                return StubServer.ok(null);
            }
        });
        server.route("family/exit", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode family = familyOf(store, user);
                if (family == null || family.path("leader_id").asLong() == user.path("_id").asLong()) {
                    return StubServer.result(CODE_PERMISSION_DENIED, "the big leader cannot exit");
                }
                leaveFamily(store, family, user.path("_id").asLong());
                return StubServer.ok(null);
            }
        });
        server.route("family/dismiss", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode family = familyOf(store, user);
                if (family == null || family.path("leader_id").asLong() != user.path("_id").asLong()) {
                    return StubServer.result(CODE_PERMISSION_DENIED, "permission denied");
                }
                for (JsonNode id : family.path("members").deepCopy()) {
                    leaveFamily(store, family, id.asLong());
                }
                remove(store.array("families"), family.path("_id").asLong());
                return StubServer.ok(null);
            }
        });
        server.route("family/apply_manager", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return familyOf(store, user) == null ? StubServer.result(CODE_PERMISSION_DENIED, "not a member")
                        : StubServer.ok(null);
            }
        });
        server.route("family/edit_notices", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return editFamily(store, user, "family_notice", call.param("family_notice"));
            }
        });
        server.route("family/edit_pic", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return editFamily(store, user, "family_pic", call.param("family_pic"));
            }
        });
        server.route("user/family_apply", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                if (familyOf(store, user) != null) {
                    return StubServer.result(CODE_FAMILY_CREATED, "already in a family");
                }
                for (JsonNode record : ofUser(store, "family_applies", user)) {
                    if (record.path("status").asInt() == STATUS_APPLYING) {
                        return StubServer.result(CODE_APPLYING, "an application awaits review");
                    }
                }
                if (user.path("priv").asInt() != PRIV_STAR) {
                    return StubServer.result(CODE_REFUSED, "only a star creates a family");
                }
                ObjectNode record = StubServer.JSON.createObjectNode();
                record.put("_id", store.nextId("family_applies"));
                record.put("user_id", user.path("_id").asLong());
                record.put("family_name", call.param("family_name"));
                record.put("badge_name", call.param("badge_name"));
                record.put("family_pic", call.param("family_pic"));
                record.put("status", STATUS_APPLYING);
                record.put("timestamp", System.currentTimeMillis());
                store.array("family_applies").add(record);
                return StubServer.ok(record);
            }
        });
        server.route("user/family_apply_list", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return StubServer.ok(ofUser(store, "family_applies", user));
            }
        });
        server.route("user/family_unapply", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                remove(store.array("family_applies"), Long.parseLong(call.param("record_id")));
                return StubServer.ok(null);
            }
        });
        server.route("topicmg/add", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return addTopic(store, user, Long.parseLong(call.arg(1)), false, call);
            }
        });
        server.route("topicmg/add_official", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                return addTopic(store, user, 0, true, call);
            }
        });
        server.route("comments/add", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode wrong = StubServer.wrongAuthCode(call);
                if (wrong != null) {
                    return wrong;
                }
                ObjectNode topic = store.find("topics", "_id", call.arg(1));
                if (topic == null) {
                    return StubServer.result(CODE_NOT_FOUND, "no such topic");
                }
                addComment(store, topic, user, call.param("content"), null);
                return StubServer.ok(null);
            }
        });
        server.route("comments/reply", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode wrong = StubServer.wrongAuthCode(call);
                if (wrong != null) {
                    return wrong;
                }
                for (JsonNode topic : store.array("topics")) {
                    for (JsonNode comment : topic.path("comments")) {
                        if (comment.path("_id").asText().equals(call.arg(1))) {
                            addComment(store, (ObjectNode) topic, user, call.param("content"), comment);
                            return StubServer.ok(null);
                        }
                    }
                }
                return StubServer.result(CODE_NOT_FOUND, "no such comment");
            }
        });
        registerInbox(server, store, "msg", "notices");
        registerInbox(server, store, "remind", "reminds");
    }

    /** {prefix}/list, mark_read, set (no more reminding) and del over one array of per-user entries. */
    private static void registerInbox(StubServer server, final Store store, String prefix, final String array) {
        server.route(prefix + "/list", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                List<JsonNode> rows = new ArrayList<JsonNode>();
                for (JsonNode row : ofUser(store, array, user)) {
                    rows.add(row);
                }
                return page(newestFirst(rows, "timestamp"), call);
            }
        });
        StubServer.UserRoute markRead = new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode row = store.find(array, "_id", call.arg(1));
                if (row == null || row.path("user_id").asLong() != user.path("_id").asLong()) {
                    return StubServer.result(CODE_NOT_FOUND, "no such entry");
                }
                row.put("read", true);
                return StubServer.ok(null);
            }
        };
        server.route(prefix + "/mark_read", markRead);
        server.route(prefix + "/set", markRead);
        server.route(prefix + "/del", new StubServer.UserRoute() {
            @Override
            JsonNode answer(StubServer.Call call, ObjectNode user) {
                ObjectNode row = store.find(array, "_id", call.arg(1));
                if (row == null || row.path("user_id").asLong() != user.path("_id").asLong()) {
                    return StubServer.result(CODE_NOT_FOUND, "no such entry");
                }
                remove(store.array(array), row.path("_id").asLong());
                return StubServer.ok(null);
            }
        });
    }

    private static ArrayNode ofUser(Store store, String array, ObjectNode user) {
        ArrayNode rows = StubServer.JSON.createArrayNode();
        for (JsonNode row : store.array(array)) {
            if (row.path("user_id").asLong() == user.path("_id").asLong()) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static ObjectNode page(List<JsonNode> rows, StubServer.Call call) {
        int size = call.param("size") == null ? 20 : Integer.parseInt(call.param("size"));
        int page = call.param("page") == null ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
        ArrayNode data = StubServer.JSON.createArrayNode();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            data.add(rows.get(i));
        }
        ObjectNode result = StubServer.ok(data);
        result.put("count", rows.size());
        return result;
    }

    private static List<JsonNode> newestFirst(List<JsonNode> rows, final String field) {
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Long.compare(b.path(field).asLong(), a.path(field).asLong());
            }
        });
        return rows;
    }

    private static ObjectNode familyOf(Store store, ObjectNode user) {
        return store.find("families", "_id", user.path("family").path("family_id").asText(null));
    }

    private static boolean isLeader(ObjectNode family, long userId) {
        if (family.path("leader_id").asLong() == userId) {
            return true;
        }
        for (JsonNode id : family.path("leaders")) {
            if (id.asLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private static void leaveFamily(Store store, ObjectNode family, long userId) {
        remove(family.withArray("members"), userId);
        remove(family.withArray("leaders"), userId);
        ObjectNode user = store.find("users", "_id", String.valueOf(userId));
        if (user != null) {
            user.remove("family");
        }
    }

    /** Removes the numbers equal to id, or the objects whose _id is id. */
    private static void remove(ArrayNode array, long id) {
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonNode item = array.get(i);
            if ((item.isObject() ? item.path("_id").asLong() : item.asLong()) == id) {
                array.remove(i);
            }
        }
    }

    private static JsonNode editFamily(Store store, ObjectNode user, String field, String value) {
        ObjectNode family = familyOf(store, user);
        if (family == null || !isLeader(family, user.path("_id").asLong())) {
            return StubServer.result(CODE_PERMISSION_DENIED, "permission denied");
        }
        family.put(field, value);
        return StubServer.ok(null);
    }

    private static ObjectNode member(ObjectNode family, ObjectNode user) {
        long id = user.path("_id").asLong();
        ObjectNode member = StubServer.JSON.createObjectNode();
        member.put("_id", id);
        member.put("nick_name", user.path("nick_name").asText());
        member.put("pic", user.path("pic").asText());
        member.set("finance", user.path("finance"));
        member.put("leader_tag", family.path("leader_id").asLong() == id ? 1 : isLeader(family, id) ? 2 : 3);
        return member;
    }

    private static ObjectNode familyInfo(Store store, ObjectNode family) {
        ObjectNode data = family.deepCopy();
        data.remove("members");
        data.remove("stars");
        ArrayNode leaders = data.putArray("leaders");
        for (JsonNode id : family.path("leaders")) {
            ObjectNode user = store.find("users", "_id", id.asText());
            if (user != null) {
                leaders.add(member(family, user));
            }
        }
        ObjectNode bigLeader = store.find("users", "_id", family.path("leader_id").asText());
        if (bigLeader != null) {
            data.set("big_leader", member(family, bigLeader));
        }
        int topics = 0;
        for (JsonNode topic : store.array("topics")) {
            if (!topic.path("official").asBoolean() && topic.path("family_id").asLong() == family.path("_id").asLong()) {
                topics++;
            }
        }
        data.put("member_count", family.path("members").size());
        data.put("star_count", family.path("stars").size());
        data.put("topic_count", topics);
        return data;
    }

    private static void withUser(Store store, ObjectNode row) {
        ObjectNode user = store.find("users", "_id", row.path("user_id").asText());
        if (user != null) {
            row.put("pic", user.path("pic").asText());
            row.set("finance", user.path("finance"));
        } else if (!row.has("finance")) {
            row.putObject("finance").put("coin_spend_total", 0);
        }
        row.put("official_ids", OFFICIAL_IDS);
    }

    private static ObjectNode topicRow(Store store, JsonNode topic) {
        ObjectNode row = ((ObjectNode) topic).deepCopy();
        row.remove("comments");
        row.put("reply_count", topic.path("comments").size());
        long replyTime = topic.path("timestamp").asLong();
        for (JsonNode comment : topic.path("comments")) {
            replyTime = Math.max(replyTime, comment.path("timestamp").asLong());
        }
        row.put("reply_time", replyTime);
        withUser(store, row);
        return row;
    }

    private static JsonNode addTopic(Store store, ObjectNode user, long familyId, boolean official, StubServer.Call call) {
        ObjectNode wrong = StubServer.wrongAuthCode(call);
        if (wrong != null) {
            return wrong;
        }
        if (!official && user.path("family").path("family_id").asLong() != familyId) {
            return StubServer.result(CODE_NOT_MEMBER, "not a member");
        }
        ObjectNode topic = store.array("topics").addObject();
        topic.put("_id", store.nextId("topics"));
        topic.put("family_id", familyId);
        topic.put("title", call.param("title"));
        topic.put("content", call.param("content"));
        topic.put("label", call.param("label"));
        topic.put("user_id", user.path("_id").asLong());
        topic.put("nick_name", user.path("nick_name").asText());
        topic.put("official", official);
        topic.put("timestamp", System.currentTimeMillis());
        topic.putArray("comments");
        return StubServer.ok(null);
    }

    private static void addComment(Store store, ObjectNode topic, ObjectNode user, String content, JsonNode quoted) {
        long id = 0;
        long time = System.currentTimeMillis();
        for (JsonNode t : store.array("topics")) {
            for (JsonNode c : t.path("comments")) {
                id = Math.max(id, c.path("_id").asLong());
                time = Math.max(time, c.path("timestamp").asLong() + 1);
            }
        }
        ObjectNode comment = topic.withArray("comments").addObject();
        comment.put("_id", id + 1);
        comment.put("user_id", user.path("_id").asLong());
        comment.put("nick_name", user.path("nick_name").asText());
        comment.put("content", content);
        comment.put("timestamp", time);
        if (quoted != null) {
            comment.put("reply_nick_name", quoted.path("nick_name").asText());
            comment.put("quote_content", quoted.path("content").asText());
        }
    }
}
