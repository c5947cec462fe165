/*
 * Opens a chat socket through the Java-WebSocket client. The constructor folds the params into the
 * query string of the URI. The client's callbacks forward opening, each text frame and closing to
 * the given Transport, while errors are only printed. Callers must call connect before sending.
 */
package com.brirovio.android.beauty.lib.socket;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket over Java-WebSocket: the params go into the query of the URI, and every event is
 * reported to the transport (text frames as packets).
 */
public final class WebSocketConnection implements WebSocket {
	private final org.java_websocket.client.WebSocketClient client;

	public WebSocketConnection(String uri, Map<String, ?> params, final Transport transport) {
		StringBuilder url = new StringBuilder(uri);
		if (params != null) {
			char separator = uri.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// A null value drops the whole pair, key included. Other values go through
				// String.valueOf before they are encoded.
				if (entry.getValue() == null) {
					continue;
				}
				// Keys and values are form-encoded, so a space becomes '+' and "a&b" becomes
				// "a%26b".
				url.append(separator).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
				separator = '&';
			}
		}
		// URI.create throws IllegalArgumentException on a malformed result, so a bad base uri
		// fails here in the constructor.
		client = new org.java_websocket.client.WebSocketClient(URI.create(url.toString())) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				transport.notifyOpened();
			}

			@Override
			public void onMessage(String message) {
				transport.notifyMessage(new Packet(message));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				transport.notifyClosed();
			}

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
			}
		};
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so this branch only guards the checked
			// exception.
			return value;
		}
	}

	@Override
	public void connect() {
		client.connect();
	}

	@Override
	public void send(String text) {
		client.send(text);
	}

	@Override
	public void close() {
		client.close();
	}

	@Override
	public boolean isConnected() {
		// Reports the client's open state, which is false before the connection completes and
		// after it closes.
		return client.isOpen();
	}
}
