/*
 * Builds one overlay of a page. Its "type" picks the overlay class by that class's TYPE; a weblink
 * whose "subtype" is iframe_link becomes an IFrameOverlay. Every overlay has a zIndex and a bounds
 * object. An unknown type or a missing or malformed field gives null, which the page keeps and the
 * reader skips.
 */
package com.jalnodor.app.api.deserializer;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.overlays.AudioOverlay;
import com.jalnodor.app.model.overlays.EmailOverlay;
import com.jalnodor.app.model.overlays.EventOverlay;
import com.jalnodor.app.model.overlays.FormCheckboxOverlay;
import com.jalnodor.app.model.overlays.FormClearOverlay;
import com.jalnodor.app.model.overlays.FormSendOverlay;
import com.jalnodor.app.model.overlays.FormTextAreaOverlay;
import com.jalnodor.app.model.overlays.FormTextFieldOverlay;
import com.jalnodor.app.model.overlays.GalleryOverlay;
import com.jalnodor.app.model.overlays.IFrameOverlay;
import com.jalnodor.app.model.overlays.Overlay;
import com.jalnodor.app.model.overlays.VideoOverlay;
import com.jalnodor.app.model.overlays.WeblinkOverlay;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered for Overlay, so the page's context.deserialize calls land here once per overlay
 * element.
 */
public class OverlayDeserializer implements JsonDeserializer<Overlay> {

	@Override
	public Overlay deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Any exception, including ones thrown from the Bounds deserializer, ends in the catch
		// below, so one bad overlay never aborts the page.
		try {
			JsonObject obj = json.getAsJsonObject();
			// These three are read before the type is checked. An unknown type that also lacks one
			// of them is therefore logged as a failure, not as unknown.
			String type = obj.get("type").getAsString();
			int zIndex = obj.get("zIndex").getAsInt();
			Bounds bounds = context.deserialize(obj.get("bounds").getAsJsonObject(), Bounds.class);

			// This test must come before the weblink branch: a weblink with the iframe subtype
			// would otherwise become a plain WeblinkOverlay. has() lets a missing subtype fall
			// through without an error.
			if (type.equals(IFrameOverlay.TYPE) && obj.has("subtype") && obj.get("subtype").getAsString().equals(IFrameOverlay.SUBTYPE)) {
				return new IFrameOverlay(zIndex, bounds, string(obj, "target"));
			} else if (type.equals(WeblinkOverlay.TYPE)) {
				return new WeblinkOverlay(zIndex, bounds, string(obj, "preview"), string(obj, "target"));
			} else if (type.equals(VideoOverlay.TYPE)) {
				return new VideoOverlay(zIndex, bounds, string(obj, "preview"), string(obj, "target"));
			} else if (type.equals(AudioOverlay.TYPE)) {
				return new AudioOverlay(zIndex, bounds, string(obj, "preview"), string(obj, "id"), string(obj, "target"));
			} else if (type.equals(GalleryOverlay.TYPE)) {
				List<String> sources = new ArrayList<String>();
				// A missing sources key gives null and throws; an empty array gives an empty list.
				for (JsonElement source : obj.getAsJsonArray("sources")) {
					sources.add(source.getAsString());
				}
				return new GalleryOverlay(zIndex, bounds, obj.get("paging").getAsBoolean(), string(obj, "id"), string(obj, "preview"), sources);
			} else if (type.equals(EmailOverlay.TYPE)) {
				return new EmailOverlay(zIndex, bounds, string(obj, "preview"), string(obj, "subject"), string(obj, "target"));
			} else if (type.equals(EventOverlay.TYPE)) {
				// startDate is text in Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form.
				long startDate = Timestamp.valueOf(string(obj, "startDate")).getTime();
				// Timestamp.valueOf reads the text in the device's default time zone, so the same
				// text gives different millisecond values in different zones. Text in the wrong
				// form throws IllegalArgumentException, which is caught below.
				return new EventOverlay(zIndex, bounds, startDate, string(obj, "title"), string(obj, "preview"));
			} else if (type.equals(FormTextFieldOverlay.TYPE)) {
				// maxLength must be a JSON number. Text fields and text areas use the same keys
				// but pass them in different constructor orders.
				return new FormTextFieldOverlay(zIndex, bounds, string(obj, "placeholder"), string(obj, "id"), string(obj, "name"),
						obj.get("maxLength").getAsInt(), string(obj, "textColor"));
			} else if (type.equals(FormTextAreaOverlay.TYPE)) {
				return new FormTextAreaOverlay(zIndex, bounds, string(obj, "textColor"), obj.get("maxLength").getAsInt(),
						string(obj, "name"), string(obj, "id"), string(obj, "placeholder"));
			} else if (type.equals(FormCheckboxOverlay.TYPE)) {
				return new FormCheckboxOverlay(zIndex, bounds, string(obj, "id"), string(obj, "name"));
			} else if (type.equals(FormClearOverlay.TYPE)) {
				return new FormClearOverlay(zIndex, bounds, string(obj, "content"), string(obj, "recipient"));
			} else if (type.equals(FormSendOverlay.TYPE)) {
				return new FormSendOverlay(zIndex, bounds, string(obj, "content"), string(obj, "recipient"));
			}
			// Reached only when no branch matched, so control falls through to the null return.
			Log.w("jalnodor", "Unknown overlay type " + type);
		} catch (Exception e) {
			Log.e("jalnodor", "Failed to read overlay: " + e);
		}
		return null;
	}

	/**
	 * A missing key throws here because get returns null. A number comes back as its text.
	 */
	private static String string(JsonObject obj, String name) {
		return obj.get(name).getAsString();
	}
}
