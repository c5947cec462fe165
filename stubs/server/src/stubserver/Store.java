/*
 * Stand-in server data (stubs/server): the content of data.json, held and changed in memory while
 * the server runs, the access tokens handed out by login and register, the auth code shown for
 * each token and the shutups in force.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {
    final ObjectNode data;
    private final Map<String, ObjectNode> tokens = new HashMap<String, ObjectNode>();
    /** Uploaded images by their path under the server root (img/...). */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, String> authCodes = new HashMap<String, String>();
    /** Each shutup's end time (ms) by "room/user". */
    final Map<String, Long> shutups = new HashMap<String, Long>();
    private final Random random = new Random();

    Store(ObjectNode data) {
        this.data = data;
    }

    ArrayNode array(String name) {
        JsonNode node = data.get(name);
        return node instanceof ArrayNode ? (ArrayNode) node : data.putArray(name);
    }

    ObjectNode find(String arrayName, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonNode item : array(arrayName)) {
            if (value.equals(item.path(field).asText())) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    ObjectNode userByName(String userName) {
        return find("users", "user_name", userName);
    }

    ObjectNode userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    String newToken(ObjectNode user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The code the auth-code image of a token shows: four digits, made when first asked for. */
    String authCode(String token) {
        String code = authCodes.get(token);
        if (code == null) {
            code = String.valueOf(1000 + random.nextInt(9000));
            authCodes.put(token, code);
        }
        return code;
    }

    long nextId(String arrayName) {
        long max = 0;
        for (JsonNode item : array(arrayName)) {
            max = Math.max(max, item.path("_id").asLong());
        }
        return max + 1;
    }

    /** A user as other calls show it: the stored record without its password. */
    static ObjectNode shown(ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }
}
