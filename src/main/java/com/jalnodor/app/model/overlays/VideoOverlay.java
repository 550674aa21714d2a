/*
 * Describes a video overlay that adds a preview string and a target string to the base position
 * data. Parcel reading and writing both go base fields, then preview, then target.
 * createOverlayView hands VideoOverlayView the overlay, basePath and the hosting IssueActivity. If
 * setBasePath has not been called, that view receives a null basePath.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.VideoOverlayView;
import com.jalnodor.app.model.Bounds;

public class VideoOverlay extends Overlay implements Parcelable {

	public static final String TYPE = "video";
	
	private final String preview;
	
	private final String target;

	public VideoOverlay(int zIndex, Bounds bounds, String preview, String target) {
		super(zIndex, bounds);
		
		this.preview = preview;
		
		this.target = target;
	}
	
	private VideoOverlay(Parcel in) {
		super(in);
		
		// Reads in the order writeToParcel writes: preview, then target. Swapping the order on
		// either side would exchange the two values on restore without any error.
		preview = in.readString();
		
		target = in.readString();
	}
	
	public String getPreview() {
		return preview;
	}
	
	public String getTarget() {
		return target;
	}

	@Override
	public View createOverlayView(Context context, IssueActivity parent) {		
		// basePath is the inherited field, so it is whatever setBasePath last set, or null after
		// restoring from a Parcel.
		return new VideoOverlayView(context, this, basePath, parent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(preview);
		
		dest.writeString(target);
	}
	
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<VideoOverlay> CREATOR = new Creator<VideoOverlay>() {
		
		@Override
		public VideoOverlay[] newArray(int size) {
			return new VideoOverlay[size];
		}
		
		@Override
		public VideoOverlay createFromParcel(Parcel in) {
			return new VideoOverlay(in);
		}
	};
}
