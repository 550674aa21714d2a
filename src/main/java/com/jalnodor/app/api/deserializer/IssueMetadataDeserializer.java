/*
 * Reads an issue's metadata in one of two shapes. When resourcesBasePath is present, only it and
 * orientation are kept. Otherwise created, modified, description, id and title are all required,
 * and a missing one throws out of deserialize.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.IssueMetadata;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class IssueMetadataDeserializer implements JsonDeserializer<IssueMetadata> {

	@Override
	public IssueMetadata deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		IssueMetadata issueMetadata;

		JsonObject obj = json.getAsJsonObject();

		String orientation = obj.get("orientation").getAsString();

		if (obj.has("resourcesBasePath")) {

			String resourcesBasePath = obj.get("resourcesBasePath").getAsString();

			issueMetadata = new IssueMetadata(resourcesBasePath, orientation);
		} else {

			// Dates must be text that Timestamp.valueOf accepts, such as 2014-03-01 12:00:00. They
			// become milliseconds since the epoch in the default time zone.
			long created = Timestamp.valueOf( obj.get("created").getAsString() ).getTime();
			long modified = Timestamp.valueOf( obj.get("modified").getAsString() ).getTime();

			String description = obj.get("description").getAsString();
			int id = obj.get("id").getAsInt();
			String title = obj.get("title").getAsString();

			issueMetadata = new IssueMetadata(orientation, created, modified, description, id, title);
		}

		return issueMetadata;
	}
}
