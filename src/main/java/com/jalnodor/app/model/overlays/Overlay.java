/*
 * Base for positioned overlays: each carries a fixed zIndex and Bounds, plus a Page and basePath
 * that are attached later through the setters. Subclasses build their view in createOverlayView.
 * They extend the parcel format by calling super first, both when writing and in their Parcel
 * constructor, so the base fields always lead the stream.
 */
package com.jalnodor.app.model.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.model.Bounds;
import com.jalnodor.app.model.Page;

public abstract class Overlay implements Parcelable {
	
	private final int zIndex;
	
	private final Bounds bounds;
	
	/**
	 * Neither page nor basePath is written to the Parcel, so a restored overlay has both null
	 * until the setters run again.
	 */
	protected Page page;
	
	protected String basePath;
	
	protected Overlay(int zIndex, Bounds bounds) {
		this.zIndex = zIndex;
		
		this.bounds = bounds;
	}

	public int getZIndex() {
		return zIndex;
	}
	
	public Bounds getBounds() {
		return bounds;
	}
	
	public void setPage(Page page) {
		this.page = page;
	}
	
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	
	public abstract View createOverlayView(Context context, IssueActivity parent);

	protected Overlay(Parcel in) {		
		zIndex = in.readInt();
		
		bounds = in.readParcelable(Bounds.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(zIndex);
		
		dest.writeParcelable(bounds, flags);
	}
}
