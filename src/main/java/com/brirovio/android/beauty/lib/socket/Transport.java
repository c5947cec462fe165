/*
 * Two-way contract between a socket and its owner. The notify methods are the callbacks a
 * WebSocket implementation fires, as WebSocketConnection does from its client. The send methods
 * let callers push JSON, plain text, or a path with arguments, each with an Acknowledge.
 */
package com.brirovio.android.beauty.lib.socket;

import org.json.JSONObject;

/**
 * What a WebSocket reports its events to, and what callers send through.
 */
public interface Transport {
	public void notifyOpened();

	public void notifyClosed();

	public void notifyMessage(Packet packet);

	public void sendJson(JSONObject json, Acknowledge ack);

	public void sendText(String text, Acknowledge ack);

	public void sendWithArgs(String path, Acknowledge ack, Object... args);
}
