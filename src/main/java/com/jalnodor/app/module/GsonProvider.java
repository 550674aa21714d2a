/*
 * Builds the Gson used to parse API JSON. It registers one deserializer per model type, so Gson
 * uses the matching one whenever it reaches a field or element of that declared type. Each get
 * call creates a new builder and a new Gson. JalnodorModule binds Gson to this provider without a
 * scope, so every injection point receives its own instance.
 */
package com.jalnodor.app.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Provider;
import com.jalnodor.app.api.deserializer.BoundsDeserializer;
import com.jalnodor.app.api.deserializer.ChannelDeserializer;
import com.jalnodor.app.api.deserializer.ChannelIdDeserializer;
import com.jalnodor.app.api.deserializer.ChannelMediaDeserializer;
import com.jalnodor.app.api.deserializer.HitAreaDeserializer;
import com.jalnodor.app.api.deserializer.IssueDeserializer;
import com.jalnodor.app.api.deserializer.IssueMetadataDeserializer;
import com.jalnodor.app.api.deserializer.IssuePreviewDeserializer;
import com.jalnodor.app.api.deserializer.LayerDeserializer;
import com.jalnodor.app.api.deserializer.OverlayDeserializer;
import com.jalnodor.app.api.deserializer.PageDeserializer;
import com.jalnodor.app.api.deserializer.SectionDeserializer;
import com.jalnodor.app.api.deserializer.ShareContentDeserializer;
import com.jalnodor.app.api.deserializer.ThemeDeserializer;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.Channel;
import com.jalnodor.app.model.ChannelId;
import com.jalnodor.app.model.ChannelMedia;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssueMetadata;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.ShareContent;
import com.jalnodor.app.model.Theme;
import com.jalnodor.app.model.overlays.HitAreaOverlay;
import com.jalnodor.app.model.overlays.Overlay;

public class GsonProvider implements Provider<Gson> {

	@Override
	public Gson get() {
		final GsonBuilder builder = new GsonBuilder();
		
		builder.registerTypeAdapter(Bounds.class, new BoundsDeserializer());
		
		builder.registerTypeAdapter(Channel.class, new ChannelDeserializer());
		
		builder.registerTypeAdapter(Theme.class, new ThemeDeserializer());
		
		builder.registerTypeAdapter(ChannelId.class, new ChannelIdDeserializer());
		
		builder.registerTypeAdapter(ChannelMedia.class, new ChannelMediaDeserializer());
		
		// registerTypeAdapter matches the exact declared type, not subclasses. So HitAreaOverlay
		// needs its own entry: the Overlay entry below is not used for fields declared as
		// HitAreaOverlay.
		builder.registerTypeAdapter(HitAreaOverlay.class, new HitAreaDeserializer());
		
		builder.registerTypeAdapter(Issue.class, new IssueDeserializer());
		
		builder.registerTypeAdapter(IssueMetadata.class, new IssueMetadataDeserializer());
		
		builder.registerTypeAdapter(IssuePreview.class, new IssuePreviewDeserializer());
		
		builder.registerTypeAdapter(Layer.class, new LayerDeserializer());
		
		// Overlay is abstract, and Gson cannot instantiate it by reflection. Any field or list
		// declared as Overlay therefore relies on OverlayDeserializer to build a concrete
		// subclass.
		builder.registerTypeAdapter(Overlay.class, new OverlayDeserializer());
		
		builder.registerTypeAdapter(Page.class, new PageDeserializer());
		
		builder.registerTypeAdapter(Section.class, new SectionDeserializer());
		
		builder.registerTypeAdapter(ShareContent.class, new ShareContentDeserializer());
		
		// All adapters must be registered before create. Later changes to the builder do not
		// affect the Gson already returned.
		return builder.create();
	}
}
