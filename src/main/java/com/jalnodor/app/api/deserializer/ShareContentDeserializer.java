/*
 * Reads one share content entry of an issue preview: its title and link.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.ShareContent;

import java.lang.reflect.Type;

public class ShareContentDeserializer implements JsonDeserializer<ShareContent> {

	@Override
	public ShareContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		// Both keys are required. A missing one makes get return null and the call throw, and
		// nothing here catches it.
		return new ShareContent(obj.get("title").getAsString(), obj.get("link").getAsString());
	}
}
