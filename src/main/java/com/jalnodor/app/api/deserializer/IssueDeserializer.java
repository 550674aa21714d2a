/*
 * Builds an Issue from its metadata object and its Sections array. Both are passed to the Gson
 * context, so IssueMetadataDeserializer and the Section deserializer do the parsing. It then gives
 * each Section a reference back to the new Issue.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssueMetadata;
import com.jalnodor.app.model.Section;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IssueDeserializer implements JsonDeserializer<Issue> {

	@Override
	public Issue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		JsonObject obj = json.getAsJsonObject();

		// metadata is required; without it get returns null and getAsJsonObject throws. The
		// sections key is spelled Sections, with a capital S.
		JsonObject metadataJSON = obj.get("metadata").getAsJsonObject();
		IssueMetadata metadata = context.deserialize(metadataJSON, IssueMetadata.class);

		List<Section> sections = new ArrayList<Section>();
		if (obj.has("Sections")) {
			JsonArray sectionsJSON = obj.getAsJsonArray("Sections");
			for (JsonElement element : sectionsJSON) {
				// Deserialize each "Section" ...
				Section section = context.deserialize(element, Section.class);
				// Add item to list
				sections.add(section);
			}
		}
		// Create and return
		Issue issue = new Issue(metadata, sections);
		
		// Set issue in sections for reference
		for(Section section : sections){
			// The back-reference can only be set once the Issue exists, and Issue needs the
			// finished list, so this runs as a second pass.
			section.setIssue(issue);
		}
		
		
		return issue;
	}
}
