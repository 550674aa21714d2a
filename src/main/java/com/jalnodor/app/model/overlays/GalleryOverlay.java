/*
 * Describes an image gallery placed on a page: a paging flag, an id, a preview and a list of
 * source strings, on top of the index and bounds from Overlay. The public constructor keeps the
 * caller's list by reference and getSources returns that same list, so changes made through either
 * reference show up in the overlay. Parcel order is paging, galleryId, preview, sources on both
 * sides.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.GalleryOverlayView;
import com.jalnodor.app.model.Bounds;

import java.util.ArrayList;
import java.util.List;

public class GalleryOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "gallery";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GalleryOverlay> CREATOR = new Parcelable.Creator<GalleryOverlay>() {
        @Override
        public GalleryOverlay createFromParcel(Parcel in) {
            return new GalleryOverlay(in);
        }

        @Override
        public GalleryOverlay[] newArray(int size) {
            return new GalleryOverlay[size];
        }
    };

    private final boolean paging;
    private final String galleryId;
    private final String preview;
    /**
     * Starts as an empty list so the Parcel constructor has a list to fill; the public constructor
     * replaces it with the caller's list, which is null if null is passed.
     */
    private List<String> sources = new ArrayList<>();

    public GalleryOverlay(int index,
                          Bounds bounds,
                          boolean paging,
                          String galleryId,
                          String preview,
                          List<String> sources) {

        super(index, bounds);
        this.paging = paging;
        this.galleryId = galleryId;
        this.preview = preview;
        this.sources = sources;
    }

    private GalleryOverlay(Parcel in) {
        super(in);
        // writeToParcel stores the flag with writeValue as a boxed Boolean, so it is read back
        // with readValue and unboxed; a null class loader is enough because Boolean is a core
        // type.
        paging = (Boolean) in.readValue(null);
        galleryId = in.readString();
        preview = in.readString();
        // Fills the list created by the field initializer instead of allocating a new one, so the
        // initializer must stay for parcel restores to work.
        in.readStringList(sources);
    }

    public boolean isPaging() {
        return paging;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public String getPreview() {
        return preview;
    }

    public List<String> getSources() {
        return sources;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        return new GalleryOverlayView(context, this, basePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(paging);
        dest.writeString(galleryId);
        dest.writeString(preview);
        dest.writeStringList(sources);
    }
}
