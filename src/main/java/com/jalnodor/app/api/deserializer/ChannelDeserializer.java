/*
 * Turns the channel overview JSON into a Channel holding its issue previews, media entries,
 * optional theme and channel token. Nested items are handed back to the Gson context, so the
 * IssuePreview, ChannelMedia and Theme deserializers registered with it do the per-item parsing.
 * The sorted_issues array is applied last and overrides each preview's sort value.
 */
package com.jalnodor.app.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.api.impl.JalnodorApiException;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelMedia;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Theme;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChannelDeserializer implements JsonDeserializer<Channel> {

	@Override
	public Channel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

		JsonObject obj = json.getAsJsonObject();

		// Stays empty unless a media entry parses, because the token is taken from the media
		// entries.
		String channelToken = "";

		// Check for errors
		if (obj.has("error")) {
			// An error key overrides all data: its integer code is thrown as JalnodorApiException
			// and nothing else is parsed.
			int errCode = obj.get("error").getAsInt();
			throw new JalnodorApiException(errCode);
		}

		// Init issue preview list
		List<IssuePreview> issues = new ArrayList<IssuePreview>();

		// Populate IssuePreview list
		if (obj.has("issues")) {
			JsonArray issuesJSON = obj.getAsJsonArray("issues");
			for (JsonElement element : issuesJSON) {
				// Deserialize each element in IssuePreview array...
				if (element instanceof JsonObject) {
					// Only object elements are deserialized. The result is null when
					// IssuePreviewDeserializer fails, and such nulls stay in the list.
					IssuePreview issue = context.deserialize(element, IssuePreview.class);
					// Add IssuePreview to list
					issues.add(issue);
				}
			}
		}

		List<ChannelMedia> channelMediaList = new ArrayList<ChannelMedia>();
		
		// Add all channel media elements to list
		if (obj.has("media")) {
			JsonArray mediaJSON = obj.getAsJsonArray("media");
			for (JsonElement element : mediaJSON) {
				ChannelMedia channelMedia = context.deserialize(element, ChannelMedia.class);
				// ChannelMediaDeserializer returns null for malformed entries, and those are
				// dropped here. Each valid entry overwrites channelToken, so the last one wins.
				if (channelMedia != null) {
					channelMediaList.add(channelMedia);
					channelToken = channelMedia.getChannelToken();
				}
			}
		}
		
		// Deserialize channel theme
		Theme theme = null;
		// theme stays null when the key is absent.
		if (obj.has("theme")) {
			JsonObject themeJSON = obj.get("theme").getAsJsonObject();
			theme = context.deserialize(themeJSON, Theme.class);
		}

		// Set sorting values
		if (obj.has("sorted_issues")) {
			JsonArray sortedIssuesJSON = obj.getAsJsonArray("sorted_issues");
			for (JsonElement element : sortedIssuesJSON) {
				if (element instanceof JsonObject) {
					JsonObject objectElement = (JsonObject) element;
					for (IssuePreview issue : issues) {
						// Matches by numeric id against every preview and skips null ones. For
						// example, an entry {id: 12, sort_id: 3} sets sorting 3 on preview 12,
						// replacing the sort_id read from the preview itself; for a repeated id
						// the last entry wins.
						if (issue != null && objectElement.has("id") && issue.getIssueId() == objectElement.get("id").getAsInt()) {
							issue.setSorting(objectElement.get("sort_id").getAsInt());
						}
					}
				}
			}
		}

		// Create a Channel object and return it
		return new Channel(issues, channelMediaList, theme, channelToken);
	}
}
