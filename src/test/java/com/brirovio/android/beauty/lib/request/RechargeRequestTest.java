package com.brirovio.android.beauty.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.YeepayResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone-card screen's order request, as a server on 127.0.0.1 receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRequestTest {

    private HttpServer server;
    private final CountDownLatch received = new CountDownLatch(1);
    private volatile String requestUri;

    @Before
    public void setUp() throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        ApiUrls.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestUri = exchange.getRequestURI().toString();
                byte[] body = "{\"code\":1,\"order_id\":\"Y2013\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                received.countDown();
            }
        });
        server.start();
        // The hosts come from assets/config; this test's server takes the base URL's place.
        Field config = ApiUrls.class.getDeclaredField("config");
        config.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) config.get(null);
        values.put("base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        ApiUrls.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cardOrderCarriesUserCardAndAmounts() throws Exception {
        final YeepayResult[] answer = new YeepayResult[1];
        RechargeRequest.yeepayRecharge(1001L, "SZX", 50f, 50f, "0111", "2222").execute(new RequestCallback<YeepayResult>() {
            @Override
            public void onSuccess(YeepayResult result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(YeepayResult result) {
            }
        });

        assertTrue(received.await(10, TimeUnit.SECONDS));
        assertTrue(requestUri, requestUri.startsWith("/yeepay/order?"));
        for (String param : new String[] {"_id=1001", "card_type=SZX", "amount=50.0", "card_amount=50.0",
                "card_no=0111", "card_pwd=2222", "qd=default"}) {
            assertTrue(requestUri, requestUri.contains(param));
        }

        long end = System.currentTimeMillis() + 10000L;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        assertNotNull(answer[0]);
        assertEquals("Y2013", answer[0].getOrderId());
    }
}
