/*
 * Parses one channel media entry. Any missing field or bad value makes it return null instead of
 * throwing, and ChannelDeserializer drops such nulls.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.ChannelMedia;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class ChannelMediaDeserializer implements JsonDeserializer<ChannelMedia> {

	@Override
	public ChannelMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		ChannelMedia channelMedia = null;

		try {
			JsonObject obj = json.getAsJsonObject();
			
			int id = obj.get("id").getAsInt();
			
			String url = "";
			// url is optional and defaults to empty text; id, channel and updated are required.
			if (obj.has("url") && !obj.get("url").isJsonNull()) {
				url = obj.get("url").getAsString();
			}

			String channelToken = obj.get("channel").getAsString();

			// Timestamp.valueOf needs text in the yyyy-mm-dd hh:mm:ss[.fffffffff] form and reads
			// it in the default time zone; getTime then gives milliseconds since the epoch.
			long updated = Timestamp.valueOf( obj.get("updated").getAsString() ).getTime();

			channelMedia = new ChannelMedia(id, url, channelToken, updated);
		} catch (Exception e) {
			channelMedia = null;
		}
		return channelMedia;
	}
}
