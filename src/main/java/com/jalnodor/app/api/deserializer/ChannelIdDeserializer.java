/*
 * Reads the id from the channel authentication response into a ChannelId. When the response has an
 * error key, it throws JalnodorApiException with the server's code instead.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.api.impl.JalnodorApiException;
import com.jalnodor.app.model.ChannelId;

import java.lang.reflect.Type;

public class ChannelIdDeserializer implements JsonDeserializer<ChannelId> {

	@Override
	public ChannelId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		JsonObject obj = json.getAsJsonObject();
		
		// Check for json error
		if (obj.has("error")) {
			int errorCode = obj.get("error").getAsInt();
			throw new JalnodorApiException(errorCode);
		}
		
		// Get channel id and create channel id object
		int channelId = obj.get("id").getAsInt();
		
		// The id key is required; without it get returns null and getAsInt throws.
		return new ChannelId(channelId);
	}
}
