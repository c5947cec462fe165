/*
 * Stand-in server (stubs/server): the chat socket of the rooms, ws://127.0.0.1:<port + 1>/chat/<room_id>
 * (the room may also come as the room_id query parameter or header). Each text or binary frame a
 * client sends goes unchanged to the other clients of its room; pushToRoom sends a server event
 * frame to all of them.
 */
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatRelay extends WebSocketServer {
    /** What the server makes of a frame a client sends (its sender added); null drops the frame. */
    interface FrameRewriter {
        String rewrite(String room, String accessToken, String frame);
    }

    static volatile FrameRewriter rewriter;
    private final Map<String, Set<WebSocket>> rooms = new HashMap<String, Set<WebSocket>>();
    private final Map<WebSocket, String> tokens = new HashMap<WebSocket, String>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatRelay(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
                throw new IOException("chat socket did not start", startError);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String roomOf(ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
        for (int i = 0; i + 1 < segments.length; i++) {
            if ("chat".equals(segments[i])) {
                return segments[i + 1];
            }
        }
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (pair.startsWith("room_id=")) {
                    return URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                }
            }
        }
        return handshake.hasFieldValue("room_id") ? handshake.getFieldValue("room_id") : "";
    }

    private synchronized List<WebSocket> others(WebSocket conn, String room) {
        List<WebSocket> list = new ArrayList<WebSocket>();
        Set<WebSocket> members = rooms.get(room);
        if (members != null) {
            for (WebSocket member : members) {
                if (member != conn && member.isOpen()) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    void push(String room, String frame) {
        for (WebSocket member : others(null, room)) {
            member.send(frame);
        }
    }

    static String tokenOf(ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("access_token=")) {
                    return URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String room = roomOf(handshake);
        conn.setAttachment(room);
        synchronized (this) {
            tokens.put(conn, tokenOf(handshake));
            Set<WebSocket> members = rooms.get(room);
            if (members == null) {
                members = new HashSet<WebSocket>();
                rooms.put(room, members);
            }
            members.add(conn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            Set<WebSocket> members = rooms.get((String) conn.getAttachment());
            if (members != null) {
                members.remove(conn);
            }
            tokens.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        FrameRewriter current = rewriter;
        if (current != null) {
            String token;
            synchronized (this) {
                token = tokens.get(conn);
            }
            message = current.rewrite((String) conn.getAttachment(), token, message);
            if (message == null) {
                return;
            }
        }
        for (WebSocket member : others(conn, (String) conn.getAttachment())) {
            member.send(message);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        for (WebSocket member : others(conn, (String) conn.getAttachment())) {
            member.send(message.duplicate());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
