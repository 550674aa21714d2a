/*
 * Converts one issue preview JSON object into an IssuePreview, including its share content list,
 * which the Gson context parses item by item. Required fields (id, title, description, tags,
 * active, published, updated, sort_id) are read directly, and optional ones default to empty text
 * or false. Any exception inside the try is logged and makes the whole result null;
 * ChannelDeserializer keeps that null in its list and skips it when sorting.
 */
package com.jalnodor.app.api.deserializer;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.ShareContent;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class IssuePreviewDeserializer implements JsonDeserializer<IssuePreview> {

	@Override
	public IssuePreview deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		JsonObject obj = json.getAsJsonObject();
		
		IssuePreview issuePreview = null;
		
		try {
			
			int id = obj.get("id").getAsInt();
			String title = obj.get("title").getAsString();
			String description = obj.get("description").getAsString();
			
			// tags may be JSON null, but the key must be present. If it is absent, get returns
			// null, the isJsonNull call throws, and the preview becomes null.
			String tags = "";
			if (!obj.get("tags").isJsonNull()) {
				tags = obj.get("tags").getAsString();
			}
			
			String thumbnail = "";
			if (obj.has("thumbnail") && !obj.get("thumbnail").isJsonNull()) {
				thumbnail = obj.get("thumbnail").getAsString();
			}
			
			String thumbnailHD = "";
			if (obj.has("thumbnail_hd") && !obj.get("thumbnail_hd").isJsonNull()) {
				thumbnailHD = obj.get("thumbnail_hd").getAsString();
			}
			
			boolean active = false;
			// Only the integer 1 counts as active; 0, 2 or any other number leaves it false.
			int activeInt = obj.get("active").getAsInt();
			if (activeInt == 1){
				active = true;
			}
			
			boolean subscription = false;
			// subscription can be a boolean: "true"/"false" or "t" - "y" | "n" - "f"
			if( obj.has("subscription") && !obj.get("subscription").isJsonNull() ){
				// Gson's getAsBoolean parses a string primitive with Boolean.parseBoolean, so JSON
				// true and the text "true" pass the first test. "t" or "y" in any case pass the
				// later tests, and anything else, such as "f", "n" or 1, leaves subscription
				// false.
				if(obj.get("subscription").getAsBoolean()
						|| obj.get("subscription").getAsString().equalsIgnoreCase( "t" ) // t = true, y = s.v. yes
						|| obj.get("subscription").getAsString().equalsIgnoreCase( "y" ) ){
					subscription = true;
				}
			}
			
			// published and updated must be in Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form; any
			// other format throws IllegalArgumentException and the preview becomes null.
			long published = Timestamp.valueOf( obj.get("published").getAsString() ).getTime();
			
			long updated = Timestamp.valueOf( obj.get("updated").getAsString() ).getTime();
			
			String url = "";
			if (obj.has("url") && !obj.get("url").isJsonNull()) {
				url = obj.get("url").getAsString();
			}
			
			String excerptUrl = "";
			if (obj.has("excerpt_url") && !obj.get("excerpt_url").isJsonNull()) {
				excerptUrl = obj.get("excerpt_url").getAsString();
			}
			
			// sort_id is required here, though ChannelDeserializer may later replace it from
			// sorted_issues.
			int sorting = obj.get("sort_id").getAsInt();
					
			// Init social content list
			List<ShareContent> sharingContentList = new ArrayList<ShareContent>();

			if (obj.has("sharecontent")) {
				JsonArray sharingJSON = obj.getAsJsonArray("sharecontent");

				for (JsonElement element : sharingJSON) {
					// Deserialize each element in ShareContent array...
					ShareContent sharingContent = context.deserialize(element, ShareContent.class);
					// Add share content to list
					sharingContentList.add(sharingContent);
				}
			}
		
			// Create IssuePreview object
			issuePreview = new IssuePreview(id, title, description, tags, thumbnail, thumbnailHD, active, subscription, published, updated, url, excerptUrl, sorting, sharingContentList);
			
		} catch (Exception e) {
			// The exception is only logged, so callers see a null preview and no error.
			Log.e("LOG", e.toString());
			issuePreview = null;
		}
		
		return issuePreview;
	}
}
