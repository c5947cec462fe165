/*
 * Minimal connection contract: connect, send text, close, and ask whether the connection is open.
 */
package com.brirovio.android.beauty.lib.socket;

/**
 * One chat socket connection.
 */
public interface WebSocket {
	public void connect();

	public void send(String text);

	public void close();

	public boolean isConnected();
}
