/*
 * Builds a Page from its preview image, its Layers and its Overlays, each parsed by the Gson
 * context, and gives each overlay a reference back to the page.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.overlays.Overlay;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PageDeserializer implements JsonDeserializer<Page> {

	@Override
	public Page deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		List<Layer> layers = new ArrayList<Layer>();
		if (obj.has("Layers")) {
			for (JsonElement element : obj.getAsJsonArray("Layers")) {
				layers.add(context.deserialize(element, Layer.class));
			}
		}

		List<Overlay> overlays = new ArrayList<Overlay>();
		if (obj.has("Overlays")) {
			for (JsonElement element : obj.getAsJsonArray("Overlays")) {
				overlays.add(context.deserialize(element, Overlay.class));
			}
		}

		Page page = new Page(obj.get("preview").getAsString(), layers, overlays);
		for (Overlay overlay : overlays) {
			if (overlay != null) {
				overlay.setPage(page);
			}
		}
		return page;
	}
}
