/*
 * Reads an overlay's bounds object: x, y, width and height, all required.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Bounds;

import java.lang.reflect.Type;

public class BoundsDeserializer implements JsonDeserializer<Bounds> {

	@Override
	public Bounds deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		// A missing key makes get return null and getAsInt throw. When this runs from
		// OverlayDeserializer, that catch turns the failure into a null overlay.
		return new Bounds(obj.get("y").getAsInt(), obj.get("width").getAsInt(), obj.get("x").getAsInt(), obj.get("height").getAsInt());
	}
}
