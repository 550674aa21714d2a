/*
 * Holds an overlay whose only extra data is one target string; it shares TYPE "weblink" with
 * WeblinkOverlay, and SUBTYPE is the value that differs. Instances are built directly or restored
 * through CREATOR. The Parcel constructor reads the base fields through super(in) before target,
 * in the same order writeToParcel writes them. createOverlayView passes the whole overlay to
 * IFrameOverlayView, so the view reads target from it.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.views.IFrameOverlayView;
import com.jalnodor.app.model.Bounds;

public class IFrameOverlay extends Overlay implements Parcelable {

	public static final String TYPE = "weblink";
	
	/**
	 * TYPE equals WeblinkOverlay.TYPE, so this value is the only constant that sets the two
	 * classes apart.
	 */
	public static final String SUBTYPE = "iframe_link";
	
	private final String target;
	
	public IFrameOverlay(int zIndex, Bounds bounds, String target) {
		super(zIndex, bounds);
		
		this.target = target;
	}

	private IFrameOverlay(Parcel in) {
		super(in);
		
		// Must come after super(in) has consumed zIndex and bounds, or target would be read from
		// the wrong position.
		target = in.readString();
	}
	
	public String getTarget() {
		return target;
	}
	
	@Override
	public View createOverlayView(Context context, IssueActivity parent) {		
		return new IFrameOverlayView(context, this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(target);
	}
	
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<IFrameOverlay> CREATOR = new Creator<IFrameOverlay>() {
		
		@Override
		public IFrameOverlay[] newArray(int size) {
			return new IFrameOverlay[size];
		}
		
		@Override
		public IFrameOverlay createFromParcel(Parcel in) {
			return new IFrameOverlay(in);
		}
	};
}
