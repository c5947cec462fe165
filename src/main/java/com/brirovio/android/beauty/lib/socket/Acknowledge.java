/*
 * One-method callback for the server's reply to a frame. Each of Transport's send methods takes
 * one alongside the frame.
 */
package com.brirovio.android.beauty.lib.socket;

/**
 * Callback a sender may hand with a frame, for the answer the server gives to it.
 */
public interface Acknowledge {
	public void acknowledge(Object... args);
}
