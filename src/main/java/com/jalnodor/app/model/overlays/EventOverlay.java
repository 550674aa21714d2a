/*
 * Models an event placed on a page: a start date held as a long, a title and a preview, plus the
 * index and bounds from Overlay. Parcel order is preview, title, startDate on both sides, which
 * differs from the constructor's argument order; it is the parcel order that must stay matched.
 * createOverlayView passes this object and basePath to EventOverlayView.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.EventOverlayView;
import com.jalnodor.app.model.Bounds;

public class EventOverlay extends Overlay implements Parcelable {

    @SuppressWarnings("unused")
    public static final String TYPE = "event";

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EventOverlay> CREATOR = new Parcelable.Creator<EventOverlay>() {
        @Override
        public EventOverlay createFromParcel(Parcel in) {
            return new EventOverlay(in);
        }

        @Override
        public EventOverlay[] newArray(int size) {
            return new EventOverlay[size];
        }
    };

    /**
     * Kept as a raw long with no conversion here; what the number means is settled by whoever
     * builds the overlay and by EventOverlayView.
     */
    private final long startDate;
    private final String title;
    private final String preview;

    public EventOverlay(int index,
                        Bounds bounds,
                        long startDate,
                        String title,
                        String preview) {
        super(index, bounds);
        this.startDate = startDate;
        this.title = title;
        this.preview = preview;
    }

    /**
     * The read order here, not the declaration order, must mirror writeToParcel; the long is read
     * last because it is written last.
     */
    private EventOverlay(Parcel in) {
        super(in);
        preview = in.readString();
        title = in.readString();
        startDate = in.readLong();
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }

    @Override
    public View createOverlayView(Context context, IssueActivity parent) {
        return new EventOverlayView(context, this, basePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(preview);
        dest.writeString(title);
        dest.writeLong(startDate);
    }
}
