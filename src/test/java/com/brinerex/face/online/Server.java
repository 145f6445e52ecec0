package com.brinerex.face.online;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import webservice.WebServiceStandIn;

/** Test helper: the web service stand-in, and what it holds. */
final class Server {

	static WebServiceStandIn start() throws IOException {
		return WebServiceStandIn.start();
	}

	/** How many items of the list have the value at the key, and the other value at the other key. */
	static int count(String list, String key, String value, String otherKey, String otherValue) throws IOException {
		WebServiceStandIn server = start();
		int count = 0;
		synchronized (server) {
			for (JsonElement element : server.data.getAsJsonArray(list)) {
				JsonObject item = element.getAsJsonObject();
				if (item.get(key).toString().contains(value) && item.get(otherKey).toString().contains(otherValue))
					count++;
			}
		}
		return count;
	}
}
