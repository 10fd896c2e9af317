package com.palm.luna.service;

import com.palm.luna.LSException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host's bus message: a JSON payload in, one reply out. The payload is parsed
 * once, so handlers that edit it hand their edits on to later readers.
 */
public class ServiceMessage {
	private final String payload;
	private JSONObject json;
	String reply;

	public ServiceMessage(String payload) {
		this.payload = payload;
	}

	public JSONObject getJSONPayload() throws JSONException {
		if (json == null) {
			json = new JSONObject(payload);
		}
		return json;
	}

	public void respond(String reply) throws LSException {
		this.reply = reply;
	}
}
