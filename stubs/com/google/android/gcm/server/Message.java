/*
 * Plain stand-in for the push server's message (the served gcm-server jar posts to a fixed
 * outside address, which no run may contact): a collapse key and the data to push.
 */
package com.google.android.gcm.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Message {
	private final String collapseKey;
	private final Map<String, String> data;

	private Message(Builder builder) {
		collapseKey = builder.collapseKey;
		data = new LinkedHashMap<String, String>(builder.data);
	}

	@Override
	public String toString() {
		return "collapseKey=" + collapseKey + " data=" + data;
	}

	public static final class Builder {
		private String collapseKey;
		private final Map<String, String> data = new LinkedHashMap<String, String>();

		public Builder collapseKey(String value) {
			collapseKey = value;
			return this;
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Message build() {
			return new Message(this);
		}
	}
}
