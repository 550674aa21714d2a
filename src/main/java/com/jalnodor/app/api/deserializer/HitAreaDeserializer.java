/*
 * Builds one HitAreaOverlay from a hit area's x, y, width, height and targetId. It returns null if
 * any of these is missing or malformed.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.overlays.HitAreaOverlay;

import java.lang.reflect.Type;

public class HitAreaDeserializer implements JsonDeserializer<HitAreaOverlay> {

	@Override
	public HitAreaOverlay deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jdc) throws JsonParseException {

		HitAreaOverlay overlay = null;

		try {
			JsonObject obj = json.getAsJsonObject();

			int y = obj.get("y").getAsInt();
			int w = obj.get("width").getAsInt();
			int x = obj.get("x").getAsInt();
			int h = obj.get("height").getAsInt();

			// Bounds receives its arguments as y, width, x, height, in that order.
			Bounds bounds = new Bounds(y, w, x, h);

			String target = obj.get("targetId").getAsString();
			
			// Every hit area gets the same stacking order, HitAreaOverlay.Z_INDEX (Integer.MAX_VALUE).
			overlay = new HitAreaOverlay(HitAreaOverlay.Z_INDEX, bounds, target);
		} catch (Exception e) {
			overlay = null;
		}
		return overlay;
	}
}
