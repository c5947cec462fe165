/*
 * Wraps one received text frame and parses it into a JSONObject once, when constructed, so readers
 * of the frame need not parse it again.
 */
package com.brirovio.android.beauty.lib.socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One frame received from the chat socket: its text and, when the text is a JSON object, that
 * object.
 */
public final class Packet {
	private final String text;
	private final JSONObject json;

	public Packet(String text) {
		this.text = text;
		// Text that does not parse as a JSON object leaves json null, so callers of getJson must
		// check for null.
		JSONObject parsed = null;
		try {
			parsed = new JSONObject(text);
		} catch (JSONException e) {
			parsed = null;
		}
		this.json = parsed;
	}

	public String getText() {
		return text;
	}

	public JSONObject getJson() {
		return json;
	}
}
