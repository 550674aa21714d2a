/*
 * Reads a channel's theme: its colours as #RRGGBB text, the address of its background pattern and
 * the pattern's position. All keys are required.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Theme;

import java.lang.reflect.Type;

public class ThemeDeserializer implements JsonDeserializer<Theme> {

	@Override
	public Theme deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		return new Theme(obj.get("title_color").getAsString(), obj.get("description_color").getAsString(),
				obj.get("icon_active_bg").getAsString(), obj.get("icon_color").getAsString(),
				obj.get("icon_bg").getAsString(), obj.get("popup_bg").getAsString(),
				obj.get("button_bg").getAsString(), obj.get("gradient_screen_1").getAsString(),
				obj.get("gradient_screen_2").getAsString(), obj.get("bg_image").getAsString(),
				obj.get("bg_pos").getAsInt());
	}
}
