package com.jalnodor.app.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalnodor.app.model.overlays.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a section: its preview name, its layers and overlays, plus a back-link to its
 * Section and a rendered Bitmap that are set later. Only the preview and the two lists cross a
 * Parcel, so a page read back from one has a null section and a null bitmap.
 */
public class Page implements Parcelable {

	public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
		public Page createFromParcel(Parcel in) {
			return new Page(in);
		}

		public Page[] newArray(int size) {
			return new Page[size];
		}
	};

	private String preview;

	private List<Layer> layerList = new ArrayList<Layer>();

	private List<Overlay> overlayList = new ArrayList<Overlay>();

	private Section section;

	private Bitmap canvasBitmap;

	/**
	 * The given lists replace the empty defaults and are kept as passed, not copied.
	 */
	public Page(String preview, List<Layer> layerList, List<Overlay> overlayList) {
		this.preview = preview;
		this.layerList = layerList;
		this.overlayList = overlayList;
	}

	private Page(Parcel in) {
		this.preview = in.readString();
		// The reads fill the empty lists from the field initialisers, in the same order
		// writeToParcel wrote them.
		in.readList(this.layerList, Layer.class.getClassLoader());
		in.readList(this.overlayList, Overlay.class.getClassLoader());
	}

	public String getPreview() {
		return this.preview;
	}

	public List<Layer> getLayerList() {
		return this.layerList;
	}

	public List<Overlay> getOverlayList() {
		return this.overlayList;
	}

	public Section getSection() {
		return this.section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public Bitmap getCanvasBitmap() {
		return this.canvasBitmap;
	}

	public void setCanvasBitmap(Bitmap canvasBitmap) {
		this.canvasBitmap = canvasBitmap;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(preview);
		dest.writeList(layerList);
		dest.writeList(overlayList);
	}
}
