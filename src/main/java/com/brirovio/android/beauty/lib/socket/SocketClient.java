/*
 * Wraps a WebSocketConnection. The connection reports back through the Transport notify methods,
 * and each event is posted to a Handler that calls the SocketListener. A Handler built with no
 * arguments binds to the looper of the thread that creates this object, so listener calls run
 * there. open must succeed before write can send anything.
 */
package com.brirovio.android.beauty.lib.socket;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.json.JSONObject;

public final class SocketClient implements Transport {

	private WebSocket socket;
	private boolean connecting = false;
	private SocketListener listener;

	// Forwards socket events to the listener on the handler's thread.
	private Handler handler = new Handler() {
		// Codes are 0 packet, 1 open, 2 close and 3 text. An event that arrives while no listener
		// is set is dropped, not queued.
		@Override
		public final void handleMessage(Message msg) {
			if (listener != null) {
				switch (msg.what) {
				case 0:
					listener.onMessage((Packet) msg.obj);
					break;
				case 1:
					listener.onOpen();
					break;
				case 2:
					listener.onClose();
					break;
				case 3:
					listener.onText((String) msg.obj);
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public final void notifyClosed() {
		connecting = false;
		handler.sendMessage(Message.obtain(handler, 2, null));
	}

	@Override
	public final void notifyMessage(final Packet packet) {
		connecting = false;
		handler.sendMessage(Message.obtain(handler, 0, packet));
	}

	public final void setListener(SocketListener listener) {
		this.listener = listener;
	}

	public final void write(final String msg) {
		// A socket that is not open, or that has since dropped, makes this throw instead of
		// sending.
		if (socket == null || !socket.isConnected()) {
			throw new IllegalStateException("Socket is not connected!");
		} else {
			socket.send(msg);
		}
	}

	@Override
	public final void sendJson(JSONObject json, Acknowledge ack) {
		// The text goes to the listener's onText through the handler; nothing is written to the
		// socket here.
		handler.sendMessage(Message.obtain(handler, 3, json.toString()));
	}

	@Override
	public final void sendText(String text, Acknowledge ack) {
		handler.sendMessage(Message.obtain(handler, 3, text));
	}

	@Override
	public final void sendWithArgs(String path, Acknowledge ack, Object... args) {
	}

	@Override
	public final void notifyOpened() {
		connecting = false;
		handler.sendMessage(Message.obtain(handler, 1, null));
	}

	/**
	 * Connect to a host using a specified URL.
	 */
	public final void open(final String uri, final Map<String, ?> params) {
		connecting = true;
		// Any previous connection is closed before it is replaced, so reopening does not leave the
		// old one running.
		if (socket != null) {
			socket.close();
			socket = null;
		}
		try {
			socket = new WebSocketConnection(uri, params, this);
			socket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		// The field is not cleared here, so isConnected later depends on the connection's own
		// state.
		if (socket != null && socket.isConnected()) {
			socket.close();
		}
	}

	public final boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public interface SocketListener {
		public void onText(String text);

		public void onMessage(Packet packet);

		public void onOpen();

		public void onClose();

	}

}
