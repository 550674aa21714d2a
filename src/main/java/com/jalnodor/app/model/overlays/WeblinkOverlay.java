/*
 * Describes a web link overlay with a preview string and a target string. Its parcel layout is the
 * same as VideoOverlay's: base fields, then preview, then target. createOverlayView passes
 * basePath to WeblinkOverlayView but not the activity. basePath is null unless setBasePath ran
 * after construction or restore.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.WeblinkOverlayView;
import com.jalnodor.app.model.Bounds;

public class WeblinkOverlay extends Overlay implements Parcelable {

	/**
	 * Same value as IFrameOverlay.TYPE; only IFrameOverlay also declares a SUBTYPE.
	 */
	public static final String TYPE = "weblink";
	
	private final String preview;
	
	private final String target;

	public WeblinkOverlay(int zIndex, Bounds bounds, String preview, String target) {
		super(zIndex, bounds);
		
		this.preview = preview;
		
		this.target = target;
	}

	private WeblinkOverlay(Parcel in) {
		super(in);
		
		// Must mirror writeToParcel: preview is read first, then target, after super(in) has read
		// zIndex and bounds.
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
		return new WeblinkOverlayView(context, this, basePath);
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
	public static final Parcelable.Creator<WeblinkOverlay> CREATOR = new Creator<WeblinkOverlay>() {
		
		@Override
		public WeblinkOverlay[] newArray(int size) {
			return new WeblinkOverlay[size];
		}
		
		@Override
		public WeblinkOverlay createFromParcel(Parcel in) {
			return new WeblinkOverlay(in);
		}
	};
}
