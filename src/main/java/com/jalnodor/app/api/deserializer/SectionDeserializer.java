/*
 * Builds a Section from its metadata (title, headline and the url of its zip), its orientation and
 * its Pages, and gives each page a reference back to the section.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.SectionMetadata;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SectionDeserializer implements JsonDeserializer<Section> {

	@Override
	public Section deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject obj = json.getAsJsonObject();

		JsonObject metadataJSON = obj.get("metadata").getAsJsonObject();
		SectionMetadata metadata = new SectionMetadata(metadataJSON.get("title").getAsString(),
				metadataJSON.get("headline").getAsString(), metadataJSON.get("url").getAsString());

		List<Page> pages = new ArrayList<Page>();
		if (obj.has("Pages")) {
			for (JsonElement element : obj.getAsJsonArray("Pages")) {
				pages.add(context.deserialize(element, Page.class));
			}
		}

		Section section = new Section(metadata, obj.get("orientation").getAsString(), pages);
		for (Page page : pages) {
			page.setSection(section);
		}
		return section;
	}
}
