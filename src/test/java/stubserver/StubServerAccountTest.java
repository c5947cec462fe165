package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's account flow over HTTP, as the app's sign-in uses it. */
public class StubServerAccountTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + StubServer.start(0).getPort() + "/";
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static JsonNode call(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        try {
            return new ObjectMapper().readTree(in);
        } finally {
            in.close();
        }
    }

    @Test
    public void registerLoginAndUserInfo() throws Exception {
        JsonNode registered = call(base + "service/user/register", "user_name=new%40example.com&nick_name=%E6%96%B0%E4%BA%BA&password=abcdef");
        assertEquals(1, registered.path("code").asInt());
        assertNotNull(registered.path("data").path("access_token").textValue());
        assertEquals(30308, call(base + "service/user/register", "user_name=new%40example.com&nick_name=x&password=abcdef").path("code").asInt());

        assertEquals(30302, call(base + "service/user/login?user_name=new%40example.com&password=wrong", null).path("code").asInt());
        JsonNode login = call(base + "service/user/login", "user_name=new%40example.com&password=abcdef");
        assertEquals(1, login.path("code").asInt());
        String token = login.path("data").path("access_token").asText();

        JsonNode info = call(base + "user/info/" + token + "?qd=test", null);
        assertEquals(1, info.path("code").asInt());
        assertEquals("新人", info.path("data").path("nick_name").asText());
        assertEquals(registered.path("data").path("tuid").asLong(), info.path("data").path("_id").asLong());
        assertEquals(0, info.path("data").path("finance").path("coin_count").asLong());
        assertEquals(true, info.path("data").path("password").isMissingNode());

        assertEquals(30405, call(base + "user/info/unknown-token", null).path("code").asInt());
    }
}
