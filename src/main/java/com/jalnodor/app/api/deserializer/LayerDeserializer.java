/*
 * Builds a Layer from its id, image source, index and list of hit areas. Each HitAreas element is
 * handed to the Gson context so that HitAreaDeserializer parses it. id, source and index are
 * required; if one is missing, get returns null and the following call throws, and nothing here
 * catches it.
 */
package com.jalnodor.app.api.deserializer;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.overlays.HitAreaOverlay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LayerDeserializer implements JsonDeserializer<Layer> {

	@Override
	public Layer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		// Get id
		String id = obj.get("id").getAsString();

		// Get source (image URI)
		String source = obj.get("source").getAsString();

		// Init hit area list
		List<HitAreaOverlay> hitAreas = new ArrayList<HitAreaOverlay>();

		// Get hit areas
		if (obj.has("HitAreas")) {
			JsonArray hitAreaJSON = obj.getAsJsonArray("HitAreas");
			for (JsonElement element : hitAreaJSON) {
				// Deserialize each HitArea
				try {
					// Whatever the context returns is added, including the null that
					// HitAreaDeserializer gives for a malformed hit area. The catch covers only a
					// NullPointerException raised during deserialization; it logs the message so
					// the remaining hit areas still load.
					HitAreaOverlay hitArea = context.deserialize(element, HitAreaOverlay.class);
					// Add hit area to list
					hitAreas.add(hitArea);
				} catch (NullPointerException npe) {
					Log.e("jalnodor", "HitAreaDeserializer NullPointerException: " + npe.getMessage());
				}
			}
		}

		// index is read as text, and getAsString also converts a numeric JSON value.
		String index = obj.get("index").getAsString();

		return new Layer(id, source, hitAreas , index);
	}
}
